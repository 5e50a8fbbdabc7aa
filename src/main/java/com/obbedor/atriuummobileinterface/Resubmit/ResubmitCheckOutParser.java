/*
 * Sorts the server's reply to resubmitted check-outs into successes, failures and overridable
 * failures, stamps each entry with the patron's fields, then fetches full item details for every
 * success before reporting. parse() resets the lists and index, files each response node through
 * the add methods and starts lookup_successful_full_details, which reviews one success barcode at
 * a time through ItemReviewHandler; item_review_item_found stores the result and moves on to the
 * next. patronObject is read by every add method and the listener is called without a null check,
 * so both should be assigned before parse().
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
import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every XML transaction needs a parser in order to discern what was returned from the server.
 */

public class ResubmitCheckOutParser extends XMLParser implements ItemReviewHandlerInterface {
    /**
     * The patron whose fields are copied into every success, failure and override entry.
     */
    public PatronObject patronObject;
    public ArrayList<ItemReviewObject> successes, failures, overrides;
    public NodeList responses;
    public ResubmitCheckOutParserInterface resubmitCheckOutParserInterface;
    /**
     * Index of the next success still waiting for its full item details. It starts at 0 on each
     * parse and only grows.
     */
    public int success_count = 0;
    private Context context;
    public ItemReviewHandler itemReviewHandler;
    public HelperFunctions helperFunctions;
    public SettingsHelper settingsHelper;

    public ResubmitCheckOutParser(Context context) {
        this.context = context;
        helperFunctions = new HelperFunctions(this.context);
        settingsHelper = new SettingsHelper(this.context);
        itemReviewHandler = new ItemReviewHandler(this.context);
        successes = new ArrayList<ItemReviewObject>();
        failures = new ArrayList<ItemReviewObject>();
        overrides = new ArrayList<ItemReviewObject>();
    }

    /**
     * The placeholder success holds the barcode and patron fields; item_review_item_found later
     * replaces it at the same index with the reviewed item.
     */
    public void addSuccessful(Element response) {
        ItemReviewObject successful_object = new ItemReviewObject();
        successful_object.strings = new ItemReviewObject.ItemReviewObjectStrings();

        Element barcodeNode = (Element) response.getElementsByTagName("holdingsbarcode").item(0);
        successful_object.strings.put("barcode", barcodeNode.getTextContent());

        successful_object.populatePatronFields(patronObject);

        successes.add(successful_object);

    }


    /**
     * Failure entries need a holdingsbarcode element in the response; its first match gives the
     * barcode, stored beside the circulation error title and the message.
     */
    public void addUnsuccessful(Element response, String errormessage) {
        ItemReviewObject unsuccessful_object = new ItemReviewObject();
        unsuccessful_object.strings = new ItemReviewObject.ItemReviewObjectStrings();

        Element barcodeNode = (Element) response.getElementsByTagName("holdingsbarcode").item(0);
        unsuccessful_object.strings.put("title", context.getResources().getString(R.string.error_header_circulation)); // default title
        unsuccessful_object.strings.put("barcode", barcodeNode.getTextContent());
        unsuccessful_object.strings.put("error", errormessage);
        unsuccessful_object.populatePatronFields(patronObject);

        failures.add(unsuccessful_object);
    }

    public void addOverride(Element response, String errormessage) {
        // Build the item review object from the current response node
        ItemReviewObject override_object = new ItemReviewObject(response);

        // strip the "@HTML:" prefix before removing the markup
        if (errormessage != null && errormessage.length() > 6) {
            // Example: "@HTML:<i>Fine owed</i>" loses its first six characters here before
            // removeHTML; a null or six-character message skips this check and reaches removeHTML
            // unchanged.
            if (errormessage.substring(0, 6).contentEquals("@HTML:")) {
                errormessage = errormessage.substring(6);
            }
        }
        errormessage = helperFunctions.removeHTML(errormessage);
        override_object.strings.put("error", errormessage);
        override_object.strings.put("title", context.getResources().getString(R.string.error_header_circulation));

        Element barcodeNode = (Element) response.getElementsByTagName("holdingsbarcode").item(0);
        override_object.strings.put("barcode", barcodeNode.getTextContent());

        override_object.populatePatronFields(patronObject);

        overrides.add(override_object);
    }

    /**
     * Case-insensitive: "TRUE" and "true" both count, while anything else, including an empty
     * value, does not.
     */
    public boolean hasOverridableErrors(Element response) {
        String overrideable_error_value = getValue(response, "hasOverrideableErrors");
        return overrideable_error_value.toLowerCase().equals("true");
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
        boolean hasOverrideableErrors;

        // Each node in responses is filed into exactly one of the three lists, in document order.
        for (int i = 0; i < responses.getLength(); i++) {
            response = (Element) responses.item(i);

            if (response.getElementsByTagName("type").getLength() > 0) {
                List<String> errors = getDocumentErrors(response);

                // Only a lowercase "true" wascompleted with no document errors counts as success;
                // a completed transaction with any error still fails.
                if (getWasCompleted(response).equals("true") && errors.size() == 0) {
                    // selected transaction successful
                    addSuccessful(response);
                } else {
                    // selected transaction not successful - add to appropriate array
                    String errormessage = context.getString(R.string.generic_failure_error_response);
                    if (errors.size() > 0) {
                        // we have some errors; display the first one
                        errormessage = errors.get(0);
                    }
                    hasOverrideableErrors = hasOverridableErrors(response);
                    // Example: an overridable response goes to overrides when the can_override
                    // setting is on, and to failures with the same message when it is off.
                    if ((hasOverrideableErrors)
                            && (settingsHelper.getBoolSetting("can_override"))) {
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

        // Called even with no successes, so the listener is told about failures and overrides too.
        lookup_successful_full_details();

    }

    public void lookup_successful_full_details() {
        // Both branches report; the second is reached once the last success has come back from
        // item review, for example when success_count reaches 2 with two successes.
        if (successes.size() == 0) {
            resubmitCheckOutParserInterface.resubmit_check_out_complete(successes, failures, overrides);
        } else if (success_count >= successes.size()) {
            resubmitCheckOutParserInterface.resubmit_check_out_complete(successes, failures, overrides);
        } else {
            // Registering this parser each time routes the found item back to
            // item_review_item_found.
            itemReviewHandler.setItemReviewHandlerInterface(this);
            itemReviewHandler.setBarcode(successes.get(success_count).strings.get("barcode"));
            itemReviewHandler.review_barcode();

        }
    }

    @Override
    public void item_review_item_found(ItemReviewObject itemReviewObject) {
        // Overwrites the placeholder at the current index, then advances it so the next call
        // reviews the following barcode; with two successes, two calls lead to the report.
        successes.set(success_count, itemReviewObject);
        success_count++;
        lookup_successful_full_details();
    }
}
