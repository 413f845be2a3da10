/*
 * Declares a lookup of an object by reference id, with a flag that selects the returned form.
 */
package de.torvivo.ipo.core.util;

public interface IpoBeanResolver {
    public Object getBean(String referenceId, boolean returnIpoBeanInstance);
}
