/*
 * Supplies the resource bundle that dialog code reads its texts from.
 */
package de.torvivo.ipo.wui.dialog.interfaces;

import java.util.ResourceBundle;

public interface I_ResourceBundleProvider {
    ResourceBundle getResourceBundle();
}
