/*
 * A bean holding how a shape is painted: the fill paint, the stroke, the paint for the stroke, and
 * the order of fill and outline. The renderer passes all four to the drawing helper unchanged. Any
 * of them may be null, and the renderer's default style sets only the fill.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.types.IpoPaint;
import de.torvivo.ipo.resources.types.IpoStroke;

@IpoBean(name="ShapeStyle",version="1",description="Style triple of a shape (fill, stroke, strokefill)",releaseDate = "@releaseDate@",author="jdoe")
public class ShapeStyle {
	private IpoPaint fill;
	private IpoStroke stroke;
	private IpoPaint strokefill;
	private String order;
	
	public ShapeStyle() {
		
	}
	
	public IpoPaint getFill() {
		return fill;
	}

	@IpoParam(position = 1)
	public void setFill(IpoPaint fill) {
		this.fill = fill;
	}

	public IpoStroke getStroke() {
		return stroke;
	}

	@IpoParam(position = 2)
	public void setStroke(IpoStroke stroke) {
		this.stroke = stroke;
	}

	public IpoPaint getStrokefill() {
		return strokefill;
	}

	@IpoParam(position = 3)
	public void setStrokefill(IpoPaint strokefill) {
		this.strokefill = strokefill;
	}

	public String getOrder() {
		return order;
	}

	/**
	 * The accepted text values are fillFirst and drawFirst. The declared default is fillFirst, but
	 * a style made with new ShapeStyle() keeps order null until it is set.
	 */
	@IpoParam(name = "order", description = "fill/draw order", type = "text", enumbase = "[{text: 'fillFirst', value: 'fillFirst'},{text: 'drawFirst', value: 'drawFirst'}]", defaultValue = "fillFirst",position=4)
	public void setOrder(String order) {
		this.order = order;
	}
	
	
	
	
}
