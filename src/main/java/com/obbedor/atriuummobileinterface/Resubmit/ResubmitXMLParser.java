package com.obbedor.atriuummobileinterface.Resubmit;

import android.content.Context;

import obbedor.xmlparsermodule.XMLParser;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.objectsmodule.ItemReviewObject;
import com.obbedor.objectsmodule.PatronObject;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

// will parse different types of resubmit transactions, call a class to deal with each one

public class ResubmitXMLParser extends XMLParser
        implements ResubmitCheckOutParserInterface, ResubmitCheckInParserInterface {

    // Fields
    private Context context;
    public PatronObject patronObject;
    /**
     * These start empty, and each completion callback replaces them with the sub-parser's own
     * lists rather than adding to them.
     */
    public ArrayList<ItemReviewObject> successful_resubmits, unsuccessful_resubmits, override_resubmits;

    // String of the type of transaction - either circ_checkout or circ_checkin at this time
    public String actionType;

    /**
     * This must be set before parse(), because every result and error is reported through it
     * without a null check.
     */
    public ResubmitXMLParserInterface resubmitXMLParserInterface;

    public ResubmitCheckOutParser resubmitCheckOutParser;
    public ResubmitCheckInParser resubmitCheckInParser;

    /**
     * Both sub-parsers are pointed back at this object so that their completion callbacks arrive
     * here.
     */
    public ResubmitXMLParser(Context context) {
        // save the context for displaying possible error messages
        this.context = context;

        // create the XMLParser Classes
        resubmitCheckOutParser = new ResubmitCheckOutParser(context);
        resubmitCheckOutParser.resubmitCheckOutParserInterface = this;
        resubmitCheckInParser = new ResubmitCheckInParser(context);
        resubmitCheckInParser.resubmitCheckInParserInterface = this;

        // Create the ArrayLists for failures, successes, and overrides;
        successful_resubmits = new ArrayList<>();
        unsuccessful_resubmits = new ArrayList<>();
        override_resubmits = new ArrayList<>();
    }

    // When the circulation fails, notify the activity
    public void returnUnsuccessful(String error_message) {
        // Send the string to the parent to notify the user
        resubmitXMLParserInterface.resubmit_unsuccessful(error_message);
    }

    /**
     * Sends whichever three lists are held right now, in the order successes, failures, overrides.
     */
    public void returnResults() {
        resubmitXMLParserInterface.resubmit_results(successful_resubmits,
                unsuccessful_resubmits,
                override_resubmits);
    }

    @Override
    public void parse(){
        // attempt to parse the XML
        super.parse();

        // After super.parse() a null document is taken to mean the server sent nothing parseable.
        if (this.document != null){
            // check the XML to determine if it worked or not
            this.parseResubmitXML();
        }else{
            // If we have a null document then we didn't get a response from the server, give an error
            returnUnsuccessful("No Response From Server");
        }
    }

    // Figure out the type of transaction
    public void parseResubmitXML(){

        // Get the list of response nodes from the server response
        NodeList responses = getResponses(document);

        // Determine if the transaction was successful
        if (responses.getLength() > 0) {
            // No failures on the transaction
            parseSuccessfulXML(responses);
        }else{
            // hand off the string to be displayed in an error window
            returnUnsuccessful(context.getString(R.string.generic_failure_no_response));
        }

    }

    /**
     * actionType must be non-null before this runs, since equals is called on it directly.
     */
    public void parseSuccessfulXML(NodeList responses){
        // Figure out the type of transaction took place so we know which class to send along to

        if (this.actionType.equals("circ_checkout")){
            // checkouts
            resubmitCheckOutParser.responses = responses;
            resubmitCheckOutParser.resubmitCheckOutParserInterface = this;
            // Only the checkout parser gets the patron; the check-in branch never passes one.
            resubmitCheckOutParser.patronObject = this.patronObject;
            resubmitCheckOutParser.parse();
        }else if (this.actionType.equals("circ_checkin")){
            // check-ins
            resubmitCheckInParser.responses = responses;
            resubmitCheckInParser.resubmitCheckInParserInterface = this;
            resubmitCheckInParser.parse();
        }else {
            // notify the user the action type has something we weren't expecting
            returnUnsuccessful("Action Type Incorrect: "+this.actionType);
        }
    }

    @Override
    public void resubmit_check_in_complete(ArrayList<ItemReviewObject> successful,
                                                             ArrayList<ItemReviewObject> unsuccessful,
                                                             ArrayList<ItemReviewObject> overrides){
        // check-in complete, store the data and notifiy the activity
        successful_resubmits = successful;
        // The lists created in the constructor are dropped here in favour of the sub-parser's
        // lists.
        unsuccessful_resubmits = unsuccessful;
        override_resubmits = overrides;

        // Results go to the activity only once a sub-parser reports that it has finished.
        returnResults();
    }

    @Override
    public void resubmit_check_out_complete(ArrayList<ItemReviewObject> successes,
                                                              ArrayList<ItemReviewObject> failures,
                                                              ArrayList<ItemReviewObject> overrides) {
        // checkout complete, store the data and notifiy the activity
        successful_resubmits = successes;
        // The lists created in the constructor are dropped here in favour of the sub-parser's
        // lists.
        unsuccessful_resubmits = failures;
        override_resubmits = overrides;

        returnResults();
    }


}
