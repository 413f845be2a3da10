/*
 * Declares a single operation that sends a given EMail.
 */
package de.torvivo.ipo.service;

public interface I_EmailService {
	
	public abstract void send(EMail eMail);
}
