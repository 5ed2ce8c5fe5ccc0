/*
 * Runs on workbench start. It opens each id in VIEW_IDS on the first window's active page, on the
 * UI thread. Then it calls ResetDriverFun from the thread that earlyStartup runs on.
 */
package com.cylano.extension.example;

import com.cylano.extension.util.ResetDriver;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * At start: opens the product's views and the Console, then resets the adapter off the UI thread.
 */
public class Startup implements IStartup {

	static final String[] VIEW_IDS = { "com.cylano.pro.ui.view.device", "com.cylano.pro.ui.view.tool",
			"com.cylano.view.history", IConsoleConstants.ID_CONSOLE_VIEW };

	@Override
	public void earlyStartup() {
		// syncExec blocks until the loop has finished, so ResetDriverFun never starts before the
		// views are opened.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			for (String id : VIEW_IDS) {
				try {
					page.showView(id);
				} catch (PartInitException e) {
					// A view that fails to open is printed and skipped, and the remaining ids are
					// still tried.
					e.printStackTrace();
				}
			}
		});
		new ResetDriver().ResetDriverFun();
	}
}
