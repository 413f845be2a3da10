/*
 * Tracks by field name which fields are marked skipped, and can unmark them.
 */
package de.torvivo.ipo.wui.dialog.interfaces;

public interface SkippedFieldRegistry {
    void skipField(String fieldName);

    void unSkipField(String fieldName);

    boolean isSkipped(String fieldName);
}
