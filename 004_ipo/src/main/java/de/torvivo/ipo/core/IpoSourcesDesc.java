package de.torvivo.ipo.core;

/**
 * Describes how many sources an IPO operator takes.
 */
public class IpoSourcesDesc {
  int min;
  int max;

  public IpoSourcesDesc(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }
}
