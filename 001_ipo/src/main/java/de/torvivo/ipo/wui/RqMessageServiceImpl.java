/*
 * Resolves user-visible texts for E_TextResources keys from the bundle supplied by the injected
 * provider, filling in arguments with MessageFormat when any are given.
 */
package de.torvivo.ipo.wui;

import de.torvivo.ipo.wui.dialog.E_TextResources;
import de.torvivo.ipo.wui.dialog.interfaces.I_MessageService;
import de.torvivo.ipo.wui.dialog.interfaces.I_ResourceBundleProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;

public class RqMessageServiceImpl implements I_MessageService {
	
	I_ResourceBundleProvider resourceBundleProvider;
	
	public RqMessageServiceImpl(I_ResourceBundleProvider resourceBundleProvider) {
		
		this.resourceBundleProvider = resourceBundleProvider;
	}

	public <T> List<String> getMessagesForJSR303Violations(Set<ConstraintViolation<T>> volations) {
		
		//TODO: Implementation off message service for JSR303 violations
		
		return null;
	}

	public String getMessageForKey(E_TextResources keyId, Object[] args) {
		
		// The enum constant's name is the bundle key; ResourceBundle.getString throws
		// MissingResourceException when the key is absent.
		String message = resourceBundleProvider.getResourceBundle().getString(keyId.name());
		
		// With null args the raw text is returned, so quotes and braces in it are not processed by
		// MessageFormat.
		if (args != null)
			message = MessageFormat.format(message, args);
		
		return message;
	}
	
	public String getMessageForKey(E_TextResources keyId) {
		
		return getMessageForKey(keyId, null);
	}
}
