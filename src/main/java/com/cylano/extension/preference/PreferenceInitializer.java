/*
 * Registers the fallback values for the plugin's output-filter and print-toggle preferences in the
 * store that PreferenceUtil returns, which ChiponLogUtil also reads. The Eclipse preference
 * runtime calls initializeDefaultPreferences when defaults are first needed.
 */
package com.cylano.extension.preference;

import com.cylano.extension.constant.PreferenceConstants;
import com.cylano.extension.util.PreferenceUtil;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// setDefault only sets the fallback, so a value the user has saved still wins. By default
		// register and watch traffic are hidden, download traffic is not, and command and response
		// printing are both off.
		IPreferenceStore store=PreferenceUtil.getPreferenceStore();
		//隐藏下载过程信息
        store.setDefault(PreferenceConstants.PREFERENCES_FILTER_DOWNLOAD_BOOLEAN, false);
        //隐藏写寄存器过程信息
        store.setDefault(PreferenceConstants.PREFERENCES_FILTER_DEBUG_REGISTER_BOOLEAN, true);
        //隐藏写监视窗过程信息
        store.setDefault(PreferenceConstants.PREFERENCES_FILTER_DEBUG_WATCH_BOOLEAN, true);
        //打印发送命令
        store.setDefault(PreferenceConstants.PREFERENCES_PRINT_COMMAND_BOOLEAN, false);
        //打印返回命令
        store.setDefault(PreferenceConstants.PREFERENCES_PRINT_RESPONSE_BOOLEAN, false);
	}

}
