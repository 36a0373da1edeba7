/*
 * One form field of an account; FieldsHandler compares fields by value and type.
 */
package com.dranenix;

public final class LPField
{

    public LPField()
    {
    }

    /**
     * Copies each of the six fields, so the copy can be edited on its own.
     */
    public LPField(LPField lpf)
    {
        name = lpf.name;
        type = lpf.type;
        value = lpf.value;
        checked = lpf.checked;
        otherfield = lpf.otherfield;
        formname = lpf.formname;
    }

    public String name;
    public String type;
    public String value;
    public boolean checked;
    public boolean otherfield;
    public String formname;
}
