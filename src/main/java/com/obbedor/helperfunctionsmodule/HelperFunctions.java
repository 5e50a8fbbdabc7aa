/*
 * Wraps one Context to give screens a shared set of helpers: a single close-only alert that
 * survives recreation, progress and confirm dialogs, toasts, server request URLs built from stored
 * settings, currency and text formatting, and orientation locking. The alert keeps its state in
 * fields. createAlertWithListener records the header, body and listener and clears
 * showedAlertPopup, and closing or cancelling the dialog sets the flag again. saveAlert and
 * restoreAlert carry that state through a Bundle, and redisplayAlert shows the alert again while
 * it is still pending. After recreation restoreAlert must run before redisplayAlert, because a
 * fresh instance starts with showedAlertPopup true and empty text.
 */
package com.obbedor.helperfunctionsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import obbedor.settingshelpermodule.SettingsHelper;

import java.text.NumberFormat;
import java.util.Calendar;

public class HelperFunctions {

    private final String TAG = "AMIHelperFunctions";

    /**
     * Read through getAllowLockOrientation; when false, lockOrientation does nothing at all.
     */
    public Boolean allowLockOrientation = true;

    public ProgressDialog progressDialog = null;
    public AlertDialog alertDialog = null;
    /**
     * True means no alert is waiting to be seen: createAlertWithListener clears it, and the
     * default Close listener or a back-button cancel sets it. redisplayAlert and saveAlert both
     * depend on this flag.
     */
    public boolean showedAlertPopup = true;
    /**
     * Set whenever an alert is created and never cleared in this class.
     */
    public boolean showAlertForTesting = false;
    /**
     * Only carried through saveAlert and restoreAlert; nothing else in this class reads it.
     */
    public boolean alertDoLogOff = false;

    private String alertHeader = "";
    private String alertBody = "";

    /**
     * Kept so redisplayAlert can rebuild the same alert. It is not written to the Bundle, so on a
     * fresh instance a restored alert gets the default listener.
     */
    public DialogInterface.OnClickListener clickListener;

    private Context our_context;
    private SettingsHelper our_helper;

    /**
     * Display rotation captured once in the constructor; it is not refreshed when the device
     * turns.
     */
    public int orientation;

    /**
     * Builds its own SettingsHelper on the given context; setOur_helper can swap it later, which
     * changes where every URL builder reads its settings.
     */
    public HelperFunctions(Context our_context_) {
        our_context = our_context_;
        our_helper = new SettingsHelper(our_context);
        orientation = ((WindowManager) our_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    public void setOur_helper(SettingsHelper our_helper_) { our_helper = our_helper_; }

    //region Color

    public final static int color_ami_row_pressed = 0x0092cef5;
    public final static int color_ami_red_error = 0x00000F00;
    public final static int color_ami_row_base = 0x00000FFF;

    public final static int color_ami_row_text_pressed = 0x00000;
    public final static int color_ami_row_text_base = 0x00000;

    //endregion

    //region Alerts And Toasts

    public AlertDialog createAlertWithListener(String title_text, String message_text, DialogInterface.OnClickListener clickListener_) {
        // Cleared before the dialog shows, so a save that happens while the alert is on screen
        // records it as pending.
        showedAlertPopup = false;
        showAlertForTesting = true;
        alertHeader = title_text;
        alertBody = message_text;
        clickListener = clickListener_;

        // A caller-supplied listener replaces the default, so that listener alone decides whether
        // showedAlertPopup is set when Close is pressed.
        if (clickListener == null)
        {
            clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    showedAlertPopup = true;
                }
            };
        }

        // The dialog has only a negative Close button; show() displays it at once and the instance
        // is kept in alertDialog for dismissAlert.
        alertDialog = new AlertDialog.Builder(our_context)
                .setTitle(title_text)
                .setMessage(message_text)
                .setNegativeButton("Close", clickListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // closed with the back button, so it needs no showing again
                        showedAlertPopup = true;
                    }
                })
                .show();

        return alertDialog;
    }

    public AlertDialog createAlert(String title_text, String message_text) {
        return createAlertWithListener(title_text, message_text, null);
    }

    /**
     * Kept in progressDialog but never dismissed here; the caller closes it.
     */
    public ProgressDialog createSimpleProgressDialog(String title_text, String message_text) {
        progressDialog = new ProgressDialog(our_context);
        progressDialog.setTitle(title_text);
        progressDialog.setMessage(message_text);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Rebuilds from the stored header, body and listener rather than reusing a dialog, so it works
     * even when alertDialog is null.
     */
    public void redisplayAlert() {
        if (! showedAlertPopup) {
            createAlertWithListener(alertHeader, alertBody, clickListener);
        }
    }

    public void restoreAlert(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null){
            // Missing keys yield false and null, so a non-null Bundle written without saveAlert
            // leaves the alert marked pending with null text.
            showedAlertPopup = savedInstanceState.getBoolean(key_showedAlertPopup);
            alertHeader = savedInstanceState.getString(key_alert_header);
            alertBody = savedInstanceState.getString(key_alert_body);
            alertDoLogOff = savedInstanceState.getBoolean(key_alert_doLogOff);
        }
    }

    public void saveAlert(android.os.Bundle outState) {
        outState.putBoolean(key_showedAlertPopup, showedAlertPopup);
        outState.putString(key_alert_header, alertHeader);
        outState.putString(key_alert_body, alertBody);
        outState.putBoolean(key_alert_doLogOff, alertDoLogOff);
    }

    /**
     * Only hides the dialog and leaves showedAlertPopup as it was, so a pending alert is still
     * shown again by redisplayAlert.
     */
    public void dismissAlert() {
        if (alertDialog!=null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }


    /**
     * Unlike createAlert, the dialog is not stored or tracked, so it is neither saved nor
     * redisplayed; the caller owns it.
     */
    public AlertDialog createConfirm(String title_text
            , String message_text
            , String positive
            , DialogInterface.OnClickListener clickListenerPositive
            , String negative
            , DialogInterface.OnClickListener clickListenerNegative
            , DialogInterface.OnCancelListener clickListenerCancel) {
        return new AlertDialog.Builder(our_context)
                .setTitle(title_text)
                .setMessage(message_text)
                .setPositiveButton(positive, clickListenerPositive)
                .setNegativeButton(negative, clickListenerNegative)
                .setOnCancelListener(clickListenerCancel)
                .show();
    }

    public void createToast(String toastText) {
        Toast.makeText(our_context, toastText, Toast.LENGTH_SHORT).show();
    }

    //endregion

    //region SOAP requests and XML

    public String createXMLDateStamp() {
        Calendar today;
        today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. Parts are not zero-padded, so month index
        // 2 and day 7 give "3/7/" followed by the year.
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DATE);
        int year = today.get(Calendar.YEAR);
        return month + "/" + day + "/" + year;
    }

    /**
     * Appends the query straight onto the stored url setting, so that setting must already end
     * with a path separator; an empty setting is returned as is. Credentials are percent-encoded,
     * ignoreLocation is set and the location is fixed to None.
     */
    public String createLocationsURL() {
        String our_url = our_helper.getSetting("url");
        if (our_url.length() > 0) {
            our_url = our_url + "ProcessSync?tool=AMI&doInlineLogin=true&ignoreLocation=true&username=" + url_encode_string(our_helper.getSetting("username")) + "&password=" + url_encode_string(our_helper.getSetting("password")) + "&location=None";
        }
        return our_url;
    }

    /**
     * Same as createLocationsURL, but sends the stored location_name, encoded, instead of ignoring
     * the location.
     */
    public String createURL() {
        String our_url = our_helper.getSetting("url");
        if (our_url.length() > 0) {
            our_url = our_url + "ProcessSync?tool=AMI&doInlineLogin=true&username=" + url_encode_string(our_helper.getSetting("username")) + "&password=" + url_encode_string(our_helper.getSetting("password")) + "&location=" + url_encode_string(our_helper.getSetting("location_name"));
        }
        return our_url;
    }

    public String createLogOffURL() {
        String our_url = our_helper.getSetting("url");
        if (our_url.length() > 0) {
            our_url = our_url + "LibrarianLogOn";
        }
        return our_url;
    }

    public String url_encode_string(String string_to_encode) {
        return Uri.encode(string_to_encode);
    }

    public String format_dollar(String 	dollar_value) {
        return format_dollar(dollar_value, false);
    }

    public String format_dollar(String dollar_value, Boolean is_spread) {
        // A null argument fails at replaceAll with a NullPointerException, which the catch below
        // does not handle.
        String dollar_value_formatted = dollar_value;
        try {
            // Check for non-numeric values
            String test_value = dollar_value.replaceAll("[?!^$0-9.]","");
            if (test_value.length() == 0) {

                // Remove leading dollar sign for parsing
                dollar_value = dollar_value.replace("$", "");
                if (dollar_value.length() > 0) {
                    // Format string value as currency
                    NumberFormat n = NumberFormat.getCurrencyInstance();
                    // Input that passes the filter but is still not a number, such as "1.2.3" or
                    // "?", throws here and falls through to the catch, which returns the original
                    // text.
                    double doubledValue = Double.parseDouble(dollar_value);
                    // A spread value is scaled down by 100: "1250" with is_spread true becomes
                    // 12.5. It is then formatted in the default locale's currency, for example
                    // $12.50 in a US locale.
                    double multiplier = (is_spread) ? .01 : 1;
                    doubledValue = doubledValue * multiplier;
                    dollar_value_formatted = n.format(doubledValue);
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return dollar_value_formatted;
    }

    public boolean isLandscape() {
        WindowManager w = (WindowManager) our_context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        // Compares the current display size, so a square display counts as not landscape.
        return size.x > size.y;
    }

    public String removeHTML(String some_text) {
        String plain_text = "";
        // Null and empty both give an empty string; otherwise Html.fromHtml drops the tags and
        // resolves entities before toString.
        if (some_text != null && some_text.length() > 0) {
            plain_text = Html.fromHtml(some_text).toString();
        }
        return plain_text;
    }

    public String getAlertHeader() {
        return alertHeader;
    }

    public void setAlertHeader(String alertHeader) {
        this.alertHeader = alertHeader;
    }

    public String getAlertBody() {
        return alertBody;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public Boolean getAllowLockOrientation() {
        return allowLockOrientation;
    }

    public String convertBooleanToYesOrNo(String truth_string) {
        // Compares case-insensitively with "true", so "TRUE" gives Yes, and null or any other text
        // gives No.
        return (truth_string != null && truth_string.toLowerCase().equals("true")) ? "Yes" : "No";
    }

    /**
     * When the model already begins with the manufacturer, the model is returned alone so the name
     * is not repeated; for example, manufacturer X and model X1 give X1. One manufacturer, matched
     * case-insensitively, gets a fixed prefix, and any other is joined to the model with a space.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        }
        else {
            return manufacturer + " " + model;
        }
    }

    //endregion

    //region Rotation

    public void lockOrientation(Activity activity, Boolean is_locked) {
        // Locks to the sensor variant of the current orientation, so the screen can still flip 180
        // degrees but cannot switch between portrait and landscape. Any value other than
        // landscape, including undefined, locks to portrait, and unlocking hands the choice back
        // to the user setting.
        if (getAllowLockOrientation()) {
            if (is_locked) {
                final int currentOrientation = activity.getResources().getConfiguration().orientation;
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    //endregion

    //region Shared Preferences constants

    private final static String key_showedAlertPopup = "key_showedAlertPopup";
    /**
     * Bundle keys shared by saveAlert and restoreAlert; both must use the same strings or restored
     * state comes back as defaults.
     */
    private final static String key_alert_header = "key_alert_header";
    private final static String key_alert_body = "key_alert_body";
    private final static String key_alert_doLogOff = "key_alert_doLogOff";

    //endregion

}
