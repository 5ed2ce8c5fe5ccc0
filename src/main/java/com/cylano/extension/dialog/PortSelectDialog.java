/*
 * Lets the user choose a serial port. createDialogArea fills an editable combo from
 * DeviceManager.getExistALLProList() and selects the first entry. okPressed writes the trimmed
 * combo text into the static DeviceManager.portName before the dialog closes, so later
 * DeviceManager use sees the chosen port.
 */
package com.cylano.extension.dialog;

import com.cylano.extension.communicate.DeviceManager;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 *串口选择弹窗 
 */
public class PortSelectDialog extends Dialog{

	private Combo setPortCombo;
	
	public List<String> allsetlis;
	/**改进的串口列表***/
	public List<String> setlist;

	
	public PortSelectDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Both lists are fetched again each time the dialog area is built.
		allsetlis = DeviceManager.getExistALLPortList();
		setlist   = DeviceManager.getExistALLProList();
		//Combo框组件内容
		String [] comboItems = null;
		// A null list leaves the combo empty.
		if (setlist != null) {
			comboItems = new String[setlist.size()];
			for (int i = 0; i < setlist.size(); i++) {
				comboItems[i] = setlist.get(i);
			}
		}
		getShell().setText(Messages.PORT_SELECT_DIALOG_0);
		GridLayout parentLayout = new GridLayout();
		parentLayout.marginLeft = 20;
		parentLayout.marginTop = 20;
		parent.setLayout(parentLayout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Without READ_ONLY the combo is editable, so the user can type a port that is not in the
		// list.
		setPortCombo = new Combo(parent, SWT.NONE);
		if (comboItems != null) {
			setPortCombo.setItems(comboItems);	
			setPortCombo.select(0);
		}
		// The composite returned by super.createDialogArea is placed below the combo.
		return super.createDialogArea(parent);
	}
	
	@Override
	protected void okPressed() {
		String selectedPort = setPortCombo.getText().trim();
		if (selectedPort != null) {
			// Text shorter than two characters leaves the previous portName unchanged.
			if (selectedPort.length() >= 2) {
				DeviceManager.portName=selectedPort;
			}
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Cancel never touches DeviceManager.portName.
		super.cancelPressed();
	}
}
