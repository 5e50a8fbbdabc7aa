/*
 * Callbacks for the helper to show entity labels or a missing-entity alert.
 */
package com.obbedor.atriuummobileinterface.EntityResponsibleFor;

public interface EntityResponsibleForHelperInterface {

    public void entity_responsible_for_show_alert();
    public void entity_responsible_for_show_labels();

}
