/*
 * Plain holder for a label key, its value and an optional text color.
 */
package com.obbedor.labelviewmodule;

public class FieldLoopObject
{
    public String key;
    public String value;
    /**
     * Zero means no color, and LabelViewList then uses the constructor that sets none.
     */
    public int color;

    public FieldLoopObject(String in_key, String in_value)
    {
        key = in_key;
        value = in_value;
    }

    public FieldLoopObject(String in_key, String in_value, int in_color)
    {
        key = in_key;
        value = in_value;
        color = in_color;
    }
}
