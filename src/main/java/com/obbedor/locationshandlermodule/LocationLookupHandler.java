/*
 * Runs a location lookup and reports the outcome through LocationLookupHandlerInterface.
 * lookup_locations loads the shared connectionLibrary with the SSL setting, URL, request XML and
 * this object as callback, then connects. A response body goes to locationLookupXMLParser, which
 * answers through parsed_results or found_errors. parsed_results routes by list size to the
 * single, none or multiple callback. The handler interface must be set before a response arrives,
 * since every outcome calls it.
 */
package com.obbedor.locationshandlermodule;

import android.content.Context;

import obbedor.connectionlibrarymodule.ConnectionLibrary;
import obbedor.connectionlibrarymodule.ConnectionLibraryInterface;
import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.amihandlermodule.AMIHandler;
import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.LocationObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import java.util.ArrayList;

public class LocationLookupHandler extends AMIHandler implements ConnectionLibraryInterface, LocationLookupXMLParserInterface {

    //Constants
    private static final String TAG = "LocationLookupHandler";
    private LocationLookupHandlerInterface locationLookupHandlerInterface;

    //Our XML parser for the locations
    private LocationLookupXMLParser locationLookupXMLParser;

    public LocationLookupHandler(Context context) {
        super();

        // These four fields are not declared here, so they come from AMIHandler, and
        // lookup_locations uses all of them.
        connectionLibrary = new ConnectionLibrary(context);
        locationLookupXMLParser = new LocationLookupXMLParser();
        helperFunctions = new HelperFunctions(context);
        settingsHelper = new SettingsHelper(context);
        xmlLibrary = new XMLLibrary(context);
    }

    public void setLocationLookupHandlerInterface(LocationLookupHandlerInterface inputInterface) {
        locationLookupHandlerInterface = inputInterface;
    }

    public void setLocationLookupXMLParser(LocationLookupXMLParser xmlParser) {
        locationLookupXMLParser = xmlParser;
    }

    public void lookup_locations() {
        // ignore_ssl is read afresh on each lookup, so a changed setting applies from the next
        // call.
        connectionLibrary.setIgnoreSSL(settingsHelper.getBoolSetting("ignore_ssl"));
        connectionLibrary.setOur_url(helperFunctions.createLocationsURL());
        connectionLibrary.setOur_xml(xmlLibrary.createLocationsXML());
        connectionLibrary.setOur_callback_interface(this);
        connectionLibrary.connect();
    }

    public void cancel_lookup() {
        if (connectionLibrary != null) {
            connectionLibrary.cancel();
        }
    }

    //ConnectionLibraryInterface - Overrides
    @Override
    public void handle_successful_connection(String data) {
        // A body with this prefix is an error delivered as data, so it goes to the failure path
        // with the title Host Exception and the whole body as message.
        if (data.startsWith("Host Exception: ")) {
            handle_unsuccessful_connection("Host Exception", data);
        } else {
            //Persist the switch to SSL and clear the pending flag
            if (connectionLibrary.getChangeToUseSSL()) {
                // This runs only after a usable response, so the switch to SSL is saved once and
                // the library flag is cleared so it is not saved again.
                settingsHelper.changeToUseSSL();
                connectionLibrary.setChangeToUseSSL(false);
            }

            // This handler is registered before parse() because the parser reports its results
            // through that interface.
            locationLookupXMLParser.setLocationLookupXMLParserInterface(this);
            locationLookupXMLParser.setData(data);
            locationLookupXMLParser.parse();
        }
    }

    @Override
    public void handle_unsuccessful_connection(String error_title, String error_body) {
        found_errors(error_title, error_body);
    }

    //Returned from our XML parser - Overrides
    @Override
    public void parsed_results(ArrayList<LocationObject> entries) {
        // For example, an empty list goes to found_no_locations and three entries go to
        // found_multiple_locations; a size is never negative, so one branch always runs.
        int list_size = entries.size();

        if (list_size == 0) {
            found_no_locations();
        } else if (list_size == 1) {
            found_single(entries.get(0));
        } else if (list_size > 1) {
            found_multiple_locations(entries);
        }
    }

    //Returned from our XML parser - Overrides
    @Override
    public void parser_error(String error_header, String error_body) {
        found_errors(error_header, error_body);
    }

    //LocationLookupXMLParserInterface - Overrides
    @Override
    public void found_single(LocationObject locationObject) {
        locationLookupHandlerInterface.location_lookup_single_location(locationObject);
    }

    @Override
    public void found_no_locations() {
        locationLookupHandlerInterface.location_lookup_no_location();
    }

    @Override
    public void found_multiple_locations(ArrayList<LocationObject> locationObjects) {
        locationLookupHandlerInterface.location_lookup_multiple_locations(locationObjects);
    }

    @Override
    public void found_errors(String error_header, String error_body) {
        // The flag is only a text match: an error body containing "security certificate is not
        // trusted" yields true, and a null body would throw.
        Boolean isSSLError = error_body.contains("security certificate is not trusted");
        locationLookupHandlerInterface.location_lookup_error(error_header, error_body, isSSLError);
    }
}
