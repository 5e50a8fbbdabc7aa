/*
 * Adapter for circulation status rows that decides success by comparing the title with the
 * circulation error header string. Success rows show the title or, failing that, the barcode, in
 * green with the success icon. Error rows show the barcode in red with the failure icon, because
 * their title only holds the header text.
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
import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;

public class CircStatusListAdapter extends ArrayAdapter<ItemReviewObject> {

    public CircStatusListAdapter(Context context, ArrayList<ItemReviewObject> itemReviewObjects){
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, itemReviewObjects);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ItemReviewObject itemReviewObject = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.circ_status_list_item, parent, false);
        }

        ImageView ivCircImage = (ImageView) convertView.findViewById(R.id.circ_status_image);
        TextView tvCircText = (TextView) convertView.findViewById(R.id.circ_status_text);

        // equals is called on the resource string, so a null title counts as success. Example:
        // title "Book A" gives a green row; a title equal to the header gives a red row showing
        // the barcode.
        if (!convertView.getResources().getString(R.string.error_header_circulation).equals(itemReviewObject.strings.get("title"))) {
            ivCircImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.successful));

            if (itemReviewObject.strings.get("title") != null && !itemReviewObject.strings.get("title").isEmpty()) {
                tvCircText.setText(itemReviewObject.strings.get("title"));
            } else if (itemReviewObject.strings.get("barcode") != null && !itemReviewObject.strings.get("barcode").isEmpty()) {
                tvCircText.setText(itemReviewObject.strings.get("barcode"));
            } else {
                // Clears any text left on a recycled row.
                tvCircText.setText("");
            }

            tvCircText.setTextColor(convertView.getResources().getColor(R.color.ami_green_success));

        } else {

            ivCircImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.unsuccessful));
            tvCircText.setText(itemReviewObject.strings.get("barcode"));
            tvCircText.setTextColor(convertView.getResources().getColor(R.color.ami_red_error));

        }

        return convertView;
    }


}
