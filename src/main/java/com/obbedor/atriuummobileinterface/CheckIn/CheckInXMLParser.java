/*
 * Turns a check-in reply into one of three outcomes for a CheckInXMLParserInterface listener:
 * success, failure with a message, or an overridable error. parse runs the base parsing, then
 * parseCheckIn reads only the first response element. It decides from that element's completion
 * flag, its error list, the overridable-error flag, the can_override setting and the
 * overridden-errors flag. Data, barcode and listener must be set before parse, because every
 * outcome reports the stored barcode to the listener.
 */
package com.obbedor.atriuummobileinterface.CheckIn;

import android.content.Context;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.helperfunctionsmodule.HelperFunctions;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckInXMLParser extends XMLParser {

    private CheckInXMLParserInterface checkInXMLParserInterface;
    private HelperFunctions helperFunctions;
    private SettingsHelper settingsHelper;
    private String barcode;
    private Context context;

    public CheckInXMLParser(Context context) {
        this.context = context;
        helperFunctions = new HelperFunctions(context);
        settingsHelper = new SettingsHelper(context);
    }

    public void setCheckInXMLParserInterface(CheckInXMLParserInterface in_interface) {
        this.checkInXMLParserInterface = in_interface;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setHelperFunctions(HelperFunctions helperFunctions) {
        this.helperFunctions = helperFunctions;
    }

    public void setSettingsHelper(SettingsHelper settingsHelper) {
        this.settingsHelper = settingsHelper;
    }

    public void returnSuccessful() {
        checkInXMLParserInterface.successful_check_in(barcode);
    }

    /**
     * Passes the message on as given; unlike returnOverrideable, it does not strip HTML.
     */
    public void returnUnsuccessful(String item_barcode, String body) {
        checkInXMLParserInterface.unsuccessful_check_in(item_barcode, body);
    }

    public void returnOverrideable(String errorMessage) {
        // The prefix is cut only when the message is longer than six characters, so a message of
        // exactly "@HTML:" stays as is. For example, "@HTML:<b>On hold</b>" becomes "<b>On
        // hold</b>" before removeHTML.
        if (errorMessage != null && (errorMessage.length() > 6)) {
            if (errorMessage.substring(0, 6).contentEquals("@HTML:")) {
                errorMessage = errorMessage.substring(6);
            }
        }
        checkInXMLParserInterface.override_check_in(barcode, helperFunctions.removeHTML(errorMessage));
    }

    public boolean hasOverridableErrors(Element response) {
        String overrideable_error_value = this.getValue(response, "hasOverrideableErrors");
        // Lowercasing makes "TRUE" or "True" count as true; any other value is false.
        return overrideable_error_value.toLowerCase().equals("true");
    }

    public boolean hasOverriddenErrors(Element response) {
        String overridden_error_value = this.getValue(response, "overrideerrors");
        return overridden_error_value.toLowerCase().equals("true");
    }

    @Override
    public void parse() {
        super.parse();
        if (document != null) {
            parseCheckIn();
        } else {
            returnUnsuccessful(barcode, context.getString(R.string.generic_failure_no_response));
        }
    }

    public void parseCheckIn() {
        String errormessage;
        NodeList responses = this.getResponses(document);

        if (responses.getLength() > 0) {
            Element response = (Element) responses.item(0);
            // A response without a type element is treated as an error reply and gets the generic
            // message.
            if (response.getElementsByTagName("type").getLength() > 0) {
                //check for errors
                List<String> errors = getDocumentErrors(response);
                // Completion is compared case-sensitively, and a completed reply that still lists
                // errors is not a success.
                if (getWasCompleted(response).equals("true") && errors.size() == 0) {
                    returnSuccessful();
                } else {
                    errormessage = context.getString(R.string.generic_failure_error_response);
                    if (errors.size() > 0) {
                        // Only the first server error is shown; the generic text is used when the
                        // list is empty.
                        errormessage = errors.get(0);
                    }
                    boolean hasOverrideableErrors = hasOverridableErrors(response);

                    // Example: completion "false", errors ["On hold"], hasOverrideableErrors
                    // "true" and can_override on. This gives returnOverrideable("On hold") when
                    // overrideerrors is not "true", and success when the server reports the errors
                    // as already overridden.
                    if (hasOverrideableErrors && settingsHelper.getBoolSetting("can_override")) {
                        boolean hasOverriddenErrors = hasOverriddenErrors(response);
                        if (!hasOverriddenErrors) {
                            returnOverrideable(errormessage);
                        } else {
                            returnSuccessful();
                        }
                    } else {
                        returnUnsuccessful(barcode, errormessage);
                    }
                }
            } else {
                returnUnsuccessful(barcode, context.getString(R.string.generic_failure_error_response));
            }
        } else {
            returnUnsuccessful(barcode, context.getString(R.string.generic_failure_no_response));
        }
    }
}
