/*
 * Declares one callback that receives an application event kind from the enum below.
 */
package de.torvivo.ipo.wui.dialog;

public interface I_ApplicationEventHandler {
	public enum E_EventType {
		LOGINOUT, 
		DONATE, 
		MAINSITE, 
		REGISTER, 
		NEWPLAN, 
		ADMIN, 
		IMPORTPLAN, 
	}
	public void handleEvent(E_EventType etype);
}
