/*
 * Checks WriteMessage through its default instance: the chip id lookup, the lines in the plug-in
 * console with their colours, and the three message dialogs. Console text and style ranges are
 * read on the UI thread through WorkbenchExtension. Each dialog is found by its title, checked and
 * closed from the test thread.
 */
package com.cylano.extension.communicate;

import static com.cylano.extension.WorkbenchExtension.console;
import static com.cylano.extension.WorkbenchExtension.consoleText;
import static com.cylano.extension.WorkbenchExtension.controls;
import static com.cylano.extension.WorkbenchExtension.ui;
import static com.cylano.extension.WorkbenchExtension.waitFor;
import static com.cylano.extension.WorkbenchExtension.waitForShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylano.extension.WorkbenchExtension;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Chip id to part name, console messages and message dialogs.
 */
@ExtendWith(WorkbenchExtension.class)
public class WriteMessageTest {

	@Test
	public void guessChipSelDecodesKnownIds() {
		WriteMessage wm = WriteMessage.getDefault();
		assertEquals("KF32F330AMC", wm.GuessChipSel("F3301021"));
		assertEquals("KF32L151CDD", wm.GuessChipSel("11513034"));
		// These ids differ from the first known one only in the first character, then only in the
		// last, and each comes back unchanged.
		assertEquals("53301021", wm.GuessChipSel("53301021"), "an unknown family gives the id back");
		assertEquals("F330102F", wm.GuessChipSel("F330102F"), "an unknown package gives the id back");
		assertEquals("UnKnow", wm.GuessChipSel(""));
	}

	/** The foreground colour of the console text at this line. */
	private static Color colorOf(String line) {
		String text = consoleText();
		// This is the first match in the whole console, so a line with the same text written
		// earlier would be the one checked.
		int offset = text.indexOf(line);
		IConsoleDocumentPartitioner partitioner = (IConsoleDocumentPartitioner) console().getDocument()
				.getDocumentPartitioner();
		// Asks for the style runs that cover just this line. If there are none, the line kept the
		// console's default colour, so the result is null.
		StyleRange[] ranges = ui(() -> partitioner.getStyleRanges(offset, line.length()));
		return ranges.length == 0 ? null : ranges[0].foreground;
	}

	@Test
	public void linesAppearTimestampedInThePluginConsole() {
		WriteMessage wm = WriteMessage.getDefault();
		wm.writeMessage("plain line");
		// This writes nothing: the pattern below allows no line between the plain line and the
		// error line.
		wm.writeErrMessage("");
		wm.writeErrMessage("error line");
		wm.writeBLUEMessage("blue line");
		wm.writeMessage("last line");
		waitFor(() -> consoleText().contains("last line"), "the last line");
		String text = consoleText();
		// The timestamp has the form yyyy-MM-dd HH:mm:ss. Plain lines follow it with a colon,
		// error and blue lines with a space. The (?s) flag lets the leading .* skip all earlier
		// console output, and matches requires the last line to end the text.
		String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		assertTrue(text.matches("(?s).*\\n" + stamp + ":plain line\\r?\\n" + stamp + " error line\\r?\\n" + stamp
				+ " blue line\\r?\\n" + stamp + ":last line\\r?\\n"), text);
		assertNull(colorOf("plain line"));
		assertEquals(ColorConstants.red, colorOf("error line"));
		assertEquals(ColorConstants.blue, colorOf("blue line"));
	}

	/** Waits for the dialog, checks that it shows the message and closes it. */
	private static void closeDialogShowing(String title, String message) {
		Shell shell = waitForShell(title);
		assertTrue(ui(() -> controls(shell).stream()
				.anyMatch(c -> c instanceof Label && message.equals(((Label) c).getText()))), "the dialog shows the message");
		// ui takes a Supplier, so the close step returns null only to fit that type.
		ui(() -> {
			shell.close();
			return null;
		});
	}

	@Test
	public void errorAndInformationDialogsOpenWithTheMessage() {
		WriteMessage wm = WriteMessage.getDefault();
		wm.writeErrMessageAndOpenErrorDialog("dialog error");
		closeDialogShowing(Messages.WriteMessage_60, "dialog error");
		assertTrue(consoleText().contains(" dialog error"));
		wm.writeErrMessageAndOpenErrorDialog3("dialog warning");
		closeDialogShowing(Messages.IMessages_42_2, "dialog warning");
		wm.writeErrMessageAndOpenErrorDialog2("dialog information");
		closeDialogShowing(Messages.WriteMessage_61, "dialog information");
	}
}
