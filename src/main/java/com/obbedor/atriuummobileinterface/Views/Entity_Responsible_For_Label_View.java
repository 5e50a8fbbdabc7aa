/*
 * Linear layout that labels a child button with a bold heading from string resources, followed on
 * a new line by a given name; setButtonText finds the button and applies that styled text.
 */
package com.obbedor.atriuummobileinterface.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbedor.atriuummobileinterface.R;

public class Entity_Responsible_For_Label_View extends LinearLayout {
    public Entity_Responsible_For_Label_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Entity_Responsible_For_Label_View(Context context) {
        super(context, null);
    }

    public SpannableStringBuilder button_string_builder(String name) {

        String base_label = getContext().getString(R.string.entity_responsible_for_tracking);
        String full_label = base_label + "\n" + name;

        SpannableStringBuilder buttonText = new SpannableStringBuilder(full_label);
        StyleSpan bold_style = new StyleSpan(Typeface.BOLD);
        // Bold covers only the heading characters, so with a 10-character heading the span runs 0
        // to 10 and the newline and name stay plain.
        buttonText.setSpan(bold_style, 0, base_label.length(), 0);

        return buttonText;

    }

    public void setButtonText(String name) {
        // The inflated layout must already contain this button id, so call this only after the
        // view's children exist.
        Button entity_responsible_for_button = (Button) findViewById(R.id.entity_responsible_for_button);
        entity_responsible_for_button.setText(button_string_builder(name));
    }


}
