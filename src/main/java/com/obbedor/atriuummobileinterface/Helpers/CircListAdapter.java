/*
 * Adapter that shows circulation results as rows with a status icon and a line of text. getView
 * reuses a recycled row when one is given, and chooses green text with the success icon or red
 * text with the failure icon from the item's isUnsuccessful flag. The text is the title, or the
 * barcode when the title is missing or empty. The private helpers make the same kinds of choices
 * from the item's title and its strings.
 */
package com.obbedor.atriuummobileinterface.Helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;

public class CircListAdapter extends ArrayAdapter<ItemReviewObject> {

    public CircListAdapter(Context context, ArrayList<ItemReviewObject> itemReviewObjects){
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, itemReviewObjects);
    }

    /**
     * An item counts as successful when its title differs from the circulation error header text.
     */
    private boolean getIsSuccessfulObject(ItemReviewObject itemReviewObject){

         return !itemReviewObject.strings.get("title").equals(getContext().getResources().getString(R.string.error_header_circulation));

    }

    /**
     * Picks the success or failure drawable from the flag given.
     */
    private Drawable getStatusIconValue(boolean isSuccessfulObject){
        if(isSuccessfulObject){
            return getContext().getResources().getDrawable(R.drawable.successful);
        } else {
            return getContext().getResources().getDrawable(R.drawable.unsuccessful);
        }
    }

    /**
     * Title wins when it is non-null and non-empty, then barcode, else "". Example: title "" and
     * barcode "123" gives "123".
     */
    private String getCircText(ItemReviewObject itemReviewObject){
        String rtnValue = "";

        if(itemReviewObject.strings.get("title") != null && !itemReviewObject.strings.get("title").isEmpty()){
            rtnValue = itemReviewObject.strings.get("title");
        } else if (itemReviewObject.strings.get("barcode") != null && !itemReviewObject.strings.get("barcode").isEmpty()){
            rtnValue = itemReviewObject.strings.get("barcode");
        }
        return rtnValue;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemReviewObject itemReviewObject = getItem(position);
        // A layout is inflated only when there is no recycled row; every field below is set again,
        // so a reused row shows no old content.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.circ_list_item, parent, false);
        }

        ImageView ivCircImage = (ImageView) convertView.findViewById(R.id.circ_image);
        TextView tvCircText = (TextView) convertView.findViewById(R.id.circ_text);

        // Here success comes from isUnsuccessful, not from comparing the title text.
        if (!itemReviewObject.isUnsuccessful()) {
            ivCircImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.successful));
            if(itemReviewObject.strings.get("title") != null && !itemReviewObject.strings.get("title").isEmpty()){

                tvCircText.setText(itemReviewObject.strings.get("title"));

            } else if (itemReviewObject.strings.get("barcode") != null && !itemReviewObject.strings.get("barcode").isEmpty()){
                tvCircText.setText(itemReviewObject.strings.get("barcode"));

            } else {
                // Clears any text left on a recycled row.
                tvCircText.setText("");
            }

            tvCircText.setTextColor(convertView.getResources().getColor(R.color.ami_green_success));

        } else {

            if(itemReviewObject.strings.get("title") != null && !itemReviewObject.strings.get("title").isEmpty()){

                tvCircText.setText(itemReviewObject.strings.get("title"));

            } else{
                // In the failure branch the barcode is used whenever the title is missing or
                // empty, with no further fallback.
                tvCircText.setText(itemReviewObject.strings.get("barcode"));
            }

            ivCircImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.unsuccessful));
            tvCircText.setTextColor(convertView.getResources().getColor(R.color.ami_red_error));
            
        }

        return convertView;
    }

    private class Holder {
        public ImageView statusIcon;
        public TextView circText;
    }

}
