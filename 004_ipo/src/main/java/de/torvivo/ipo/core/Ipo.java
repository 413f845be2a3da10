/*
 * Turns string parameter values into typed objects and writes them into bean properties through
 * BeanUtils. toValueObject picks a conversion by type key: built-in branches for the simple types,
 * the converter under "bean" for any key starting with "bean", and otherwise a converter
 * registered under the exact key. The same keys map parameter descriptors to DynaProperty classes.
 * Converters live in one static map shared by every caller.
 */
package de.torvivo.ipo.core;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.StyleSheet;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaProperty;

public class Ipo implements I_ValueTypes {

  /**
   * Raw, unsynchronized map from type key to ValueConverter; registering again under the same key
   * replaces the earlier converter.
   */
  static Map valueConverters = new HashMap();

  /**
   * Every failure, including a conversion error, is rethrown unchecked, with the property
   * untouched.
   */
  public static void setParameter(Object target, String propertyName, String valueType, String valueClass,
      String value) {
    try {
      Object valueObject = toValueObject(valueType, valueClass, value);
      BeanUtils.setProperty(target, propertyName, valueObject);
    } catch (Throwable t) {
      throw new RuntimeException(t);
    }

  }

  /**
   * Unlike the string overload, only the two checked reflection exceptions are wrapped; unchecked
   * exceptions from BeanUtils pass through unchanged.
   */
  public static void setParameter(Object target, String propertyName, Object value) {
    try {
      BeanUtils.setProperty(target, propertyName, value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  public static Object toValueObject(String valueTypeName, String valueClazz, String valueString) {
    // Null, empty and whitespace-only values give null before the type is looked at, so even an
    // unknown type key yields null here.
    if (valueString == null || valueString.trim().length() == 0)
      return null;
    // Prefix match: any key starting with "bean" uses the converter registered under exactly
    // "bean", and that converter receives the value class rather than the type key.
    if (valueTypeName.startsWith(IPO_VALUE_TYPE_BEAN)) {
      ValueConverter vc = (ValueConverter) valueConverters.get(IPO_VALUE_TYPE_BEAN);
      return vc.convert(valueClazz, valueString);
    }

    if (valueTypeName.equals(IPO_VALUE_TYPE_BOOLEAN))
      return Boolean.valueOf(valueString);

    if (valueTypeName.equals(IPO_VALUE_TYPE_TEXT) || valueTypeName.equals(IPO_VALUE_TYPE_TEXTAREA))
      return valueString;

    if (valueTypeName.equals(IPO_VALUE_TYPE_INT)) {
      // Parsed as Double, exact for every int, and truncated toward zero: "2.7" gives 2 and "-2.7"
      // gives -2.
      Double d = new Double(valueString);
      // Values outside the int range saturate under Java's double-to-int narrowing: "1e10" gives
      // Integer.MAX_VALUE.
      return new Integer(d.intValue());
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_DECIMAL)) {
      return new Float(valueString);
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_DATE)) {
      // A new formatter per call, as SimpleDateFormat instances are not thread-safe; it is lenient
      // by default, so out-of-range month or day fields roll over rather than fail.
      SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyyMMdd");
      try {
        return yyyymmdd.parse(valueString);
      } catch (ParseException e) {
        throw new IllegalArgumentException("Unable to parse Date from: " + valueString);
      }
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_URL)) {
      try {
        return new URL(valueString);
      } catch (MalformedURLException e) {
        throw new IllegalArgumentException("Unable to construct URL from: " + valueString);
      }
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_COLOR)) {
      return strToColor(valueString);
    } else {
      // Registered converters are consulted only after every built-in key has failed to match, so
      // a converter registered under a built-in key such as "int" is never used.
      if (valueConverters.containsKey(valueTypeName)) {
        ValueConverter vc = (ValueConverter) valueConverters.get(valueTypeName);
        return vc.convert(valueTypeName, valueString);
      }

      throw new UnsupportedOperationException("Unknown value type: " + valueTypeName);
    }
  }

  /**
   * @param valueType the type that the converter can convert to
   * @param converter the converter to register for that type
   */
  public static void registerValueConverter(String valueType, ValueConverter converter) {
    valueConverters.put(valueType, converter);
  }


  /**
   * Parse CSS string to Color object.
   * 
   * @param valueString the color string
   * @return the parsed color
   */
  public static Color strToColor(String valueString) {
    // hexNumberColor
    if (valueString.matches("#[0-9A-Fa-f]{8}")) {
      // parse the last two digits separately for alpha
      Color c = strToColor(valueString.substring(0, 7));
      // For "#FF000080" the first seven characters go back through strToColor, reaching the
      // StyleSheet branch, to give red 255, green 0, blue 0, and "80" parses as alpha 128.
      int alpha = Integer.parseInt(valueString.substring(7), 16);
      return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
      // rgba color
    } else if (valueString.matches("rgba\\([0-9]+,[0-9]+,[0-9]+,[0-9]+\\)")) {
      // The pattern allows no spaces, so "rgba(1, 2, 3, 4)" falls through to StyleSheet;
      // "rgba(10,20,30,255)" loses prefix and ")" to leave four parts, and parts above 255 make
      // Color throw IllegalArgumentException.
      String newStr = valueString.substring("rgba(".length());
      newStr = newStr.substring(0, newStr.length() - 1);
      String[] rgba = newStr.split(",");
      return new Color(new Integer(rgba[0]), new Integer(rgba[1]), new Integer(rgba[2]), new Integer(rgba[3]));

    } else {
      // swing color name or other CSS color format
      StyleSheet ss = new StyleSheet();
      return ss.stringToColor(valueString);
    }
  }

  public static DynaProperty getDynaPropertyForParameterDesc(IpoParameterDesc ipd) {
    Class clazz = null;

    String valueTypeName = ipd.getType();
    // No later equality test matches a "bean..." key, so IpoBean stays the result; keys matched
    // nowhere, such as "file", leave the class null.
    if (valueTypeName.startsWith(IPO_VALUE_TYPE_BEAN)) {
      clazz = IpoBean.class;
    }
    if (valueTypeName.equals(IPO_VALUE_TYPE_BOOLEAN)) {
      clazz = Boolean.class;
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_TEXT) || valueTypeName.equals(IPO_VALUE_TYPE_TEXTAREA)) {
      clazz = String.class;
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_INT)) {
      clazz = Integer.class;
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_DECIMAL)) {
      clazz = Float.class;
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_DATE)) {
      clazz = Date.class;
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_URL)) {
      clazz = URL.class;
    } else if (valueTypeName.equals(IPO_VALUE_TYPE_COLOR)) {
      clazz = Color.class;
    }
    return new DynaProperty(ipd.getName(), clazz);
  }

  public static DynaProperty[] getDynaPropertiesForParameterDescs(IpoParameterDesc[] ipds) {
    // A null array gives null, an empty one an empty array; otherwise entries map one-to-one in
    // order.
    if (ipds == null)
      return null;
    List dps = new ArrayList();
    for (int i = 0; i < ipds.length; i++) {
      dps.add(getDynaPropertyForParameterDesc(ipds[i]));
    }
    return (DynaProperty[]) dps.toArray(new DynaProperty[0]);
  }

  public static boolean isSimpleType(String typeName) {
    // True only for the eight built-in keys; "file", "bean" and registered custom keys are not
    // simple.
    return typeName.equals(IPO_VALUE_TYPE_TEXT) || typeName.equals(IPO_VALUE_TYPE_TEXTAREA)
        || typeName.equals(IPO_VALUE_TYPE_INT) || typeName.equals(IPO_VALUE_TYPE_DECIMAL)
        || typeName.equals(IPO_VALUE_TYPE_DATE) || typeName.equals(IPO_VALUE_TYPE_URL)
        || typeName.equals(IPO_VALUE_TYPE_COLOR) || typeName.equals(IPO_VALUE_TYPE_BOOLEAN);
  }

  public static String[] getSimpleTypes() {
    return new String[] {IPO_VALUE_TYPE_TEXT, IPO_VALUE_TYPE_TEXTAREA, IPO_VALUE_TYPE_INT, IPO_VALUE_TYPE_DECIMAL,
        IPO_VALUE_TYPE_DATE, IPO_VALUE_TYPE_URL, IPO_VALUE_TYPE_COLOR, IPO_VALUE_TYPE_BOOLEAN};
  }
}
