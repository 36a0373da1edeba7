package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class LoginHandler$1 extends DefaultHandler {
    final LoginHandler handler;
    
    LoginHandler$1(LoginHandler loginHandler) {
        this.handler = loginHandler;
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Checking both names, case-insensitively, matches the element whether or not the parser
        // supplies a local name.
        if (localName.equalsIgnoreCase("ok") || qName.equalsIgnoreCase("ok")) {
            this.handler.success = true;
            String upgrade = attributes.getValue("upgrade");
            if (upgrade != null && upgrade.equals("1"))
                LPCommon.instance.askupgrade();
            LPCommon.instance.wxsessid = attributes.getValue("sessionid");
            // The ok element is expected to carry isadmin, disableoffline, accts_version and
            // iconsversion attributes.
            LPCommon.instance.isadmin = attributes.getValue("isadmin").equals("1");
            LPCommon.instance.disableoffline = attributes.getValue("disableoffline").equals("1");
            // Once offline use is disabled, the local copy is removed, so LoginHandler.Failure
            // finds nothing to fall back on.
            if (LPCommon.instance.disableoffline)
                LPCommon.instance.deletelocalfile(LPCommon.instance.username);
            LPCommon.instance.loggedin = true;
            LPCommon.instance.login_state_changed();
            LPCommon.instance.curriid = LPCommon.instance.getpref("curriid", true);
            LPCommon.instance.currlpi = null;
            int server_accts_version = Integer.parseInt(attributes.getValue("accts_version"));
            LPCommon.instance.iconsversion = Integer.parseInt(attributes.getValue("iconsversion"));
            LPCommon.instance.showstatus(LPCommon.instance.gs("retrievingsites"));
            // adminoverride skips the local copy and always fetches from the server.
            String data = LPCommon.instance.adminoverride()? null: LPCommon.instance.readlocalfile(LPCommon.instance.username);
            // Use the local copy when its stored accounts version matches the server's
            if (data != null) {
                try {
                    // Chars 4 to 8 hold the length of the version number, which starts at index 8.
                    // For example, size 3 reads the version from chars 8 to 11.
                    int size = LPCommon.instance.unserialize_num(data.substring(4, 8));
                    int local_accts_version = Integer.parseInt(data.substring(8, 8 + size));
                    if (local_accts_version == server_accts_version) {
                        AcctsHandler ah = new AcctsHandler();
                        ah.Success(data, true, true);
                        return;
                    }
                } catch (StringIndexOutOfBoundsException e) {
                } catch (NumberFormatException e) {}
            }
            LPCommon.instance.makerequest(LPCommon.instance.getacctsurl(), null, new AcctsHandler());
            return;
        }
        if (localName.equalsIgnoreCase("error") || qName.equalsIgnoreCase("error")) {
            // Marks the reply as handled so Success doesn't add a second, generic failure.
            this.handler.success = true;
            String msg = attributes.getValue("message");
            if (msg != null && !msg.equals(""))
                this.handler.Failure(msg);
            else
                this.handler.Failure(LPCommon.instance.gs("loginfailed"));
            return;
        }
    }

}
