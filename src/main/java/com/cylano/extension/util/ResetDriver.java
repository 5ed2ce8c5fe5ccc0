/*
 * Resets the programming adapter connection and reports each step to the message console.
 * ResetDriverFun first asks DeviceManager to leave USART mode and reset the driver, then closes
 * the connection and lists the available ports and adapters. In ICSP mode it picks the port: COM1
 * when no adapter is found, the only adapter when there is one, or a PortSelectDialog otherwise.
 * It then opens the device, reads its version and compares the firmware number with the minimum
 * stored in VersionManager.
 */
package com.cylano.extension.util;

import com.cylano.extension.communicate.DeviceManager;
import com.cylano.extension.communicate.WriteMessage;
import com.cylano.extension.dialog.PortSelectDialog;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class ResetDriver {

	public void ResetDriverFun() {
		WriteMessage.getDefault().writeBLUEMessage(
				"------------------------------------------------");
		// Errors here are swallowed so the close and port listing below still run when the adapter
		// does not respond.
		try {
			DeviceManager.DriverExitUsart();

			if (!DeviceManager.DriverIsOffline()) {
				DeviceManager.DriverSetRst();
			}
		} catch (Exception e) {
		}

		try {
			boolean closed = DeviceManager.close();
			if (closed) {
				String message = Messages.RestDriver_1;

				List<String> portList = DeviceManager.getALLPortList();
				List<String> adapterList = DeviceManager.getALLProList();

				for (int i = 0; i < portList.size(); i++) {
					message = message + portList.get(i) + " ";
				}


				message = message + Messages.RestDriver_3;

				for (int i = 0; i < adapterList.size(); i++) {
					message = message + adapterList.get(i) + " ";
				}

				message = message + Messages.RestDriver_5;

				// Port selection and the version check run only in ICSP mode.
				if (DeviceManager.isProModeICSP) {// ICSP

					// With no adapter, portName falls back to COM1 and PortSetType is set to true,
					// and the method returns without a version check.
					if (adapterList.size() == 0) {
						DeviceManager.portName = "COM1";
						message = message + " --  ";
						DeviceManager.PortSetType = true;

						if (DeviceManager.isProModeICSP) {
							message = message + Messages.RestDriver_8;
						} else {
							message = message + Messages.RestDriver_9;
						}
						WriteMessage.getDefault().writeMessage(message);
						return;
					} else if (adapterList.size() == 1) {
						DeviceManager.portName = adapterList.get(0);
					} else {
						// syncExec runs the dialog on the UI thread and blocks until it returns,
						// so portName below is read only after the dialog has closed.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								PortSelectDialog portSelDialog = new PortSelectDialog(
										Display.getDefault().getActiveShell());
								portSelDialog.open();
							}
						});
					}
					message = message + DeviceManager.portName;
					DeviceManager.PortSetType = false;

					if (DeviceManager.isProModeICSP) {
						message = message + Messages.RestDriver_10;
					} else {
						message = message + Messages.RestDriver_11;
					}

					WriteMessage.getDefault().writeMessage(message);

					try {
						// read the adapter version
						DeviceManager.open();
						String verMessage = DeviceManager.getDeviceVer();
						DeviceManager.close();

						if (verMessage == null) {
							return;
						}
						// check whether the adapter firmware is older than required
						String versionKey = "B" + Integer.toHexString(Integer.parseInt(DeviceManager.VarMess1, 16))
								+ "V" + Integer.toHexString(Integer.parseInt(DeviceManager.VarMess2, 16));
						// The lookup key joins the hex forms of VarMess1 and VarMess2; for
						// example, "01" and "02" parse to 1 and 2 and give "B1V2".
						int softVer = 0;

						// The current firmware number comes from VarMess3 when VarMess1 is zero
						// and from VarMess6 otherwise, both parsed as hex.
						if (Integer.parseInt(DeviceManager.VarMess1, 16) == 0) {

							softVer = Integer.parseInt(DeviceManager.VarMess3, 16);
						} else {
							softVer = Integer.parseInt(DeviceManager.VarMess6, 16);
						}


						int needSoftVer = 0;
						String needSoftVerText = VersionManager.getVerManager().get(versionKey);

						if (needSoftVerText == null) {
							needSoftVer = 0;
						} else {
							// Stored minimums look like "R15": the R is stripped and the rest
							// parsed as hex, so "R15" means 0x15 = 21. An unknown key gives 0,
							// which any non-negative firmware number passes.
							needSoftVerText = needSoftVerText.replace("R", "").trim();
							needSoftVer = Integer.parseInt(needSoftVerText, 16);
						}
						// Only a firmware number strictly below the minimum is reported and stops
						// the reset here; an equal number passes.
						if (needSoftVer > softVer) {
							WriteMessage.getDefault().writeMessage(
									Messages.RestDriver_17 + softVer + Messages.RestDriver_18 + needSoftVer + Messages.RestDriver_19);
							return;
						}
					}

					catch (Exception e) {
						// A failure while opening, reading the version or parsing closes the
						// device again and reports RestDriver_30.
						DeviceManager.close();
						WriteMessage.getDefault().writeErrMessage(Messages.RestDriver_30);
						return;
					}
				}

			} else {
				WriteMessage.getDefault().writeErrMessage(Messages.RestDriver_29);
			}

		} catch (Exception e) {
			WriteMessage.getDefault().writeErrMessage(Messages.RestDriver_30);
			e.printStackTrace();
		}
	}
}
