// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Hands out transitions; their kind, direction and speed are ignored since nothing animates.
package com.sun.lwuit.animations;

public final class CommonTransitions extends Transition {
	public static final int SLIDE_VERTICAL = 1;

	private CommonTransitions() {
	}

	public static CommonTransitions createSlide(int type, boolean forward, int speed) {
		return new CommonTransitions();
	}
}
