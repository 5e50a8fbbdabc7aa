/*
 * Turns a list of FieldLoopObjects into LabelViews in input order. An entry becomes a view only if
 * it is non-null with a non-empty key and value; any other entry is dropped.
 */
package com.obbedor.labelviewmodule;

import android.content.Context;

import java.util.LinkedList;

public class LabelViewList
{
    public LinkedList<LabelView> addLabelsToView(Context our_context, LinkedList<FieldLoopObject> ourArray)
    {
        LinkedList<LabelView> labels = new LinkedList<LabelView>();

        for (FieldLoopObject flObject : ourArray) {
            if (flObject != null && flObject.value != null && flObject.value.length() > 0 && flObject.key != null && flObject.key.length() > 0) {
                // A color of zero picks the constructor that keeps the layout's own text color.
                if (flObject.color != 0) {
                    labels.add(new LabelView(our_context, flObject.key, flObject.value, flObject.color));
                } else {
                    labels.add(new LabelView(our_context, flObject.key, flObject.value));
                }
            }
        }

        return labels;
    }
}
