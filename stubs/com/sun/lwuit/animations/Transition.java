// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// The type of a screen transition. The stand-in never animates: replacements happen at once.
package com.sun.lwuit.animations;

public abstract class Transition {
}
