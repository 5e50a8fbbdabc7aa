/*
 * Lists entities by name and highlights the row whose name and code both match the saved entity
 * settings. The settings are read on every getView call, so a new selection shows once the list
 * redraws.
 */
package com.obbedor.atriuummobileinterface.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.objectsmodule.EntityResponsibleForObject;

import java.util.ArrayList;

public class EntityResponsibleForListAdapter extends ArrayAdapter<EntityResponsibleForObject> {

    private SettingsHelper settingsHelper;

    public EntityResponsibleForListAdapter(Context context, ArrayList<EntityResponsibleForObject> entityResponsibleForObjects){

        super(context, 0, entityResponsibleForObjects);
        // Default settings source; setSettingsHelper can replace it after construction.
        settingsHelper = new SettingsHelper(context);

    }

    public void setSettingsHelper(SettingsHelper ourSettingsHelper) {
        settingsHelper = ourSettingsHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntityResponsibleForObject entityResponsibleForObject = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.entity_responsible_for_list_item, parent, false);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.entity_responsible_for_list_text);
        tvName.setText(entityResponsibleForObject.strings.get("value"));
        tvName.setTextColor(convertView.getResources().getColor(R.color.ami_black_text));

        // Both value and code must match, so an entity with the same name but a different code is
        // not highlighted.
        if ((settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_NAME").equals(entityResponsibleForObject.strings.get("value")))
                && (settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_CODE").equals(entityResponsibleForObject.strings.get("code")))) {
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.ami_row_highlight));
        } else {
            // Clears the highlight a recycled row may still carry from an earlier position.
            convertView.setBackground(null);
        }



        return convertView;
    }


}
