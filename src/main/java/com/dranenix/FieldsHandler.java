/*
 * Applies an accepted field edit. When the server's result names an aid, that account's field list
 * is replaced by the edited fields given to the constructor. Before the swap, each changed field
 * that held the account's saved username or password updates that saved value, and also any other
 * new field of the matching type still holding the old value. The local file is then rewritten on
 * a separate thread and the tree redrawn; an aid with no matching account ends in the generic
 * failure alert.
 */
package com.dranenix;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class FieldsHandler extends RequestHandler
{

    /**
     * newfields is kept by reference, its values may be changed in place, and it becomes the
     * account's own fields Vector.
     */
    public FieldsHandler(Vector newfields)
    {
        success = false;
        m_newfields = newfields;
    }

    public void Success(String response)
    {
        DefaultHandler dh = new DefaultHandler() {

            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                if(localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result"))
                {
                    String aid = attributes.getValue("aid");
                    int ls = LPCommon.instance.LPAccounts.size();
                    int nfs = m_newfields.size();
                    for(int i = 0; i < ls; i++)
                    {
                        LPAccount lpa = (LPAccount)LPCommon.instance.LPAccounts.elementAt(i);
                        if(lpa.aid.equals(aid))
                        {
                            LPCommon.instance.accts_version++;
                            // New and old fields are paired by index, so lpa.fields must have at
                            // least as many entries as newfields.
                            for(int j = 0; j < nfs; j++)
                            {
                                LPField newlpf = (LPField)m_newfields.elementAt(j);
                                LPField oldlpf = (LPField)lpa.fields.elementAt(j);
                                if(!newlpf.value.equals(oldlpf.value))
                                {
                                    boolean username_changed = false;
                                    boolean password_changed = false;
                                    // An empty old value is never taken as a username or password
                                    // match.
                                    if(!oldlpf.value.equals(""))
                                    {
                                        if(oldlpf.value.equals(lpa.username))
                                        {
                                            lpa.username = newlpf.value;
                                            username_changed = true;
                                        }
                                        if(oldlpf.value.equals(lpa.password))
                                        {
                                            lpa.password = newlpf.value;
                                            password_changed = true;
                                        }
                                    }
                                    // Example: with fields [text "bob", password "pw1"], the text
                                    // is edited to "rob"; "bob" equals lpa.username, so username
                                    // becomes "rob" and every other text field still holding "bob"
                                    // becomes "rob". If the old value matched both, only text
                                    // fields are updated.
                                    if(username_changed || password_changed)
                                    {
                                        String typechanged = username_changed ? "text" : "password";
                                        for(int k = 0; k < nfs; k++)
                                        {
                                            LPField lpf = (LPField)m_newfields.elementAt(k);
                                            if(lpf.value.equals(oldlpf.value) && lpf.type.equals(typechanged))
                                                lpf.value = newlpf.value;
                                        }

                                    }
                                }
                            }

                            lpa.fields = m_newfields;
                            (new Thread(new Runnable() {

                                public void run()
                                {
                                    LPCommon.instance.rewritelocalfile(LPCommon.instance.username, LPCommon.instance.LPAccounts, LPCommon.instance.LPFormFills, LPCommon.instance.LPIdentities);
                                }

                            })).start();
                            success = true;
                            LPCommon.instance.hidestatus();
                            LPCommon.instance.show_tree(true);
                            return;
                        }
                    }

                    return;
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

    public Vector m_newfields;
    boolean success;
}
