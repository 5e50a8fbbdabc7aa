/*
 * Single callback signaling that the user-defined names lookup has finished, whether or not it
 * succeeded.
 */
package com.obbedor.userdefinednameshandlermodule;

public interface UserDefinedNamesHandlerInterface {
    void completed_user_defined_names_lookup();
}
