/*
 * Callbacks the parser uses to hand back parsed entities or to report that no usable result was
 * found.
 */
package com.obbedor.atriuummobileinterface.EntityResponsibleFor;

import com.obbedor.objectsmodule.EntityResponsibleForObject;

import java.util.ArrayList;

public interface EntityResponsibleForXMLParserInterface {

    public void parser_entities(ArrayList<EntityResponsibleForObject> entities);
    public void no_results_found();

}
