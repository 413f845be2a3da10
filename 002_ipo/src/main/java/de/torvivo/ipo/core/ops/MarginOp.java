/*
 * Pads one source image with margins on each side. It builds a larger ARGB canvas, optionally
 * paints the whole canvas with an IpoPaint, then draws the source offset by the left and top
 * margins. The four margins and the fill are set through annotated setters and read only in
 * process().
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;
import de.torvivo.ipo.resources.types.IpoPaint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Surrounds the source with a margin in any direction.
 */

@IpoOp(maxSrc = 1, minSrc = 1, srcParams = {})
@IpoBean(name = "Margin", description = "Margins a source.",
author = "dev@ops.example", version = "0.1", releaseDate = "2012-05-21", customizable = true)
public class MarginOp implements IpoOperator {

  /**
   * Possible source(input).
   */
  List<IpoSource> sources = new ArrayList<IpoSource>();

  // Margins in pixels. The output is (width + left + right) by (height + top + bottom). For
  // example, a 100x50 source with left 10, right 5, top 20 and bottom 0 gives a 115x70 canvas,
  // with the source drawn at (10,20).
  int left;
  int right;
  int bottom;
  int top;
  // When this is null no fill is painted, so the margin pixels keep the canvas's initial fully
  // transparent value.
  IpoPaint fill;

  public MarginOp() {
    super();
  }

  public BufferedImage process() {
		// Only a null list is guarded; an empty list still throws on get(0).
		if (sources != null) {
			BufferedImage src = sources.get(0).getSourceImage();
			BufferedImage bi = new BufferedImage(src.getWidth() + left + right,
					src.getHeight() + bottom + top, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) bi.getGraphics();
			if (fill != null) {
				// The fill covers the whole canvas, including the area the source is then drawn
				// over.
				g2d.setPaint(fill);
				g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
			}
			// The source is drawn with no filter op, at (left, top), so it sits inside the left
			// and top margins.
			g2d.drawImage(src, null, left, top);
			g2d.dispose();
			return bi;
		}
		// A null source list yields a null image instead of an exception.
		return null;
  }

  /**
   * Setter for: sources.
   */
  public void setSources(List<IpoSource> v) {
    this.sources = v;
  }

  public int getLeft() {
    return left;
  }

  @IpoParam(position = 10, defaultValue = "0")
  public void setLeft(int v) {
    this.left = v;
  }

  public int getRight() {
	return right;
  }

  @IpoParam(position = 11, defaultValue = "0")
  public void setRight(int v) {
    this.right = v;
  }

  public int getBottom() {
    return bottom;
  }

  @IpoParam(position = 12, defaultValue = "0")
  public void setBottom(int v) {
    this.bottom = v;
  }

  public int getTop() {
    return top;
  }

  @IpoParam(position = 13, defaultValue = "0")
  public void setTop(int v) {
    this.top = v;
  }

  /**
   * Sets the current PlanExecutionContext.
   */
  public void setCtx(PlanExecutionContext ctx) {
  }

	public IpoPaint getFill() {
		return fill;
	}

	@IpoParam(position = 14)
	public void setFill(IpoPaint v) {
		this.fill = v;
	}
}
