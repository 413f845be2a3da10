/*
 * Extends a bean description with a sources description and source-parameter descriptors, indexed
 * by name. Only the four-argument constructor and setSourceParameterDescs build that index; the
 * other constructors leave the descriptors null and the index empty, so lookups there return null.
 */
package de.torvivo.ipo.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an IPO operator implementation.
 */
public class IpoOpDesc extends IpoBeanDesc {
  IpoSourcesDesc sourcesDesc;
  IpoSourceParameterDesc[] sourceParameterDescs;
  Map spdByName = new HashMap();

  public IpoOpDesc(final IpoImplDesc implDesc, final IpoSourcesDesc sourcesDesc,
      final IpoParameterDesc[] parameterDescs) {
    super(implDesc, parameterDescs);
    this.sourcesDesc = sourcesDesc;
    this.parameterDescs = parameterDescs;
  }

  public IpoOpDesc(final IpoImplDesc implDesc, final IpoSourcesDesc sourcesDesc,
      final IpoParameterDesc[] parameterDescs, final IpoSourceParameterDesc[] sourceParameterDescs) {
    super(implDesc, parameterDescs);
    this.sourcesDesc = sourcesDesc;
    this.sourceParameterDescs = sourceParameterDescs;
    mapSpds();
  }

  /**
   * Takes the given description's implementation descriptor and parameter array by reference, so a
   * change to an element of that array is seen through both.
   */
  public IpoOpDesc(IpoBeanDesc beanDesc, IpoSourcesDesc sourcesDesc) {
    super(beanDesc.getImplDesc(), beanDesc.getParameterDescs());
    this.sourcesDesc = sourcesDesc;
  }

  public IpoSourceParameterDesc[] getSourceParameterDescs() {
    return sourceParameterDescs;
  }

  public IpoSourcesDesc getSourcesDesc() {
    return sourcesDesc;
  }

  private void mapSpds() {
    spdByName.clear();
    if (sourceParameterDescs != null && sourceParameterDescs.length > 0) {
      for (int spi = 0; spi < sourceParameterDescs.length; spi++) {
        IpoSourceParameterDesc spd = sourceParameterDescs[spi];
        spdByName.put(spd.name, spd);
      }
    }
  }

  public IpoSourceParameterDesc getSourceParameterDescByName(String name) {
    // Unknown names, and every name while the index is empty, give null.
    return (IpoSourceParameterDesc) spdByName.get(name);
  }

  public String[] getSourceParameterNames() {
    // Names in array order; a null or empty array gives an empty array.
    List list = new ArrayList();
    if (sourceParameterDescs != null && sourceParameterDescs.length > 0) {
      for (int spi = 0; spi < sourceParameterDescs.length; spi++) {
        IpoSourceParameterDesc spd = sourceParameterDescs[spi];
        list.add(spd.getName());
      }
    }
    return (String[]) list.toArray(new String[0]);
  }

  public void setSourceParameterDescs(IpoSourceParameterDesc[] sourceParameterDescs) {
    // The field is assigned first because mapSpds reads it; mapSpds clears the old index before
    // rebuilding.
    this.sourceParameterDescs = sourceParameterDescs;
    mapSpds();
  }
}
