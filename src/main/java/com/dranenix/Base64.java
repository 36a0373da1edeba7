/*
 * Converts between strings whose chars are bytes 0 to 255 and standard Base64 text, using
 * ISO-8859-1 to map bytes to chars both ways. decode returns null on any character outside the
 * alphabet or on malformed padding, and encode pads its output to a multiple of four chars. Both
 * walk the input once with a small state counter and carry leftover bits from one step to the
 * next.
 */
package com.dranenix;

import java.io.UnsupportedEncodingException;

public final class Base64
{

    /**
     * Example: "TWE=" gives T=19, W=22, E=4; state 1 sets d[0]=76, state 2 makes d[0]=77 ('M') and
     * d[1]=96, state 3 makes d[1]=97 ('a'), then '=' stops the loop in state 4 and "Ma" is
     * returned.
     */
    public static String decode(String str)
    {
        int bits = 0;
        byte d[] = new byte[3];
        StringBuffer retval = new StringBuffer(str.length());
        // position within the current group of four input characters
        byte state = 1;
        int i = 0;
        int el = str.length();

        do
        {
            if(i >= el)
                break;
            char c = str.charAt(i);
            // Maps the char to its 6-bit value; '=' ends the data, and any other char outside the
            // alphabet rejects the whole input.
            if(c >= 'A' && c <= 'Z')
                bits = c - 'A';
            else
            if(c >= 'a' && c <= 'z')
                bits = 26 + (c - 'a');
            else
            if(c >= '0' && c <= '9')
                bits = 52 + (c - '0');
            else
            if(c == '+')
                bits = 62;
            else
            if(c == '/')
                bits = 63;
            else
            if(c == '=')
                break;
            else
                return null;
            // State 1 fills the top 6 bits of d[0], state 2 finishes d[0] and starts d[1], state 3
            // finishes d[1] and starts d[2], and state 4 finishes d[2] and emits three bytes.
            switch(state)
            {
            case 1:
                d[0] = (byte)(bits << 2);
                break;

            case 2:
                d[0] |= (byte)(bits >>> 4);
                d[1] = (byte)((bits & 0xf) << 4);
                break;

            case 3:
                d[1] |= (byte)(bits >>> 2);
                d[2] = (byte)((bits & 3) << 6);
                break;

            case 4:
                d[2] |= (byte)bits;
                try
                {
                    retval.append(new String(d, 0, d.length, "ISO-8859-1"));
                }
                catch(UnsupportedEncodingException e)
                {
                    return "";
                }
                break;
            }
            state = state >= 4 ? 1 : ++state;
            i++;
        } while(true);
        // After stopping on '=', state 3 means two chars were read (one full byte) and "==" must
        // follow, while state 4 means three chars (two bytes) and one '='. Reaching the end is
        // valid only on a four-char boundary; every other case returns null.
        if(i < str.length())
            switch(state)
            {
            case 3:
                try
                {
                    retval.append(new String(d, 0, 1, "ISO-8859-1"));
                }
                catch(UnsupportedEncodingException e)
                {
                    return "";
                }
                if(str.charAt(i) == '=' && i + 1 < str.length() && str.charAt(i + 1) == '=')
                    return retval.toString();
                else
                    return null;

            case 4:
                try
                {
                    retval.append(new String(d, 0, 2, "ISO-8859-1"));
                }
                catch(UnsupportedEncodingException e)
                {
                    return "";
                }
                if(str.charAt(i) == '=')
                    return retval.toString();
                else
                    return null;
            }
        else
        if(state == 1)
            return retval.toString();
        return null;
    }

    /**
     * The char at index i stands for the 6-bit value i.
     */
    private static String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(String str)
    {
        char out[] = new char[4];
        byte state = 1;
        int bits = 0;
        StringBuffer retval = new StringBuffer();
        byte data[];
        try
        {
            data = str.getBytes("ISO-8859-1");
        }
        catch(UnsupportedEncodingException e)
        {
            return "";
        }
        int i = 0;
        do
        {
            if(i >= data.length)
                break;
            // Java bytes are signed, so this gives the unsigned value 0 to 255; for example -1
            // becomes 255.
            int ic = data[i] >= 0 ? data[i] : (data[i] & 127) + 128;
            // Three bytes become four chars, and bits carries the low 2 or 4 bits of the previous
            // byte into the next char.
            switch(state)
            {
            case 1:
                out[0] = BASE64.charAt(ic >>> 2);
                bits = ic & 3;
                break;

            case 2:
                out[1] = BASE64.charAt(bits << 4 | ic >>> 4);
                bits = ic & 0xf;
                break;

            case 3:
                out[2] = BASE64.charAt(bits << 2 | ic >>> 6);
                out[3] = BASE64.charAt(ic & 0x3f);
                retval.append(out);
                break;
            }
            state = state >= 3 ? 1 : ++state;
            i++;
        } while(true);
        // Example: "Ma" ends in state 3 with bits 1, so out[2]='E' plus one '=' gives "TWE="; a
        // single trailing byte ends in state 2 and gets "==".
        switch(state)
        {
        case 2:
            out[1] = BASE64.charAt(bits << 4);
            out[3] = '=';
            out[2] = '=';
            retval.append(out);
            break;

        case 3:
            out[2] = BASE64.charAt(bits << 2);
            out[3] = '=';
            retval.append(out);
            break;
        }
        return retval.toString();
    }

}
