package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SaveGenPWHandler$1 extends DefaultHandler {
    final SaveGenPWHandler handler;
    
    SaveGenPWHandler$1(SaveGenPWHandler saveGenPWHandler) {
        this.handler = saveGenPWHandler;
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equalsIgnoreCase("ok") || qName.equalsIgnoreCase("ok")) {
            this.handler.success = true;
            LPCommon.instance.accts_version++;
            String aid = attributes.getValue("aid");
            this.handler.m_newlpa.aid = aid;
            int ls2 = LPCommon.instance.LPAccounts.size();
            String namelc = this.handler.m_newlpa.name.toLowerCase();
            // Find the insertion point that keeps the accounts sorted by name
            int j;
            // Stops at the first name that sorts after the new one, ignoring case, so equal names
            // go after the existing ones. For example, "b" inserted into [a, b, c] lands at index
            // 2.
            for (j = 0 ; j < ls2 && namelc.compareTo(((LPAccount)LPCommon.instance.LPAccounts.elementAt(j)).name.toLowerCase()) >= 0 ; j++)
                ;
            LPCommon.instance.add_ident_aid(aid);
            LPCommon.instance.LPAccounts.insertElementAt(this.handler.m_newlpa, j);
            // The local file is rewritten on another thread, after the list already holds the new
            // account.
            new Thread(new SaveGenPWHandler$2(this)).start();
            LPCommon.instance.show_tree(true);
            LPCommon.instance.close_dialog();
            return;
        }
    }
    
}
