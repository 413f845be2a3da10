package de.torvivo.ipo.core;

/**
 * Registered per type name through Ipo.registerValueConverter. The "bean" converter receives the
 * class name as valueType.
 */
public interface ValueConverter {
  /**
   * Returned object must match the parameter type to be set.
   * 
   * @param valueType Type that the converter implementation can convert to.
   * @param valueString the string to convert
   */
  Object convert(String valueType, String valueString);
}
