/*
 * Turns bean validation constraint violations and text resource keys, with or without format
 * arguments, into display strings.
 */
package de.torvivo.ipo.wui.dialog.interfaces;

import de.torvivo.ipo.wui.dialog.E_TextResources;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;

public interface I_MessageService {
    <T> List<String> getMessagesForJSR303Violations(Set<ConstraintViolation<T>> violations);

    String getMessageForKey(E_TextResources keyId, Object[] args);

    String getMessageForKey(E_TextResources keyId);
}
