/*
 * Shared supertype for the stroke beans; it adds no members to java.awt.Stroke.
 */
package de.torvivo.ipo.resources.types;

import java.awt.Stroke;

public abstract class IpoStroke implements Stroke{

}
