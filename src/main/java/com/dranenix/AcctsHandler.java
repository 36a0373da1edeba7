/*
 * Handles the account-list reply. It parses the reply into accounts, form fills and identities,
 * and runs each name through lpdec and utf8_decode. It then sorts and shows the results through
 * LPCommon.instance and writes server replies to a local file. Success and Failure form a fallback
 * chain driven by the local and allowserver flags: a bad local copy leads to a server request when
 * allowserver is true, and a bad server reply falls back to the local file. Only when both fail is
 * the user logged out, and refresh turns off both the file fallback and the logout.
 */
package com.dranenix;

import java.util.Date;
import java.util.Vector;

public final class AcctsHandler extends RequestHandler
{

    public AcctsHandler()
    {
        this(false);
    }

    public AcctsHandler(boolean refresh)
    {
        this.refresh = refresh;
    }

    public void Success(String response)
    {
        Success(response, false, true);
    }

    /**
     * local marks the reply as read from the local file, and allowserver lets a failed local parse
     * fall back to a server request; nothing happens once the user is logged out.
     */
    public void Success(final String response, boolean local, boolean allowserver)
    {
        if(!LPCommon.instance.loggedin)
            return;
        // Shared state is cleared before parsing, so a failed parse leaves empty lists, version -1
        // and every prompt flag false.
        LPCommon.instance.LPAccounts = new Vector();
        LPCommon.instance.LPFormFills = new Vector();
        LPCommon.instance.accts_version = -1;
        // Stays -1 unless parse_mobile reports a day count, and -1 means no trial message.
        int trial_daysleft = -1;
        LPCommon.instance.login_site_prompt = false;
        LPCommon.instance.edit_site_prompt = false;
        LPCommon.instance.edit_sn_prompt = false;
        LPCommon.instance.view_pw_prompt = false;
        LPCommon.instance.view_ff_prompt = false;
        LPCommon.instance.improve = false;
        LPCommon.instance.switch_identity_prompt = false;
        LPCommon.instance.switch_f_prompt = false;
        LPCommon.parse_mobile_values pmv = new LPCommon.parse_mobile_values();
        pmv.LPAccounts = new Vector();
        pmv.LPFormFills = new Vector();
        pmv.LPIdentities = new Vector();
        if(LPCommon.instance.parse_mobile(response, pmv))
        {
            LPCommon.instance.accts_version = pmv.accts_version;
            LPCommon.instance.trialexp = pmv.trialexp;
            trial_daysleft = pmv.trial_daysleft;
            LPCommon.instance.login_site_prompt = pmv.login_site_prompt;
            LPCommon.instance.edit_site_prompt = pmv.edit_site_prompt;
            LPCommon.instance.edit_sn_prompt = pmv.edit_sn_prompt;
            LPCommon.instance.view_pw_prompt = pmv.view_pw_prompt;
            LPCommon.instance.view_ff_prompt = pmv.view_ff_prompt;
            LPCommon.instance.improve = pmv.improve;
            LPCommon.instance.switch_identity_prompt = pmv.switch_identity_prompt;
            LPCommon.instance.switch_f_prompt = pmv.switch_f_prompt;
            LPCommon.instance.showstatus(LPCommon.instance.gs("decryptingsites"));
            int ls = pmv.LPAccounts.size();
            for(int i = 0; i < ls; i++)
            {
                LPAccount lpa = (LPAccount)pmv.LPAccounts.elementAt(i);
                lpa.name = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpa.encname, true));
                lpa.group = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpa.encgroup, true));
                // Accounts with an empty group are filed under the localized "none" label.
                if(lpa.group.equals(""))
                    lpa.group = LPCommon.instance.gs("none");
            }

            ls = pmv.LPFormFills.size();
            for(int i = 0; i < ls; i++)
            {
                LPFormFill lpff = (LPFormFill)pmv.LPFormFills.elementAt(i);
                lpff.profilename = LPCommon.instance.utf8_decode(LPCommon.instance.lpdec(lpff.encprofilename, true));
            }

            LPCommon.instance.LPAccounts = LPCommon.instance.sort_accounts(pmv.LPAccounts, false);
            LPCommon.instance.LPFormFills = LPCommon.instance.sort_formfills(pmv.LPFormFills);
            LPCommon.instance.LPIdentities = pmv.LPIdentities;
            LPCommon.instance.show_tree(false);
            // With trial_daysleft 1 the message is the trialnag1 text, "1 day", then trialnag2,
            // while 3 gives "3 days".
            if(trial_daysleft != -1)
            {
                String msg = LPCommon.instance.gs("trialnag1") + " " + trial_daysleft + " ";
                msg = msg + LPCommon.instance.gs(trial_daysleft != 1 ? "days" : "day");
                msg = msg + " " + LPCommon.instance.gs("trialnag2");
                LPCommon.instance.alert(msg, true);
            }
            // Only server replies are written to the local file, on a separate thread so this
            // method returns without waiting for the write.
            if(!local)
                (new Thread(new Runnable() {

                    public void run()
                    {
                        LPCommon.instance.writelocalfile(LPCommon.instance.username, response);
                    }

                })).start();
            LPCommon.instance.process_icons();
        } else
        {
            LPCommon.instance.trialexp = pmv.trialexp;
            // trialexp is in seconds, so it is multiplied by 1000 to compare with the millisecond
            // clock; an expired trial logs out instead of trying any fallback.
            if(LPCommon.instance.trialexp != null && (new Date()).getTime() > Long.parseLong(LPCommon.instance.trialexp) * 1000L)
            {
                LPCommon.instance.hidestatus();
                LPCommon.instance.logout(true);
                LPCommon.instance.alert(LPCommon.instance.gs("trialexpired"));
            } else
            {
                Failure(local, allowserver, pmv.failure_message);
                return;
            }
        }
    }

    public void Failure()
    {
        Failure(false, true);
    }

    public void Failure(boolean local, boolean allowserver)
    {
        Failure(local, allowserver, null);
    }

    /**
     * Example chain: a server reply (local false) fails, so the local file is replayed with local
     * true and allowserver false; if that also fails, this method runs again with local true,
     * skips the file and logs out, so the chain cannot loop.
     */
    public void Failure(boolean local, boolean allowserver, String msg)
    {
        if(local && allowserver)
        {
            // The new handler has refresh false, so a later failure in it can still use the local
            // file and log out.
            LPCommon.instance.makerequest(LPCommon.instance.getacctsurl(), null, new AcctsHandler());
        } else
        {
            if(!local && !refresh)
            {
                String data = LPCommon.instance.readlocalfile(LPCommon.instance.username);
                if(data != null)
                {
                    AcctsHandler ah = new AcctsHandler();
                    ah.Success(data, true, false);
                    return;
                }
            }
            LPCommon.instance.hidestatus();
            // When refresh is true, only the alert is shown and the session stays logged in.
            if(!refresh)
                LPCommon.instance.logout(true);
            LPCommon.instance.alert(msg != null ? msg : LPCommon.instance.gs("siteretrievalfailed"));
        }
    }

    /**
     * Set only by the constructor; when true, Failure neither replays the local file nor logs out.
     */
    boolean refresh;
}
