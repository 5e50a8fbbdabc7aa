/*
 * Decides whether a saved entity is required and reacts to whether one is set.
 * entityResponsibleForRequired combines the build flavor, a boolean setting and a server version
 * check. entityResponsibleForValuesSet reads the name and code settings again on each call, so
 * changes are seen without rebuilding the helper. check_for_entity uses both results to have the
 * listener show labels or an alert. entityResponsibleForShouldDisableButton uses the same results
 * to decide whether a given option is turned off. The setters let the flavor, settings helper and
 * version helper be swapped out.
 */
package com.obbedor.atriuummobileinterface.EntityResponsibleFor;

import android.content.Context;

import obbedor.settingshelpermodule.SettingsHelper;

import com.obbedor.atriuummobileinterface.BuildConfig;
import com.obbedor.versioncheckmodule.VersionHelper;

public class EntityResponsibleForHelper {

    /**
     * Passed to versionHelper.checkVersion in entityResponsibleForRequired.
     */
    public static final String ENTITY_RESPONSIBLE_FOR_MINIMUM_VERSION = "10.5.3";

    private String buildConfigFlavor;

    //Interface
    private EntityResponsibleForHelperInterface entityResponsibleForHelperInterface;

    //Setting Values
    private SettingsHelper settingsHelper;
    private VersionHelper versionHelper;
    private String setting_entity_name = "";
    private String setting_entity_code = "";

    public EntityResponsibleForHelper(Context ourContext) {

        // The flavor comes from the build and only the setter can change it, so isBooktracks is
        // false unless the flavor is replaced.
        buildConfigFlavor = BuildConfig.FLAVOR.toLowerCase();

        settingsHelper = new SettingsHelper(ourContext);
        setting_entity_name = settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_NAME");
        setting_entity_code = settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_CODE");
        versionHelper = new VersionHelper(ourContext);
    }

    public String getBuildConfigFlavor() {
        return buildConfigFlavor;
    }

    public void setBuildConfigFlavor(String ourBuildConfigFlavor) {
        this.buildConfigFlavor = ourBuildConfigFlavor;
    }

    public void setSettingsHelper(SettingsHelper ourSettingsHelper) {
        settingsHelper = ourSettingsHelper;
    }

    public void setVersionHelper(VersionHelper versionHelper) {
        this.versionHelper = versionHelper;
    }

    public String getEntityName() {
        return settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_NAME");
    }

    public String getEntityCode() {
        return settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_CODE");
    }

    public void setEntityResponsibleForHelperInterface(EntityResponsibleForHelperInterface ourEntityResponsibleForHelperInterface) {
        entityResponsibleForHelperInterface = ourEntityResponsibleForHelperInterface;
    }

    public Boolean isBooktracks() {
        // The match is case-sensitive. The constructor lowercases the flavor, but
        // setBuildConfigFlavor stores its argument as given, so passing "Booktracks" makes this
        // false.
        return buildConfigFlavor.equals("booktracks");
    }

    /**
     * The && chain stops at the first false, so the setting and the version are only read for
     * booktracks builds.
     */
    public Boolean entityResponsibleForRequired() {
        // Booktracks needs to use Entity info in circulation
        return isBooktracks()
                // Circulation checks the ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC setting
                && (settingsHelper.getBoolSetting("ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC"))
                // ENTITY_RESPONSIBLE_FOR_REQUIRED_IN_CIRC is only available in 10.5.3 or newer
                && (versionHelper.checkVersion(ENTITY_RESPONSIBLE_FOR_MINIMUM_VERSION));

    }

    public Boolean entityResponsibleForValuesSet() {
        // Both settings must be non-empty; for example, name "Main" with an empty code gives
        // false.
        return !getEntityName().isEmpty() && !getEntityCode().isEmpty();
    }

    public Boolean entityResponsibleForShouldDisableButton(String option_title, String option_disable) {
        // Only the option whose title equals option_disable is affected, and only while an entity
        // is required but not yet set. Example: required, code empty, title "Check Out" and
        // option_disable "Check Out" gives true.
        return entityResponsibleForRequired() && !entityResponsibleForValuesSet() && option_title.equals(option_disable);
    }

    /**
     * When no entity is required, neither callback runs; the listener is only needed when one is.
     */
    public void check_for_entity() {

        if (entityResponsibleForRequired()) {

            if (entityResponsibleForValuesSet()) {
                entityResponsibleForHelperInterface.entity_responsible_for_show_labels();
            } else {

                entityResponsibleForHelperInterface.entity_responsible_for_show_alert();

            }

        }
    }

}
