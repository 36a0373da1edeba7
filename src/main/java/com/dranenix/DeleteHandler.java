/*
 * Applies the server's delete reply. On a result element whose action is delete, it removes the
 * account with the matching aid, bumps accts_version, rewrites the local file on a separate thread
 * and redraws the tree. Any other reply, or an aid that matches no account, leaves success false
 * and ends in the generic failure alert.
 */
package com.dranenix;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class DeleteHandler extends RequestHandler
{

    public DeleteHandler()
    {
        success = false;
    }

    public void Success(String response)
    {
        DefaultHandler dh = new DefaultHandler() {

            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                if(localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result"))
                {
                    String action = attributes.getValue("action");
                    if(action.equals("delete"))
                    {
                        String aid = attributes.getValue("aid");
                        int ls = LPCommon.instance.LPAccounts.size();
                        for(int i = 0; i < ls; i++)
                        {
                            LPAccount lpa = (LPAccount)LPCommon.instance.LPAccounts.elementAt(i);
                            if(lpa.aid.equals(aid))
                            {
                                // Only the first matching account is removed; returning right
                                // after removeElementAt keeps the loop from going on with the
                                // shifted indices and the stale ls.
                                success = true;
                                LPCommon.instance.accts_version++;
                                LPCommon.instance.LPAccounts.removeElementAt(i);
                                (new Thread(new Runnable() {

                                    public void run()
                                    {
                                        // The thread reads the shared lists when it runs, so it
                                        // writes whatever they hold at that moment.
                                        LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities);
                                    }

                                })).start();
                                LPCommon.instance.show_tree(true);
                                return;
                            }
                        }

                        return;
                    }
                }
            }

        }
;
        if(!LPCommon.instance.parsexml(response, dh) || !success)
            Failure();
    }

    public void Failure()
    {
        LPCommon.instance.hidestatus();
        LPCommon.instance.alert(LPCommon.instance.gs("requestfailed"));
    }

    boolean success;
}
