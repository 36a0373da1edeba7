/*
 * Reads the XML reply to an account-creation request. An ok element logs in with the stored
 * username and password, and an error element's msg attribute is mapped to a localized alert.
 * success records that either element was seen, so the generic failure is shown only when parsing
 * fails or neither element appears.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class CreateAcctHandler extends RequestHandler
{

    public CreateAcctHandler(String username, String password)
    {
        success = false;
        this.username = username;
        this.password = password;
    }

    public void Success(String response)
    {
        DefaultHandler dh = new DefaultHandler() {

            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                if(localName.equalsIgnoreCase("ok") || qName.equalsIgnoreCase("ok"))
                {
                    success = true;
                    LPCommon.instance.login(username, password, 0);
                } else
                if(localName.equalsIgnoreCase("error") || qName.equalsIgnoreCase("error"))
                {
                    // Set here too so the outer check does not add a generic alert after the
                    // specific one.
                    success = true;
                    String msg = attributes.getValue("msg");
                    if(msg.equals("emailfailed"))
                        Failure(LPCommon.instance.gs("invalidemail"));
                    else
                    if(msg.equals("usernametaken"))
                        Failure(LPCommon.instance.gs("emailalreadyinuse"));
                    else
                        Failure();
                }
            }

        }
;
        if(!LPCommon.instance.parsexml(response, dh) || !success)
            Failure();
    }

    public void Failure()
    {
        Failure(LPCommon.instance.gs("requestfailed"));
    }

    /**
     * An empty message only hides the status.
     */
    public void Failure(String msg)
    {
        LPCommon.instance.hidestatus();
        if(!msg.equals(""))
            LPCommon.instance.alert(msg);
    }

    String username;
    String password;
    boolean success;


}
