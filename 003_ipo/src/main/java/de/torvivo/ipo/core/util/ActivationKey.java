/*
 * Produces activation keys as the text form of a random UUID.
 */
package de.torvivo.ipo.core.util;

import java.util.UUID;

public class ActivationKey {

	public static String generate() {
		return UUID.randomUUID().toString();
	}
}
