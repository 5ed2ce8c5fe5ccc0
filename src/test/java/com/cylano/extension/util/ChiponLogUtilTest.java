/*
 * Checks which ChiponLogUtil print calls reach the history view under different print and filter
 * preferences. Commands appear with a "> " prefix and responses with "< ". Each batch of calls is
 * followed by a marker command, and newLines returns what arrived between the previous marker and
 * this one, so each assertion sees only one batch. The preferences touched here are put back to
 * their defaults after each test.
 */
package com.cylano.extension.util;

import static com.cylano.extension.WorkbenchExtension.view;
import static com.cylano.extension.WorkbenchExtension.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cylano.extension.WorkbenchExtension;
import com.cylano.extension.constant.PreferenceConstants;
import com.cylano.extension.example.HistoryView;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * History and response text reach the history view only when the print preference is
 * on and the matching filter is off.
 */
@ExtendWith(WorkbenchExtension.class)
public class ChiponLogUtilTest {

	/**
	 * ChiponLogUtil reads the values set in this store when it decides whether to print.
	 */
	private final IPreferenceStore store = PreferenceUtil.getPreferenceStore();

	@AfterEach
	public void restoreDefaults() {
		for (String key : new String[] { PreferenceConstants.PREFERENCES_PRINT_COMMAND_BOOLEAN,
				PreferenceConstants.PREFERENCES_PRINT_RESPONSE_BOOLEAN,
				PreferenceConstants.PREFERENCES_FILTER_DOWNLOAD_BOOLEAN,
				PreferenceConstants.PREFERENCES_FILTER_DEBUG_REGISTER_BOOLEAN,
				PreferenceConstants.PREFERENCES_FILTER_DEBUG_WATCH_BOOLEAN }) {
			store.setToDefault(key);
		}
	}

	/**
	 * Index just past the last marker in the view's lines, so each newLines call starts where the
	 * previous one stopped.
	 */
	private int shown;

	/** The history view's new lines since the last call, once a marker sent after them has arrived. */
	private List<String> newLines(String marker) {
		HistoryView history = (HistoryView) view("com.cylano.view.history");
		ChiponLogUtil.printHistory(marker);
		waitFor(() -> history.getLines().contains("> " + marker), marker);
		List<String> lines = history.getLines();
		// The result runs from the end of the previous batch up to this marker, excluding it.
		// indexOf finds the first occurrence, so the markers must be distinct.
		List<String> result = lines.subList(shown, lines.indexOf("> " + marker));
		shown = lines.indexOf("> " + marker) + 1;
		return result;
	}

	@Test
	public void textReachesTheHistoryViewOnlyWhenPrintedAndNotFiltered() {
		store.setValue(PreferenceConstants.PREFERENCES_PRINT_COMMAND_BOOLEAN, true);
		store.setValue(PreferenceConstants.PREFERENCES_PRINT_RESPONSE_BOOLEAN, true);
		// This first marker only moves shown past any lines already in the view.
		newLines("start");
		ChiponLogUtil.printDownloadHistory("download sent");
		ChiponLogUtil.printDownloadResponse("download received");
		// Register and watch text are filtered by default, so these two lines must not appear.
		ChiponLogUtil.printDebugRegisterHistory("register sent (filtered by default)");
		ChiponLogUtil.printDebugWatchResponse("watch received (filtered by default)");
		// An empty command adds no line, because the next assertion expects exactly two.
		ChiponLogUtil.printHistory("");
		assertEquals(List.of("> download sent", "< download received"), newLines("first"));

		store.setValue(PreferenceConstants.PREFERENCES_FILTER_DOWNLOAD_BOOLEAN, true);
		store.setValue(PreferenceConstants.PREFERENCES_FILTER_DEBUG_REGISTER_BOOLEAN, false);
		store.setValue(PreferenceConstants.PREFERENCES_FILTER_DEBUG_WATCH_BOOLEAN, false);
		ChiponLogUtil.printDownloadHistory("download sent (filtered)");
		ChiponLogUtil.printDebugRegisterHistory("register sent");
		ChiponLogUtil.printDebugRegisterResponse("register received");
		ChiponLogUtil.printDebugWatchHistory("watch sent");
		ChiponLogUtil.printDebugWatchResponse("watch received");
		assertEquals(List.of("> register sent", "< register received", "> watch sent", "< watch received"),
				newLines("second"));

		// With response printing off, only the command text of this batch appears.
		store.setValue(PreferenceConstants.PREFERENCES_PRINT_RESPONSE_BOOLEAN, false);
		ChiponLogUtil.printDebugWatchHistory("watch sent again");
		ChiponLogUtil.printResponse("response not printed");
		assertEquals(List.of("> watch sent again"), newLines("third"));

		store.setValue(PreferenceConstants.PREFERENCES_PRINT_COMMAND_BOOLEAN, false);
		ChiponLogUtil.printHistory("command not printed");
		// Command printing is turned back on before newLines, because the marker itself is sent
		// through printHistory and would otherwise never appear.
		store.setValue(PreferenceConstants.PREFERENCES_PRINT_COMMAND_BOOLEAN, true);
		assertEquals(List.of(), newLines("fourth"));
	}
}
