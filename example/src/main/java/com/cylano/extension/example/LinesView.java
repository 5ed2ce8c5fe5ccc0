package com.cylano.extension.example;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that shows, one line each, the calls or text it receives.
 */
public abstract class LinesView extends ViewPart {

	private org.eclipse.swt.widgets.List list;

	@Override
	public void createPartControl(Composite parent) {
		list = new org.eclipse.swt.widgets.List(parent, SWT.V_SCROLL | SWT.H_SCROLL);
	}

	@Override
	public void setFocus() {
		list.setFocus();
	}

	/**
	 * Adds a line (on the UI thread).
	 */
	protected void show(String line) {
		Display.getDefault().syncExec(() -> list.add(line));
	}

	/**
	 * @return the lines shown so far
	 */
	public List<String> getLines() {
		String[][] items = new String[1][];
		Display.getDefault().syncExec(() -> items[0] = list.getItems());
		return Arrays.asList(items[0]);
	}
}
