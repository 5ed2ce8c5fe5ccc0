/*
 * Modal progress dialog with a label, a 0 to 100 bar and no buttons, since createRightButtons adds
 * nothing. Worker code calls increaseProgressValue or setProgressValue from any thread. Each call
 * runs its widget update on the UI thread through syncExec and disposes the shell once the value
 * reaches 100, which ends the base open() loop. Closing the window sets isExceptionClosed, which
 * is reported through IException; after that, further updates are ignored.
 */
package com.cylano.extension.dialog;

import com.cylano.pro.model.IException;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ProgressBarDialog extends AbstractButtonBarDialog implements
		IException {
	private ProgressBar progressBar;
	private Label label;
	/**
	 * process value;
	 */
	private AtomicInteger processValue = new AtomicInteger(0);

	/**
	 * Exception close.
	 */
	private boolean isExceptionClosed = false;
	
	/**
	 * Prefix placed before the localized progress-bar text in the title.
	 */
	private String progressTitle = "";
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	
	@Override
	protected String getTitle() {
		// For a title "Upload", this gives "Upload " followed by Messages.PROGRESS_BAR.
		return progressTitle + " " + Messages.PROGRESS_BAR;
	}

	public ProgressBarDialog(Shell shell,String title) {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		super(shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.progressTitle = title;
	}

	@Override
	protected void createContent(Shell shell) {
		// Reset because createContent runs on every open().
		isExceptionClosed = false;
		shell.addShellListener(new ShellListener() {
			public void shellIconified(ShellEvent e) {
			}

			public void shellDeiconified(ShellEvent e) {
			}

			public void shellDeactivated(ShellEvent e) {
			}

			public void shellClosed(ShellEvent e) {
				// Fires when the user closes the window, not when the shell is disposed after
				// progress reaches 100.
				isExceptionClosed = true;
			}

			public void shellActivated(ShellEvent e) {
			}
		});
		final Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout parentGL = new GridLayout(1, false);
		parentGL.marginRight = 5;
		parentGL.marginLeft = 5;
		parentGL.verticalSpacing = 10;
		parent.setLayout(parentGL);

		label = new Label(parent, SWT.NONE);
		// The trailing spaces add to the width the label is packed to when the dialog is sized.
		label.setText(Messages.PLEASE_WAIT_FOR_COMPLETION + ":" + 0 + "%" + "      ");

		progressBar = new ProgressBar(parent, SWT.HORIZONTAL);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		refreshProgressBar();

	}

	/**
	 * refresh progressbar
	 */
	protected void refreshProgressBar() {
		// Starts the step counter from zero for each open().
		processValue.set(0);
	}

	@Override
	protected void createRightButtons(Composite parent) {
	}

	@Override
	public boolean isExceptionClosed() {
		return isExceptionClosed;
	}

	/**
	 * increaseSize is the percentage added per call. With 12.5, the eighth call reaches 8 × 12.5 =
	 * 100 and closes the dialog.
	 */
	public void increaseProgressValue(final double increaseSize) {
		getParent().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				// After the user closes the window the widgets are gone, so the update is skipped.
				if (isExceptionClosed)
					return;
				processValue.incrementAndGet();
				int value = (int) (processValue.get() * increaseSize);
				getProgressBar().setSelection(value);
				label.setText(Messages.PLEASE_WAIT_FOR_COMPLETION + ":" + value
						+ "%");
				if (processValue.get() * increaseSize >= 100) {
					// The bar's parent's parent is the shell, so disposing it ends open().
					progressBar.getParent().getParent().dispose();
				}
			}
		});

	}

	/**
	 * Set process value in [0,100]
	 */
	public void setProgressValue(final int value) {
		getParent().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				if (isExceptionClosed)
					return;
				// Only the bar changes; the label keeps its last text.
				getProgressBar().setSelection(value);
				if (value >= 100)
					progressBar.getParent().getParent().dispose();
			}
		});

	}
	
	public void disposeProcessBar(){
		// Must be called on the UI thread, because no syncExec is used here.
		progressBar.getParent().getParent().dispose();
	}
	
	@Override
	protected Control[] getAllGlobalControls() {
		// The label and bar are disposed by the base dispose() after the loop ends.
		return new Control[] { label, progressBar };
	}

}
