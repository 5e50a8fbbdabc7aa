/*
 * Base activity that gives each screen a HelperFunctions instance, carries its alert through
 * recreation, and shows the brand logo in the action bar. onCreate creates helperFunctions unless
 * one was already set, restores and redisplays any saved alert, then sets the logo.
 * onSaveInstanceState stores the alert, and onDestroy dismisses it before the activity goes away.
 * setHelperFunctions takes the place of the default only if it is called before onCreate.
 */
package com.obbedor.atriuummobileinterface.Helpers;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.obbedor.atriuummobileinterface.R;
import com.obbedor.helperfunctionsmodule.HelperFunctions;

public class BSIActivity extends ActionBarActivity {

    // General Values
    protected HelperFunctions helperFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before handleAMIAlert, which calls into helperFunctions.
        createAMIHelperFunctionsIfNull();
        handleAMIAlert(savedInstanceState);
        setHeaderLogoImage();

    } // End onCreate method

    public void createAMIHelperFunctionsIfNull() {
        if(helperFunctions == null) {
            helperFunctions = new HelperFunctions(this);
        }
    }

    public void handleAMIAlert(Bundle savedInstanceState) {

        helperFunctions.restoreAlert(savedInstanceState);
        helperFunctions.redisplayAlert();

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The null check covers a save that happens before helperFunctions has been created.
        if (helperFunctions != null) {
            helperFunctions.saveAlert(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        handleDismissAlert();

        super.onDestroy();
    }

    public void handleDismissAlert() {
        helperFunctions.dismissAlert();
    }

    public void setHelperFunctions(HelperFunctions helperFunctions) {
        this.helperFunctions = helperFunctions;
    }

    public void setHeaderLogoImage() {
        // Add the action bar icon at the top
        ActionBar ourActionBar = getSupportActionBar();
        ourActionBar.setLogo(R.drawable.ami_brand_icon);
        ourActionBar.setDisplayUseLogoEnabled(true);
        // Together with setDisplayUseLogoEnabled, this makes the logo appear in place of the plain
        // home area.
        ourActionBar.setDisplayShowHomeEnabled(true);
    }

}
