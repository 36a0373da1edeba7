/*
 * Describes a command by its display name, an optional icon and a numeric id. The defaultAction
 * flag is accepted but never kept: isDefaultAction always returns false, and actionPerformed does
 * nothing. equals and hashCode let commands serve as keys, and a package-level flag, true by
 * default, records whether the command disposes a dialog.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;

public class Command implements ActionListener
{
	private String command;

	private Image icon;

	private int commandId;

	public Command(String command)
	{
		this.command = command;
	}

	public Command(String command, Image icon)
	{
		this.command = command;
		this.icon = icon;
	}

	public Command(String command, int id)
	{
		this.command = command;
		this.commandId = id;
	}

	public Command(String command, Image icon, int id)
	{
		this.command = command;
		this.commandId = id;
		this.icon = icon;
	}

	public Command(String command, int id, boolean defaultAction)
	{
		this.command = command;
		this.commandId = id;
	}

	public Command(String command, boolean defaultAction)
	{
		this.command = command;
	}

	public int getId()
	{
		return commandId;
	}

	public String getCommandName()
	{
		return command;
	}

	public void setCommandName(String command)
	{
		this.command = command;
	}

	public Image getIcon()
	{
		return icon;
	}

	public String toString()
	{
		return command;
	}

	/**
	 * Equal means the same runtime class, the same id, the same Image instance (not just the same
	 * picture) and equal names, with two null names counting as equal; Command("OK", 1) equals
	 * another Command("OK", 1).
	 */
	public boolean equals(java.lang.Object obj)
	{
		if (!(obj instanceof Command))
			return false;
		if (((Command)obj).command == null)
		{
			if ((obj == null) || (obj.getClass() != getClass()) || (command != null) || (((Command)obj).icon != icon) || (((Command)obj).commandId != commandId))
				return false;
			return true;
		}
		if ((obj == null) || (obj.getClass() != getClass()) || (!((Command)obj).command.equals(command)) || (((Command)obj).icon != icon) || (((Command)obj).commandId != commandId))
			return false;
		return true;
	}

	/**
	 * Uses only the class and the id, both of which equals requires to match, so equal commands
	 * always share a hash.
	 */
	public int hashCode()
	{
		return getClass().hashCode() + commandId;
	}

	public void actionPerformed(ActionEvent evt)
	{
		
	}

	public boolean isDefaultAction()
	{
		return false;
	}

	public void setDefaultAction(boolean defaultAction)
	{
	}

	private boolean disposesDialog = true;
	
	void setDisposesDialog(boolean disposesDialog)
	{
		this.disposesDialog = disposesDialog;
	}

	boolean isDisposesDialog()
	{
		return disposesDialog;
	}

}
