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
		try {
			DeviceManager.DriverExitUsart();

			if (!DeviceManager.DriverIsOffline()) {
				DeviceManager.DriverSetRst();
			}
		} catch (Exception e) {
		}

		try {
			boolean outr = DeviceManager.close();
			if (outr) {
				String message = Messages.RestDriver_1;

				List<String> buf = DeviceManager.getALLPortList();
				List<String> buf1 = DeviceManager.getALLProList();

				for (int i = 0; i < buf.size(); i++) {
					message = message + buf.get(i) + " ";
				}


				message = message + Messages.RestDriver_3;

				for (int i = 0; i < buf1.size(); i++) {
					message = message + buf1.get(i) + " ";
				}

				message = message + Messages.RestDriver_5;

				if (DeviceManager.isProModeICSP) {// ICSP

					if (buf1.size() == 0) {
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
					} else if (buf1.size() == 1) {
						DeviceManager.portName = buf1.get(0);
					} else {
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
						String Vcheck = "B" + Integer.toHexString(Integer.parseInt(DeviceManager.VarMess1, 16))
								+ "V" + Integer.toHexString(Integer.parseInt(DeviceManager.VarMess2, 16));
						int sofever = 0;

						if (Integer.parseInt(DeviceManager.VarMess1, 16) == 0) {

							sofever = Integer.parseInt(DeviceManager.VarMess3, 16);
						} else {
							sofever = Integer.parseInt(DeviceManager.VarMess6, 16);
						}


						int needsoftver = 0;
						String needsoftverbuf = VersionManager.getVerManager().get(Vcheck);

						if (needsoftverbuf == null) {
							needsoftver = 0;
						} else {
							needsoftverbuf = needsoftverbuf.replace("R", "").trim();
							needsoftver = Integer.parseInt(needsoftverbuf, 16);
						}
						if (needsoftver > sofever) {
							WriteMessage.getDefault().writeMessage(
									Messages.RestDriver_17 + sofever + Messages.RestDriver_18 + needsoftver + Messages.RestDriver_19);
							return;
						}
					}

					catch (Exception e) {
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
