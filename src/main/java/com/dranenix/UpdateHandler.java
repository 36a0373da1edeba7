/*
 * Applies the server's XML reply to a save of an entry to the shared account list held by
 * LPCommon.instance. Success parses the reply with an anonymous SAX handler. On "accountupdated"
 * it copies the new entry's fields onto the entry with the matching aid. On "accountadded" it
 * stores the returned aid on the new entry. Either way the entry is placed in case-insensitive
 * name order, the local file is rewritten on a new thread and the tree is redrawn.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class UpdateHandler extends RequestHandler
{
	public LPAccount m_newlpa;

	/**
	 * Set to true only inside the SAX callback; Success reads it after parsing to decide whether
	 * to call Failure.
	 */
	boolean success = false;

	public UpdateHandler(LPAccount newlpa)
	{
		m_newlpa = newlpa;
	}

	public void Success(String response)
	{
		DefaultHandler dh = new DefaultHandler()
		{
			public void startElement(String uri, String localName, String qName, Attributes attributes)
			{
				// Checking both localName and qName lets a "result" element match whether or not
				// the parser reports namespace-aware names.
				if (localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result"))
				{
					String msg = attributes.getValue("msg");
					if (msg.equals("accountupdated"))
					{
						String aid = attributes.getValue("aid");
						int ls = LPCommon.instance.LPAccounts.size();
						// Linear search by aid; only the first match is updated, and the loop
						// breaks after it.
						for (int i = 0; i < ls; i++)
						{
							LPAccount lpa = (LPAccount) LPCommon.instance.LPAccounts.elementAt(i);
							if (lpa.aid.equals(aid)) {
								success = true;
								LPCommon.instance.accts_version++; // increment local accts_version
								lpa.aid = m_newlpa.aid;
								lpa.name = m_newlpa.name;
								lpa.encname = m_newlpa.encname;
								lpa.group = m_newlpa.group;
								lpa.encgroup = m_newlpa.encgroup;
								lpa.url = m_newlpa.url;
								lpa.parsed_url = null;
								lpa.hexurl = m_newlpa.hexurl;
								lpa.tld = null;
								String oldusername = lpa.username;  // save these in case we need to update the username/password fields
								lpa.username = m_newlpa.username;
								lpa.unencryptedUsername = null;
								// A change is pushed into fields only when the old value was
								// non-empty and differs, so blank fields are not overwritten. For
								// example, with an old username "bob" and a new one "rob", a field
								// holding "bob" becomes "rob".
								boolean update_username = (!oldusername.equals("")) && (!oldusername.equals(lpa.username));
								String oldpassword = lpa.password;
								lpa.password = m_newlpa.password;
								boolean update_password = (!oldpassword.equals("")) && (!oldpassword.equals(lpa.password));
								lpa.extra = m_newlpa.extra;
								lpa.sharedfromaid = m_newlpa.sharedfromaid;
								lpa.fav = m_newlpa.fav;
								lpa.sn = m_newlpa.sn;
								lpa.favnode = m_newlpa.favnode;
								lpa.node = m_newlpa.node;
								lpa.pwprotect = m_newlpa.pwprotect;
								lpa.save_all = m_newlpa.save_all;
								lpa.genpw = m_newlpa.genpw;
								if (update_username || update_password) {
									int lfs = lpa.fields.size();
									for (int j = 0; j < lfs; j++) {
										LPField lpf = (LPField) lpa.fields.elementAt(j);
										if (update_username && lpf.value.equals(oldusername)) {
											lpf.value = lpa.username;
										}
										if (update_password && lpf.value.equals(oldpassword)) {
											lpf.value = lpa.password;
										}
									}
								}
								// The edited entry is removed and reinserted where its new
								// name sorts.
								LPCommon.instance.LPAccounts.removeElementAt(i);
								// insert acct in sorted order
								int ls2 = LPCommon.instance.LPAccounts.size();
								String namelc = m_newlpa.name.toLowerCase();
								int j = 0;
								// Stops at the first entry whose lowercased name sorts after the
								// new one, so equal names go after existing ones. If none sorts
								// after, j equals ls2 and the entry is appended; for example,
								// "Charlie" among "alpha" and "delta" lands at index 1.
								for (j = 0; j < ls2; j++) {
									if (namelc.compareTo(((LPAccount)LPCommon.instance.LPAccounts.elementAt(j)).name.toLowerCase()) < 0) {
										break;
									}
								}
								LPCommon.instance.LPAccounts.insertElementAt(lpa, j);
								// The file rewrite runs off the calling thread and reads the
								// shared lists directly.
								new Thread(new Runnable() {
									public void run() {
										LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities);
									}
								}).start();
								LPCommon.instance.show_tree(true);
								// The vector was just reordered, so the outer index i is no longer
								// valid and the search must end here.
								break;
							}
						}
					} else if (msg.equals("accountadded")) {
						success = true;
						LPCommon.instance.accts_version++; // increment local accts_version
						String aid = attributes.getValue("aid");
						m_newlpa.aid = aid;
						// insert acct in sorted order
						int ls2 = LPCommon.instance.LPAccounts.size();
						String namelc = m_newlpa.name.toLowerCase();
						int j = 0;
						for (j = 0; j < ls2; j++) {
							if (namelc.compareTo(((LPAccount)LPCommon.instance.LPAccounts.elementAt(j)).name.toLowerCase()) < 0) {
								break;
							}
						}
						// Uses the aid from the reply, which is assigned to m_newlpa just above.
						LPCommon.instance.add_ident_aid(aid);
						LPCommon.instance.LPAccounts.insertElementAt(m_newlpa, j);
						new Thread(new Runnable() {
							public void run() {
								LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities);
							}
						}).start();
						LPCommon.instance.show_tree(true);
					}
				}
			}
		};
		// Failure also runs when the reply parses but no matching result sets success, such as
		// "accountupdated" with an unknown aid.
		if (!LPCommon.instance.parsexml(response,dh) || !success)
			Failure();

	}

	public void Failure()
	{
		LPCommon.instance.hidestatus();
		LPCommon.instance.alert(LPCommon.instance.gs("requestfailed"));
	}
}
