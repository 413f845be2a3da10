/*
 * Holds a bean implementation's descriptor and its parameter descriptors, with a by-name index
 * built once in the constructor.
 */
package de.torvivo.ipo.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an existing {@link IpoBean} implementation.
 */
public class IpoBeanDesc {
  IpoImplDesc implDesc;
  IpoParameterDesc[] parameterDescs;
  /**
   * Filled only by mapPds at construction, so later changes to parameterDescs are not reflected;
   * with duplicate names the last descriptor wins.
   */
  Map pdByName = new HashMap();

  /**
   * @param implDesc
   * @param parameterDescs Does NOT include special SOURCE[x] parameter descs, they're reflected by
   *        "sourcesDesc".
   */
  public IpoBeanDesc(IpoImplDesc implDesc, IpoParameterDesc[] parameterDescs) {
    this.implDesc = implDesc;
    this.parameterDescs = parameterDescs;
    mapPds();
  }

  private void mapPds() {
    pdByName.clear();
    if (parameterDescs != null && parameterDescs.length > 0) {
      for (int pi = 0; pi < parameterDescs.length; pi++) {
        IpoParameterDesc pd = parameterDescs[pi];
        pdByName.put(pd.name, pd);
      }
    }
  }

  public IpoImplDesc getImplDesc() {
    return implDesc;
  }

  public IpoParameterDesc[] getParameterDescs() {
    return parameterDescs;
  }

  public IpoParameterDesc getParameterDescByName(String name) {
    // A null name returns null without touching the map; unknown names also give null.
    if (name == null)
      return null;
    return (IpoParameterDesc) pdByName.get(name);
  }

  public String[] getParameterNames() {
    // Names come in array order, duplicates included; a null or empty array gives an empty array.
    List list = new ArrayList();
    if (parameterDescs != null && parameterDescs.length > 0) {
      for (int pi = 0; pi < parameterDescs.length; pi++) {
        IpoParameterDesc pd = parameterDescs[pi];
        list.add(pd.getName());
      }
    }
    return (String[]) list.toArray(new String[0]);
  }
}
