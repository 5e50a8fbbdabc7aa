/*
 * Shows each location's location_name in a one-line row, inflating the layout only when no
 * recycled view is given.
 */
package com.obbedor.atriuummobileinterface.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.objectsmodule.LocationObject;

import java.util.ArrayList;

public class LocationListAdapter extends ArrayAdapter<LocationObject> {
    public LocationListAdapter(Context context, ArrayList<LocationObject> locationObjects){

        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, locationObjects);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationObject locationObject = getItem(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.location_lookup_list_item, parent, false);
        }

        TextView text_location_name = (TextView) convertView.findViewById(R.id.location_lookup_list_text);
        text_location_name.setText(locationObject.strings.get("location_name"));

        return convertView;
    }
}
