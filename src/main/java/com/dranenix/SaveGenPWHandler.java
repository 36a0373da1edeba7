package com.dranenix;

import org.xml.sax.helpers.DefaultHandler;

public final class SaveGenPWHandler
        extends RequestHandler {
    public LPAccount m_newlpa;
    
    public SaveGenPWHandler(LPAccount newlpa) {
        this.m_newlpa = newlpa;
    }
    
    boolean success = false;
    
    public void Success(String s) {
        DefaultHandler dh = new SaveGenPWHandler$1(this);
        // Fails unless the reply parses and contains an ok element. An error element is not
        // handled specially.
        if (!LPCommon.instance.parsexml(s, dh) || !this.success)
            this.Failure();
    }
    
    public void Failure() {
        LPCommon.instance.hidestatus();
        LPCommon.instance.alert(LPCommon.instance.gs("requestfailed"));
    }

}
