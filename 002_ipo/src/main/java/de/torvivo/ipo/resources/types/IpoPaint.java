/*
 * Shared supertype for the paint beans; it adds no members to java.awt.Paint.
 */
package de.torvivo.ipo.resources.types;

import java.awt.Paint;

public abstract class IpoPaint implements Paint {

}
