package de.torvivo.ipo.core;

/**
 * Descriptor for a parameter that an operator sets on its sources, on those with an index from
 * "from" to "to" (a "to" below 0 means every source from "from" on).
 */
public class IpoSourceParameterDesc extends IpoParameterDesc {
  int from;
  int to;

  public IpoSourceParameterDesc(String name, String description, String type, BeanClassifier classifier,
      String enumbase, ArraySpecifier arraySpec, int from, int to, String defaultValue) {
    super(name, description, type, enumbase, defaultValue, arraySpec);
    if (classifier != null)
      setBeanClassifier(classifier);
    this.from = from;
    this.to = to;
  }

  public boolean isIndexApplicable(int childIndex) {
    return from <= childIndex && (to < 0 || childIndex <= to);
  }
}
