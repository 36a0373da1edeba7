/*
 * Plain record of four strings for one custom field.
 */
package com.dranenix;

public final class LPCustomField
{

    public String cfid;
    public String text;
    public String value;
    public String alttext;
}
