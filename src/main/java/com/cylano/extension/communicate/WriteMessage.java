/*
 * Formats timestamped messages and hands them to the plugin Activator on the SWT UI thread, and
 * also turns a hex chip id into a part name string. Callers reach the shared instance through
 * getDefault. Each write method stores the current time in the time field, then queues a Runnable
 * with Display.asyncExec, so the Activator output and any dialog run later on the UI thread.
 * GuessChipSel is separate from that path and uses no shared state.
 */
package com.cylano.extension.communicate;

import com.cylano.extension.Activator;

import java.text.SimpleDateFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class WriteMessage
{
	/**
	 * Shared by all write methods; SimpleDateFormat is not thread-safe, and the synchronized
	 * modifiers on those methods keep calls from using it at the same time.
	 */
	public SimpleDateFormat		sf	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Timestamp of the most recent write call, set even when writeErrMessage then drops an empty
	 * message.
	 */
	public String				time;
	
	public static WriteMessage	wm;
	
	/**
	 * Creates the single instance on the first call and returns that same instance after that; the
	 * private constructor stops other code from making more.
	 */
	public static WriteMessage getDefault()
	{
		if (wm == null)
		{
			wm = new WriteMessage();
		}
		return wm;
	}
	
	private WriteMessage()
	{
		time = "";
	}
	
	/**
	 * Decodes a hexadecimal chip id into a KF32 part name; returns the id
	 * itself when a field is not recognised.
	 */
	public String GuessChipSel(String idIN)
	{
		if (idIN == null || idIN.equalsIgnoreCase(""))
		{
			return "UnKnow";
		}
		// A non-hex string makes parseLong throw here, before the try block, so that exception
		// reaches the caller instead of the catch below.
		Long IdNum = Long.parseLong(idIN, 16);
		String KF32Name = "";
		try
		{
			// The int literal mask sign-extends to a long, so bits above 31 are kept too; an id
			// longer than eight hex digits then gives buf above 0xF and returns the id unchanged.
			Long buf = (IdNum & 0xF0000000) >> 28;
			if (buf == 0xF)
			{
				KF32Name += "KF32F";
			}
			else if (buf == 1)
			{
				KF32Name += "KF32L";
			}
			else if (buf == 2)
			{
				KF32Name += "KF32LS";
			}
			else if (buf == 3)
			{
				KF32Name += "KF32LE";
			}
			else if (buf == 0xD)
			{
				KF32Name += "KF32D";
			}
			else if (buf == 0xB)
			{
				KF32Name += "KF32DL";
			}
			else if (buf == 0xA)
			{
				KF32Name += "KF32A";
			}
			else if (buf == 0x9)
			{
				KF32Name += "KF32M";
			}
			else
			{
				return idIN;
			}
			// Bits 16 to 27 become three hex digits, padded with leading zeros, so 0x12 gives
			// "012".
			buf = (IdNum & 0xFFF0000) >> 16;
			String namen = Long.toHexString(buf);
			while (namen.length() < 3)
			{
				namen = "0" + namen;
			}
			KF32Name += namen;
			// Only bits 10 to 15 survive the mask, so buf is a multiple of 4 from 0 to 0xFC; any
			// value not listed returns the raw id.
			buf = (IdNum & 0xFC00) >> 8;
			if (buf == 0x10)
			{
				KF32Name += "A";
			}
			else if (buf == 0x20)
			{
				KF32Name += "B";
			}
			else if (buf == 0x30)
			{
				KF32Name += "C";
			}
			else if (buf == 0x40)
			{
				KF32Name += "D";
			}
			else if (buf == 0x50)
			{
				KF32Name += "E";
			}
			else if (buf == 0x60)
			{
				KF32Name += "F";
			}
			else if (buf == 0x70)
			{
				KF32Name += "P";
			}
			else if (buf == 0x80)
			{
				KF32Name += "G";
			}
			else if (buf == 0x90)
			{
				KF32Name += "H";
			}
			else if (buf == 0xA0)
			{
				KF32Name += "I";
			}
			else if (buf == 0xB0)
			{
				KF32Name += "J";
			}
			else if (buf == 0xC0)
			{
				KF32Name += "K";
			}
			else if (buf == 0xD0)
			{
				KF32Name += "L";
			}
			else if (buf == 0xE0)
			{
				KF32Name += "M";
			}
			else if (buf == 0x14)
			{
				KF32Name += "O";
			}
			else if (buf == 0xF0)
			{
				KF32Name += "N";
			}
			else if (buf == 0xF4)
			{
				KF32Name += "R";
			}
			else if (buf == 0xF8)
			{
				KF32Name += "S";
			}
			else
			{
				return idIN;
			}
			// The low nibble picks the next letter; values 0xA to 0xF return the raw id.
			buf = (IdNum & 0xF) >> 0;
			if (buf == 0x0)
			{
				KF32Name += "S";
			}
			else if (buf == 0x1)
			{
				KF32Name += "M";
			}
			else if (buf == 0x2)
			{
				KF32Name += "N";
			}
			else if (buf == 0x3)
			{
				KF32Name += "Q";
			}
			else if (buf == 0x4)
			{
				KF32Name += "D";
			}
			else if (buf == 0x5)
			{
				KF32Name += "K";
			}
			else if (buf == 0x6)
			{
				KF32Name += "O";
			}
			else if (buf == 0x7)
			{
				KF32Name += "T";
			}
			else if (buf == 0x8)
			{
				KF32Name += "U";
			}
			else if (buf == 0x9)
			{
				KF32Name += "B";
			}
			else
			{
				return idIN;
			}
			// Bits 4 to 9 give 0 to 0x3F, but only 0 to 0x12 map to a letter.
			buf = (IdNum & 0x3f0) >> 0x4;
			if (buf == 0x0)
			{
				KF32Name += "A";
			}
			else if (buf == 0x1)
			{
				KF32Name += "B";
			}
			else if (buf == 0x2)
			{
				KF32Name += "C";
			}
			else if (buf == 0x3)
			{
				KF32Name += "D";
			}
			else if (buf == 0x4)
			{
				KF32Name += "E";
			}
			else if (buf == 0x5)
			{
				KF32Name += "F";
			}
			else if (buf == 0x6)
			{
				KF32Name += "G";
			}
			else if (buf == 0x7)
			{
				KF32Name += "M";
			}
			else if (buf == 0x8)
			{
				KF32Name += "N";
			}
			else if (buf == 0x9)
			{
				KF32Name += "P";
			}
			else if (buf == 0xa)
			{
				KF32Name += "R";
			}
			else if (buf == 0xb)
			{
				KF32Name += "S";
			}
			else if (buf == 0xc)
			{
				KF32Name += "K";
			}
			else if (buf == 0xd)
			{
				KF32Name += "T";
			}
			else if (buf == 0xe)
			{
				KF32Name += "U";
			}
			else if (buf == 0xf)
			{
				KF32Name += "V";
			}
			else if (buf == 0x10)
			{
				KF32Name += "W";
			}
			else if (buf == 0x11)
			{
				KF32Name += "X";
			}
			else if (buf == 0x12)
			{
				KF32Name += "Y";
			}
			else
			{
				return idIN;
			}
		}
		catch (Exception e)
		{
			// Any exception inside the try returns the prefix built so far, not the id.
			return KF32Name;
		}
		// Example: "F0121010" gives KF32F, then "012", then A for 0x10, S for low nibble 0 and B
		// for bits 4 to 9 equal to 1, so the result is "KF32F012ASB".
		return KF32Name;
	}
	
	public synchronized void writeMessage(final String message)
	{
		// The Runnable captures a local copy, so it prints the time of this call even if a later
		// call overwrites the field first; asyncExec returns without waiting.
		final String time = this.time = sf.format(System.currentTimeMillis());
		
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Uses a colon separator, while the other write methods use a space.
				Activator.getDefault().writeMessage(time + ":" + message);
				
			}
		});
	}
	
	public synchronized void writeErrMessage(final String message)
	{
		final String time = this.time = sf.format(System.currentTimeMillis());
		
		// The timestamp is already stored, so an empty message still updates time while nothing is
		// queued.
		if (message == null || message.length() == 0)
		{
			return;
		}
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				Activator.getDefault().writeErrMessage(time + " " + message); //$NON-NLS-1$
			}
		});
	}
	
	public synchronized void writeErrMessageAndOpenErrorDialog(final String message)
	{
		final String time = this.time = sf.format(System.currentTimeMillis());
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				Activator.getDefault().writeErrMessage(time + " " + message); //$NON-NLS-1$
				// Opens with a null parent shell after the message has been logged; openError
				// blocks this UI-thread Runnable until the dialog is closed.
				MessageDialog.openError(null, Messages.WriteMessage_60, message);
			}
		});
	}
	
	public synchronized void writeErrMessageAndOpenErrorDialog3(final String message)
	{
		final String time = this.time = sf.format(System.currentTimeMillis());
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				Activator.getDefault().writeErrMessage(time + " " + message); //$NON-NLS-1$
				// Matches writeErrMessageAndOpenErrorDialog except for the dialog title taken from
				// Messages.
				MessageDialog.openError(null, Messages.IMessages_42_2, message);
			}
		});
	}
	
	public synchronized void writeErrMessageAndOpenErrorDialog2(final String message)
	{
		final String time = this.time = sf.format(System.currentTimeMillis());
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Shows only an information dialog; nothing is written through Activator, though
				// time is still updated.
				MessageDialog.openInformation(null, Messages.WriteMessage_61, message);
			}
		});
	}
	
	public synchronized void writeBLUEMessage(final String message)
	{
		final String time = this.time = sf.format(System.currentTimeMillis());
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Goes to the Activator's separate writeBLUEMessage output, with a space
				// separator.
				Activator.getDefault().writeBLUEMessage(time + " " + message);
			}
		});
	}
}
