/*
 * Stacks two or more source images on one transparent canvas. process turns each source into a
 * positioned box of the image's size, lets Layout place the boxes within the optional boundary,
 * sizes the canvas from the layout, then draws each image at its box with an AlphaComposite built
 * from that source's alpha and mode parameters. The source list is reversed first, so the last
 * source is drawn first and the first source last. The optional view finally crops the canvas.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.annotation.IpoParamBean;
import de.torvivo.ipo.core.annotation.OpSourceParam;
import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.processing.PlanExecutionContext;
import de.torvivo.ipo.resources.types.geometry.IpoDimension;
import de.torvivo.ipo.resources.types.geometry.IpoLine;
import de.torvivo.ipo.resources.types.geometry.IpoRectangle;
import de.torvivo.ipo.resources.types.positioning.Layout;
import de.torvivo.ipo.resources.types.positioning.Positioning;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@IpoOp(minSrc = 2, maxSrc = 10, srcParams = { @OpSourceParam(from = 0, to = -1, name = "alpha", description = "Opacity 0..100", type = "int", defaultValue = "100"),
		@OpSourceParam(from = 0, to = -1, name = "mode", description = "Composite mode", type = "text",
	    enumbase="[{text: 'CLEAR', value: 'CLEAR'},{text: 'DST', value: 'DST'},{text: 'DST_ATOP', value: 'DST_ATOP'},{text: 'DST_IN', value: 'DST_IN'},{text: 'DST_OUT', value: 'DST_OUT'},{text: 'DST_OVER', value: 'DST_OVER'},{text: 'SRC', value: 'SRC'},{text: 'SRC_ATOP', value: 'SRC_ATOP'},{text: 'SRC_IN', value: 'SRC_IN'},{text: 'SRC_OUT', value: 'SRC_OUT'},{text: 'SRC_OVER', value: 'SRC_OVER'},{text: 'XOR', value: 'XOR'}]", 
	    defaultValue = "SRC_OVER"),
		@OpSourceParam(from = 0, to = -1, name = "positioning", description = "Positioning", type = "bean", beanSpec = @IpoParamBean(type = "de.torvivo.ipo.resources.types.positioning.Positioning")) 
})
@IpoBean(name = "Composite", description = "Composes images.",
    author = "author@ipo.example", version = "0.1", releaseDate = "2008-01-22", customizable = true)
public class CompositeOp implements IpoOperator {

	Log log = LogFactory.getLog(CompositeOp.class);

    // Optional crop applied to the finished canvas; null keeps the whole canvas.
    IpoRectangle view;
    // Optional fixed size passed to Layout; when null the canvas takes whatever size Layout(scene)
    // computes.
    IpoDimension boundary;

    public IpoDimension getBoundary() {
        return boundary;
    }
    @IpoParam(position = 2)
    public void setBoundary(IpoDimension boundary) {
        this.boundary = boundary;
    }

    public IpoRectangle getView() {
        return view;
    }
    @IpoParam(position = 1)
    public void setView(IpoRectangle view) {
        this.view = view;
    }
    
	List<IpoSource> sources = new ArrayList<IpoSource>();

	public List<IpoSource> getSources() {
		return sources;
	}

	public void setSources(List<IpoSource> sources) {
		this.sources = sources;
	}

	public BufferedImage process() {
		// Null sources yield null; an empty list skips both loops and yields a canvas sized by a
		// layout of an empty scene.
		if (getSources() == null) {
			return null;
		}
        // A single source is returned as is, with no copy and without alpha, mode, positioning or
        // view.
        if (getSources().size() == 1) {
            return getSources().get(0).getSourceImage();
        }

        // copy images in reverse order to have the first on the bottom
        List<IpoSource> copyOfSources = new ArrayList<IpoSource>(getSources());
        Collections.reverse(copyOfSources);
		List<Layout.PositionedObject> scene = new ArrayList<Layout.PositionedObject>();
        // at most 50 sources are composed
		for (int i = 0; i < Math.min(copyOfSources.size(), 50); i++) {
			IpoSource src = copyOfSources.get(i);
			Layout.PositionedObject po = new Layout.PositionedObject();
			scene.add(po);
			BufferedImage bi = src.getSourceImage();
			// The box starts at the origin; the drawing loop reads its position only after
			// layout.compute has run.
			po.setBox( new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
            if (src.getParams() != null && src.getParams().containsKey("positioning")) {
                // The value must be a Positioning, otherwise the cast throws ClassCastException.
                Positioning positioning = (Positioning) src.getParams().get("positioning");
                po.setPositioning(positioning);
            }
		}

        Layout layout = null;
        if (getBoundary() != null) {
            layout = new Layout(new Dimension(getBoundary().getWidth(), getBoundary().getHeight()), scene);
        }else{
            layout = new Layout(scene);
        }
        layout.compute();
        
        // A fresh ARGB image is fully transparent, so areas no source covers stay transparent.
        BufferedImage dest = new BufferedImage(layout.getSize().width, layout.getSize().height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = Java2DHelper.getGraphics2D(dest);
		
		// The composite set on g2d persists between iterations, so sources without alpha or mode
		// reset to this saved one.
		Composite defaultComposite = g2d.getComposite();

		for (int i = 0; i < Math.min(copyOfSources.size(), 50); i++) {
			IpoSource src = copyOfSources.get(i);
			log.info("Source " + i + ": " + src.getParams());
			if (src.getParams() != null) {
				if (src.getParams().containsKey("alpha")
						|| src.getParams().containsKey("mode")) {
					// Alpha defaults to 100, a factor of 1.0; a present value must be an Integer.
					int alpha = 100;
					if (src.getParams().get("alpha") != null) {
						alpha = (Integer) src.getParams().get("alpha");
					}
					String mode = (String) src.getParams().get("mode");
					if (mode == null) {
						mode = "SRC_OVER";
					}
					Object alignment = src.getParams().get("alignment");
                    if (alignment instanceof IpoLine) {
                        System.out.println(alignment);
                    }
					g2d.setComposite(getAlphaComposite(alpha, mode));
				} else {
					g2d.setComposite(defaultComposite);
				}
			} else {
				g2d.setComposite(defaultComposite); 
			}
			BufferedImage srcImage = copyOfSources.get(i).getSourceImage();
            Rectangle ri = scene.get(i).getBox();
			// Draws at the box's top-left corner; the image keeps its own size.
			g2d.drawImage(srcImage, (int) ri.getX(), (int) ri.getY(), null);
            System.out.println("PO: " + scene.get(i));
		}


        if (this.getView() != null) {
            // getSubimage shares its data with dest. A view reaching outside the canvas is cropped
            // to it.
            Rectangle crop = this.getView().asRectangle().intersection(new Rectangle(dest.getWidth(), dest.getHeight()));
            // A view wholly outside the canvas leaves an empty intersection, and getSubimage then
            // throws.
            dest = dest.getSubimage(crop.x, crop.y, crop.width, crop.height);
        }
		return dest;
	}
    
	// resolves the AlphaComposite rule constant by its field name, falling back to SRC_OVER
	AlphaComposite getAlphaComposite(int alpha, String modeName) {
		// Example: alpha 50 with 'XOR' reads AlphaComposite.XOR and returns getInstance(XOR,
		// 0.5f). An unknown or null name throws inside the try, is logged, and leaves SRC_OVER.
		// Alpha must stay within 0..100, because getInstance rejects factors outside 0.0 to 1.0
		// and that exception is not caught.
		int mode = AlphaComposite.SRC_OVER;
		try {
			Field field = AlphaComposite.class.getDeclaredField(modeName);
			if (field != null) {
				// Names of AlphaComposite's instance fields, such as 'Clear', fail this Integer
				// cast and also fall back to SRC_OVER.
				Integer i = (Integer) field.get(null);
				mode = i.intValue();
			}
		} catch (Exception e) {
			log.error(e);
		}
		return AlphaComposite.getInstance(mode, alpha / 100f);
	}

	public void setCtx(PlanExecutionContext ctx) {
	}
}
