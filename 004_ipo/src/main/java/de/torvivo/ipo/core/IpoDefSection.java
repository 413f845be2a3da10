/*
 * Wraps an array of definition nodes and converts it to and from XML through one lazily built
 * XStream instance.
 */
package de.torvivo.ipo.core;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.HashMap;
import java.util.TreeMap;

public class IpoDefSection {

  IpoDefNode[] defNodes;

  public IpoDefNode[] getDefNodes() {
    return defNodes;
  }

  public void setDefNodes(IpoDefNode[] defNodes) {
    this.defNodes = defNodes;
  }

  public String toXml() {
    return _getXStream().toXML(this);
  }

  public static IpoDefSection fromXml(String xml) {
    return (IpoDefSection) _getXStream().fromXML(xml);
  }

  private static XStream _xstream;

  /**
   * Synchronized so the shared instance is built once; with no references written, an object
   * reached twice is written twice and cycles cannot be written.
   */
  private static synchronized XStream _getXStream() {
    if (_xstream == null) {
      _xstream = new XStream();
      _xstream.setMode(XStream.NO_REFERENCES);
      // Starting from no permissions, only null, primitives, arrays, String, HashMap, TreeMap and
      // the two node hierarchies may be read back; other types in the XML are rejected.
      _xstream.addPermission(NoTypePermission.NONE);
      _xstream.addPermission(NullPermission.NULL);
      _xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
      _xstream.addPermission(ArrayTypePermission.ARRAYS);
      _xstream.allowTypes(new Class[] {String.class, HashMap.class, TreeMap.class});
      _xstream.allowTypeHierarchy(IpoDefSection.class);
      _xstream.allowTypeHierarchy(IpoDefNode.class);
      addXStreamAliases(_xstream);
    }
    return _xstream;
  }

  public static void addXStreamAliases(XStream xStream) {
    xStream.alias("IpoDefNode", IpoDefNode.class);
    xStream.alias("IpoDefSection", IpoDefSection.class);
  }
}
