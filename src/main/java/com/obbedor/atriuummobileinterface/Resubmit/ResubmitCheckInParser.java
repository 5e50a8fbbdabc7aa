/*
 * Sorts the server's reply to a resubmitted check-in into successes, failures and overridable
 * failures, then fetches full item details for each success before reporting. parse() resets the
 * three lists and the index, files every response node through the add methods, and calls
 * lookup_successful_full_details. That method asks the ItemReviewHandler about one success barcode
 * at a time; item_review_item_found swaps in the full object and asks for the next, so lookups run
 * one after another and the completion callback comes only after the last one.
 */
package com.obbedor.atriuummobileinterface.Resubmit;

import android.content.Context;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandler;
import com.obbedor.atriuummobileinterface.ItemReview.ItemReviewHandlerInterface;
import com.obbedor.atriuummobileinterface.R;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every XML transaction needs a parser in order to discern what was returned from the server.
 */

public class ResubmitCheckInParser extends XMLParser implements ItemReviewHandlerInterface {
    public static final String TAG = "RCIP";
    /**
     * Results of the latest parse; parse() replaces all three with new lists, so references taken
     * earlier keep the old entries.
     */
    public ArrayList<ItemReviewObject> successes, failures, overrides;
    public NodeList responses;
    /**
     * Receives the finished lists; while it is null, lookup_successful_full_details neither
     * reports nor starts a lookup.
     */
    public ResubmitCheckInParserInterface resubmitCheckInParserInterface;
    /**
     * Index of the next success still waiting for its full item details. It starts at 0 on each
     * parse and only grows.
     */
    public int success_count = 0;
    private Context context;
    public ItemReviewHandler itemReviewHandler;
    public HelperFunctions helperFunctions;
    public SettingsHelper settingsHelper;

    public ResubmitCheckInParser(Context context) {
        this.context = context;
        helperFunctions = new HelperFunctions(this.context);
        settingsHelper = new SettingsHelper(this.context);
        itemReviewHandler = new ItemReviewHandler(this.context);
        successes = new ArrayList<ItemReviewObject>();
        failures = new ArrayList<ItemReviewObject>();
        overrides = new ArrayList<ItemReviewObject>();
    }

    /**
     * A failure entry holds the circulation error title, the barcode and the message; the response
     * must contain a holdingsbarcode element, whose first match supplies the barcode.
     */
    public void addUnsuccessful(Element response, String errormessage) {
        ItemReviewObject unsuccessful_object = new ItemReviewObject();
        unsuccessful_object.strings = new ItemReviewObject.ItemReviewObjectStrings();

        Element barcodeNode = (Element) response.getElementsByTagName("holdingsbarcode").item(0);
        unsuccessful_object.strings.put("title", context.getResources().getString(R.string.error_header_circulation)); // default title
        unsuccessful_object.strings.put("barcode", barcodeNode.getTextContent());
        unsuccessful_object.strings.put("error", errormessage);

        failures.add(unsuccessful_object);
    }

    /**
     * A success starts as a placeholder holding only the barcode; item_review_item_found later
     * replaces it at the same index with the reviewed item.
     */
    public void addSuccessful(Element response) {
        ItemReviewObject successful_object = new ItemReviewObject();
        successful_object.strings = new ItemReviewObject.ItemReviewObjectStrings();

        Element barcodeNode = (Element) response.getElementsByTagName("holdingsbarcode").item(0);
        successful_object.strings.put("barcode", barcodeNode.getTextContent());

        successes.add(successful_object);

    }

    /**
     * Unlike the other add methods, the override entry is built from the whole response node, and
     * its message goes through removeHTML before it is stored.
     */
    public void addOverride(Element response, String errormessage) {
        ItemReviewObject override_object = new ItemReviewObject(response);
        // strip the "@HTML:" prefix before removing the markup, as for check outs
        if (errormessage != null && errormessage.length() > 6 && errormessage.startsWith("@HTML:")) {
            // Example: "@HTML:<b>Blocked</b>" becomes "<b>Blocked</b>" here before removeHTML; a
            // message of exactly "@HTML:" is only six characters long and keeps its prefix.
            errormessage = errormessage.substring(6);
        }
        override_object.strings.put("error", helperFunctions.removeHTML(errormessage));
        override_object.strings.put("title", context.getResources().getString(R.string.error_header_circulation));
        Element barcodeNode = (Element) response.getElementsByTagName("holdingsbarcode").item(0);
        override_object.strings.put("barcode", barcodeNode.getTextContent());
        overrides.add(override_object);
    }

    @Override
    public void parse() {
        super.parse();

        Element response;
        // The lists and the lookup index start again on each parse so entries from an earlier
        // parse do not carry over.
        success_count = 0;
        successes = new ArrayList<ItemReviewObject>();
        failures = new ArrayList<ItemReviewObject>();
        overrides = new ArrayList<ItemReviewObject>();

        // Each node in responses is filed into exactly one of the three lists, in document order.
        for (int i = 0; i < responses.getLength(); i++) {
            response = (Element) responses.item(i);

            if (response.getElementsByTagName("type").getLength() > 0) {
                List<String> errors = getDocumentErrors(response);
                int errors_size = errors.size();
                // Success needs wascompleted to be exactly lowercase "true" and no document
                // errors; any error, even on a completed transaction, makes it a failure.
                if (getWasCompleted(response).equals("true") && errors_size == 0) {
                    // selected transaction successful
                    addSuccessful(response);
                } else {
                    // selected transaction not successful - add to appropriate array
                    String errormessage = context.getString(R.string.generic_failure_error_response);
                    if (errors_size > 0) {
                        // we have some errors; display the first one
                        errormessage = errors.get(0);
                    }
                    // An overridable error is prompted, as for check outs, when the worker may
                    // override.
                    if (getValue(response, "hasOverrideableErrors").toLowerCase().equals("true")
                            && settingsHelper.getBoolSetting("can_override")) {
                        // Example: a response whose hasOverrideableErrors reads "True" goes to
                        // overrides only if the can_override setting is on; otherwise it lands in
                        // failures with the same message.
                        addOverride(response, errormessage);
                    } else {
                        addUnsuccessful(response, errormessage);
                    }
                }
            } else {
                // can't determine response type - display an error
                addUnsuccessful(response, context.getString(R.string.generic_failure_error_response));
            }
        }

        // Runs even when nothing succeeded, so the listener still receives the failures and
        // overrides.
        lookup_successful_full_details();

    }

    public void lookup_successful_full_details() {
        if (resubmitCheckInParserInterface != null) {
            if (successes.size() == 0) {
                resubmitCheckInParserInterface.resubmit_check_in_complete(successes, failures, overrides);
            } else if (success_count >= successes.size()) {
                resubmitCheckInParserInterface.resubmit_check_in_complete(successes, failures, overrides);
            } else {
                // This parser registers itself each time so the found item comes back to
                // item_review_item_found.
                itemReviewHandler.setItemReviewHandlerInterface(this);
                String barcode = successes.get(success_count).strings.get("barcode");
                itemReviewHandler.setBarcode(barcode);
                itemReviewHandler.review_barcode();
            }
        }
    }

    @Override
    public void item_review_item_found(ItemReviewObject itemReviewObject) {
        // Replaces the barcode-only placeholder at the current index; the index must advance
        // before the next lookup, or the same barcode would be reviewed again.
        successes.set(success_count, itemReviewObject);
        success_count++;
        lookup_successful_full_details();
    }
}
