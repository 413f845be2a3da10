/*
 * Renders a shape set into a transparent ARGB image. The image covers either the given clip shape
 * or, without one, the bounding box of all shapes, and the clip origin is moved to pixel (0,0).
 * Shapes are then drawn layer by layer in ascending z. Each visible shape is drawn with its own
 * style, or with a plain black fill if it has none.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.resources.types.IpoColorPaint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpoShapeSetRenderer {

	ShapeSet shapeSet;
	IpoShape clipping;
	
	public IpoShapeSetRenderer(ShapeSet shapeSet,IpoShape clipping) {
		this.shapeSet = shapeSet;
		this.clipping = clipping;
	}
	
	public ShapeSet getShapeSet() {
		return shapeSet;
	}

	public void setShapeSet(ShapeSet shapeSet) {
		this.shapeSet = shapeSet;
	}

	public BufferedImage render() {
		Shape clipping = null;
		if(getClipping() != null) {
			clipping = getClipping().getShape();
		} else {
			// no clip given: use the bounding box of all shapes
			int xmin = Integer.MAX_VALUE;
			int ymin = Integer.MAX_VALUE;
			int xmax = Integer.MIN_VALUE;
			int	ymax = Integer.MIN_VALUE;
			// Every shape counts here, including invisible ones, so a hidden shape still widens
			// the image.
			for(IpoShape shape:getShapeSet().getShapes()) {
				xmin = Math.min(xmin,shape.getShape().getBounds().x);
				ymin = Math.min(ymin,shape.getShape().getBounds().y);
				xmax = Math.max(xmax,shape.getShape().getBounds().x+shape.getShape().getBounds().width);
				ymax = Math.max(ymax,shape.getShape().getBounds().y+shape.getShape().getBounds().height);
			}
			// An empty array leaves the bounds at their MAX/MIN start values, so a 1x1 area is
			// used instead.
			if(getShapeSet().getShapes() == null || getShapeSet().getShapes().length == 0) {
				// nothing to draw: a single transparent pixel
				clipping = new Rectangle2D.Double(0,0,1,1);
			} else {
				// Example: bounds (10,20,30,40) and (50,5,10,10) give xmin 10, ymin 5, xmax 60,
				// ymax 60, so the rectangle is (10,5,50,55).
				clipping = new Rectangle2D.Double(xmin,ymin,xmax-xmin,ymax-ymin);
			}
			
			
		}
		// The image is exactly the clip's integer bounds, so anything outside the clip has no
		// pixels.
		BufferedImage bi = new BufferedImage(clipping.getBounds().width,clipping.getBounds().height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) bi.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The clip is set under the identity transform, so it must be moved into pixel space by
		// hand. A clip at (10,5) starts at pixel (0,0).
		g.setClip(AffineTransform.getTranslateInstance(-clipping.getBounds().getMinX(),-clipping.getBounds().getMinY()).createTransformedShape(clipping));
		
		g.setPaint(new Color(0f,0f,0f,0f));
		g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		
		// The translation is set after the clip, so it moves only the shape coordinates and not
		// the already placed clip.
		g.setTransform(AffineTransform.getTranslateInstance(-clipping.getBounds().getMinX(),-clipping.getBounds().getMinY()));
		// Shapes are grouped by z and the keys sorted ascending, so higher layers are drawn over
		// lower ones. For z values 3,1,3 the z=1 shape comes first, then both z=3 shapes in array
		// order.
		Map<Integer,List<IpoShape>> byZ = new HashMap<Integer, List<IpoShape>>();
		for(IpoShape shape : getShapeSet().getShapes()) {
			if(!byZ.containsKey(shape.getZ())) {
				byZ.put(shape.getZ(), new ArrayList<IpoShape>());
			}
			byZ.get(shape.getZ()).add(shape);
		}
		List<Integer> zValues = new ArrayList<Integer>(byZ.keySet());
		Collections.sort(zValues);
		for(int z:zValues) {
			for(IpoShape shape: byZ.get(z)) {
				if(!shape.isVisible()) {continue;}
				ShapeStyle style = null;
				if(shape.getStyle() != null) {
					style = shape.getStyle();
				} else {
					// The default style has only a fill, in the paint's default black, so no stroke
					// is drawn.
					style = new ShapeStyle();
					IpoColorPaint fill = new IpoColorPaint();
					fill.setColor(Color.BLACK);
					style.setFill(fill);
				}
				
				// All shapes share one Graphics2D, so the clip and translation apply to every one
				// of them.
				Java2DHelper.applyStyle(g, shape.getShape(), null, style.getFill(), style.getStroke(), null,style.getStrokefill(), style.getOrder());
			}
		}
		
		return bi;
	}

	public IpoShape getClipping() {
		return clipping;
	}

	public void setClipping(IpoShape clipping) {
		this.clipping = clipping;
	}
	
	
	
}
