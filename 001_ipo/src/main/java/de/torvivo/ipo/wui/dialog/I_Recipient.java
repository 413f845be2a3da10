/*
 * Callback that receives one string of input, such as a chosen clipboard key.
 */
package de.torvivo.ipo.wui.dialog;

public interface I_Recipient {
	public void gotInput(String input);
}
