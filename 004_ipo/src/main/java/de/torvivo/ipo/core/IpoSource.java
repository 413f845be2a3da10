package de.torvivo.ipo.core;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * A source (input) container for an IPO op. 
 */
public class IpoSource {
  BufferedImage sourceImage;

  /**
   * Additional parameters accompanying the source image.
   */
  Map params;

  public IpoSource(final BufferedImage sourceImage) {
    this.sourceImage = sourceImage;
  }

  /**
   * Image and params stay null until their setters are called.
   */
  public IpoSource() {
  }

  public BufferedImage getSourceImage() {
    return sourceImage;
  }

  /**
   * Null unless setParams was called. The map is stored and returned as given.
   */
  public Map getParams() {
    return params;
  }

  public void setParams(final Map params) {
    this.params = params;
  }

  public void setSourceImage(BufferedImage sourceImage) {
    this.sourceImage = sourceImage;
  }
}
