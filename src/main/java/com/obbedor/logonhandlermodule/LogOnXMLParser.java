/*
 * Parses the log-on response and reports success or failure to a LogOnXMLParserInterface.
 * parseLogOnXML reads the first response element. If it has a type child, it is judged on its
 * completion flag and status message; if not, it goes to handleErrorCases. On success the worker
 * id is saved before the success callback. Every failure carries the log-in failure header.
 */
package com.obbedor.logonhandlermodule;

import android.content.Context;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlparsermodule.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LogOnXMLParser extends XMLParser {

    private LogOnXMLParserInterface logOnXMLParserInterface;
    private Context our_context;
    private SettingsHelper settingsHelper;

    //Construct the XML Parser
    public LogOnXMLParser(Context context) {
        super();

        our_context = context;
        settingsHelper = new SettingsHelper(context);
    }

    public void setLogOnXMLParserInterface(LogOnXMLParserInterface our_interface) {
        logOnXMLParserInterface = our_interface;
    }

    public void setSettingsHelper(SettingsHelper our_helper) {
        settingsHelper = our_helper;
    }

    public void returnSuccessful() {
        logOnXMLParserInterface.log_on_successful();
    }

    public void returnUnsuccessful(String header, String body) {
        logOnXMLParserInterface.log_on_unsuccessful(header, body);
    }

    /**
     * Returns the statusMsg of the first worker element, or the generic no-status string when
     * there is no worker or its value is empty.
     */
    public String getStatusMessage(Element response) {
        NodeList workers = response.getElementsByTagName("worker");
        String status_message = "";
        if (workers.getLength() > 0) {
            Element worker = (Element) workers.item(0);
            status_message = getValue(worker, "statusMsg");
        }
        if (status_message.length() <= 0) {
            status_message = our_context.getString(R.string.generic_failure_no_status);
        }
        return status_message;
    }

    public void handleWorkerID(Element response) {
        NodeList workers = response.getElementsByTagName("worker");
        String worker_id = "";
        if (workers.getLength() > 0) {
            Element worker = (Element) workers.item(0);
            worker_id = getValue(worker, "workerId");
        }

        // An empty or missing workerId leaves any stored worker_id as it was.
        if (!worker_id.equals("")) {
            settingsHelper.setSetting("worker_id", worker_id);
        }
    }

    public void handleErrorCases(Element response) {
        // The lowercase errormessage inside an errors list is checked first, and the last one is
        // used; for example, with three messages only the third is reported.
        NodeList error_lists = response.getElementsByTagName("errors");
        if (error_lists.getLength() > 0) {
            NodeList error_messages = ((Element) error_lists.item(0)).getElementsByTagName("errormessage");
            if (error_messages.getLength() > 0) {
                Element error_message = (Element) error_messages.item(error_messages.getLength() - 1);
                returnUnsuccessful(our_context.getString(R.string.log_in_failure_header),
                        getElementValue(error_message));
                // Returning here stops a second failure callback from firing below.
                return;
            }
        }

        // The fallback is the first camel-case errorMessage anywhere in the response. If neither
        // form is present, the generic error-response string is sent.
        NodeList errorMessage = response.getElementsByTagName("errorMessage");
        if (errorMessage.getLength() > 0) {
            Element error_message = (Element) errorMessage.item(0);
            returnUnsuccessful(our_context.getString(R.string.log_in_failure_header),
                    getElementValue(error_message));
        } else {
            returnUnsuccessful(our_context.getString(R.string.log_in_failure_header),
                    our_context.getString(R.string.generic_failure_error_response));
        }
    }

    @Override
    public void parse() {
        super.parse();
        // A null document means nothing parseable came back, and it is reported as no response.
        if (document != null) {
            parseLogOnXML();
        } else {
            returnUnsuccessful(our_context.getString(R.string.log_in_failure_header),
                    our_context.getString(R.string.generic_failure_no_response));
        }
    }

    public void parseLogOnXML() {
        NodeList responses = getResponses(document);

        if (responses.getLength() > 0) {
            Element response = (Element) responses.item(0);

            NodeList types = response.getElementsByTagName("type");
            if (types.getLength() > 0) {
                //We are dealing with a regular response!
                String was_completed = getWasCompleted(response);
                String status_message = getStatusMessage(response);

                // Both values must match exactly, and the status is compared in URL-encoded form,
                // so "Logged In" with a plain space counts as failure.
                if (was_completed.equals("true") && status_message.equals("Logged%20In")) {
                    // The worker id is stored before the success callback, so the client can read
                    // it when notified.
                    handleWorkerID(response);
                    returnSuccessful();
                } else {
                    returnUnsuccessful(our_context.getString(R.string.log_in_failure_header),
                            status_message);
                }
            } else {
                //We are dealing with an error response
                handleErrorCases(response);
            }
        } else {
            // A reply with no response element is reported the same way as a missing document.
            returnUnsuccessful(our_context.getString(R.string.log_in_failure_header),
                    our_context.getString(R.string.generic_failure_no_response));
        }
    }
}
