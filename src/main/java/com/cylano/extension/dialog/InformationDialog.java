/*
 * Shows one line of text in a dialog whose title and text colour depend on a LogUtil.OutputLevel:
 * default colour for NORMAL, blue for DEBUG, yellow for WARNING and red for ERROR. The base open()
 * builds the shell, calls createContent to add the label, then builds the button bar. This class
 * always adds OK there and adds Cancel only when isNoBtnShow is true. open() returns true only
 * when OK was pressed.
 */
package com.cylano.extension.dialog;

import com.cylano.extension.util.LayoutUtil;
import com.cylano.extension.util.LogUtil;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InformationDialog extends AbstractButtonBarDialog {
	private String value;
	private LogUtil.OutputLevel level;
	/**
	 * When true, a Cancel button is added next to OK.
	 */
	private boolean isNoBtnShow = false;
	private Label label;

	public InformationDialog(Shell shell, String value) {
		// Defaults to NORMAL level with only an OK button.
		this(shell, value, LogUtil.OutputLevel.NORMAL,false);
	}

	public InformationDialog(Shell shell, String value, LogUtil.OutputLevel level) {
		this(shell, value, level,false);
	}
	
	public InformationDialog(Shell shell, String value, LogUtil.OutputLevel level,boolean isNoBtnShow) {
		super(shell);
		this.value = value;
		this.level = level;
		this.isNoBtnShow = isNoBtnShow;
	}

	@Override
	protected void createRightButtons(Composite parent) {
		okBtn = createButton(parent, Window.OK, getOkButtonLabel(), true);
		if (isNoBtnShow) {
			cancelBtn = createButton(parent, Window.CANCEL,
					getCancelButtonLabel(), false);
		}

	}

	@Override
	protected String getTitle() {
		// level must be non-null, or the switch throws. Any level not listed falls back to the
		// information title.
		switch (level) {
		case NORMAL:
			return Messages.INFORMATION;
		case DEBUG:
			return Messages.DEBUG;
		case WARNING:
			return Messages.WARNING;
		case ERROR:
			return Messages.ERROR;
		}
		return Messages.INFORMATION;
	}

	@Override
	protected void createContent(Shell shell) {
		// The label fills the shell both ways, so the text takes all space above the buttons.
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(LayoutUtil
				.getFillStyleGridData(LayoutUtil.FillStyle.FILL_VH));
		label.setText(value);
		switch (level) {
		case NORMAL:

			break;
		case DEBUG:
			label.setForeground(ColorConstants.blue);
			break;
		case WARNING:
			label.setForeground(ColorConstants.yellow);
			break;
		case ERROR:
			label.setForeground(ColorConstants.red);
			break;
		}
	}
	
	@Override
	protected Control[] getAllGlobalControls() {
		// Hands the label to the base dispose() for cleanup after the dialog closes.
		return new Control[] { label };
	}

}
