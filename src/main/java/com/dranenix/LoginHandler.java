/*
 * Handles the server's login reply by parsing its XML with a SAX handler and writing the result
 * into the shared LPCommon state. An ok element marks the user logged in and copies the session
 * flags. It then loads accounts from the local copy when that copy's stored version equals the
 * server's accts_version, and otherwise requests them through a new AcctsHandler. An error element
 * reports its message. A parse failure, or a reply with neither element, goes to Failure with no
 * message, which logs in from the offline file on a background thread when one exists.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class LoginHandler
        extends RequestHandler {
    /**
     * Set by the SAX callback when an ok or error element is seen; Success treats false after
     * parsing as a failed reply.
     */
    boolean success = false;
    
    public void Success(String s) {
        DefaultHandler dh = new DefaultHandler() {
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Matching on either the local or the qualified name finds the element whether or
                // not the parser is namespace-aware.
                if (localName.equalsIgnoreCase("ok") || qName.equalsIgnoreCase("ok")) {
                    success = true;
                    String upgrade = attributes.getValue("upgrade");
                    if (upgrade != null && upgrade.equals("1"))
                        LPCommon.instance.askupgrade();
                    LPCommon.instance.wxsessid = attributes.getValue("sessionid");
                    LPCommon.instance.isadmin = attributes.getValue("isadmin").equals("1");
                    LPCommon.instance.disableoffline = attributes.getValue("disableoffline").equals("1");
                    // Deleting the local copy here also rules out the offline fallback in Failure,
                    // which first checks that the file exists.
                    if (LPCommon.instance.disableoffline)
                        LPCommon.instance.deletelocalfile(LPCommon.instance.username);
                    LPCommon.instance.loggedin = true;
                    LPCommon.instance.login_state_changed();
                    LPCommon.instance.curriid = LPCommon.instance.getpref("curriid", true);
                    LPCommon.instance.currlpi = null;
                    int server_accts_version = Integer.parseInt(attributes.getValue("accts_version"));
                    LPCommon.instance.iconsversion = Integer.parseInt(attributes.getValue("iconsversion"));
                    LPCommon.instance.showstatus(LPCommon.instance.gs("retrievingsites"));
                    String data = LPCommon.instance.adminoverride()? null: LPCommon.instance.readlocalfile(LPCommon.instance.username);
                    // Use the local copy when its stored accounts version matches the server's
                    if (data != null) {
                        try {
                            // Characters 4 to 8 encode the length of the version digits that start
                            // at offset 8; for example, a length of 3 reads the version from
                            // characters 8 to 11. Short or malformed data lands in the catch
                            // blocks and falls through to the server request.
                            int size = LPCommon.instance.unserialize_num(data.substring(4, 8));
                            int local_accts_version = Integer.parseInt(data.substring(8, 8 + size));
                            if (local_accts_version == server_accts_version) {
                                AcctsHandler ah = new AcctsHandler();
                                // Returning here skips the server request below.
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
                    success = true;
                    String msg = attributes.getValue("message");
                    // Both branches pass a non-empty message, so an error reply never reaches the
                    // offline branch of Failure.
                    if (msg != null && !msg.equals(""))
                        Failure(msg);
                    else
                        Failure(LPCommon.instance.gs("loginfailed"));
                    return;
                }
            }
        };
        if (!LPCommon.instance.parsexml(s, dh) || !this.success)
            this.Failure();
    }
    
    public void Failure() {
        this.Failure("");
    }
    
    // Without a message, fall back to the offline copy of the vault if one exists
    public void Failure(String msg) {
        if (msg.equals("") && LPCommon.instance.localfileexists(LPCommon.instance.username)) {
            // The file read and account loading run on a new thread; the session id is cleared and
            // admin rights are turned off for this offline login.
            new Thread(new Runnable() {
                
                public void run() {
                    String data = LPCommon.instance.readlocalfile(LPCommon.instance.username);
                    if (data != null) {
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
                        // A local file that exists but reads as null reports a login failure
                        // rather than a request failure.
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
