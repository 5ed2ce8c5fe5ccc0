/*
 * Keeps the running plugin instance for static lookup and writes text to a named console in three
 * styles: plain, red and blue. The console and its streams are set up on the first write of any
 * kind. If a console with the same name is already registered, it is reused.
 */
package com.cylano.extension;

import com.cylano.extension.communicate.IMessages;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * 插件激活类，并向插件的控制台输出信息
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.cylano.extension"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that span.
	 */
	private static Activator plugin;

	private MessageConsoleStream messageStream;
	private MessageConsoleStream errStream;
	private MessageConsoleStream blueStream;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * 查找或创建插件控制台及其输出流（一次）
	 */
	private synchronized void initConsole() {
		// messageStream is assigned only under this lock, together with the other two streams, so
		// a non-null value means setup is complete.
		if (messageStream != null) {
			return;
		}
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		MessageConsole console = null;
		// If several consoles match the name, the last one listed is used.
		for (IConsole existing : manager.getConsoles()) {
			if (IMessages.MESSAGE_CONSOLE_NAME.equals(existing.getName()) && existing instanceof MessageConsole) {
				console = (MessageConsole) existing;
			}
		}
		if (console == null) {
			// Created with no image and registered with the manager so that later lookups find it.
			console = new MessageConsole(IMessages.MESSAGE_CONSOLE_NAME, null);
			manager.addConsoles(new IConsole[] { console });
		}
		// All three streams write to the same console, and only their colors differ.
		messageStream = console.newMessageStream();
		errStream = console.newMessageStream();
		errStream.setColor(ColorConstants.red);
		blueStream = console.newMessageStream();
		blueStream.setColor(ColorConstants.blue);
	}

	public void writeMessage(String message) {
		initConsole();
		messageStream.println(message);
	}

	public void writeErrMessage(String message) {
		initConsole();
		errStream.println(message);
	}

	public void writeBLUEMessage(String message) {
		initConsole();
		blueStream.println(message);
	}
}
