/*
 * SWT dialog base that builds its own shell in open(). open() adds an optional red error label,
 * then the subclass content from createContent, then a button bar split into left, center and
 * right composites. Button clicks go through buttonPressed to okPressed or cancelPressed; each
 * disposes the shell and sets isOk. open() runs an event loop that blocks until the shell is
 * disposed, then disposes leftover controls and returns isOk. Subclasses customise the dialog by
 * overriding hooks for the title, image, size, centring, error label, buttons and extra listeners.
 */
package com.cylano.extension.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractButtonBarDialog extends Dialog {

	/**
	 * Result of the current open(): reset to false when open() starts, set to true only by
	 * okPressed.
	 */
	protected boolean isOk = false;

	/**
	 * One character height counts as 8 vertical dialog units.
	 */
	private final static int VERTICAL_DIALOG_UNITS_PER_CHAR = 8;
	protected Button okBtn = null;
	protected Button cancelBtn = null;

	/**
	 * error label
	 */
	private Label hint_label = null;

	/**
	 * The default style gives a titled, resizable shell.
	 */
	public AbstractButtonBarDialog(Shell shell) {
		super(shell, SWT.DIALOG_TRIM | SWT.RESIZE);
	}

	public AbstractButtonBarDialog(Shell shell, int style) {
		super(shell, style);
	}

	/**
	 * parent is the button bar composite, so parent.getParent() in the handlers is the dialog
	 * shell. Ids other than OK and CANCEL are ignored.
	 */
	protected void buttonPressed(int buttonId, Composite parent) {
		if (buttonId == Window.OK) {
			okPressed(parent);
		} else if (Window.CANCEL == buttonId) {
			cancelPressed(parent);
		}
	}

	protected void cancelPressed(Composite parent) {
		// Disposing the shell ends the event loop in open(), which then returns false.
		parent.getParent().dispose();
		isOk = false;
	}

	/**
	 * clean error label.
	 */
	public void cleanErrorLabel() {
		// The label exists only when isShowErrorLabel returned true while open() was running.
		if (hint_label != null) {
			hint_label.setText("");
		}

	}

	/**
	 * Adding half a unit before the integer division rounds to the nearest pixel. For example,
	 * font height 15 and 4 DLUs give (60 + 4) / 8 = 8 pixels.
	 */
	public static int convertVerticalDLUsToPixels(FontMetrics fontMetrics,
			int dlus) {
		return (fontMetrics.getHeight() * dlus + VERTICAL_DIALOG_UNITS_PER_CHAR / 2)
				/ VERTICAL_DIALOG_UNITS_PER_CHAR;
	}

	protected int convertVerticalDLUsToPixels(int dlus, Composite composite) {
		GC gc = new GC(composite);
		gc.setFont(JFaceResources.getDialogFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		// Returns 0 when no font metrics are available.
		if (fontMetrics == null) {
			return 0;
		}
		gc.dispose();
		return convertVerticalDLUsToPixels(fontMetrics, dlus);
	}

	/**
	 * Precondition: parent must use a GridLayout, or the cast fails. Each call adds one column, so
	 * the buttons of a composite sit in one row. The id is stored as widget data so that the
	 * shared listener can pass it to buttonPressed.
	 */
	protected Button createButton(final Composite parent, int id, String label,
			boolean defaultButton) {

		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		button.setData(Integer.valueOf(id));
		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Button pressed događaj dojavljuje na koji se to gumb
				// dogodio, a to čuvamo u user atributu
				buttonPressed(((Integer) event.widget.getData()).intValue(),
						parent.getParent());
			}
		};
		button.addSelectionListener(listener);
		// The shell's default button is the one that Enter triggers.
		if (defaultButton) {
			Shell shell = parent.getShell();
			if (shell != null) {
				shell.setDefaultButton(button);
			}
		}
		return button;
	}

	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns, one each for the left, center and right button composites built by
		// createButtonsForButtonBar.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		GridData data = new GridData(this.getButtonAlignLocation()
				| GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);

		if (parent != null && parent.getFont() != null) {
			composite.setFont(parent.getFont());
		}
		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);
		// Precondition: parent must be a Shell, as it is when open() calls this method.
		Shell shell = (Shell) parent;
		if (shell != null && shell.getDisplay().getDismissalAlignment() == SWT.RIGHT) {
			// Move the default button to the end of its row
			Button defaultButton = shell.getDefaultButton();
			if (defaultButton != null) {
				// On platforms that put the dismissal button on the right, moveBelow(null) puts
				// the default button last within its own composite.
				defaultButton.moveBelow(null);
				defaultButton.getParent().layout();
			}
		}
		return composite;
	}

	/**
	 * All three composites grab excess horizontal space, so they share the leftover width and
	 * align their buttons to the start, centre and end.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Composite tempComposite = new Composite(parent, SWT.NONE);
		GridData tempGD = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		tempGD.grabExcessHorizontalSpace = true;
		tempComposite.setLayoutData(tempGD);
		tempComposite.setLayout(new GridLayout());
		createLeftButtons(tempComposite);
		tempComposite = new Composite(parent, SWT.NONE);
		tempGD = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		tempGD.grabExcessHorizontalSpace = true;
		tempComposite.setLayoutData(tempGD);
		tempComposite.setLayout(new GridLayout());
		createCenterButtons(tempComposite);
		tempComposite = new Composite(parent, SWT.NONE);
		tempGD = new GridData(GridData.HORIZONTAL_ALIGN_END);
		tempGD.grabExcessHorizontalSpace = true;
		tempComposite.setLayoutData(tempGD);
		tempComposite.setLayout(new GridLayout());
		createRightButtons(tempComposite);
	}

	protected void createCenterButtons(Composite parent) {

	}

	protected void createContent(Shell shell) {

	}

	protected void createErrorLabel(Shell shell) {
		hint_label = new Label(shell, SWT.NONE);
		hint_label.setForeground(ColorConstants.red);
		GridData errorData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1);
		hint_label.setLayoutData(errorData);
	}

	protected void createLeftButtons(Composite parent) {

	}

	/**
	 * Default right side: OK, which is the default button, followed by Cancel.
	 */
	protected void createRightButtons(Composite parent) {

		okBtn = createButton(parent, Window.OK, getOkButtonLabel(), true);

		cancelBtn = createButton(parent, Window.CANCEL, getCancelButtonLabel(),
				false);
	}

	/**
	 * clear up resource
	 */
	protected void dispose() {
		// Runs after the shell loop ends, so most controls were already disposed together with the
		// shell.
		List<Control> controlList = Arrays.asList(getAllGlobalControls());
		if (controlList == null) {
			controlList = new ArrayList<Control>();
		}

		if (okBtn != null && !okBtn.isDisposed()) {
			controlList.add(okBtn);
		}

		if (cancelBtn != null && !cancelBtn.isDisposed()) {
			controlList.add(cancelBtn);
		}

		// Skips null and already disposed controls, so nothing is disposed twice.
		for (Control c : controlList) {
			if (c != null && !c.isDisposed()) {
				c.dispose();
			}

		}
	}

	/**
	 * Subclasses return the controls they keep in fields so that dispose() can release them.
	 */
	protected Control[] getAllGlobalControls() {
		return new Control[] {};
	}

	protected int getButtonAlignLocation() {
		return GridData.FILL_HORIZONTAL;
	}

	protected int getButtonBarHorizontalSpace(Composite parent) {
		return convertVerticalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING, parent);
	}

	protected String getCancelButtonLabel() {
		return Messages.CANCEL;
	}

	protected String getOkButtonLabel() {
		return Messages.OK;
	}


	/**
	 * The base dialog has no result value.
	 */
	public Object getResult() {
		return null;
	}

	protected String getTitle() {
		return "";
	}

	protected Image getTitleImage() {
		return null;
	}

	/**
	 * When true, open() centres the shell on the parent's monitor.
	 */
	protected boolean isAlignCenter() {
		return true;
	}

	/**
	 * When true, open() creates the red error label above the content.
	 */
	protected boolean isShowErrorLabel() {
		return false;
	}

	protected void okPressed(Composite parent) {

		parent.getParent().dispose();
		isOk = true;
	}

	/**
	 * Returning null makes open() pack the shell to its preferred size.
	 */
	protected Point getShellDefaultSize() {
		return null;
	}

	public boolean open() {

		// Reset so that closing the window through the title bar does not return a stale true from
		// an earlier open().
		isOk = false;
		Shell shell = new Shell(getParent(), getStyle());
		GridLayout glShell = new GridLayout(1, false);
		glShell.marginLeft = 5;
		glShell.marginRight = 5;
		shell.setText(getTitle());
		// Created before createContent, so the label occupies the first row of the one-column
		// shell grid.
		if (isShowErrorLabel()) {
			createErrorLabel(shell);
		}
		shell.setLayout(glShell);
		shell.setImage(getTitleImage());
		createContent(shell);
		// Built after the content, so the button bar is the last row.
		createButtonBar(shell);
		// Hook called once every control exists and before the shell is sized.
		addControlListener();

		// Called twice, so an override should return the same value each time.
		if (getShellDefaultSize() == null) {
			shell.pack();
		} else {
			shell.setSize(getShellDefaultSize());
		}

		// Center the shell on the parent's monitor
		Display display = getParent().getDisplay();
		if (isAlignCenter()) {
			Rectangle bounds = getParent().getMonitor().getBounds();
			Rectangle rect = shell.getBounds();
			// Centres on the monitor, not on the parent shell. For example, a monitor at x 0 and
			// width 1920 with a 400-pixel shell gives x = 760.
			int x = bounds.x + (bounds.width - rect.width) / 2;
			int y = bounds.y + (bounds.height - rect.height) / 2;
			shell.setLocation(x, y);
		}

		shell.open();
		// Blocks the caller until the shell is disposed by OK, by Cancel or by closing the window.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		dispose();
		return isOk;
	}

	protected void addControlListener() {
	}

	public void setCancelButtonStatus(boolean status) {
		if (cancelBtn != null) {
			cancelBtn.setEnabled(status);
		}

	}

	/**
	 * Requires the error label, which exists only when isShowErrorLabel returns true.
	 */
	public void setErrorLabelText(String error) {
		hint_label.setText(error);
	}

	public String getErrorMessage() {
		// Returns null when there is no error label or it has been disposed.
		if (hint_label != null && !hint_label.isDisposed()) {
			return hint_label.getText();
		} else {
			return null;
		}
	}

	protected void setMinButtonLayoutData(Button button) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// The true flag forces a fresh computation; the button's preferred width becomes its width
		// hint.
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = minSize.x;
		button.setLayoutData(data);
	}

	public void setOkButtonStatus(boolean status) {
		if (okBtn != null)
			okBtn.setEnabled(status);
	}
	
	/**
	 * Reports true when there is no OK button.
	 */
	public boolean getOkButtonStatus() {
		if (okBtn != null)
			return okBtn.getEnabled();
		return true;
	}
	
	
	public String getPlatformInstallPath(){
		// The install location's URL path, normalised by checkPathByOs, with a trailing "/"
		// appended. On Windows, "/C:/eclipse/" becomes "C:/eclipse", and this method returns
		// "C:/eclipse/".
		return checkPathByOs(Platform.getInstallLocation().getURL().getPath())+"/";
	}
	
	/**
	 * 在window下，file的path带“/”前缀
	 * 但是这些在其他操作系统是不需要的
	 */
	public String checkPathByOs(String path){
		// One pass of replaceAll, so "//" becomes "/" and "///" becomes "//".
		path = path.replaceAll("//", "/");
		//判断操作系统
		if( System.getProperty("os.name").startsWith("Window") ){
			//反斜杠替换为斜杠
			path = path.replaceAll( "\\\\", "/" );
			//如果以一个目录分隔符"/"开头就把他去掉
			if(path.startsWith("/")){
				path = path.substring(1,path.length());
			}
			//如果以一个路径分隔符"\"开头就把他去掉
			if(path.startsWith("\\")){
				path = path.substring(2,path.length());
			}
			//如果以一个目录分隔符"/",就吧“/”去掉
			if (path.endsWith("/")) {
				path = path.substring(0, path.length()-1);
			}
			//如果是以一个路经分隔符"\“结尾的，就把“\”去掉
			if (path.endsWith("\\")) {
				path = path.substring(0, path.length()-2);
			}
		}
		return path;
	}
}
