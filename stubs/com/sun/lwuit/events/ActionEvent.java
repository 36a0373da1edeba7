// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// The event a button or command hands to its listeners.
package com.sun.lwuit.events;

public class ActionEvent {
	private final Object source;

	public ActionEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
