package com.obbedor.bsitesthelpersmodule;

import android.content.Context;
import android.os.Bundle;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlparsermodule.XMLParser;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This backs up seven server and location settings before tests overwrite them, and puts them back
 * afterwards.
 */
public class BSITestHelperFunctions {

    private SettingsHelper ourHelper;
    /**
     * The backup is held in memory for this instance only.
     */
    private Bundle oldSettingsBundle = new Bundle();
    private final static String key_old_settings = "old_settings_key";

    public BSITestHelperFunctions(Context context) {
        ourHelper = new SettingsHelper(context);
    }

    // take an XML string, and turn it into an element for the fragment to use
    public Element createElement(String xmlString){
        XMLParser xmlParser = new XMLParser();
        Document xmlDocument = xmlParser.getXMLDocument(xmlString);
        NodeList xmlResponses = xmlParser.getResponses(xmlDocument);
        // This returns the first response element, or null when there are no responses.
        return (Element) xmlResponses.item(0);
    }

    // put the real settings into a bundle for later retrieval
    public void saveSettingsToBundle() {

        // if we already have settings in the bundle
        // don't re-save them, because they are our TEST settings
        if (!oldSettingsBundle.containsKey(key_old_settings)) {

            // Only the first call captures values, so later calls can't overwrite the real
            // settings with test ones.
            HashMap<String, String> settingsHash = new HashMap<>();
            settingsHash.put("server", ourHelper.getSetting("server"));
            settingsHash.put("port", ourHelper.getSetting("port"));
            settingsHash.put("library", ourHelper.getSetting("library"));
            settingsHash.put("url", ourHelper.getSetting("url"));
            settingsHash.put("location_name", ourHelper.getSetting("location_name"));
            settingsHash.put("location_code", ourHelper.getSetting("location_code"));
            settingsHash.put("worker_location_id", ourHelper.getSetting("worker_location_id"));

            oldSettingsBundle.putSerializable(key_old_settings, settingsHash);
        }
    }

    // grab the real settings from the bundle and restore them into the settings helper
    public void retrieveSettingsFromBundle() {

        // saveSettingsToBundle must run first; otherwise the map is null and the first get throws.
        HashMap<String, String> settingsHash = (HashMap<String, String>) oldSettingsBundle.getSerializable(key_old_settings);
        ourHelper.setSetting("server", settingsHash.get("server"));
        ourHelper.setSetting("port", settingsHash.get("port"));
        ourHelper.setSetting("library", settingsHash.get("library"));
        ourHelper.setSetting("url", settingsHash.get("url"));
        ourHelper.setSetting("location_name", settingsHash.get("location_name"));
        ourHelper.setSetting("location_code", settingsHash.get("location_code"));
        ourHelper.setSetting("worker_location_id", settingsHash.get("worker_location_id"));
    }


}
