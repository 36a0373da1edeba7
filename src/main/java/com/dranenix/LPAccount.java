/*
 * Mutable record of one saved site account, filled during parsing and then edited in place.
 * AcctsHandler sets name and group from encname and encgroup, and DeleteHandler and FieldsHandler
 * find accounts by aid.
 */
package com.dranenix;

import java.util.Vector;

public final class LPAccount
{

    public LPAccount()
    {
        parsed_url = null;
        tld = null;
        unencryptedUsername = null;
    }

    public String aid;
    public String name;
    public String encname;
    public boolean needsdecname;
    public String group;
    public String encgroup;
    public String url;
    public LPURL parsed_url;
    public String hexurl;
    public String username;
    public String password;
    public String extra;
    public String sharedfromaid;
    public boolean fav;
    public boolean sn;
    public int favnode;
    public int node;
    public boolean pwprotect;
    /**
     * Holds LPField objects; FieldsHandler replaces this list with the edited one and keeps
     * username and password in step with it.
     */
    public Vector fields;
    public boolean save_all;
    public boolean genpw;
    public String last_touch;
    public boolean autologin;
    public boolean never_autofill;
    public String realm;
    public String fiid;
    public String custom_js;
    public String tld;
    public String unencryptedUsername;
    public String submit_id;
    public String captcha_id;
    public String urid;
    public boolean basic_auth;
    boolean realmmatch;
    boolean urlmatch;
    boolean serverportmatch;
    boolean servermatch;
    boolean portmatch;
    int pathlevelmatch;
}
