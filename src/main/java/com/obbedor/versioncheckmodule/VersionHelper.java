/*
 * Decides whether a stored version is at least a baseline by turning dotted version strings into
 * comparable longs. checkVersion loads the actual version from the "version" setting and the
 * baseline from the version_base string resource or from a given string, then compares the two.
 * Both fields are overwritten on each check.
 */
package com.obbedor.versioncheckmodule;

import android.content.Context;

import obbedor.settingshelpermodule.SettingsHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class VersionHelper
{
  private final Context context;
  private SettingsHelper settingsHelper;
  private long actual_version;
  private long comparison_version;

  /**
   * A width of three gives each part the range 0 to 999.
   */
  private final static String base_list_padding = "000";
  private final static int base_list_size = 5;

  public VersionHelper(Context context)
  {
    this.context = context;
    this.settingsHelper = new SettingsHelper(context);
  }

  public void setSettingsHelper(SettingsHelper settingsHelper)
  {
    this.settingsHelper = settingsHelper;
  }

  public void setActual_version()
  {
    actual_version = convertStringVersionToLong(settingsHelper.getSetting("version"));
  }

  public void setActual_version(String actual_version)
  {
    this.actual_version = convertStringVersionToLong(actual_version);
  }

  public long getActual_version()
  {
    return this.actual_version;
  }

  public void setComparison_version()
  {
    comparison_version = convertStringVersionToLong(context.getString(R.string.version_base));

  }

  public void setComparison_version(String comparison_version)
  {
    this.comparison_version = convertStringVersionToLong(comparison_version);
  }

  public long getComparison_version()
  {
    return this.comparison_version;
  }

  /**
   * Pads the list to five parts with "000", then pads or trims each part to its last three digits
   * and joins them. For example, "2.14.3" becomes "002014003000000", which parses as
   * 2014003000000. A non-numeric part makes Long.parseLong throw NumberFormatException.
   */
  public long convertStringVersionToLong(String version)
  {
    ArrayList<String> version_list = new ArrayList<>(Arrays.asList(version.split("\\.")));
    while(version_list.size() < base_list_size) version_list.add(base_list_padding);
    String actual_version = "";
    for(String version_number : version_list) actual_version += (base_list_padding+version_number).substring(version_number.length());
    return Long.parseLong(actual_version);
  }

  private boolean runCheck()
  {
    // Equal versions pass.
    return actual_version >= comparison_version;
  }

  public boolean checkVersion()
  {
    this.setActual_version();
    this.setComparison_version();
    return runCheck();
  }

  public boolean checkVersion(String comparison_version)
  {
    this.setActual_version();
    this.setComparison_version(comparison_version);
    return runCheck();
  }
}
