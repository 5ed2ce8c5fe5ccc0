package com.cylano.extension.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Static helpers for SWT grid layouts and for sizing buttons with the JFace dialog font.
 */
public class LayoutUtil {
	public static enum FillStyle {
		FILL_H, FILL_V, FILL_VH
	}

	private static final int HORIZONTAL_DIALOG_UNIT_PER_CHAR = 4;

	public static GridLayout getCommonGridLayout(int column) {
		return getCommonGridLayout(column, false);
	}

	public static GridLayout getCommonGridLayout(int column, boolean makeEqual) {
		GridLayout compGL = new GridLayout(column, makeEqual);
		compGL.horizontalSpacing = 5;
		compGL.verticalSpacing = 5;
		return compGL;
	}

	public static GridLayout getInnerGridLayout(int column) {
		return getInnerGridLayout(column, false);
	}

	/**
	 * Currently identical to getCommonGridLayout: 5-pixel spacing and GridLayout's default
	 * margins.
	 */
	public static GridLayout getInnerGridLayout(int column, boolean makeEqual) {
		GridLayout compGL = new GridLayout(column, makeEqual);
		compGL.horizontalSpacing = 5;
		compGL.verticalSpacing = 5;
		return compGL;
	}

	/**
	 * FILL_H fills the width, FILL_V fills and grabs height, FILL_VH and any other value fill both
	 * ways. A null style throws NullPointerException at the switch.
	 */
	public static GridData getFillStyleGridData(FillStyle style) {
		switch (style) {
		case FILL_H:
			return new GridData(GridData.FILL_HORIZONTAL);
		case FILL_V:
			return new GridData(GridData.FILL_VERTICAL | GridData.GRAB_VERTICAL);
		case FILL_VH:
			return new GridData(GridData.FILL_BOTH);
		default:
			return new GridData(GridData.FILL_BOTH);
		}
	}

	public static GridData getSpinnerGridData() {
		// Left-aligned, vertically centred, grabs no extra space, with a fixed 200-pixel width
		// hint.
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gridData.widthHint = 200;
		return gridData;
	}

	/**
	 * Converts Horizontal DLUs to pixels. One horizontal DLU is 1/4 of the
	 * average character width.
	 * 
	 * @param dlus a number of horizontal dialog units
	 * @return the number of pixels
	 */
	public static int convertHorizontalDLUsToPixels(FontMetrics fontMetrics, int dlus) {
		// round to the nearest pixel
		return (int) ((fontMetrics.getAverageCharacterWidth() * dlus + HORIZONTAL_DIALOG_UNIT_PER_CHAR / 2.0) / HORIZONTAL_DIALOG_UNIT_PER_CHAR);
	}

	/*
	 * Returns the number of pixels corresponding to the given number of
	 * horizontal dialog units, measured with the dialog font on the given
	 * composite.
	 * 
	 * @param horizontalDLUs the number of horizontal dialog units
	 * @param composite the composite used to measure the font
	 * @return the number of pixels
	 */
	public static int convertHorizontalDLUsToPixels(int horizontalDLUs, Composite composite) {
		// Measures with the dialog font rather than the composite's own font, so widths match
		// standard dialog buttons.
		GC gc = new GC(composite);
		gc.setFont(JFaceResources.getDialogFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		// With no metrics the result is 0, which makes setButtonLayoutData fall back to the
		// button's preferred width.
		if (fontMetrics == null) {
			return 0;
		}
		gc.dispose();
		// Example: an average character width of 7 and 61 DLUs gives (427 + 2) / 4 = 107.25,
		// truncated to 107 pixels.
		return convertHorizontalDLUsToPixels(fontMetrics, horizontalDLUs);
	}

	/**
	 * Update layout data for buttons, using the standard button width
	 * 
	 * @param button the button to lay out
	 */
	public static int setButtonLayoutData(Button button) {
		return setButtonLayoutData(button, 0);
	}

	public static int setButtonLayoutData(final Button button, int minWidth) {
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		// A minWidth of 0 means the standard dialog button width; the hint is never below the
		// button's own preferred width.
		if (minWidth == 0) {
			minWidth = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH, button.getParent());
		}
		// Compute the button hint
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(minWidth, minSize.x);

		button.setLayoutData(data);
		return data.widthHint;
	}

	public static void addMenuListener(final Button button, final Menu menu) {
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// Show menu below the button
				Rectangle buttonRect = button.getBounds();
				// Bounds are relative to the parent, so the parent converts the bottom-left corner
				// to display coordinates.
				Point location = button.getParent().toDisplay(buttonRect.x, buttonRect.y + buttonRect.height);
				menu.setLocation(location);
				menu.setVisible(true);
			}

			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});
	}
}
