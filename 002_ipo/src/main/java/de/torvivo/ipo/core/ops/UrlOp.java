package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Takes no sources and loads its image from the url parameter.
 */
public class UrlOp implements IpoOperator {

  URL url;

  public BufferedImage process() {
    try {
      BufferedImage bi = ImageIO.read(url);
      BufferedImage newBi = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);
      newBi.getGraphics().drawImage(bi, 0, 0, null);
      newBi.getGraphics().dispose();
      return newBi;
    } catch (IOException e) {
      throw new RuntimeException("Unable to load image from url " + url, e);
    }
  }

  // no sources used
  public void setSources(List<IpoSource> sources) {
  }

  public void setCtx(PlanExecutionContext ctx) {
  }

  public URL getUrl() {
    return url;
  }

  @IpoParam(position = 1)
  public void setUrl(URL url) {
    this.url = url;
  }
}
