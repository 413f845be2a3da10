/*
 * Marker interface, with no methods, for the items a Positioning holds.
 */
package de.torvivo.ipo.resources.types.positioning;

public interface PositioningStuff {

}
