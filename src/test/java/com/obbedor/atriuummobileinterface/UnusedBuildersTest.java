/*
 * Checks the XMLLibrary builders for inventory requests and MarkItemObject's reading of inventory
 * results. The builders take worker fields from the stored settings, so those are saved first;
 * each request is parsed back and its action element inspected. MarkItemObject is built both from
 * result XML and from a title, barcode and error message, and its total count and status are
 * asserted for success, warning and failure.
 */
package com.obbedor.atriuummobileinterface;

import static org.junit.Assert.assertEquals;

import com.obbedor.objectsmodule.MarkItemObject;
import com.obbedor.xmllibrarymodule.XMLLibrary;

import obbedor.settingshelpermodule.SettingsHelper;
import obbedor.xmlparsermodule.XMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/** The inventory request builders and MarkItemObject, which no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class UnusedBuildersTest {

    /**
     * Parses the request and returns its first action element, where every field checked below
     * lives.
     */
    private static Element action(String xml) {
        XMLParser parser = new XMLParser();
        return (Element) parser.getXMLDocument(xml).getElementsByTagName("action").item(0);
    }

    @Test
    public void inventoryRequestsAndMarkItemResultsKeepWorking() {
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        // The builders read these values: worker_id comes back as workerid 11, worker_location_id
        // as workerlocationid MAIN.
        settings.setSetting("worker_id", "11");
        settings.setSetting("worker_location_id", "MAIN");
        XMLLibrary library = new XMLLibrary(RuntimeEnvironment.getApplication());
        XMLParser parser = new XMLParser();

        Element inventories = action(library.createInventoriesXML());
        // The request type of this query sits in the value attribute of its type element.
        assertEquals("query_active_inventories", parser.getAttribute(inventories, "type", "value"));

        // The third argument is what comes back as InventoryStatusID, 3.
        Element order = action(library.createCheckOrderXML("B100", "2", "3"));
        assertEquals("inv_check_order", parser.getValue(order, "type"));
        assertEquals("B100", parser.getValue(order, "holdingsbarcode"));
        assertEquals("3", parser.getValue(order, "InventoryStatusID"));
        assertEquals("MAIN", parser.getValue(order, "workerlocationid"));

        // The earlier barcodes are passed on as one comma-separated preBarcode value.
        Element seen = action(library.createMarkItemSeenXML("B100", "B099,B098", "2", "3"));
        assertEquals("inv_mark_seen_full", parser.getValue(seen, "type"));
        assertEquals("B099,B098", parser.getValue(seen, "preBarcode"));
        assertEquals("11", parser.getValue(seen, "workerid"));

        MarkItemObject counted = new MarkItemObject((Element) parser.getXMLDocument(
                "<item><title>T</title><seenCount>5</seenCount><unseenCount>3</unseenCount><lostCount>2</lostCount></item>")
                .getDocumentElement());
        // Total count is the sum of the three counts: 5 seen plus 3 unseen plus 2 lost gives 10.
        assertEquals("10", counted.strings.get(MarkItemObject.key_totalCount));
        assertEquals(MarkItemObject.StatusEnum.SUCCESS, counted.getMarkItemStatus());

        MarkItemObject warned = new MarkItemObject((Element) parser.getXMLDocument(
                "<item><error>Out of order</error><warning>true</warning><seenCount>x</seenCount></item>").getDocumentElement());
        // A warning flag of true gives WARNING, and a count that is not a number (x) makes the
        // total count the error string instead of a sum.
        assertEquals(MarkItemObject.StatusEnum.WARNING, warned.getMarkItemStatus());
        assertEquals(MarkItemObject.error_string, warned.strings.get(MarkItemObject.key_totalCount));
        // Built from a title, barcode and error message, the object reports UNSUCCESS.
        assertEquals(MarkItemObject.StatusEnum.UNSUCCESS, new MarkItemObject("T", "B100", "Not found").getMarkItemStatus());
    }
}
