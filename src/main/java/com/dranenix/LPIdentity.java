/*
 * Holds one identity's id, encoded and plain name, aids and ffids strings, and two Hashtables.
 */
package com.dranenix;

import java.util.Hashtable;

public final class LPIdentity
{

    public String iid;
    public String enciname;
    public String iname;
    public String aids;
    public String ffids;
    public boolean pwprotect;
    public boolean needsdeciname;
    public Hashtable aidtable;
    public Hashtable ffidtable;
}
