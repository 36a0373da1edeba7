// Part of a stand-in for the LWUIT toolkit, written for this project from how the project calls it.
// An image for labels and buttons, wrapping a MIDP image.
package com.sun.lwuit;

import java.io.IOException;
import java.io.InputStream;

public class Image {
	final javax.microedition.lcdui.Image image;

	private Image(javax.microedition.lcdui.Image image) {
		this.image = image;
	}

	/**
	 * Throws IOException when the resource is missing or not an image.
	 */
	public static Image createImage(String path) throws IOException {
		try {
			return new Image(javax.microedition.lcdui.Image.createImage(path));
		} catch (RuntimeException e) {
			throw new IOException("cannot load image " + path + ": " + e);
		}
	}

	/**
	 * Throws IOException when the data is not an image.
	 */
	public static Image createImage(InputStream stream) throws IOException {
		try {
			return new Image(javax.microedition.lcdui.Image.createImage(stream));
		} catch (RuntimeException e) {
			throw new IOException("cannot decode image: " + e);
		}
	}

	/**
	 * Package-private in this stub; LWUIT's Image has public getWidth and getHeight.
	 */
	int getWidth() {
		return image.getWidth();
	}

	int getHeight() {
		return image.getHeight();
	}
}
