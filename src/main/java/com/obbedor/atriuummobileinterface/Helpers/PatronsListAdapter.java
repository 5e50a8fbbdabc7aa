/*
 * Shows patrons in rows with a name, a status icon and a detail line. Patrons whose CanCheckOut
 * value is "No" get a red name, the failure icon and an error message in place of the barcode. All
 * other patrons get a green name, the success icon and their barcode.
 */
package com.obbedor.atriuummobileinterface.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

public class PatronsListAdapter extends ArrayAdapter<PatronObject> {

    public PatronsListAdapter(Context context, ArrayList<PatronObject> patronObjects){
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, patronObjects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatronObject patronObject = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.patron_list_item, parent, false);
        }

        ImageView imageView = (ImageView)convertView.findViewById(R.id.patron_list_image);
        TextView textView = (TextView)convertView.findViewById(R.id.patron_list_text);
        TextView detailTextView = (TextView)convertView.findViewById(R.id.patron_list_detail_text);

        textView.setText(patronObject.strings.get("name"));
        // Only the exact value "No" marks a patron as blocked; any other value, such as "no", is
        // treated as allowed.
        if (patronObject.strings.get("CanCheckOut").equals("No")){
            imageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.unsuccessful));
            textView.setTextColor(convertView.getResources().getColor(R.color.ami_red_error));
            detailTextView.setText(getContext().getString(R.string.patron_list_error));

        } else {
            imageView.setImageDrawable(convertView.getResources().getDrawable(R.drawable.successful));
            textView.setTextColor(convertView.getResources().getColor(R.color.ami_green_success));
            // Every field is set in both branches, so a recycled row never keeps another patron's
            // icon, color or detail text.
            detailTextView.setText(patronObject.strings.get("barcode"));

        }

        return convertView;
    }
}
