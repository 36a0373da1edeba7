// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// Only the type is needed: the project's HTMLInputFormatField holds one but calls nothing on it.
package com.sun.lwuit.html;

public class HTMLInputFormat {
}
