/*
 * Interface with no methods, accepted by LogOffHandler's setter.
 */
package com.obbedor.logoffhandlermodule;

public interface LogOffHandlerInterface
{
}
