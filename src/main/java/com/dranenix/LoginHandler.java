package com.dranenix;

import org.xml.sax.helpers.DefaultHandler;

public final class LoginHandler
        extends RequestHandler {
    boolean success = false;
    
    public void Success(String s) {
        DefaultHandler dh = new LoginHandler$1(this);
        // Fails when the reply doesn't parse or holds no ok or error element. An error element
        // sets success itself and reports its own message.
        if (!LPCommon.instance.parsexml(s, dh) || !this.success)
            this.Failure();
    }
    
    public void Failure() {
        this.Failure("");
    }
    
    // Without a message, fall back to the offline copy of the vault if one exists
    public void Failure(String msg) {
        // Only a failure without a message tries the offline copy. A server error message is
        // always shown as given.
        if (msg.equals("") && LPCommon.instance.localfileexists(LPCommon.instance.username)) {
            // The local file is read on a separate thread, not the caller's.
            new Thread(new Runnable() {
                
                public void run() {
                    String data = LPCommon.instance.readlocalfile(LPCommon.instance.username);
                    if (data != null) {
                        // Offline session: no session id and no admin rights.
                        LPCommon.instance.wxsessid = "";
                        LPCommon.instance.isadmin = false;
                        LPCommon.instance.loggedin = true;
                        LPCommon.instance.login_state_changed();
                        LPCommon.instance.curriid = LPCommon.instance.getpref("curriid", true);
                        LPCommon.instance.currlpi = null;
                        LPCommon.instance.showstatus(LPCommon.instance.gs("retrievingsites"));
                        AcctsHandler ah = new AcctsHandler();
                        ah.Success(data, true, true);
                    } else {
                        LPCommon.instance.hidestatus();
                        LPCommon.instance.alert(LPCommon.instance.gs("loginfailed"));
                    }
                }

            }).start();
        } else {
            LPCommon.instance.hidestatus();
            LPCommon.instance.alert(msg.equals("")? LPCommon.instance.gs("requestfailed"): msg);
        }
    }

}
