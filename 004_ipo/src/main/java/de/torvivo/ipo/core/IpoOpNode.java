/*
 * Serializable node of a plan tree: each node names an operator class, holds parameters, source
 * parameters and their ids, and has child nodes. Setters turn unsorted maps into TreeMaps, so
 * entries iterate and serialize in key order. toXml and fromXml share one lazily built XStream
 * that admits only this class hierarchy, String, HashMap, TreeMap, primitives, arrays and null.
 */
package de.torvivo.ipo.core;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Defines a specific plan node (an implementation of {@link IpoOp}). It is a plan member node.
 */
public class IpoOpNode {
  static Log log = LogFactory.getLog(IpoOpNode.class);

  public static String CUSTOMIZATION_NODE = "__CUSTOMIZATION_NODE__";

  Integer id; // ID of the definition node within the plan definition
  String name;
  String className;
  IpoOpNode[] children;

  Map params;
  Map sourceParams;
  Map paramIds;
  Map sourceParamIds;

  /**
   * XStream skips transient fields, so a node from fromXml has this null and the executing op must
   * be set again.
   */
  transient IpoOp opInCharge = null; // op used by this definition node for execution (transient)
  transient String serializedState = null; // serialized state (transient)

  /**
   * True marks a placeholder made by createEmptyOpNode; it is serialized like any other field.
   */
  boolean empty; // a non-existent node of the plan (the equivalent of a null value)

  public boolean isEmpty() {
    return empty;
  }

  public void setEmpty(boolean empty) {
    this.empty = empty;
  }

  public IpoOpNode[] getChildren() {
    return children;
  }

  public void setChildren(IpoOpNode[] children) {
    this.children = children;
  }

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

  public String toXml() {
    return _getXStream().toXML(this);
  }

  public static IpoOpNode fromXml(String xml) {
    return (IpoOpNode) _getXStream().fromXML(xml);
  }

  private static XStream _xstream;

  protected static synchronized XStream _getXStream() {
    if (_xstream == null) {
      _xstream = new XStream();
      // No references are written, so a child shared by two parents is written twice and a cycle
      // of children cannot be written.
      _xstream.setMode(XStream.NO_REFERENCES);
      _xstream.addPermission(NoTypePermission.NONE);
      _xstream.addPermission(NullPermission.NULL);
      _xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
      _xstream.addPermission(ArrayTypePermission.ARRAYS);
      _xstream.allowTypes(new Class[] {String.class, HashMap.class, TreeMap.class});
      // Parameter values of any type outside this allowed set are rejected when XML is read back.
      _xstream.allowTypeHierarchy(IpoOpNode.class);
      addXStreamAliases(_xstream);
    }
    return _xstream;
  }

  public static void addXStreamAliases(XStream xStream) {
    xStream.alias("IpoOpNode", IpoOpNode.class);
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public Map getSourceParams() {
    return sourceParams;
  }

  public void setSourceParams(Map sourceParams) {
    this.sourceParams = asSortedMap(sourceParams);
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

  public Map getSourceParamIds() {
    return sourceParamIds;
  }

  public void setSourceParamIds(Map sourceParamIds) {
    this.sourceParamIds = asSortedMap(sourceParamIds);
  }


  public IpoOp getOpInCharge() {
    return opInCharge;
  }

  public void setOpInCharge(IpoOp opInCharge) {
    this.opInCharge = opInCharge;
  }

  private Map asSortedMap(Map in) {
    // Null stays null and a SortedMap is kept as the same instance; any other map is copied, so
    // later changes to the caller's map are not seen, and its keys must be non-null and mutually
    // comparable.
    if (in == null)
      return in;
    if (in instanceof SortedMap)
      return in;
    return new TreeMap(in);
  }

  public static IpoOpNode createEmptyOpNode() {
    IpoOpNode opNode = new IpoOpNode();
    opNode.setEmpty(true);
    opNode.name = "<Empty>";
    // Assigned directly rather than through the setters, so these maps are unsorted HashMaps; id,
    // className and children stay null.
    opNode.paramIds = new HashMap();
    opNode.params = new HashMap();
    opNode.sourceParamIds = new HashMap();
    opNode.sourceParams = new HashMap();
    return opNode;
  }
}
