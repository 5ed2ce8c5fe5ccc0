package com.cylano.extension.preference;

import com.cylano.extension.util.PreferenceUtil;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store=PreferenceUtil.getPreferenceStore();
		//隐藏下载过程信息
        store.setDefault("preferences.filter.download.boolean", false);
        //隐藏写寄存器过程信息
        store.setDefault("preferences.filter.debug.register.boolean", true);
        //隐藏写监视窗过程信息
        store.setDefault("preferences.filter.debug.watch.boolean", true);
        //打印发送命令
        store.setDefault("preferences.print.command.boolean", false);
        //打印返回命令
        store.setDefault("preferences.print.response.boolean", false);
	}

}
