/*
 * Callbacks through which the handler reports the fetched entity list or that none was found.
 */
package com.obbedor.atriuummobileinterface.EntityResponsibleFor;

import com.obbedor.objectsmodule.EntityResponsibleForObject;

import java.util.ArrayList;

public interface EntityResponsibleForHandlerInterface {

    public void entities_found(ArrayList<EntityResponsibleForObject> entities);
    public void no_entities_found();

}
