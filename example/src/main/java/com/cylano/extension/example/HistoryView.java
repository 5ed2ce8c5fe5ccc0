package com.cylano.extension.example;

import com.cylano.pro.model.IHistroyView;

/**
 * The product's command history view (id com.cylano.view.history).
 */
public class HistoryView extends LinesView implements IHistroyView {

	@Override
	public void printHistory(String value) {
		show("> " + value);
	}

	@Override
	public void printResponse(String value) {
		show("< " + value);
	}
}
