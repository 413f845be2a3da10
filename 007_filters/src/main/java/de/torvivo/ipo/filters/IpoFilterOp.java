/*
 * Runs a configured IpoFilter over this operator's sources and can limit the result to a selected
 * shape. process() hands the source list to the filter as an array and calls doFilter. When a
 * selected area is set, it paints only the filtered pixels inside that shape onto the first
 * source's image and returns that image. With apply false, the first source image is returned
 * without running the filter.
 */
package de.torvivo.ipo.filters;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.processing.PlanExecutionContext;
import de.torvivo.ipo.resources.types.geometry.IpoBasicShape;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

@IpoBean(version = "$Revision$", author = "jdoe", releaseDate = "$Date$", description = "Applies a filter. Sources should be added according to the filter specification.", name = "FilterOp")
@IpoOp(maxSrc = 20, minSrc = 1, srcParams = {})
public class IpoFilterOp implements IpoOperator {

	List<IpoSource> sources = new ArrayList<IpoSource>();
	IpoBasicShape selectedArea;
	IpoFilter filter;
	boolean apply;

	public List<IpoSource> getSources() {
		return sources;
	}

	@Override
	public void setSources(List<IpoSource> sources) {
		this.sources = sources;
	}

	@Override
	public BufferedImage process() {
		BufferedImage bi = null;
		if(!isApply()){
			// Needs at least one source: an empty list makes get(0) throw.
			return getSources().get(0).getSourceImage();
		}
		if (getFilter() != null) {
			IpoFilter f = getFilter();
			f.setSources(getSources().toArray(new IpoSource[0]));
			bi = f.doFilter();
		}
		if(bi != null && getSelectedArea()!=null && getSources().size()>0){
			// copy the filtered pixels into the first source, but only inside the selected shape
			IpoSource s = getSources().get(0);
			BufferedImage si = s.getSourceImage();
			// Limits the loop to the overlap of both image sizes and the shape's bounding box, so
			// getRGB and setRGB stay in range; e.g. 100x80 images and bounds (50,40,80,60) give x
			// from 50 to 99 and y from 40 to 79.
			Area a1 = new Area(new Rectangle2D.Double(0,0,si.getWidth(),si.getHeight()));
			Area a2 = new Area(new Rectangle2D.Double(0,0,bi.getWidth(),bi.getHeight()));
			Area a3 = new Area(getSelectedArea().getShape().getBounds2D());
			Area selected = new Area(getSelectedArea().getShape());
			a1.intersect(a2);
			a1.intersect(a3);
			
			Rectangle r = a1.getBounds();
			
			for (int x = r.x; x<r.x+r.width; x++){
				for (int y = r.y; y<r.y+r.height; y++){
					// Tests each pixel's top-left corner point against the exact shape, not its
					// bounding box.
					if(selected.contains(x, y)){
						si.setRGB(x, y, bi.getRGB(x, y));
					}
				}
			}
			bi = si;
		}
		// Null when no filter is set.
		return bi;
	}

	public void setCtx(PlanExecutionContext ctx) {
	}

	/**
	 * @return the selectedArea
	 */
	public IpoBasicShape getSelectedArea() {
		return selectedArea;
	}

	/**
	 * @param selectedArea
	 *            the selectedArea to set
	 */
	@IpoParam(position = 2)
	public void setSelectedArea(IpoBasicShape selectedArea) {
		this.selectedArea = selectedArea;
	}

	/**
	 * @return the filter
	 */
	public IpoFilter getFilter() {
		return filter;
	}

	/**
	 * @param filter
	 *            the filter to set
	 */
	@IpoParam(position = 1)
	public void setFilter(IpoFilter filter) {
		this.filter = filter;
	}

	/**
	 * @return the apply
	 */
	public boolean isApply() {
		return apply;
	}

	/**
	 * @param apply the apply to set
	 */
	@IpoParam(position = 3, defaultValue="true")
	public void setApply(boolean apply) {
		this.apply = apply;
	}
}
