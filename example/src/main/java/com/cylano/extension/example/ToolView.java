/*
 * Records each tool-button callback as a line naming the method, through the inherited show.
 */
package com.cylano.extension.example;

import com.cylano.pro.model.IToolView;

/**
 * The product's tool view (id com.cylano.pro.ui.view.tool).
 */
public class ToolView extends LinesView implements IToolView {

	@Override
	public void enableToolBtn() {
		show("enableToolBtn");
	}

	@Override
	public void disableToolBtn() {
		show("disableToolBtn");
	}
}
