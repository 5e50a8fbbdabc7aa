/*
 * Declares a single getter for an inventory's name.
 */
package com.obbedor.objectsmodule;

public interface InventoryObjectInterface {
    public String getInventory_name();
}
