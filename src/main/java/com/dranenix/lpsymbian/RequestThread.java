/*
 * Sends one HTTP POST on its own thread and reports the outcome to a RequestHandler. run() opens
 * the URL through MIDP's Connector and writes the hashtable as a form-urlencoded body. It calls
 * Failure on a null URL, a non-200 status, or an IO or security exception. When a handler is
 * present and the status is 200, the whole body is read and passed to Success as one string.
 */
package com.dranenix.lpsymbian;

import com.dranenix.RequestHandler;
import com.mobile.util.URLEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class RequestThread extends Thread
{
	String m_url;

	Hashtable m_postdata;

	RequestHandler m_handler;

	RequestThread(String url, Hashtable postdata, RequestHandler handler)
	{
		m_url = url;
		m_postdata = postdata;
		m_handler = handler;
	}

	public void run()
	{
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		StringBuffer response;
		try
		{
			if (m_url == null)
			{
				if (m_handler != null) m_handler.Failure();
				return;
			}
			c = (HttpConnection) Connector.open(m_url);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			os = c.openOutputStream();

			// A null table becomes an empty one, so the request still goes out, with an empty
			// body.
			if (m_postdata == null)
			{
				m_postdata = new Hashtable();
			}

			if (m_postdata != null)
			{
				StringBuffer pd = new StringBuffer();

				// Pairs come out in the Hashtable's enumeration order, which is unspecified, so
				// {a=1, b=2} may be sent as a=1&b=2 or as b=2&a=1.
				for (Enumeration e = m_postdata.keys(); e.hasMoreElements();)
				{
					String key = (String) e.nextElement();
					String value = (String) m_postdata.get(key);
					if (pd.length() > 0) pd.append("&");
                    pd.append(URLEncoder.encode(key, "UTF-8"));
                    pd.append("=");
                    pd.append(URLEncoder.encode(value, "UTF-8"));
				}

				os.write(pd.toString().getBytes());
			}

			os.flush();

			// Only 200 counts as success; any other code, 204 included, goes to Failure.
			int rc = c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK)
			{
				if (m_handler != null) m_handler.Failure();
				return;
			}

			if (m_handler != null)
			{
				is = c.openInputStream();
				response = new StringBuffer();
				int actual = 0;
				byte bytes[] = new byte[131071];
				// read returns -1 at end of stream, which ends the loop; ISO-8859-1 turns each
				// byte into one char, so a chunk boundary never splits a character.
				while (actual >= 0)
				{
					actual = is.read(bytes, 0, bytes.length);
					if (actual > 0)
						response.append(new String(bytes, 0, actual,"ISO-8859-1"));
				}
			
				m_handler.Success(response.toString());
			}
		}
		catch (IOException e)
		{
			if (m_handler != null) m_handler.Failure();
		}
		catch (SecurityException e)
		{
			if (m_handler != null) m_handler.Failure();
		}
		finally
		{
			try
			{
				if (is != null) is.close();
				if (os != null) os.close();
				if (c != null) c.close();
			}
			catch (IOException e)
			{
				if (m_handler != null) m_handler.Failure();
			}
		}
	}
}
