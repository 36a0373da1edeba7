/*
 * A text field that keeps the HTMLInputFormat it was built with and shows no symbol dialog.
 */
package com.sun.lwuit.html;

import com.sun.lwuit.TextField;

class HTMLInputFormatField extends TextField
{
	final HTMLInputFormat format;

	HTMLInputFormatField(HTMLInputFormat format, String value)
	{
		super(value);
		this.format = format;
	}

	protected void showSymbolDialog()
	{
	}
}
