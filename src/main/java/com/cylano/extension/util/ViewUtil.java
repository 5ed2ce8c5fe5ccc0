/*
 * Forwards device and tool commands from anywhere in the plugin to two open workbench views, which
 * it finds by fixed view ids. Each method repeats one lookup: take the first workbench window and
 * its active page, find the view with that id, and call the method of the same name only if the
 * view implements the expected interface. When there is no window, page or matching view, the call
 * does nothing and reports nothing, so callers cannot tell whether the command ran. No state is
 * kept between calls.
 */
package com.cylano.extension.util;

import com.cylano.pro.model.IDeviceView;
import com.cylano.pro.model.IToolView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers only; the class holds no fields, and each call repeats the lookup.
 */
public class ViewUtil {
	
	public static void refreshDeviceView() {
		
		// Only windows[0] is used, which need not be the window the user is working in when
		// several are open. PlatformUI.getWorkbench throws IllegalStateException if the workbench
		// is not running.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				// findView returns null when the view is not open on this page; it does not open
				// the view.
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				// A view with this id that does not implement IDeviceView is skipped without
				// notice.
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).refresh();
				}
			}
		}
	}
	
	public static void readDeviceData(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).readDeviceData();
				}
			}
		}
	}
	
	public static void writeDeviceData(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).writeDeviceData();
				}
			}
		}
	}
	
	public static void clearDeviceData(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).clearDeviceData();
				}
			}
		}
	}
	
	//验证编程
	public static void validateDeviceData(){
		// The same device-view id string is repeated in every device method here, so a change to
		// it must be made in each of them.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).validateDeviceData();
				}
			}
		}
	}
	
	//擦除芯片
	public static void eraseDeviceData(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).eraseDeviceData();
				}
			}
		}
	}
	
	//导入文件
	public static void importDeviceData(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).importDeviceData();
				}
			}
		}
	}
	
	//导出文件
	public static void exportDeviceData(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.device");
				if(v!=null && v instanceof IDeviceView){
					((IDeviceView)v).exportDeviceData();
				}
			}
		}
	}
	
	/**
	 * This method acts on the tool view, under its own id and IToolView check, not on the device
	 * view.
	 */
	public static void enableToolBtn(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.tool");
				if(v!=null && v instanceof IToolView){
					((IToolView)v).enableToolBtn();
				}
			}
		}
	}
	
	/**
	 * Paired with enableToolBtn; when the tool view is not open on the first window's active page,
	 * either call has no effect.
	 */
	public static void disableToolBtn(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if(windows.length > 0){
			if(windows[0].getActivePage() != null){
				IViewPart v = windows[0].getActivePage().findView("com.cylano.pro.ui.view.tool");
				if(v!=null && v instanceof IToolView){
					((IToolView)v).disableToolBtn();
				}
			}
		}
	}
}
