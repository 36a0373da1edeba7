/*
 * Base for request callbacks; the default Failure hides status and shows requestfailed.
 */
package com.dranenix;

public abstract class RequestHandler {
    public abstract void Success(String s);
    
    public void Failure() {
        LPCommon.instance.hidestatus();
        LPCommon.instance.alert(LPCommon.instance.gs("requestfailed"));
    }
}
