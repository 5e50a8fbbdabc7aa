/*
 * Builds a view from the label_view layout that shows a label and a content text. The content is
 * stripped of HTML by HelperFunctions and can be recolored. Each constructor inflates the layout
 * into itself before looking up the two TextViews, so the setters only work after that lookup.
 */
package com.obbedor.labelviewmodule;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.helperfunctionsmodule.HelperFunctions;

public class LabelView extends LinearLayout
{
    private TextView ourLabel;
    private TextView ourContent;

    public LabelView(Context context, String label, String content)
    {
        super(context);
        View.inflate(context, R.layout.label_view, this);
        ourLabel = findViewById(R.id.viewLabel);
        ourContent = findViewById(R.id.viewContent);

        setOurLabel(label);
        setOurContent(content);
    }

    public LabelView(Context context, String label, String content, int color)
    {
        super(context);
        View.inflate(context, R.layout.label_view, this);
        ourLabel = findViewById(R.id.viewLabel);
        ourContent = findViewById(R.id.viewContent);

        setOurLabel(label);
        setOurContent(content);
        setOurContentColor(color);
    }

    //  Setters and Getters
    public void setOurLabel(String viewLabel)
    {
        ourLabel.setText(viewLabel);
    }

    public void setOurContent(String viewContent)
    {
        // A new helper is built on every call from the view's own context, and the content shown
        // is whatever removeHTML returns.
        HelperFunctions amiHelperFunctions = new HelperFunctions(getContext());
        ourContent.setText(amiHelperFunctions.removeHTML(viewContent));
    }

    public TextView getOurLabel()
    {
        return ourLabel;
    }

    public TextView getOurContent()
    {
        return ourContent;
    }

    public void setOurContentColor(Integer contentColor)
    {
        // contentColor must not be null, because it is unboxed to an int here.
        ourContent.setTextColor(contentColor);
    }
}
