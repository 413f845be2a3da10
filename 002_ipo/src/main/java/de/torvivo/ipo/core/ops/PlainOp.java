/*
 * Generates an image without any source. It creates an ARGB canvas of the configured width and
 * height and fills it entirely with one colour. That colour's alpha comes from an opacity
 * percentage rather than from the configured colour. Width, height, color and opacity are set
 * through annotated setters before process() is called.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@IpoOp(maxSrc = 0, minSrc = 0, srcParams = {})
@IpoBean(name = "Plain", description = "Produces plain images.", 
author = "dev@ops.example", version = "0.1", releaseDate = "2008-01-22", customizable = true)
public class PlainOp implements IpoOperator {

  // Used only to log the computed alpha on each process() call.
  Log log = LogFactory.getLog(PlainOp.class);

  int width;
  int height;
  // Only the red, green and blue parts are used; any alpha in this colour is replaced. A null
  // value makes process() throw NullPointerException.
  Color color;
  // The image opacity in percent: 0..100
  int opacity;

  public PlainOp() {
    super();
  }

  // The source list is ignored, matching the annotation's zero sources.
  public void setSources(List<IpoSource> v) {
    // no sources used
  }

  public BufferedImage process() {
    // A width or height of zero or less makes the BufferedImage constructor throw
    // IllegalArgumentException.
    BufferedImage bi = new BufferedImage(getWidth(), getHeight(),
        BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) bi.getGraphics();
    
    int r = getColor().getRed();
    int g = getColor().getGreen();
    int b = getColor().getBlue();
    
    // The alpha is opacity * 255 / 100 in integer arithmetic. For example, 100 gives 255 and 50
    // gives 12750 / 100 = 127. An opacity outside 0..100 produces an alpha outside 0..255, which
    // the Color constructor rejects.
    log.info("alpha=" + ((getOpacity() * 255) / 100));
    Color c = new Color(r, g, b, (getOpacity() * 255) / 100); 
    
    
    g2d.setColor(c);
    // The fill spans the full canvas, so every pixel gets the same colour and alpha.
    g2d.fillRect(0, 0, getWidth(), getHeight());
    g2d.dispose();
    return bi;
  }

  public Color getColor() {
    return color;
  }

  @IpoParam(
  name = "color", 
  description = "color", 
  type = "color", 
  defaultValue = "#ffffff", 
  position = 1)
  public void setColor(Color v) {
    this.color = v;
  }

  public int getHeight() {
    return height;
  }

  @IpoParam(
  name = "height", 
  description = "height", 
  type = "int", 
  defaultValue = "100", 
  position = 1)
  public void setHeight(int v) {
    this.height = v;
  }

  public int getOpacity() {
    return opacity;
  }

  @IpoParam(
  name = "opacity", 
  description = "opacity (0..100)", 
  type = "int", 
  defaultValue = "100", 
  position = 1)
  public void setOpacity(int v) {
    this.opacity = v;
  }


  public int getWidth() {
    return width;
  }

  @IpoParam(
  name = "width", 
  description = "width", 
  type = "int", 
  defaultValue = "100", 
  position = 1)
  public void setWidth(int v) {
    this.width = v;
  }

  /**
   * Sets the current PlanExecutionContext.
   */
  public void setCtx(PlanExecutionContext ctx) {
  }
}
