/*
 * Supplies definition names for a type, which the selects list with a "!def:" prefix.
 */
package de.torvivo.ipo.wui.dialog.util;

public interface IpoDefNodeProvider {
	String[] getScalarDefsByType(String type);
}
