/*
 * Fills the inherited resources table from an Android-style strings.xml bundled with the
 * application, chosen by a language code. A five-character code such as pt_BR maps to
 * /values-pt-rBR/strings.xml. A two-letter code tries /values-pt/strings.xml, then each
 * five-character LPCommon.languagevalues entry for that language. An empty code uses
 * /values/strings.xml. The file is read whole and handed to LPCommon's XML parser, whose callbacks
 * store each string element's text under its name attribute.
 */
package com.dranenix.lpsymbian.lang;

import com.dranenix.LPCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LPR extends ResourceBundle
{
	public LPR(String lang)
	{
		InputStream is = null;
		Class c = this.getClass();
		
		// The third character is skipped, so any separator works; codes of other lengths load
		// nothing.
		if (lang.length() == 5)
		{
			StringBuffer path = new StringBuffer();
			path.append("/values-");
			path.append(lang.substring(0, 2).toLowerCase());
			path.append("-r");
			path.append(lang.substring(3).toUpperCase());
			path.append("/strings.xml");
			is = c.getResourceAsStream(path.toString());
		}
		else if (lang.length() == 2)
		{
			String language = lang.substring(0, 2).toLowerCase();
			StringBuffer path = new StringBuffer();
			path.append("/values-");
			path.append(language);
			path.append("/strings.xml");
			is = c.getResourceAsStream(path.toString());
			if (is == null)
			{
				for (int n = 0; n < LPCommon.languagevalues.length; ++n)
				{
					if (LPCommon.languagevalues[n].length() == 5 &&
						LPCommon.languagevalues[n].substring(0,2).equals(language))
					{
						path = new StringBuffer();
						path.append("/values-");
						path.append(language);
						path.append("-r");
						// The region part of the entry is used as it stands, not upper-cased.
						path.append(LPCommon.languagevalues[n].substring(3));
						path.append("/strings.xml");
						is = c.getResourceAsStream(path.toString());
						if (is != null) break;
					}
				}
			}
		}
		else if (lang.length() == 0)
		{
			is = c.getResourceAsStream("/values/strings.xml");
		}

		// A missing resource leaves the bundle empty, with no error raised.
		if (is == null) return;

		StringBuffer response = new StringBuffer();
		int actual = 0;
		byte bytes[] = new byte[131071];

		while (actual >= 0)
		{
			try {
				actual = is.read(bytes, 0, bytes.length);
			}
			catch (IOException e)
			{
				try { is.close(); } catch (IOException e2) {}
				return;
			}
			if (actual > 0)
			{
				try
				{
					response.append(new String(bytes, 0, actual,"ISO-8859-1"));
				}
				catch (UnsupportedEncodingException e)
				{
					return;
				}
			}
		}
		try { is.close(); } catch (IOException e) {}

		DefaultHandler dh = new DefaultHandler() {
			// Name of the string element being read, or null when text should be ignored; the
			// start of any other element and the end of any element clear it, so text after a
			// nested element is dropped.
			String name;
			// The element's text so far: the parser may hand it over in several pieces.
			String text;

			public void startElement(String uri, String localName, String qName, Attributes attributes)
			{
				if (localName.equalsIgnoreCase("string") || qName.equalsIgnoreCase("string"))
				{
					name = attributes.getValue("name");
					text = "";
				}
				else
				{
					name = null;
				}
			}

		    public void endElement(String uri, String localName, String qName)
			{
		    	name = null;
		    }

		    public void characters(char[] ch, int start, int length)
			{
		    	if (name != null)
		    	{
		    		text += new String(ch, start, length);
		    		String s = text;
		    		// A literal backslash followed by n becomes a real newline, so the text a\nb
		    		// is stored as a, a newline, then b.
		    		if (s.indexOf("\\n") != -1)
		    		{
		    			String [] strs = LPCommon.instance.split(s, "\\n");
		    			StringBuffer sb = new StringBuffer();
		    			String prepend = "";
		    			for (int i = 0; i < strs.length; ++i)
		    			{
		    				sb.append(prepend + strs[i]);
		    				prepend = "\n";
		    			}
		    			s = sb.toString();
		    		}
					// The full text so far is stored on every chunk, so the last put holds the
					// complete value.
					resources.put(name, s);
		    	}
			}
		};

		LPCommon.instance.parsexml(response.toString(), dh);
	}
}
