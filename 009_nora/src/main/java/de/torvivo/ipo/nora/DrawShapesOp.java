/*
 * An operator with no source images that turns a shape set into a raster image. process hands the
 * shapes (parameter 2) and the optional clip (parameter 1) to an IpoShapeSetRenderer and returns
 * the image it renders. setCtx and setSources keep nothing, so the result depends only on the two
 * parameters.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.image.BufferedImage;
import java.util.List;

@IpoBean(name = "DrawShapesOp", description = "Draws shapes into a raster image.", version = "1", author = "jdoe", releaseDate = "@releaseDate@") 
@IpoOp(minSrc = 0, maxSrc = 0, srcParams = {})
public class DrawShapesOp implements IpoOperator {

	IpoShape clip;
	ShapeSet shapes;

	// A null clip is passed on as null, and the renderer then sizes the image to the bounding box
	// of all shapes.
	@Override
	public BufferedImage process() {
		IpoShapeSetRenderer issr = new IpoShapeSetRenderer(getShapes(),
				getClip());
		return issr.render();
	}

	public ShapeSet getShapes() {
		return shapes;
	}

	@IpoParam(position=2)
	public void setShapes(ShapeSet shapes) {
		this.shapes = shapes;
	}

	public IpoShape getClip() {
		return clip;
	}

	@IpoParam(position=1)
	public void setClip(IpoShape clip) {
		this.clip = clip;
	}

	@Override
	public void setCtx(PlanExecutionContext ctx) {
	}

	@Override
	public void setSources(List<IpoSource> sources) {
	}

}
