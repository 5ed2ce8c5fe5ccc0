/*
 * Routes download, register-write and watch-window trace strings to the history view. Each typed
 * wrapper first checks its category's hide flag in the preference store, then hands the text to
 * printHistory (sent commands) or printResponse (replies), which check the matching print toggle.
 * The text is then posted to the SWT UI thread for the view to display. Both toggles are off by
 * default, so nothing appears until the user turns them on.
 */
package com.cylano.extension.util;

import com.cylano.extension.constant.PreferenceConstants;
import com.cylano.pro.model.IHistroyView;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ChiponLogUtil {
	// 偏好设置
	private static IPreferenceStore store = PreferenceUtil.getPreferenceStore();

	/**
	 * 下载历史输出
	 * 
	 * @param data
	 *            字符串
	 */
	public static void printDownloadHistory(String data) {
		// A true hide flag drops the message here, before the print toggle is consulted. Both
		// checks must pass for anything to be shown.
		if (!ChiponLogUtil.getFilterDownloadStatus()) {
			ChiponLogUtil.printHistory(data);
		}
	}

	/**
	 * 下载返回输出
	 * 
	 * @param data
	 *            字符串
	 */
	public static void printDownloadResponse(String data) {
		if (!ChiponLogUtil.getFilterDownloadStatus()) {
			ChiponLogUtil.printResponse(data);
		}
	}

	public static void printDebugRegisterHistory(String data) {
		if (!ChiponLogUtil.getFilterDebugRegisterStatus()) {
			ChiponLogUtil.printHistory(data);
		}
	}

	public static void printDebugRegisterResponse(String data) {
		if (!ChiponLogUtil.getFilterDebugRegisterStatus()) {
			ChiponLogUtil.printResponse(data);
		}
	}

	public static void printDebugWatchHistory(String data) {
		if (!ChiponLogUtil.getFilterDebugWatchStatus()) {
			ChiponLogUtil.printHistory(data);
		}
	}

	public static void printDebugWatchResponse(String data) {
		if (!ChiponLogUtil.getFilterDebugWatchStatus()) {
			ChiponLogUtil.printResponse(data);
		}
	}

	/**
	 * 历史输出
	 * 
	 * @param value
	 *            字符串
	 */
	public static void printHistory(final String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		// The print toggle is read fresh from PreferenceUtil on each call, so a change takes
		// effect at once. The filter flags, in contrast, go through the static store field
		// captured when the class loads.
		boolean print = PreferenceUtil.getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCES_PRINT_COMMAND_BOOLEAN);
		if (!print) {
			return;
		}
		// asyncExec returns without waiting, so callers on any thread can log. The view lookup
		// happens later on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// 获取视图
				IWorkbenchWindow[] processWindow = PlatformUI.getWorkbench().getWorkbenchWindows();
				// 判断窗体
				if (processWindow.length > 0 && processWindow[0].getActivePage() != null) {
					// Only the first workbench window's active page is searched. If there is no
					// window, no active page, or no open history view of the expected type, the
					// text is silently discarded.
					IViewPart view = processWindow[0].getActivePage().findView("com.cylano.view.history");
					// 不为空，输出字符串
					if (view != null && view instanceof IHistroyView) {
						((IHistroyView) view).printHistory(value);
					}
				}
			}
		});
	}

	/**
	 * 返回值输出
	 * 
	 * @param value
	 *            字符串
	 */
	public static void printResponse(final String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		boolean print = PreferenceUtil.getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCES_PRINT_RESPONSE_BOOLEAN);
		if (!print) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// 获取视图
				IWorkbenchWindow[] processWindow = PlatformUI.getWorkbench().getWorkbenchWindows();
				// 判断窗体
				if (processWindow.length > 0 && processWindow[0].getActivePage() != null) {
					IViewPart view = processWindow[0].getActivePage().findView("com.cylano.view.history");
					// 不为空，输出字符串
					if (view != null && view instanceof IHistroyView) {
						((IHistroyView) view).printResponse(value);
					}
				}
			}
		});

	}

	/**
	 * 下载过程信息隐藏
	 * 
	 * @return 状态
	 */
	private static boolean getFilterDownloadStatus() {
		// For this and the two other filter getters, a true value means the category is hidden.
		return store.getBoolean(PreferenceConstants.PREFERENCES_FILTER_DOWNLOAD_BOOLEAN);
	}

	/**
	 * 写寄存器器过程信息隐藏
	 * 
	 * @return 状态
	 */
	private static boolean getFilterDebugRegisterStatus() {
		return store.getBoolean(PreferenceConstants.PREFERENCES_FILTER_DEBUG_REGISTER_BOOLEAN);

	}

	/**
	 * 写监视窗过程信息隐藏
	 * 
	 * @return 状态
	 */
	private static boolean getFilterDebugWatchStatus() {
		return store.getBoolean(PreferenceConstants.PREFERENCES_FILTER_DEBUG_WATCH_BOOLEAN);
	}
}
