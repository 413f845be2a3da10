package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;
import de.torvivo.ipo.resources.types.IpoImageUrl;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;

/**
 * Takes no sources and loads its image from the url parameter, as IpoImageUrl does.
 */
public class UrlOp implements IpoOperator {

  URL url;

  public BufferedImage process() {
    IpoImageUrl image = new IpoImageUrl();
    image.setUrl(url);
    return image.getBufferedImage();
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
