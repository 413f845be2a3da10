package de.torvivo.ipo.core;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Defines a specific plan component item (an implementation of {@link IpoBean}). It is {@link IpoDefSection} member node.
 */
public class IpoDefNode {
  static Log log = LogFactory.getLog(IpoDefNode.class);
  Integer id; // ID of the definition node within the plan definition
  String name;

  String type; // Either class name, or enum name, or complex type name
  boolean array; // false: The definition node stands for a single instance, true: represents an array/list of instances.

  /**
   * Stored sorted by key, so serialized output and iteration follow key order.
   */
  Map params; // Name-value param map
  Map paramIds;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Map getParams() {
    return params;
  }

  public void setParams(Map params) {
    this.params = asSortedMap(params);
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Map getParamIds() {
    return paramIds;
  }

  public void setParamIds(Map paramIds) {
    this.paramIds = asSortedMap(paramIds);
  }

  /**
   * A null map stays null. A SortedMap is kept as the same instance. Any other map is copied into
   * a TreeMap, so its keys must be non-null and mutually comparable.
   */
  private Map asSortedMap(Map in) {
    if (in == null)
      return in;
    if (in instanceof SortedMap)
      return in;
    return new TreeMap(in);
  }

  public boolean isArray() {
    return array;
  }

  /**
   * 
   * @param array true if it's a list/array, false if it's a single instance.
   */
  public void setArray(boolean array) {
    this.array = array;
  }


}
