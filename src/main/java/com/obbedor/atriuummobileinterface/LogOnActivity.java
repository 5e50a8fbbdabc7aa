/*
 * Drives the log-on screen. It keeps the username, password and location in SettingsHelper, and
 * enables buttons only when both fields are filled (and, for log-on, a location name is stored).
 * Location lookup and log-on are passed to handler objects, which report back through the
 * interface methods this class implements. A successful log-on starts a version check, a settings
 * query and two lookups. The version-check, permission and names callbacks each set a flag, and
 * TabBarActivity opens only once all three are set. An SSL failure in lookup or log-on shows a
 * confirm dialog whose Yes sets ignore_ssl and retries the same action.
 */
package com.obbedor.atriuummobileinterface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.atriuummobileinterface.Helpers.BSIActivity;
import com.obbedor.locationshandlermodule.LocationLookupHandler;
import com.obbedor.locationshandlermodule.LocationLookupHandlerInterface;
import com.obbedor.logonhandlermodule.LogOnHandler;
import com.obbedor.logonhandlermodule.LogOnHandlerInterface;
import com.obbedor.objectsmodule.LocationObject;
import com.obbedor.querysettingshandlermodule.QuerySettingsHandler;
import com.obbedor.querysettingshandlermodule.QuerySettingsHandlerInterface;
import com.obbedor.userdefinednameshandlermodule.UserDefinedNamesHandler;
import com.obbedor.userdefinednameshandlermodule.UserDefinedNamesHandlerInterface;
import com.obbedor.versioncheckmodule.VersionCheckHandler;
import com.obbedor.versioncheckmodule.VersionCheckHandlerInterface;
import com.obbedor.workerpermissionhandlermodule.WorkerPermissionHandler;
import com.obbedor.workerpermissionhandlermodule.WorkerPermissionHandlerInterface;

import java.util.ArrayList;

public class LogOnActivity extends BSIActivity implements
		LocationLookupHandlerInterface, LogOnHandlerInterface,
		UserDefinedNamesHandlerInterface, WorkerPermissionHandlerInterface,
		QuerySettingsHandlerInterface, VersionCheckHandlerInterface {
	private static final String TAG = "LogOnActivity"; // for logging purposes
													// only
	private SettingsHelper ourSettingsHelper;
	/**
	 * The handlers are built in onCreate, but the public setters can replace them;
	 * querySettingsHandler alone is created later, on each successful log-on.
	 */
	private LocationLookupHandler locationLookupHandler;
	private LogOnHandler logOnHandler;
	private WorkerPermissionHandler workerPermissionHandler;
	private UserDefinedNamesHandler userDefinedNamesHandler;
	private QuerySettingsHandler querySettingsHandler;
	private VersionCheckHandler versionCheckHandler;
	private EditText username, password;
	/**
	 * should_clear_password is consumed by clearPasswordField: false skips one clearing and then
	 * resets to true. The three done flags together gate completed_logging_in.
	 */
	private boolean should_clear_password = true, user_defined_names_done = false,
			worker_permissions_done = false, version_check_done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_on);

		// Must exist before showPrimaryView, clearPasswordField and the configure calls below,
		// because each of them reads settings.
		ourSettingsHelper = new SettingsHelper(this);

		// initialize stuff
		locationLookupHandler = new LocationLookupHandler(this);
		logOnHandler = new LogOnHandler(this);
		workerPermissionHandler = new WorkerPermissionHandler(this);
		userDefinedNamesHandler = new UserDefinedNamesHandler(this);
		versionCheckHandler = new VersionCheckHandler(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);

		showPrimaryView();
		clearPasswordField();

		// configure text fields to fire on type events
		configure_username();
		configure_password();

		// if we have timerDone extra, we had session time out
		boolean timerDone = this.getIntent().getBooleanExtra("timerDone", false);
		// A true timerDone extra on the launching intent means the previous session expired, so a
		// toast says so.
		if (timerDone) {
			helperFunctions
					.createToast(getString(R.string.toast_session_timeout));
		}
	}// onCreate

	@Override
	protected void onResume() {
		// Runs after onCreate and on every return from settings, the location listing or the
		// privacy page. It refreshes the label, the visible layout, the password and the button
		// states from stored settings.
		super.onResume();
		setLocationLabel();
		showPrimaryView();

		clearPasswordField();

		// configure the buttons
		check_for_button_state();

		// reassemble url after possible changes
		ourSettingsHelper.assembleURL();

		// Runs after assembleURL because checkLocationSet may start a log-on at once, which should
		// use the rebuilt URL.
		checkLocationSet();
		clearIgnoreSSL();
	}// onResume

	@Override
	protected void onDestroy() {
		//Hide keyboard when activity is closing
		InputMethodManager inputMethodManager = (InputMethodManager)  this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// check if a view has focus:
		View current_view = this.getCurrentFocus();
		// The keyboard is hidden only when a focused view exists and is still attached to a window
		// token.
		if(current_view!=null){
			IBinder current_token = current_view.getWindowToken();
			if(current_token!=null)
				inputMethodManager.hideSoftInputFromWindow(current_token, 0);
		}
		locationLookupHandler = null;
		super.onDestroy();
	}

	// some custom setters
	public void setOurSettingsHelper(SettingsHelper helper) {
		this.ourSettingsHelper = helper;
	}
	public void setLocationLookupHandler(LocationLookupHandler handler) {
		locationLookupHandler = handler;
	}
	public LocationLookupHandler getLocationLookupHandler() {
		return this.locationLookupHandler;
	}
	public void setLogOnHandler(LogOnHandler handler) {
		logOnHandler = handler;
	}

	/**
	 * These three methods read and write the one-shot flag that clearPasswordField checks.
	 */
	public void setShould_clear_password() {
		should_clear_password = true;
	}
	public void setShouldnt_clear_password() {
		should_clear_password = false;
	}
	public boolean getShould_clear_password() {
		return should_clear_password;
	}

	public void setWorkerPermissionHandler(WorkerPermissionHandler in_handler) {
		workerPermissionHandler = in_handler;
	}

	public void setUserDefinedNamesHandler(UserDefinedNamesHandler in_handler) {
		userDefinedNamesHandler = in_handler;
	}

	public void setVersionCheckHandler(VersionCheckHandler versionCheckHandler){
		this.versionCheckHandler = versionCheckHandler;
	}

	public void checkLocationSet() {
		// set_location is cleared before the log-on starts, so later resumes do not log on again.
		// Both buttons stay disabled until a log-on callback re-enables one.
		if (ourSettingsHelper.getBoolSetting("set_location")) {
			ourSettingsHelper.setBoolSetting("set_location", false);
			// we need to initiate log-on immediately after getting location
			// enable loading indicator
			enable_spinner(R.id.log_on_button_indicator);

			// disable buttons
			disable_button(R.id.log_on_button);
			disable_button(R.id.lookup_location_button);

			// perform a log-on
			logOnHandler.setLogOnHandlerInterface(this);
			logOnHandler.log_on();
		}
	}// checkLocationSet

	public void setLocationLabel() {
		TextView location = (TextView) findViewById(R.id.location);
		String location_name = getString(R.string.hint_location);
		String settings_name = ourSettingsHelper.getSetting("location_name");
		// If no location name is stored, the label keeps the hint string.
		if (settings_name.length() > 0)
			location_name = settings_name;
		location.setText(location_name);

	}// setLocationLabel

	public void clearIgnoreSSL() {
		// if no location is set, stop ignoring SSL errors
		if (ourSettingsHelper.getSetting("location_name").isEmpty()) {
			ourSettingsHelper.setBoolSetting("ignore_ssl", false);
		}
	}// clearIgnoreSSL

	public void clearPasswordField() {
		// Clears the stored password and both responsible-entity values. Setting the field to ""
		// also fires the password watcher, which stores "" and disables both buttons.
		if (should_clear_password) {
			ourSettingsHelper.clearSetting("password");
			ourSettingsHelper.clearSetting("ENTITY_RESPONSIBLE_FOR_NAME");
			ourSettingsHelper.clearSetting("ENTITY_RESPONSIBLE_FOR_CODE");

			password.setText("");
		} else {
			// After a skipped clearing, the flag is set back to true so the next resume clears
			// again. onActivityResult sets it false before onResume runs.
			should_clear_password = true;
		}
	}// clearPasswordField

	public void show_server_settings(View view) {
		// Stops any running lookup before opening settings, so its callbacks don't arrive while
		// settings are open.
		locationLookupHandler.cancel_lookup();
		Intent intent = new Intent(LogOnActivity.this, SettingsActivity.class);
		startActivity(intent);
	}// show_server_settings

	public void show_privacy_policy(View view) {
		String url = "https://vendor.example/privacy/";
		// Tries an explicit browser component first and falls back to a generic ACTION_VIEW intent
		// only when that component cannot be found.
		try {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setComponent(ComponentName
					.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setData(Uri.parse(url));
			startActivity(i);
		}// try to launch Chrome
		catch (ActivityNotFoundException e) {
			// Chrome is probably not installed
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}// show_privacy_policy

	public void showPrimaryView() {
		// Shows the log-on form only when getSettingsSet is true; otherwise it lists the missing
		// settings and shows that panel instead.
		if (ourSettingsHelper.getSettingsSet()) {
			findViewById(R.id.log_on_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.no_settings_layout).setVisibility(View.GONE);
		} else {
			set_missing_settings();
			findViewById(R.id.log_on_layout).setVisibility(View.GONE);
			findViewById(R.id.no_settings_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabled buttons are fully opaque, and disabled ones are drawn at half alpha as a visual cue.
	 */
	public void enable_button(int button_id) {
		Button our_button = (Button) findViewById(button_id);
		our_button.setEnabled(true);
		our_button.setClickable(true);
		our_button.setAlpha(1.0f);
	}// enable_button

	public void disable_button(int button_id) {
		Button our_button = (Button) findViewById(button_id);
		our_button.setEnabled(false);
		our_button.setClickable(false);
		our_button.setAlpha(0.5f);
	}// disable_button

	public void enable_spinner(int spinner_id) {
		findViewById(spinner_id).setVisibility(View.VISIBLE);
	}// enable_spinner

	public void disable_spinner(int spinner_id) {
		// INVISIBLE keeps the indicator's space in the layout, so nearby views don't shift.
		findViewById(spinner_id).setVisibility(View.INVISIBLE);
	}// disable_spinner

	public void check_for_button_state() {
		// Checks the raw field text, so a field holding only spaces counts as filled even though
		// the stored value is trimmed. Example: username "a", password "b", no location name gives
		// lookup enabled and log-on disabled.
		if (username.getText().toString().length() > 0
				&& password.getText().toString().length() > 0) {
			enable_button(R.id.lookup_location_button);
			change_log_on_button_state();
		} else {
			disable_button(R.id.log_on_button);
			disable_button(R.id.lookup_location_button);
		}
	}// check_for_button_state

	public void change_log_on_button_state() {
		// A stored location name is what allows log-on; it comes from a lookup or the locations
		// listing.
		if (ourSettingsHelper.getSetting("location_name").length() > 0)
			enable_button(R.id.log_on_button);
		else
			disable_button(R.id.log_on_button);
	}// change_log_on_button_state

	public void configure_username() {
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so the buttons follow the field contents as the user types.
				check_for_button_state();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trims leading and trailing spaces and tabs before storing, e.g. "  bob\t" is
				// stored as "bob". Inner spaces are kept.
				ourSettingsHelper.setSetting("username", username.getText()
						.toString().replaceAll("^[ \\t]+|[ \\t]+$", ""));
			}// afterTextChanged
		});// addTextChangedListener

		// Set after the watcher is attached, so the stored username is fed back through it and the
		// button states are computed at start-up.
		username.setText(ourSettingsHelper.getSetting("username"));

		// If we're using bluetooth, we must make sure the actual keyboard is
		// displayed!
		if (ourSettingsHelper.getBoolSetting("use_bluetooth")) {
			// With use_bluetooth on, focusing the field forces the soft keyboard to stay visible.
			username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						Activity myActivity = (Activity) v.getContext();
						myActivity
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}// if
	}// configure_username

	public void configure_password() {
		// Unlike the username, the password is never reloaded into the field; it starts empty or
		// keeps what the user typed.
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				check_for_button_state();
			}

			@Override
			public void afterTextChanged(Editable s) {
				ourSettingsHelper.setSetting("password", password.getText()
						.toString().replaceAll("^[ \\t]+|[ \\t]+$", ""));
			}// afterTextChanged
		});// addTextChangedListener

		// If we're using bluetooth, we must make sure the actual keyboard is
		// displayed!
		if (ourSettingsHelper.getBoolSetting("use_bluetooth")) {
			password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						Activity myActivity = (Activity) v.getContext();
						myActivity
								.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}// if
	}// configure_password

	/**
	 * Lists each missing setting on its own line. Example: both empty gives "Server\nLibrary", and
	 * only library empty gives "Library".
	 */
	public void set_missing_settings() {
		TextView missingSettings = (TextView) findViewById(R.id.missing_settings);
		String missing_string = "";

		// check if server is set:
		String server = ourSettingsHelper.getSetting("server");
		boolean no_server = server == null || server.length() == 0;
		if (no_server)
			missing_string += "Server";

		// check if library is set:
		String library = ourSettingsHelper.getSetting("library");
		if (library == null || library.length() == 0) {
			missing_string += (no_server ? "\n" : "");
			missing_string += "Library";
		}

		missingSettings.setText(missing_string);
	}// set_missing_settings

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code before onResume. Setting the flag keeps the typed password
		// through the resume that follows.
		super.onActivityResult(requestCode, resultCode, data);
		// we may have come 1) from selecting location or 2) from cancelling
		setShouldnt_clear_password();

	}// onActivityResult

	public void lookup_location_click(View view) {
		// Disables the button that was clicked. Any running lookup is cancelled before a new one
		// starts, so only one reports back.
		disable_button(view.getId());
		enable_spinner(R.id.lookup_location_indicator);
		locationLookupHandler.cancel_lookup();
		locationLookupHandler.setLocationLookupHandlerInterface(this);
		locationLookupHandler.lookup_locations();
	}// lookup_location_click

	public void location_lookup_single_location(LocationObject location) {
		// location_code is passed for both the second and the third argument. Storing the name
		// lets check_for_button_state enable log-on.
		ourSettingsHelper.setLocationAsDefault(
				location.strings.get("location_name"),
				location.strings.get("location_code"),
				location.strings.get("location_code"));
		setLocationLabel();
		check_for_button_state();
		disable_spinner(R.id.lookup_location_indicator);
	}// location_lookup_single_location

	public void location_lookup_multiple_locations(
			ArrayList<LocationObject> locations) {
		// Several matches are shown by LocationsListingActivity under request code 100. Returning
		// from it goes through onActivityResult, and the lookup button is re-enabled by the state
		// check in onResume.
		locationLookupHandler.cancel_lookup();
		disable_spinner(R.id.lookup_location_indicator);
		// pass the locations to a new activity and show it
		Intent intent = new Intent(LogOnActivity.this,
				LocationsListingActivity.class);
		ArrayList<LocationObject> newlocationslist = new ArrayList<LocationObject>();
		// Copies the matches into a fresh list before putting them on the intent.
		for (LocationObject ourLoopObject : locations) {
			newlocationslist.add(ourLoopObject);
		}
		intent.putParcelableArrayListExtra("locations_array", newlocationslist);
		startActivityForResult(intent, 100);
	}// location_lookup_multiple_locations

	public void location_lookup_no_location() {
		helperFunctions.createAlert("Locations Error", "No Locations Found");
		// Each failed lookup path re-enables the lookup button and hides its indicator, so the
		// user can try again.
		enable_button(R.id.lookup_location_button);
		disable_spinner(R.id.lookup_location_indicator);
	}// location_lookup_no_location

	public void location_lookup_error(String header, String body,
			Boolean isSSLError) {
		if (isSSLError) {
			SSL_Warning(header, body, true);
		} else {
			helperFunctions.createAlert(header, body);
		}
		enable_button(R.id.lookup_location_button);
		disable_spinner(R.id.lookup_location_indicator);
	}// location_lookup_error

	public void unlockOrientation() {
		helperFunctions.lockOrientation(this, false);
	}// unlockOrientation

	/**
	 * Entry points for retrying after the SSL dialog. They pass the real button view so that
	 * button is disabled as on a click.
	 */
	public void lookup_location() {
		lookup_location_click(findViewById(R.id.lookup_location_button));
	}// lookup_location

	public void log_on() {
		log_on_click(findViewById(R.id.log_on_button));
	}// log_on
	
	//For confirmation of continuation where an SSL cert is invalid
	public void SSL_Warning(String header, String body, final Boolean isLookupLocation) {
		//Lock the orientation while the dialog is showing
		helperFunctions.lockOrientation(this, true);

		// Yes stores ignore_ssl before retrying, so the repeated lookup or log-on can pass the
		// certificate check.
		DialogInterface.OnClickListener ignoreYesListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ourSettingsHelper.setBoolSetting("ignore_ssl", true);
				unlockOrientation();
				//Retry the action that hit the SSL error
				if(isLookupLocation){
					lookup_location();
				}
				else{
					log_on();
				}
			}
		};

		DialogInterface.OnClickListener ignoreNoClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unlockOrientation();
			}
		};

		DialogInterface.OnCancelListener noListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				unlockOrientation();
			}
		};
		// Every way out of the dialog (Yes, No or cancel) unlocks the orientation that SSL_Warning
		// locked.
		helperFunctions.createConfirm(header, body, "Yes", ignoreYesListener,
				"No", ignoreNoClickListener, noListener);

	}// SSL_Warning

	public void log_on_click(View view) {
		// The button stays disabled until log_on_failure re-enables it. On success the activity
		// finishes instead.
		disable_button(view.getId());
		enable_spinner(R.id.log_on_button_indicator);
		// perform log-on
		logOnHandler.setLogOnHandlerInterface(this);
		logOnHandler.log_on();
	}// log_on_click

	public void log_on_successful() {
		versionCheckHandler.setVersionCheckHandlerInterface(this);
		versionCheckHandler.acquireVersion();

		// Reset to false before the query, so a query that errors or never answers leaves false
		// stored.
		ourSettingsHelper.setBoolSetting("ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC", false);
		querySettingsHandler = new QuerySettingsHandler(this);
		querySettingsHandler.setQuerySettingsHandlerInterface(this);

		// This query does not gate navigation, and its answer may arrive after TabBarActivity has
		// been started.
		querySettingsHandler.query_settings("ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC");

		workerPermissionHandler
				.setWorkerPermissionHandlerInterface(this);

		workerPermissionHandler.acquire_circulation_permissions();

		userDefinedNamesHandler
				.setUserDefinedNamesHandlerInterface(this);

		userDefinedNamesHandler.acquireUserDefinedFieldNames();

	}// log_on_successful

	/**
	 * An SSL error offers to ignore certificate checks and retry log-on; any other failure only
	 * shows an alert.
	 */
	public void log_on_failure(String header, String body, Boolean isSSLError) {
		if(isSSLError){
			SSL_Warning(header, body, false);
        }
        else{
            helperFunctions.createAlert(header, body);
        }
		enable_button(R.id.log_on_button);
		disable_spinner(R.id.log_on_button_indicator);
	}// log_on_failure

	public void completed_user_defined_names_lookup() {
		user_defined_names_done = true;
		completed_logging_in();
	}// completed_user_defined_names_lookup

	public void completed_worker_permission_lookup() {
		worker_permissions_done = true;
		completed_logging_in();
	}// completed_worker_permission_lookup






    /**
     * Case-insensitive match: "TRUE" stores true, while "yes" or "1" store false.
     */
    public void query_settings_results_found(String result) {
		Log.i("LOA", "Result for entity responsible for: "+result);
		ourSettingsHelper.setBoolSetting("ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC", result.toLowerCase().equals("true"));
    }// query_settings_results_found

    public void query_settings_error_found(String error_header, String error_body) {
		// Does nothing, so the false value stored in log_on_successful stays.
		return;
    }// query_settings_error_found

	public Boolean done_logging_in() {
		return user_defined_names_done && worker_permissions_done && version_check_done;
	}// done_logging_in
	

	/**
	 * Every completion callback calls this, so only the one that arrives last among the three
	 * opens TabBarActivity. Finishing removes the log-on screen from the back stack.
	 */
	public void completed_logging_in() {
		if (done_logging_in()) {
			Intent intent = new Intent(LogOnActivity.this,
					TabBarActivity.class);
			startActivityForResult(intent, 0);
			finish();
		}// if
	}// completed_logging_in

	@Override
	public void version_check_connection_failed(String error_header, String error_body) {
		// Every outcome of the version check counts as done, including a connection failure, so
		// the check never blocks log-on.
		version_check_done = true;
		completed_logging_in();

	}// version_check_connection_failed

	@Override
	public void version_check_unsuccessful() {
		version_check_done = true;
		completed_logging_in();
	}// version_check_unsuccessful

	@Override
	public void version_check_successful() {
		version_check_done = true;
		completed_logging_in();
	}// version_check_successful
}// LogOnActivity
