/*
 * Loads site icons from a reply made of iconsversion=N, a newline, then fiid and Base64 icon parts
 * split on ':', storing each decoded icon under its fiid. Server replies are written to the local
 * file named by the username plus "_icons". A bad local copy leads to a single server request, and
 * a bad server reply does nothing further.
 */
package com.dranenix;

import java.util.Hashtable;

public final class IconsHandler extends RequestHandler
{

    public void Success(String response)
    {
        Success(response, false);
    }

    public void Success(String response, boolean local)
    {
        if(!LPCommon.instance.loggedin)
            return;
        try
        {
            // A reply shorter than 13 chars, or one with no newline, throws
            // StringIndexOutOfBoundsException, which the catch below treats as a failure.
            if(response.substring(0, 13).equals("iconsversion="))
            {
                int newlinepos = response.indexOf('\n');
                LPCommon.instance.iconsversion = Integer.parseInt(response.substring(13, newlinepos));
                LPCommon.instance.icons = new Hashtable();
                String s[] = LPCommon.instance.split(response.substring(newlinepos + 1), ":");
                // Parts are read in pairs, so an odd last part is ignored, and an icon that
                // Base64.decode rejects is skipped.
                for(int i = 0; i < s.length - 1; i += 2)
                {
                    String fiid = s[i];
                    String icon = Base64.decode(s[i + 1]);
                    if(icon != null)
                        LPCommon.instance.icons.put(fiid, icon);
                }

                LPCommon.instance.populate_icons();
                if(!local)
                    LPCommon.instance.writelocalfile(LPCommon.instance.username + "_icons", response);
            } else
            {
                Failure(local);
            }
        }
        catch(StringIndexOutOfBoundsException e)
        {
            Failure(local);
        }
    }

    public void Failure()
    {
        Failure(false);
    }

    public void Failure(boolean local)
    {
        if(local)
            LPCommon.instance.makerequest(LPCommon.instance.URLPrefix2 + "geticon.php?versionsafari=0", null, new IconsHandler());
    }
}
