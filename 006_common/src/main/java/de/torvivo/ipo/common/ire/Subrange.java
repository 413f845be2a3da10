/*
 * Each range part answers whether a given integer belongs to it.
 */
package de.torvivo.ipo.common.ire;

public interface Subrange {

    public boolean isInRange(Integer number);
}
