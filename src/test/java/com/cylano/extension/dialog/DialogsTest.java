/*
 * Opens InformationDialog, ProgressBarDialog and PortSelectDialog over the first workbench
 * window's shell and drives them as a user would. A blocking dialog is opened on the UI thread
 * after a timer has been queued to act on its shell. open returns only once that action presses a
 * button or closes the window, so its result can be checked. ProgressBarDialog is opened with
 * asyncExec instead, which leaves the test thread free to change its value. PortSelectDialog reads
 * and writes DeviceManager's static port fields.
 */
package com.cylano.extension.dialog;

import static com.cylano.extension.WorkbenchExtension.controls;
import static com.cylano.extension.WorkbenchExtension.findShell;
import static com.cylano.extension.WorkbenchExtension.press;
import static com.cylano.extension.WorkbenchExtension.ui;
import static com.cylano.extension.WorkbenchExtension.waitFor;
import static com.cylano.extension.WorkbenchExtension.waitForShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.communicate.DeviceManager;
import com.cylano.extension.util.LogUtil.OutputLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The dialogs open in the workbench, show their text, and OK/Cancel/close give the code's results.
 */
@ExtendWith(WorkbenchExtension.class)
public class DialogsTest {

	private static Shell workbenchShell() {
		return ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
	}

	/** Opens a blocking dialog on the UI thread while the action works on its shell (found by title). */
	private static <T> T openAnd(String title, Supplier<T> open, Consumer<Shell> action) {
		return ui(() -> {
			// The timer fires 200 ms later inside the dialog's own event loop, which open.get()
			// runs on this same thread.
			Display.getCurrent().timerExec(200, () -> action.accept(findShell(title)));
			return open.get();
		});
	}

	private static <C extends Control> List<C> find(Shell shell, Class<C> type) {
		List<C> found = new ArrayList<>();
		// Keeps the depth-first order of controls, so get(0) is the first match in the widget
		// tree.
		controls(shell).stream().filter(type::isInstance).forEach(c -> found.add(type.cast(c)));
		return found;
	}

	@Test
	public void informationDialogTitleColourAndButtons() {
		// Each row holds a level, the expected title and the expected label colour. null stands
		// for any colour other than the three listed.
		Object[][] levels = { { OutputLevel.NORMAL, "Information", null }, { OutputLevel.DEBUG, "Debug", ColorConstants.blue },
				{ OutputLevel.WARNING, "Warning", ColorConstants.yellow }, { OutputLevel.ERROR, "Error", ColorConstants.red } };
		for (Object[] level : levels) {
			List<String> seen = new ArrayList<>();
			Color[] colour = new Color[1];
			// The result of open is unboxed as a boolean, and pressing OK must give true.
			boolean ok = openAnd((String) level[1],
					() -> new InformationDialog(workbenchShell(), "text " + level[1], (OutputLevel) level[0]).open(), shell -> {
						Label label = find(shell, Label.class).get(0);
						seen.add(label.getText());
						colour[0] = label.getForeground();
						find(shell, Button.class).forEach(b -> seen.add(b.getText()));
						press(shell, "OK");
					});
			assertTrue(ok);
			// The label text comes first, and OK must be the only button.
			assertEquals(List.of("text " + level[1], "OK"), seen);
			if (level[2] == null) {
				assertFalse(List.of(ColorConstants.blue, ColorConstants.yellow, ColorConstants.red).contains(colour[0]));
			} else {
				assertEquals(level[2], colour[0]);
			}
		}
		List<String> buttons = new ArrayList<>();
		// The extra true adds Cancel beside OK, and pressing Cancel gives false. The button names
		// are sorted so the check does not depend on button order.
		assertFalse(openAnd("Warning", () -> new InformationDialog(workbenchShell(), "ask", OutputLevel.WARNING, true).open(),
				shell -> {
					find(shell, Button.class).forEach(b -> buttons.add(b.getText()));
					press(shell, "Cancel");
				}));
		assertEquals(List.of("Cancel", "OK"), buttons.stream().sorted().toList());
		// Closing the window without pressing a button also gives false.
		assertFalse(openAnd("Information", () -> new InformationDialog(workbenchShell(), "closed").open(), Shell::close));
	}

	@Test
	public void progressBarDialogFollowsItsValueAndKnowsWhenClosed() {
		ProgressBarDialog dialog = ui(() -> new ProgressBarDialog(workbenchShell(), "Read"));
		// open blocks, so it is queued on the UI thread. The test then waits for a shell titled
		// with the operation name plus " Progress".
		Display.getDefault().asyncExec(dialog::open);
		Shell shell = waitForShell("Read Progress");
		dialog.setProgressValue(40);
		assertEquals(40, (int) ui(() -> dialog.getProgressBar().getSelection()));
		// After the value was set to 40, this first increase of 50 must show 50, not 90, and the
		// second increase of 50 must reach 100.
		dialog.increaseProgressValue(50);
		assertEquals(50, (int) ui(() -> dialog.getProgressBar().getSelection()));
		assertEquals("Please wait for completion:50%", ui(() -> find(shell, Label.class).get(0).getText()));
		dialog.increaseProgressValue(50);
		assertTrue(ui(shell::isDisposed), "100% closes the dialog");
		assertFalse(dialog.isExceptionClosed());

		ProgressBarDialog closed = ui(() -> new ProgressBarDialog(workbenchShell(), "Write"));
		Display.getDefault().asyncExec(closed::open);
		Shell closedShell = waitForShell("Write Progress");
		// Keeps this dialog's bar so the last check can confirm that closing the window disposed
		// it.
		ProgressBar bar = ui(closed::getProgressBar);
		ui(() -> {
			closedShell.close();
			return null;
		});
		assertTrue(closed.isExceptionClosed(), "closing the window marks it closed");

		ProgressBarDialog disposed = ui(() -> new ProgressBarDialog(workbenchShell(), "Erase"));
		Display.getDefault().asyncExec(disposed::open);
		Shell disposedShell = waitForShell("Erase Progress");
		ui(() -> {
			disposed.disposeProcessBar();
			return null;
		});
		// The shell may go away only after disposeProcessBar returns, so the test polls for it.
		waitFor(() -> ui(disposedShell::isDisposed), "disposeProcessBar closes the dialog");
		// Disposing from code, unlike the user closing the window, leaves the closed flag unset.
		assertFalse(disposed.isExceptionClosed());
		assertTrue(ui(bar::isDisposed));
	}

	@Test
	public void portSelectDialogSetsTheChosenPort() {
		// Sets the port list and the current port that the dialog reads, without searching for
		// adapters.
		DeviceManager.proNameList = List.of("ttyUSB7", "ttyUSB8");
		DeviceManager.portName = "COM1";
		List<String> items = new ArrayList<>();
		int result = openAnd("Select the adapter port", () -> new PortSelectDialog(workbenchShell()).open(), shell -> {
			Combo combo = find(shell, Combo.class).get(0);
			items.addAll(List.of(combo.getItems()));
			// Index 1 picks ttyUSB8, which OK writes into portName.
			combo.select(1);
			press(shell, "OK");
		});
		assertEquals(Window.OK, result);
		assertEquals(List.of("ttyUSB7", "ttyUSB8"), items);
		assertEquals("ttyUSB8", DeviceManager.portName);

		openAnd("Select the adapter port", () -> new PortSelectDialog(workbenchShell()).open(), shell -> {
			find(shell, Combo.class).get(0).setText("x");
			press(shell, "OK");
		});
		assertEquals("ttyUSB8", DeviceManager.portName, "a one-character entry leaves the port");
		assertEquals(Window.CANCEL, (int) openAnd("Select the adapter port",
				() -> new PortSelectDialog(workbenchShell()).open(), shell -> press(shell, "Cancel")));
	}
}
