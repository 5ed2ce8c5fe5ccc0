package com.cylano.extension;

import com.cylano.extension.communicate.IMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.osgi.service.runnable.ApplicationLauncher;
import org.eclipse.osgi.service.runnable.ParameterizedRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.application.ApplicationDescriptor;

/**
 * Starts the stock Eclipse IDE workbench (once, on its own thread) before the tests that need it, and
 * closes it when all tests have run. The example's start-up reset has written its line before any test runs.
 * Also the small helpers the tests share to look at the workbench.
 */
public class WorkbenchExtension implements BeforeAllCallback, ExtensionContext.Store.CloseableResource {

	/**
	 * Static and set only by the launcher, so it also marks the workbench as started for every
	 * test class.
	 */
	private static Thread workbenchThread;

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		// Locked on the class so two test classes starting together launch only one workbench.
		synchronized (WorkbenchExtension.class) {
			if (workbenchThread == null) {
				start();
				// Stored in the root store, so JUnit closes this instance once, after the last
				// test class has run.
				context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).put(getClass().getName(), this);
			}
		}
	}

	private static void start() throws Exception {
		BundleContext bundleContext = FrameworkUtil.getBundle(WorkbenchExtension.class).getBundleContext();
		// The descriptor's launch hands the application to this launcher service. The service runs
		// it on a thread of its own, so this thread can go on waiting.
		bundleContext.registerService(ApplicationLauncher.class, new ApplicationLauncher() {
			@Override
			public void launch(ParameterizedRunnable runnable, Object context) {
				workbenchThread = new Thread(() -> {
					try {
						runnable.run(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}, "workbench");
				workbenchThread.start();
			}

			// Nothing to do here, because close() below ends the workbench.
			@Override
			public void shutdown() {
			}
		}, null);
		// Throws if no descriptor has this id. launch(null) passes no arguments.
		bundleContext.getService(bundleContext
				.getServiceReferences(ApplicationDescriptor.class, "(service.pid=org.eclipse.ui.ide.workbench)")
				.iterator().next()).launch(null);
		// Both waits poll from this thread, not from the UI thread, which the workbench loop owns.
		waitFor(() -> PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0
				&& !PlatformUI.getWorkbench().isStarting(), "the workbench starts");
		// Tests measure console text from its current length, so the start-up line must be there
		// before the first test reads it.
		waitFor(() -> consoleText().contains("chosen port:"), "the start-up reset writes its line");
	}

	/**
	 * Waits (60 s at most) until the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition, String what) {
		// The condition is tested before the deadline, so one already true returns at once.
		// Otherwise it is polled every 50 ms.
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt fails the wait instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs on the UI thread and gives back the result.
	 */
	public static <T> T ui(Supplier<T> supplier) {
		// syncExec returns only after the lambda ran, so the array holds the result when it is
		// read.
		Object[] result = new Object[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> result[0] = supplier.get());
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * @return the plug-in's console, or null before anything was written
	 */
	public static MessageConsole console() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (IMessages.MESSAGE_CONSOLE_NAME.equals(console.getName())) {
				return (MessageConsole) console;
			}
		}
		return null;
	}

	/**
	 * @return the text of the plug-in's console
	 */
	public static String consoleText() {
		MessageConsole console = console();
		// Gives "" before the console exists, so waits may start before anything was written.
		if (console == null) {
			return "";
		}
		IDocument document = console.getDocument();
		// The document is read on the UI thread.
		return ui(document::get);
	}

	/**
	 * Waits until the plug-in's console shows the text after this offset.
	 */
	public static void waitForConsole(int start, String text) {
		// Text before start is ignored, so earlier lines with the same words don't end the wait.
		waitFor(() -> consoleText().indexOf(text, start) >= 0, "the console line " + text);
	}

	/**
	 * @return the visible shell with this title, or null (on the UI thread)
	 */
	public static Shell findShell(String title) {
		// Must run on the UI thread. Disposed and hidden shells are skipped.
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Waits for a visible shell with this title.
	 */
	public static Shell waitForShell(String title) {
		Shell[] found = new Shell[1];
		// The shell is kept from the successful check, so no second lookup is needed.
		waitFor(() -> (found[0] = ui(() -> findShell(title))) != null, "a shell titled " + title);
		return found[0];
	}

	/**
	 * Presses the button with this label in the shell (on the UI thread).
	 */
	public static void press(Shell shell, String label) {
		for (Control control : controls(shell)) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				// Sends the selection event directly. The first matching button in depth-first
				// order wins.
				control.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * @return the controls inside this composite, at every depth (on the UI thread)
	 */
	public static List<Control> controls(Composite composite) {
		List<Control> result = new ArrayList<>();
		for (Control child : composite.getChildren()) {
			result.add(child);
			if (child instanceof Composite) {
				result.addAll(controls((Composite) child));
			}
		}
		return result;
	}

	/**
	 * @return the view with this id on the first window's active page
	 */
	public static IViewPart view(String id) {
		return ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().findView(id));
	}

	@Override
	public void close() throws Throwable {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
		// Returns after 30 s even if the thread is still running.
		workbenchThread.join(TimeUnit.SECONDS.toMillis(30));
	}
}
