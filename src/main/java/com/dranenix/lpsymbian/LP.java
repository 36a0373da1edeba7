/*
 * Connects the shared LPCommon logic to Java ME, Symbian and LWUIT. It derives an AES key from the
 * login and encrypts and decrypts strings with it. It keeps preferences in a record store and
 * encrypted data files on the file system, sends requests on background threads and shows dialogs.
 * set_local_key must run before lpenc, lpdec or the local file methods, because they read
 * local_key and sks. login calls it first. logout clears the key and the decryption cache.
 */
package com.dranenix.lpsymbian;

import com.dranenix.AES;
import com.dranenix.LPAccount;
import com.dranenix.LPCommon;
import com.dranenix.LPMIDlet;
import com.dranenix.LoginHandler;
import com.dranenix.Progress;
import com.dranenix.RequestHandler;
import com.dranenix.TreeComponent;
import com.sun.lwuit.Button;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Image;

import java.io.IOException;
import java.io.InputStream;

final class LP extends LPCommon {
	/**
	 * Set by setup_instance together with LPCommon.instance, so shared code calling through
	 * LPCommon reaches these overrides.
	 */
	public static LP instance;
	/**
	 * JCE key built from local_key; null before set_local_key runs or when the ISO-8859-1
	 * conversion fails.
	 */
	private javax.crypto.spec.SecretKeySpec sks = null;
	/**
	 * Volatile because the progress thread started by showstatus polls it from another thread to
	 * know when to stop.
	 */
	public volatile Dialog statusdialog = null;
	public boolean doicons() {
		return true;
	}
	/**
	 * Creates the object only on the first call; later calls leave both static fields as they are.
	 */
	public static void setup_instance() {
		if (instance == null)
			LPCommon.instance = instance = new LP();
	}

	/**
	 * Lower-cases and drops every space character, so " Bob Smith" becomes "bobsmith". Other
	 * whitespace such as tabs is kept.
	 */
	public String fix_username(String u) {
		u = u.toLowerCase();
		StringBuffer s = new StringBuffer();
		int len = u.length();
		for (int i=0; i<len; i++) {
			char ch = u.charAt(i);
			if (ch != ' ')
				s.append(ch);
		}
		return s.toString();
	}
	public String SHA256(String s) {
		// Hashes the UTF-8 bytes, so non-ASCII usernames and passwords give the same digest on
		// every platform that encodes the same way.
		return com.dranenix.sha256.hash(utf8_encode(s));
	}
	public void set_local_key(String username, String password) {
		// The key is SHA-256 of the normalized username followed by the password. set_local_key
		// converts the digest from hex before use, which gives 32 bytes for AES-256.
		local_key = hex2bin(SHA256(fix_username(username) + password));
		try {
            		// ISO-8859-1 maps each char 0–255 to exactly one byte, so the key string turns
            		// back into its raw bytes.
            		byte[] bytes = local_key.getBytes("ISO-8859-1");
            		sks = new javax.crypto.spec.SecretKeySpec(bytes, 0, bytes.length, "AES");
		} catch(java.io.UnsupportedEncodingException e) {
			// With sks null, Cipher.init fails in lpenc and lpdec, and their catch-all falls back
			// to the bundled AES using local_key.
			sks = null;
		}
	}

	public String lpdec(String s) {
		return lpdec(s, false);
	}
	/**
	 * Returns the plaintext, or "" on any failure, never throwing for bad input. Successful
	 * results, including a null result turned into "", are cached by the exact input string. Early
	 * failure returns are not cached.
	 */
	public String lpdec(String s, boolean skip_base64) {
		try {
			if (s.equals(""))
				return "";

			if (lpdeccache.containsKey(s))
				return (String)lpdeccache.get(s);

			// With skip_base64 the input is already the raw ciphertext string, as readlocalfile
			// passes file contents.
			String ciphertext = skip_base64 ? s : instance.crypto_base64_decode(s);
			if (ciphertext == null)
				return "";


			// CBC layout is one marker char, then 16 IV chars, then the ciphertext: the layout
			// lpenc writes. A 49-char input gives a 16-byte IV and 32 bytes of ciphertext.
			boolean iscbc = is_cbc(ciphertext);
			String iv = null;
			if (iscbc) {
				iv = ciphertext.substring(1, 17);
				ciphertext = ciphertext.substring(17);
			}
			javax.crypto.Cipher c;
			try {
				c = javax.crypto.Cipher.getInstance("AES/" + (iscbc ? "CBC" : "ECB") + "/PKCS7Padding");
			} catch (java.security.NoSuchAlgorithmException e) {
				return "";
			} catch (javax.crypto.NoSuchPaddingException e) {
				return "";
			}

			String retval;
			try {
				if (iscbc) {
            				byte[] ivbytes;
				        try {
            					ivbytes = iv.getBytes("ISO-8859-1");
					} catch(java.io.UnsupportedEncodingException e) {
						return "";
					}
					c.init(javax.crypto.Cipher.DECRYPT_MODE, sks, new javax.crypto.spec.IvParameterSpec(ivbytes, 0, ivbytes.length));
				} else
					c.init(javax.crypto.Cipher.DECRYPT_MODE, sks);
				try {
            				byte[] bytes = ciphertext.getBytes("ISO-8859-1");
	    				// Decryption output never exceeds its input length, so the 256 spare bytes
	    				// are slack rather than a limit.
	    				byte[] output = new byte[bytes.length + 256];
					int outputlen = c.doFinal(bytes, 0, bytes.length, output, 0);
					retval = new String(output, 0, outputlen, "ISO-8859-1");
				} catch (javax.crypto.IllegalBlockSizeException e) {
					return "";
				} catch (javax.crypto.BadPaddingException e) {
					return "";
				} catch (java.io.UnsupportedEncodingException e) {
					return "";
				} catch (java.lang.IllegalStateException e) {
					return "";
				} catch (javax.crypto.ShortBufferException e) {
					return "";
				}
			} catch (Exception e) {
				// fall back to the bundled AES implementation
				AES.O obj = new AES.O();
				// The bundled AES takes the IV appended to the key string instead of as a separate
				// parameter.
				obj.pass = local_key;
				if (iscbc)
					obj.pass += iv;
				// Each char becomes its code 0–255, the same byte view the Cipher path uses.
				obj.data = new int[ciphertext.length()];
				for (int i = 0; i < ciphertext.length(); i++)
					obj.data[i] = ciphertext.charAt(i);
				obj.b64 = false;
				obj.mode = iscbc ? "cbc" : "ecb";
				obj.bits = 256;
				retval = AES.Decrypt(obj, true);
			}

			if (retval == null)
				retval = "";

			lpdeccache.put(s, retval);
			return retval;
		} catch (java.lang.StringIndexOutOfBoundsException e) {
			return "";
		}
	}

	public String lpenc(String s) {
		return lpenc(s, false);
	}
	/**
	 * Uses CBC or ECB according to useriscbc. In CBC mode the output is "!" + IV + ciphertext,
	 * base64-encoded unless skip_base64. Empty input or any Cipher setup error returns "".
	 */
	public String lpenc(String s, boolean skip_base64) {
		if (s.equals(""))
			return "";

		javax.crypto.Cipher c;
		try {
			c = javax.crypto.Cipher.getInstance("AES/" + (useriscbc ? "CBC" : "ECB") + "/PKCS7Padding");
		} catch (java.security.NoSuchAlgorithmException e) {
			return "";
		} catch (javax.crypto.NoSuchPaddingException e) {
			return "";
		}
		String iv = null;
		// The IV travels in front of the ciphertext, so lpdec needs nothing else to decrypt.
		if (useriscbc)
			iv = generate_iv();

		String retval;
		try {
			if (useriscbc) {
            			byte[] ivbytes;
				try {
            				ivbytes = iv.getBytes("ISO-8859-1");
				} catch(java.io.UnsupportedEncodingException e) {
					return "";
				}
				c.init(javax.crypto.Cipher.ENCRYPT_MODE, sks, new javax.crypto.spec.IvParameterSpec(ivbytes, 0, ivbytes.length));
			} else
				c.init(javax.crypto.Cipher.ENCRYPT_MODE, sks);
			try {
            			// Expects every char to be a byte value 0–255, as produced by utf8_encode
            			// or read from files.
            			byte[] bytes = s.getBytes("ISO-8859-1");
	    			// PKCS7 padding adds 1–16 bytes, so 20 input bytes produce 32. The 256 spare
	    			// bytes cover any padding.
	    			byte[] output = new byte[bytes.length + 256];
				int outputlen = c.doFinal(bytes, 0, bytes.length, output, 0);
				retval = new String(output, 0, outputlen, "ISO-8859-1");
			} catch (javax.crypto.IllegalBlockSizeException e) {
				return "";
			} catch (javax.crypto.BadPaddingException e) {
				return "";
			} catch (java.io.UnsupportedEncodingException e) {
				return "";
			} catch (java.lang.IllegalStateException e) {
				return "";
			} catch (javax.crypto.ShortBufferException e) {
				return "";
			}
		} catch (Exception e) {
			// fall back to the bundled AES implementation
			AES.O obj = new AES.O();
			obj.pass = local_key;
			if (useriscbc)
				obj.pass += iv;
			obj.datastr = s;
			obj.b64 = false;
			obj.mode = useriscbc ? "cbc" : "ecb";
			obj.bits = 256;
			retval = AES.Encrypt(obj);
		}
		// Prefixed after either path, so the fallback output has the same layout as the Cipher
		// output.
		if (useriscbc)
			retval = "!" + iv + retval;

		return skip_base64 ? retval : instance.crypto_base64_encode(retval);
	}

	/**
	 * The key is set before the request starts because the response is handled on the request
	 * thread and may need it.
	 */
	public void login(String username, String password, int datalocationchoice) {
		username = fix_username(username);
		this.username = username;
		set_local_key(username, password);

		java.util.Hashtable postdata = new java.util.Hashtable();
		postdata.put("xml", "2");
		postdata.put("username", username);
		postdata.put("hash", make_lp_hash(username, password));
		postdata.put("method", "symbian");
		postdata.put("version", instance.version);
		// A locale such as "en-US" is sent as "en_US".
		postdata.put("lang", java.lang.System.getProperty("microedition.locale").replace('-','_')); 
		postdata.put("imei", instance.get_imei());

		showstatus(gs("loggingin"));
		// Returns immediately; makerequest runs the exchange on a new thread and LoginHandler
		// receives the reply.
		makerequest(URLPrefix2 + "login.php", postdata, new LoginHandler());
	}

	public void logout(boolean makerequest) {
		disableoffline = false;
		loggedin = false;
		curriid = null;
		currlpi = null;
		username = null;
		lpdeccache.clear();
		local_key = null;

		login_site_prompt = false;
		edit_site_prompt = false;
		edit_sn_prompt = false;
		view_pw_prompt = false;
		view_ff_prompt = false;
		improve = false;
		switch_identity_prompt = false;
		switch_f_prompt = false;

		// Sent before wxsessid is cleared, because makerequest copies the session id into the post
		// data at call time.
		if (makerequest)
			makerequest(URLPrefix2 + "logout.php?noredirect=1", null, null);

		wxsessid = null;
		trialexp = null;
		isadmin = false;
		iconsversion = -1;
	}

	/**
	 * A null post data table is replaced. The current identity id is added unless it is empty or
	 * "0", and the session id is added when set. Then a RequestThread is started; the handler may
	 * be null.
	 */
	public void makerequest(String url, java.util.Hashtable postdata, RequestHandler handler) {
		if (postdata == null)
			postdata = new java.util.Hashtable();

		if (curriid != null && !curriid.equals("") && !curriid.equals("0"))
			postdata.put("iid", curriid);
		if (instance.wxsessid != null && !instance.wxsessid.equals(""))
			postdata.put("wxsessid", instance.wxsessid);

		new RequestThread(url, postdata, handler).start();
	}
	public void launchsite(LPAccount lpa) {
		try {
        		// With no account a default search page opens; failure to open the URL is ignored.
        		String url = lpa != null ? fixurl(lpa.url) : "http://www.google.com/";
			LPMIDlet.instance.platformRequest(url);
		} catch(javax.microedition.io.ConnectionNotFoundException e) {
		}
	}
	public String gs(String key) {
		// These two keys have platform-specific variants in the resource bundle.
		if (key.equals("trialnag1"))
			key = "trialnag1symbian";
		else if (key.equals("confirmupgrade"))
			key = "confirmupgradesymbian";
		String retval = com.dranenix.lpsymbian.lang.ResourceBundle.getString("LPR", key);
		// A missing string falls back to the key itself, so gs("ok") yields "ok" if the bundle
		// lacks it.
		if (retval == null || retval.equals(""))
			retval = key;
		return retval;
	}
	/**
	 * Records are stored as "key|value" text, and the first match is returned after the separator:
	 * "rememberemail|1" gives "1". The trailing "|" stops "uuid" from matching "uuid2|…". Missing
	 * keys and store errors give "".
	 */
	public String getpref(String key) {
		javax.microedition.rms.RecordStore rs = null;
		String value = "";
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore("LastPass", true, 0, false);

			// if first time opening, set default rememberemail pref
			if (rs.getNumRecords() == 0)
				setpref("rememberemail", "1");

			javax.microedition.rms.RecordFilter rf = new javax.microedition.rms.RecordFilter() {
				public boolean matches(byte[] candidate) {
					return (new String(candidate)).startsWith(key + "|");
				}
			};
			javax.microedition.rms.RecordEnumeration re = rs.enumerateRecords(rf, null, true);
			if (re.hasNextElement())
				value = (new String(re.nextRecord())).substring(key.length() + 1);
		} catch (javax.microedition.rms.RecordStoreException e) {
		}
		// Closed outside the try, so the store is released even after an exception.
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (javax.microedition.rms.RecordStoreException e) {
			}
		}
		return value;
	}


	/**
	 * Overwrites the first matching record or appends a new one. Store errors are silently
	 * ignored.
	 */
	public void setpref(String key, String value) {
		javax.microedition.rms.RecordStore rs = null;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore("LastPass", true, 0, false);
			javax.microedition.rms.RecordFilter rf = new javax.microedition.rms.RecordFilter() {
				public boolean matches(byte[] candidate) {
					return (new String(candidate)).startsWith(key + "|");
				}
			};
			javax.microedition.rms.RecordEnumeration re = rs.enumerateRecords(rf, null, true);
			byte[] bytes = (key + "|" + value).getBytes();
			if (re.hasNextElement())
				rs.setRecord(re.nextRecordId(), bytes, 0, bytes.length);
			else
				rs.addRecord(bytes, 0, bytes.length);
		} catch (javax.microedition.rms.RecordStoreException e) {
		}
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (javax.microedition.rms.RecordStoreException e) {
			}
		}
	}
	public String getlocaldatalocation() {
		if (localdatalocation == null) {
			String localdataloc = instance.getpref("localdatalocation");
			if (localdataloc.equals("phonememory"))
				localdatalocation = "/Phone memory/";
			else if (localdataloc.equals("memorycard"))
				localdatalocation = "/Memory card/";
			else {
				try {
					java.util.Enumeration e = javax.microedition.io.file.FileSystemRegistry.listRoots();
					while (localdatalocation == null && e.hasMoreElements()) {
						String drive = "/" + e.nextElement().toString();
						try {
							javax.microedition.io.Connector.open("file://" + drive + "lastpass/", javax.microedition.io.Connector.READ_WRITE).close();
							localdatalocation = drive;
						} catch (IOException ioe) {
						} catch (SecurityException se) {
						}
					}
				} catch (SecurityException se) {
				}
			}
		}
		return localdatalocation;
	}
	public boolean localfileexists(String username) {
		try {
			boolean exists = false;
			try {
				// Files are named by the SHA-256 of the normalized username plus ".xml".
				javax.microedition.io.file.FileConnection fc = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open("file://" + instance.getlocaldatalocation() + "lastpass/" + instance.SHA256(fix_username(username)) + ".xml", javax.microedition.io.Connector.READ);
				if (fc.exists())
					exists = true;
				fc.close();
			} catch (IOException e) {
			}
			return exists;
		} catch (SecurityException e) {
			return false;
		}
	}
	/**
	 * Returns the decrypted file text, or null when there is no key, no file, an I/O or security
	 * error, or a plaintext that fails the prefix check.
	 */
	public String readlocalfile(String username) {
		try {
			String data = null;
			if (local_key != null) {
				javax.microedition.io.file.FileConnection fc = null;
				InputStream is = null;
				try {
					fc = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open("file://" + instance.getlocaldatalocation() + "lastpass/" + instance.SHA256(fix_username(username)) + ".xml", javax.microedition.io.Connector.READ);
					if (fc.exists()) {
						is = fc.openInputStream();
						StringBuffer dataenc = new StringBuffer();
						int actual = 0;
            					byte[] bytes = new byte[131071];
						while (actual >= 0) {
							actual = is.read(bytes, 0, 131071);
							if (actual >= 0)
								dataenc.append(new String(bytes, 0, actual, "ISO-8859-1"));
						}
						is.close();

						data = instance.lpdec(dataenc.toString(), true);
						String prefix = "LPAV";
						if (username.endsWith("_icons"))
							prefix = "iconsversion=";
						// A wrong key or corrupt file makes lpdec return "" or garbage, which
						// fails this prefix test and yields null.
						if (data.indexOf(prefix) != 0)
							data = null;
					}
					fc.close();
				} catch (IOException e) {
					data = null;
					try {
						if (is != null)
							is.close();
						if (fc != null)
							fc.close();
					} catch (IOException e2) {
					}
				}
			}
			return data;
		} catch (SecurityException e) {
			return null;
		}
	}
	/**
	 * Unlike readlocalfile, the username is hashed as given, so a caller must pass the already
	 * normalized name for the files to match. Returns true only if the write and both closes
	 * succeed.
	 */
	public boolean writelocalfile(String username, String data) {
		// Writing is refused for the logged-in user while offline storage is disabled; other
		// names, such as the icon file, are still written.
		if (disableoffline && username.equals(this.username))
			return false;

		boolean retval = false;
		try {
			if (local_key != null) {
				javax.microedition.io.file.FileConnection fc = null;
				java.io.OutputStream os = null;
				try {
					fc = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open("file://" + instance.getlocaldatalocation() + "lastpass/", javax.microedition.io.Connector.READ_WRITE);
					if (!fc.exists())
						fc.mkdir();
					fc.close();

					String dataenc = instance.lpenc(data, true);
					fc = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open("file://" + instance.getlocaldatalocation() + "lastpass/" + instance.SHA256(username) + ".xml", javax.microedition.io.Connector.READ_WRITE);
					if (!fc.exists())
						fc.create();
					else
						fc.truncate(0);
					os = fc.openOutputStream();
					os.write(dataenc.getBytes("ISO-8859-1"));
					retval = true;
				} catch (IOException e) {
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							retval = false;
						}
					}
					if (fc != null) {
						try {
							fc.close();
						} catch (IOException e) {
							retval = false;
						}
					}
				}
			}
		} catch (SecurityException se) {
		}
		return retval;
	}
	public void alert(String s, boolean inform) {
		Dialog.show(null, s, inform ? Dialog.TYPE_INFO : Dialog.TYPE_WARNING, null, LPCommon.instance.gs("ok"), null);
	}
	public boolean confirm(String s, boolean default_choice) {
		// Returns true when the first button, "yes", is chosen.
		return Dialog.show(null, s, Dialog.TYPE_CONFIRMATION, null, LPCommon.instance.gs("yes"), LPCommon.instance.gs("no"));
	}
	public void upgrade() {
		try {
			LPMIDlet.instance.platformRequest(URLPrefix2 + "lpsymbian.jar");
		} catch(javax.microedition.io.ConnectionNotFoundException e) {
		}
	}
	public String trialtag() {
		return "SYTE";
	}
	public void hidestatus() {
		if (statusdialog != null) {
			statusdialog.dispose();
			statusdialog = null;
		}
	}
	/**
	 * While a status dialog is showing, later calls only change its title.
	 */
	public void showstatus(String text) {
		if (statusdialog != null) {
			statusdialog.setTitle(text);
			return;
		}
		final Dialog dialog = statusdialog = new com.sun.lwuit.Dialog(text);
		final Progress progress = new Progress();
		statusdialog.addComponent(progress);
		// Centres a 200×60 area: on a 320×240 display the margins are 90 above and below and 60 at
		// each side. The dialog is shown modeless.
		int topbottomspace = (com.sun.lwuit.Display.getInstance().getDisplayHeight() - 60) / 2;
		int leftrightspace = (com.sun.lwuit.Display.getInstance().getDisplayWidth() - 200) / 2;
		statusdialog.show(topbottomspace, topbottomspace, leftrightspace, leftrightspace, true, false);
		// Advances the bar by 5 every 250 ms, wrapping 95 to 0. It stops once hidestatus or a new
		// dialog replaces statusdialog.
		new Thread(
			new Runnable() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
						}
						if (statusdialog != dialog)
							return;
						progress.setProgress((byte)((progress.getProgress() + 5) % 100));
					}
				}
			}
		).start();
	}
	public String getapptitlekey() {
		return "lastpassforsymbian";
	}
	public void show_tree(boolean keepsearchexpanded) {
		LPMIDlet.show_tree(keepsearchexpanded);
	}
	public String get_imei() {
		// Vendor-specific system properties are tried in order, and the first non-empty value
		// wins.
		String[] properties = {"com.nokia.mid.imei", "com.siemens.IMEI", "com.samsung.imei", "com.sonyericsson.imei", "IMEI", "com.motorola.IMEI", "com.imei", "com.nokia.IMEI", "com.siemens.imei", "phone.IMEI", "phone.imei"};
		for (int i = 0; i < properties.length; i++) {
			String imei = java.lang.System.getProperty(properties[i]);
			if (imei != null && !imei.equals(""))
				return imei;
		}
		// no IMEI available: fall back to a stored random device id
		String uuid = getpref("uuid");
		// Without an IMEI, a 64-hex-char random id is made once and kept in preferences. If the
		// read-back differs, "" is returned instead of an id that would change on the next run.
		if (uuid.equals("")) {
			if (random == null)
				random = new java.util.Random();
			String chars = "0123456789abcdef";
			for (int i=0; i<64; i++)
				uuid += chars.charAt(random.nextInt(chars.length()));
			setpref("uuid", uuid);
			if (!getpref("uuid").equals(uuid))
				return "";
			return uuid;
		}
		return uuid;
	}
	public void close_dialog() {
		if (LPMIDlet.currdialog != null) {
			LPMIDlet.currdialog.dispose();
			LPMIDlet.currdialog = null;
		}
	}
	public boolean install_bookmarklets(String login, String fill, String fillforms) {
		return false;
	}
	/**
	 * Each button's icon is decoded at most once per id and cached in TreeComponent.images. Data
	 * that fails to decode leaves the button without an icon.
	 */
	public void populate_icons() {
		java.util.Enumeration e = TreeComponent.buttons.keys();
		while (e.hasMoreElements()) {
			Button button = (Button)e.nextElement();
			String fiid = (String)TreeComponent.buttons.get(button);
			Image image = (Image)TreeComponent.images.get(fiid);
			if (image == null) {
				String icondata = (String)LPCommon.instance.icons.get(fiid);
				if (icondata != null) {
					try {
						// Icon data is kept as a string of raw image bytes, one char per byte.
						java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(icondata.getBytes("ISO-8859-1"));
						image = Image.createImage(bis);
            					TreeComponent.images.put(fiid, image); 
						bis.close();
					} catch (java.io.IOException ioe) {
					}
				}
			}

			if (image != null)
				button.setIcon(image);
		}
	}
	/**
	 * Returns false on any configuration, parse or I/O error, including a failure to close the
	 * stream.
	 */
	public boolean parsexml(String xml, org.xml.sax.helpers.DefaultHandler dh) {
		javax.xml.parsers.SAXParserFactory spf = javax.xml.parsers.SAXParserFactory.newInstance();
		javax.xml.parsers.SAXParser sp;
		java.io.ByteArrayInputStream is = null;
		try {
			sp = spf.newSAXParser();

			is = new java.io.ByteArrayInputStream(xml.getBytes("ISO-8859-1"));
			sp.parse(is, dh);
		} catch(javax.xml.parsers.ParserConfigurationException e) {
			return false;
		} catch(org.xml.sax.SAXException e) {
			return false;
		} catch(IOException e) {
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch(IOException e) {
					return false;
				}
			}
		}
		return true;
	}
	public void showerror(Throwable t) {
		t.printStackTrace();
		String error = t.toString() + "\n";
		alert(error);
	}
	public boolean deletelocalfile(String username) {
		boolean retval = false;
		try {
			if (local_key != null) {
				javax.microedition.io.file.FileConnection fc = null;
				try {
					// The directory is created if missing so that the file path beneath it can be
					// opened.
					fc = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open("file://" + instance.getlocaldatalocation() + "lastpass/", javax.microedition.io.Connector.READ_WRITE);
					if (!fc.exists())
						fc.mkdir();
					fc.close();

					// Hashed without normalization, like writelocalfile. Returns true only if the
					// file existed, was deleted and closed cleanly.
					fc = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open("file://" + instance.getlocaldatalocation() + "lastpass/" + instance.SHA256(username) + ".xml", javax.microedition.io.Connector.READ_WRITE);
					if (fc.exists()) {
						fc.delete();
						retval = true;
					}
				} catch (IOException e) {
				} finally {
					if (fc != null) {
						try {
							fc.close();
						} catch (IOException e) {
							retval = false;
						}
					}
				}
			}
		} catch (SecurityException se) {
		}
		return retval;
	}
}
