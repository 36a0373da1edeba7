// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Receives the events of buttons and commands, always on the stand-in's UI thread.
package com.sun.lwuit.events;

public interface ActionListener {
	void actionPerformed(ActionEvent evt);
}
