/*
 * Builds the XML request strings that this app sends, one public create method per request type,
 * such as locations, worker logon and permissions, check-in, check-out, patron and holding
 * lookups, inventory and settings queries. Every builder resets the one document held by
 * our_assembler, adds an "actionmessagelist" root with one or more "action" children, fills in
 * fields, and then serializes the document with parseDocument. Because that document is shared,
 * builds must run one at a time on an instance. Worker and location values come from
 * settingsHelper, and date stamps and URL encoding come from helperFunctions. If anything throws,
 * the error is printed and the builder returns an empty string.
 */
package com.obbedor.xmllibrarymodule;

import android.content.Context;
import android.util.Log;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlassemblermodule.XMLAssembler;

import com.obbedor.helperfunctionsmodule.HelperFunctions;
import com.obbedor.objectsmodule.ItemReviewObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

//header declarations for object - also names the file itself
public class XMLLibrary {

  //classes related to this object
  private XMLAssembler our_assembler;

  /**
   * Supplies the transaction date stamp and the URL encoding used for patron name and barcode
   * searches.
   */
  private HelperFunctions helperFunctions;
  /**
   * Source of the worker, location and entity settings read while a request is built; it can be
   * replaced through setSettingsHelper.
   */
  private SettingsHelper settingsHelper;

  //our tag value for debugging
  private static final String TAG = "XMLLibraryModule";

  /**
   * Each collaborator gets its own instance, built from the given Context.
   */
  public XMLLibrary(Context context){
    our_assembler = new XMLAssembler();

    helperFunctions = new HelperFunctions(context);
    settingsHelper = new SettingsHelper(context);
  }

  /**
   * Replaces the settings source, so later builds read worker and location values from in_helper.
   */
  public void setSettingsHelper(SettingsHelper in_helper){
    settingsHelper = in_helper;
  }

  /**
   * Swaps the assembler; every later build resets and serializes this new one's document.
   */
  public void setOur_assembler(XMLAssembler our_assembler) {
    this.our_assembler = our_assembler;
  }

  /**
   * Resets the document and returns a single "action" element under a fresh "actionmessagelist"
   * root; callers then add a "type" and their fields to it.
   */
  public Element assemble_action_base(){
    //Returns an element that has appended the "action" element
    //to the "actionmessagelist" object
    Element actionmessagelist = assemble_action_message_list();
    Element action = our_assembler.makeElement(actionmessagelist, "action");

    return action;
  }

  /**
   * Calling setDocument first discards whatever an earlier build left, so each request starts from
   * an empty document.
   */
  public Element assemble_action_message_list(){
    //Returns an element that is the "actionmessagelist" xml object
    our_assembler.setDocument();

    Element actionmessagelist = our_assembler.makeElement("actionmessagelist");

    return actionmessagelist;
  }

  /**
   * The date value is whatever helperFunctions.createXMLDateStamp returns at the moment of the
   * call.
   */
  public void add_transaction_date(Element action){
    our_assembler.makeElement(action, "transactiondate", helperFunctions.createXMLDateStamp());
  }

  public void add_origin(Element action){
    our_assembler.makeElement(action, "origin", "AMI");
  }

  /**
   * The element is added only when the setting is neither null nor empty, so requests omit
   * "responsible_for_code" rather than sending a blank one. The setting is read a second time to
   * supply the value.
   */
  public void add_entity_responsible_for_element(Element our_action){
    String entity_responsible_for_code = settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_CODE");
    if(entity_responsible_for_code != null && !entity_responsible_for_code.isEmpty()){
      our_assembler.makeElement(our_action, "responsible_for_code", settingsHelper.getSetting("ENTITY_RESPONSIBLE_FOR_CODE"));
    }
  }

  /**
   * Asks for every location in a single "send_locations" action, with the transaction date
   * attached.
   */
  public String createLocationsXML() {
    String xml_content = "";

    try {
      Element action = assemble_action_base();
      our_assembler.makeElement(action, "type", "send_locations");
      our_assembler.makeElement(action, "SendAllLocations", "true");
      add_transaction_date(action);

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      // Failures are only printed, so the caller receives the initial empty string and must treat
      // "" as a failed build.
      e.printStackTrace();
    }
    return xml_content;
  }

  /**
   * Looks up a worker by name; username is written unencoded.
   */
  public String createLogOnXML(String username) {
    String xml_content = "";

    try {
      Element action = assemble_action_base();
      our_assembler.makeElement(action, "type", "query_worker");
      our_assembler.makeElement(action, "workerName", username);
      add_transaction_date(action);

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return xml_content;
  }

  /**
   * Sends six permission queries in one message rather than one per request.
   */
  public String createWorkerPermissionsXML(String username) {
    String xml_content = "";

    try {

      //Get rid of all the old data in the document
      our_assembler.setDocument();

      // The root is created directly because the document was reset just above; calling
      // assemble_action_message_list would only reset it again.
      Element actionmessagelist = our_assembler.makeElement("actionmessagelist");
      Element action;

      List<String> permissions_list = new ArrayList<>();
      permissions_list.add("CheckIn");
      permissions_list.add("CheckOut");
      permissions_list.add("OverrideCircRules");
      permissions_list.add("WaiveFines");
      permissions_list.add("PayFines");
      permissions_list.add("Inventory");

      // Adds one "action" per permission, six in all, each carrying the same worker name, in the
      // order of permissions_list.
      for (String permission: permissions_list) {
        action = our_assembler.makeElement(actionmessagelist, "action");
        our_assembler.makeContentElement(action, "type", "query_worker_permission");
        our_assembler.makeContentElement(action, "workerName", username);
        our_assembler.makeContentElement(action, "permission", permission);
      }

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return xml_content;
  }

  /**
   * A minimal request: only a "type" element, with no date, origin or worker fields.
   */
  public String createUserDefinedFieldNamesXML() {
    String xml_content = "";

    try {
      Element action = assemble_action_base();
      our_assembler.makeContentElement(action, "type", "query_user_defined_names");

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return xml_content;
  }

  /**
   * Appends one check-in action to a list the caller has already built, so several check-ins can
   * share a single document, as in createResubmitXML.
   */
  public void createCheckInXMLAction(Element actionMessageList, String value, boolean override){
    Element our_action = our_assembler.makeElement(actionMessageList, "action");

    our_assembler.makeElement(our_action, "type", "circ_checkin");
    add_transaction_date(our_action);

    // The worker and location ids are read from settings at build time and are not checked here.
    our_assembler.makeElement(our_action, "workerid", settingsHelper.getSetting("worker_id"));
    our_assembler.makeElement(our_action, "workerlocationid", settingsHelper.getSetting("worker_location_id"));
    our_assembler.makeElement(our_action, "holdingsbarcode", value);

    // When override is false, "overrideerrors" is left out altogether rather than written as
    // "false".
    if(override){
      our_assembler.makeElement(our_action, "overrideerrors", "true");
    }

    // Added last, so when present, "responsible_for_code" is the final child of the action.
    add_entity_responsible_for_element(our_action);
  }

  /**
   * Wraps a single check-in action in a freshly reset message list and serializes it.
   */
  public String createCheckInXML(String value,
                                 boolean override) {
    String xml_content = "";

    try {
      Element actionMessageList = assemble_action_message_list();
      createCheckInXMLAction(actionMessageList, value, override);

      xml_content = our_assembler.parseDocument();

    }catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }


  /**
   * Unlike check-in, the check-out action also carries "origin" and the patron barcode, in
   * addition to the holding barcode.
   */
  private void createCheckOutXMLAction(Element actionMessageList, String patron_barcode, String holding_barcode, boolean override) {
    String worker_id = settingsHelper.getSetting("worker_id");
    String worker_location_id = settingsHelper.getSetting("worker_location_id");

    // An empty worker or location id is only logged; the action is still built with the empty
    // values.
    if(worker_id.isEmpty() || worker_location_id.isEmpty()){
      Log.i(TAG, "***** workerid:" + worker_id + " worker_location_id:" +worker_location_id);
    }

    // The child order is type, date, origin, worker id, location id, patron barcode, holding
    // barcode, then the optional override and entity elements.
    Element our_action = our_assembler.makeElement(actionMessageList, "action");
    our_assembler.makeElement(our_action, "type", "circ_checkout");
    add_transaction_date(our_action);
    add_origin(our_action);
    our_assembler.makeElement(our_action, "workerid", worker_id);
    our_assembler.makeElement(our_action, "workerlocationid", worker_location_id);
    our_assembler.makeElement(our_action, "patronbarcode", patron_barcode);
    our_assembler.makeElement(our_action, "holdingsbarcode", holding_barcode);

    if(override){
      our_assembler.makeElement(our_action, "overrideerrors", "true");
    }

    add_entity_responsible_for_element(our_action);
  }

  /**
   * Public single check-out entry point; the action builder stays private and is shared with
   * createResubmitXML.
   */
  public String createCheckOutXML(String patron_barcode, String holding_barcode, boolean override) {

    String xml_content = "";

    try {
      Element actionMessageList = assemble_action_message_list();

      createCheckOutXMLAction(actionMessageList, patron_barcode, holding_barcode, override);

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  /**
   * The name is URL-encoded before it becomes "searchvalue", so spaces and reserved characters
   * arrive encoded.
   */
  public String createPatronLookupByNameXML(String name) {
    String xml_content = "";

    try {
      Element action = assemble_action_base();
      our_assembler.makeElement(action, "type", "query_patrons");
      add_transaction_date(action);
      add_origin(action);
      our_assembler.makeElement(action, "searchvalue", helperFunctions.url_encode_string(name));

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  /**
   * Sends an empty "filterString" element along with the encoded barcode.
   */
  public String createPatronLookupByBarcodeXML(String barcode){
    String xml_content = "";

    try {
      Element action = assemble_action_base();
      our_assembler.makeElement(action, "type", "query_patron_by_barcode");
      add_transaction_date(action);
      add_origin(action);
      // Here the barcode is URL-encoded, whereas the holding lookup below passes its barcode
      // unchanged.
      our_assembler.makeContentElement(action, "barcode", helperFunctions.url_encode_string(barcode));
      our_assembler.makeContentElement(action, "filterString", "");

      xml_content = our_assembler.parseDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  /**
   * Finds the patron tied to a holding; the barcode is written exactly as given.
   */
  public String createPatronLookupByHoldingXML(String barcode) {
    String xml_content = "";

    try {
      Element action = assemble_action_base();
      our_assembler.makeElement(action, "type", "query_patron_by_holding");
      add_transaction_date(action);
      add_origin(action);
      our_assembler.makeContentElement(action, "barcode", barcode);

      xml_content = our_assembler.parseDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  /**
   * Setting "allowSearchByName" to "false" keeps this a barcode-only lookup for either a holding
   * or a patron. No date or origin is added.
   */
  public String createItemBarcodeLookupXML(String barcode){
    String xml_content = "";

    try {
      Element action = assemble_action_base();
      our_assembler.makeElement(action, "type", "query_holdings_or_patron_by_barcode");
      our_assembler.makeContentElement(action, "barcode", barcode);
      our_assembler.makeContentElement(action, "allowSearchByName", "false");

      xml_content = our_assembler.parseDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  /**
   * Rebuilds the failed items as one message with an action per failure, all under one list and
   * none with override set.
   */
  public String createResubmitXML(String actionType, ArrayList<ItemReviewObject> failures) {

    String xml_content = "";

    try {
      Element actionMessageList = assemble_action_message_list();

      // Only "circ_checkout" and "circ_checkin" add actions. Any other type serializes a list with
      // no actions, and a null actionType throws inside the try, so "" is returned.
      if(actionType.equals("circ_checkout")){

        for (ItemReviewObject failure: failures){
          // Each failure must hold "patron_barcode" and "barcode" keys in its strings map; the
          // values are passed on to the check-out builder as they are.
          createCheckOutXMLAction(actionMessageList, failure.strings.get("patron_barcode"), failure.strings.get("barcode"), false);
        }
      }else if (actionType.equals("circ_checkin")){

        for (ItemReviewObject failure: failures){
          createCheckInXMLAction(actionMessageList, failure.strings.get("barcode"), false);
        }
      }

      xml_content = our_assembler.parseDocument();


    }catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  public String createInventoriesXML() {
    String xml_content = "";

    try {

      //Get rid of all the old data in the document
      our_assembler.setDocument();

      // assemble_action_message_list resets the document again itself, so the reset just above it
      // has no further effect on the result.
      Element actionmessagelist = assemble_action_message_list();
      Element action = our_assembler.makeElement(actionmessagelist, "action");
      our_assembler.makeElement(action, "type", "query_active_inventories");

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return xml_content;
  }

  /**
   * A "check_connection" request carrying only its type.
   */
  public String createVersionCheckXML() {
    String xml_content = "";

    try {

      //Get rid of all the old data in the document
      our_assembler.setDocument();

      Element actionmessagelist = assemble_action_message_list();
      Element action = our_assembler.makeElement(actionmessagelist, "action");
      our_assembler.makeElement(action, "type", "check_connection");

      xml_content = our_assembler.parseDocument();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return xml_content;
  }

  /**
   * "preBarcode" and "postBarcode" are sent empty, while mark-seen fills "preBarcode" from its
   * caller.
   */
  public String createCheckOrderXML(String barcode, String inventory_state_id, String inventory_status_id) {

    String xml_content = "";

    try {
      Element action = assemble_action_base();

      our_assembler.makeContentElement(action, "type", "inv_check_order");
      our_assembler.makeContentElement(action, "holdingsbarcode", barcode);
      our_assembler.makeContentElement(action, "preBarcode", "");
      our_assembler.makeContentElement(action, "postBarcode", "");
      our_assembler.makeContentElement(action, "InventoryStateID", inventory_state_id);
      our_assembler.makeContentElement(action, "InventoryStatusID", inventory_status_id);
      our_assembler.makeContentElement(action, "workerid", settingsHelper.getSetting("worker_id"));
      our_assembler.makeContentElement(action, "workerlocationid", settingsHelper.getSetting("worker_location_id"));

      xml_content = our_assembler.parseDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  /**
   * Same fields as the order check, with the type "inv_mark_seen_full" and the caller's
   * previousBarcodes in "preBarcode".
   */
  public String createMarkItemSeenXML(String barcode, String previousBarcodes, String inventory_state_id, String inventory_status_id){

    String xml_content = "";

    try {
      Element action = assemble_action_base();

      our_assembler.makeContentElement(action, "type", "inv_mark_seen_full");
      our_assembler.makeContentElement(action, "holdingsbarcode", barcode);
      // previousBarcodes is inserted as one string, in whatever form the caller has already built.
      our_assembler.makeContentElement(action, "preBarcode", previousBarcodes);
      our_assembler.makeContentElement(action, "postBarcode", "");
      our_assembler.makeContentElement(action, "InventoryStateID", inventory_state_id);
      our_assembler.makeContentElement(action, "InventoryStatusID", inventory_status_id);
      our_assembler.makeContentElement(action, "workerid", settingsHelper.getSetting("worker_id"));
      our_assembler.makeContentElement(action, "workerlocationid", settingsHelper.getSetting("worker_location_id"));

      xml_content = our_assembler.parseDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;

  }

  /**
   * Queries a single server setting named by key_setting, which is written unencoded.
   */
  public String createQuerySettingsXML(String key_setting){

    String xml_content = "";

    try {
      Element action = assemble_action_base();

      our_assembler.makeContentElement(action, "type", "query_settings");
      our_assembler.makeContentElement(action, "setting", key_setting);

      xml_content = our_assembler.parseDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }

  public String createEntityResponsibleForXML(){
    String xml_content = "";

    try {
      Element action = assemble_action_base();

      our_assembler.makeContentElement(action, "type", "GetEntities");
      // The location code comes from the "location_code" setting and is sent as it is stored.
      our_assembler.makeContentElement(action, "locationcode", settingsHelper.getSetting("location_code"));

      xml_content = our_assembler.parseDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return xml_content;
  }


}
