package obbedor.settingshelpermodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsHelper {

    private SharedPreferences ourPref;
    /**
     * One editor is made in the constructor and reused for every write.
     */
    private SharedPreferences.Editor ourEditor;

    //pass around name value pairs
    public static final String SERVER = "server";
    public static final String PORT = "port";
    public static final String LIBRARY = "library";
    public static final String URL_SETTING = "url";
    public static final String TESTING = "testing";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String VERSION = "version";
    public static final String SET_LOCATION = "set_location";
    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_CODE = "location_code";
    public static final String USE_BLUETOOTH = "use_bluetooth";
    public static final String IGNORE_SSL = "ignore_ssl";
    public static final String USE_SSL = "use_ssl";
    public static final String PLAY_SOUNDS = "circulation_sounds";

    // worker settings
    public static final String ENTITY_RESPONSIBLE_FOR_NAME = "ENTITY_RESPONSIBLE_FOR_NAME";
    public static final String ENTITY_RESPONSIBLE_FOR_CODE = "ENTITY_RESPONSIBLE_FOR_CODE";
    public static final String ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC = "ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC";
    public static final String INVENTORYCHECKORDER = "allow_inventory_check_order";

    public static final String WORKER_ID = "worker_id";
    public static final String WORKER_LOCATION_ID = "worker_location_id";
    public static final String WORKER_PERMISSION_CHECK_IN = "can_check_in";
    public static final String WORKER_PERMISSION_CAN_OVERRIDE = "can_override";
    public static final String WORKER_PERMISSION_CAN_PAY = "can_pay";
    public static final String WORKER_PERMISSION_CAN_WAIVE = "can_waive";
    public static final String WORKER_PERMISSION_CHECK_OUT = "can_check_out";
    public static final String WORKER_PERMISSION_PATRONS_OVERRIDDEN = "patrons_overridden";
    public static final String WORKER_PERMISSION_INVENTORY = "inventory";



    // class constants
    public static final String URL_PREFIX = "http://";
    public static final String SSL_URL_PREFIX = "https://";
    public static final String SSL_PORT = "443";
    // path segment placed between the port and the library name,
    // e.g. host:port/libs/library/
    public String path_extra = "libs";

    public SettingsHelper(Context our_context) {
        // The app-wide default preferences, so any other code that reads them sees these keys.
        ourPref = PreferenceManager.getDefaultSharedPreferences(our_context);
        ourEditor = ourPref.edit();
    }

//  getters and setters

    public String getSetting(String setting_in) {
        // A missing key gives "", so callers test the length rather than null.
        return ourPref.getString(setting_in, "");
    }

    public Boolean getBoolSetting(String setting_in) {
        // A missing key gives false.
        return ourPref.getBoolean(setting_in, false);
    }

    public void setSetting(String setting_in, String new_value_in) {
        // Only server, port and library clear the location, since a location chosen for one server
        // or library doesn't apply to another; a null key throws from the string switch.
        switch(setting_in) {
            case SERVER:
                setSettingAndClearLocation(setting_in, new_value_in);
                break;
            case PORT:
                setSettingAndClearLocation(setting_in, new_value_in);
                break;
            case LIBRARY:
                setSettingAndClearLocation(setting_in, new_value_in);
                break;
            default:
                setFinalSetting(setting_in, new_value_in);
                break;
        }
    }

    public void setBoolSetting(String setting_in, Boolean bool_setting_in) {
        // commit() writes synchronously before returning.
        ourEditor.putBoolean(setting_in, bool_setting_in).commit();
    }

    public void clearSetting(String setting_in) {
        // Stores "" instead of removing the key; getSetting returns "" either way.
        setFinalSetting(setting_in,"");
    }

    private void setFinalSetting(String setting_in, String new_value_in) {
        ourEditor.putString(setting_in, new_value_in).commit();
    }

    private void setSettingAndClearLocation(String setting_in, String new_value_in) {
        setFinalSetting(setting_in, new_value_in);
        clearLocation();
    }

    public boolean hasHTTP() {
        String server = getSetting(SERVER);
        return (server.length() > 0 && (server.startsWith(URL_PREFIX) || server.startsWith(SSL_URL_PREFIX)));
    }

    public void changeToUseSSL() {
        setBoolSetting(USE_SSL, true);
        // Writing the port directly skips setSetting, so the stored location is kept, unlike
        // setSetting(PORT).
        setFinalSetting(PORT, SSL_PORT);
        // assembleURL does nothing when the server or library is empty.
        assembleURL();
    }

    public void assembleURL() {
        String server_string, library_string, url_string;
        Boolean useSSL;
        server_string = getSetting(SERVER);
        library_string = getSetting(LIBRARY);
        useSSL = getBoolSetting(USE_SSL);
        String port = getSetting(PORT);

        // Without both server and library, the stored url setting is left unchanged.
        if (server_string.length() != 0 && library_string.length() != 0) {
            url_string = server_string;
            // add http if necessary
            if (!hasHTTP()) {
                if (useSSL || port.equals(SSL_PORT)) {
                    url_string = SSL_URL_PREFIX + url_string;
                } else {
                    url_string = URL_PREFIX + url_string;
                }
            } else if (useSSL && url_string.startsWith(URL_PREFIX)) {
                url_string = SSL_URL_PREFIX + url_string.substring(URL_PREFIX.length());
            }
            //add port
            if (port.length() == 0) {
                if (useSSL || server_string.startsWith(SSL_URL_PREFIX)) {
                    port = SSL_PORT;
                } else {
                    port = "80";
                }
            }
            url_string = url_string + ":" + port;

            url_string = url_string + "/" + path_extra + "/";

            url_string = url_string + library_string + "/";

            // The url key takes the default branch of setSetting, so saving it leaves the location
            // alone.
            setSetting(URL_SETTING, url_string);
        }
    }

    public void setLocationAsDefault(String name_in, String code_in, String location_id_in) {
        // These keys also take the default branch, so setting them clears nothing.
        setSetting(LOCATION_NAME, name_in);
        setSetting(LOCATION_CODE, code_in);
        setSetting(WORKER_LOCATION_ID, location_id_in);
    }

    public void clearLocation() {
        clearSetting(LOCATION_NAME);
        clearSetting(LOCATION_CODE);
        clearSetting(WORKER_LOCATION_ID);
    }

    public Boolean getSettingsSet() {
        // True only when both server and library are non-empty, the same condition assembleURL
        // needs to build a URL.
        return (getSetting(SERVER).length() != 0 && getSetting(LIBRARY).length() != 0);
    }

    public String getSettingsMessage() {
        int server_length = getSetting(SERVER).length();
        int library_length = getSetting(LIBRARY).length();
        String returned_string = "";
        if (server_length == 0 && library_length == 0 ) {
            // Lists the missing required settings, one per line; returns "" when both are set.
            returned_string = "Server\nLibrary";
        } else if (server_length == 0) {
            returned_string = "Server";
        } else if (library_length == 0) {
            returned_string = "Library";
        }
        return returned_string;
    }
}
