/*
 * Turns a check-out reply into one of three outcomes for a CheckOutXMLParserInterface listener:
 * success, failure with a message, or an overridable error. parse runs the base parsing, then
 * parseCheckOut inspects only the first response element. It decides from that element's
 * completion flag, error list and overridable-error flag, the can_override setting and the
 * overridden-errors flag. The item barcode and listener must be set before parse, since every
 * outcome reports the stored item barcode.
 */
package com.obbedor.atriuummobileinterface.CheckOut;

import android.content.Context;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.helperfunctionsmodule.HelperFunctions;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckOutXMLParser extends XMLParser {

    private CheckOutXMLParserInterface checkOutXMLParserInterface;
    private SettingsHelper settingsHelper;
    private HelperFunctions helperFunctions;
    private String itemBarcode;
    private Context context;

    public CheckOutXMLParser(Context context) {
        this.context = context;
        this.settingsHelper = new SettingsHelper(context);
        this.helperFunctions = new HelperFunctions(context);
    }

    public void setCheckOutXMLParserInterface(CheckOutXMLParserInterface checkOutXMLParserInterface) {
        this.checkOutXMLParserInterface = checkOutXMLParserInterface;
    }

    public void setItemBarcode(String itemBarcode) {
        this.itemBarcode = itemBarcode;
    }

    public void setSettingsHelper(SettingsHelper settingsHelper) {
        this.settingsHelper = settingsHelper;
    }

    public void setHelperFunctions(HelperFunctions helperFunctions) {
        this.helperFunctions = helperFunctions;
    }

    public void returnSuccessful() {
        checkOutXMLParserInterface.check_out_successful(itemBarcode);
    }

    public void returnUnsuccessful(String errorMessage) {
        // HTML is removed from every failure message here, but unlike in returnOverrideable, an
        // "@HTML:" prefix is left in place.
        checkOutXMLParserInterface.check_out_unsuccessful(itemBarcode, helperFunctions.removeHTML(errorMessage));
    }

    public void returnOverrideable(String errorMessage) {
        // A message of exactly six characters keeps its prefix. "@HTML:Renewal limit" becomes
        // "Renewal limit" before removeHTML, and a null message goes to removeHTML as null.
        if (errorMessage != null && (errorMessage.length() > 6)) {
            if (errorMessage.substring(0, 6).contentEquals("@HTML:")) {
                errorMessage = errorMessage.substring(6);
            }
        }
        checkOutXMLParserInterface.check_out_optional_override(itemBarcode, helperFunctions.removeHTML(errorMessage));
    }

    public boolean hasOverridableErrors(Element response) {
        String overrideable_error_value = this.getValue(response, "hasOverrideableErrors");
        // Case is ignored, so "True" counts; any other text, including an empty one, means false.
        return overrideable_error_value.toLowerCase().equals("true");
    }

    public boolean hasOverriddenErrors(Element response) {
        String overridden_error_value = this.getValue(response, "overrideerrors");
        return overridden_error_value.toLowerCase().equals("true");
    }

    @Override
    public void parse() {
        super.parse();
        // A null document after base parsing is reported as no response.
        if (document != null) {
            parseCheckOut();
        } else {
            returnUnsuccessful(context.getString(R.string.generic_failure_no_response));
        }
    }

    public void parseCheckOut() {
        String errormessage;
        NodeList responses = this.getResponses(document);

        if (responses.getLength() > 0) {
            Element response = (Element) responses.item(0);
            // A response without a type element is treated as an error reply and gets the generic
            // message.
            if (response.getElementsByTagName("type").getLength() > 0) {
                //check for errors
                List<String> errors = getDocumentErrors(response);
                // Success needs completion exactly "true" and an empty error list.
                if (getWasCompleted(response).equals("true") && errors.size() == 0) {
                    returnSuccessful();
                } else {
                    errormessage = context.getString(R.string.generic_failure_error_response);
                    if (errors.size() > 0) {
                        errormessage = errors.get(0);
                    }
                    boolean hasOverrideableErrors = hasOverridableErrors(response);

                    // An override is offered only when both the server flag and the can_override
                    // setting are true. If the server says overrideerrors is "true", the errors
                    // were already overridden and the check-out counts as a success.
                    if (hasOverrideableErrors && settingsHelper.getBoolSetting("can_override")) {
                        boolean hasOverriddenErrors = hasOverriddenErrors(response);
                        if (!hasOverriddenErrors) {
                            returnOverrideable(errormessage);
                        } else {
                            returnSuccessful();
                        }
                    } else {
                        returnUnsuccessful(errormessage);
                    }
                }
            } else {
                returnUnsuccessful(context.getString(R.string.generic_failure_error_response));
            }
        } else {
            returnUnsuccessful(context.getString(R.string.generic_failure_no_response));
        }
    }

}
