/*
 * String keys naming parameter value types; Ipo.toValueObject compares a descriptor's type against
 * them to choose how a string value is converted.
 */
package de.torvivo.ipo.core;

public interface I_ValueTypes {
  public static final String IPO_VALUE_TYPE_TEXT = "text";
  public static final String IPO_VALUE_TYPE_TEXTAREA = "longtext";
  public static final String IPO_VALUE_TYPE_INT = "int";
  public static final String IPO_VALUE_TYPE_DECIMAL = "decimal";
  public static final String IPO_VALUE_TYPE_DATE = "date";
  public static final String IPO_VALUE_TYPE_URL = "url";
  public static final String IPO_VALUE_TYPE_COLOR = "color";
  public static final String IPO_VALUE_TYPE_BOOLEAN = "boolean";
  /**
   * No built-in conversion handles this key; Ipo converts it only through a converter registered
   * under it.
   */
  public static final String IPO_VALUE_TYPE_IPOFILE = "file";
  public static final String IPO_VALUE_TYPE_BEAN = "bean";
}
