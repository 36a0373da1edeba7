/*
 * Completes saving the new account held in m_newlpa. On an ok reply it takes the server-assigned
 * aid, bumps the shared accounts version and inserts the account into LPAccounts in name order. It
 * then rewrites the local file on a background thread, refreshes the tree and closes the dialog.
 * Any other reply, or a parse failure, reports a request failure.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class SaveGenPWHandler
        extends RequestHandler {
    public LPAccount m_newlpa;
    
    public SaveGenPWHandler(LPAccount newlpa) {
        this.m_newlpa = newlpa;
    }
    
    boolean success = false;
    
    public void Success(String s) {
        DefaultHandler dh = new DefaultHandler() {
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                if (localName.equalsIgnoreCase("ok") || qName.equalsIgnoreCase("ok")) {
                    success = true;
                    LPCommon.instance.accts_version++;
                    String aid = attributes.getValue("aid");
                    m_newlpa.aid = aid;
                    int ls2 = LPCommon.instance.LPAccounts.size();
                    String namelc = m_newlpa.name.toLowerCase();
                    // Find the insertion point that keeps the accounts sorted by name
                    int j;
                    // The loop stops at the first account whose lowercased name sorts after the
                    // new one, so equal names go after existing ones; for example, with "alpha"
                    // and "delta" present, "beta" gets j = 1.
                    for (j = 0 ; j < ls2 && namelc.compareTo(((LPAccount)LPCommon.instance.LPAccounts.elementAt(j)).name.toLowerCase()) >= 0 ; j++)
                        ;
                    LPCommon.instance.add_ident_aid(aid);
                    LPCommon.instance.LPAccounts.insertElementAt(m_newlpa, j);
                    new Thread(new Runnable() {
                        public void run() {
                            LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities);
                        }
                    }).start();
                    LPCommon.instance.show_tree(true);
                    LPCommon.instance.close_dialog();
                    return;
                }
            }
        };
        if (!LPCommon.instance.parsexml(s, dh) || !this.success)
            this.Failure();
    }
    
    public void Failure() {
        LPCommon.instance.hidestatus();
        LPCommon.instance.alert(LPCommon.instance.gs("requestfailed"));
    }

}
