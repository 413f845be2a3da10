/*
 * Adapts one configurable Color to the Paint interface by passing createContext and
 * getTransparency straight to that color. The color has to be set before the paint is used, since
 * both methods call it directly.
 */
package de.torvivo.ipo.resources.types;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

@IpoBean(name="IpoColorPaint",description="Bean Wrapper for java.awt.Color",author="dev@maker.example",version="0.1",releaseDate="2009-04-21",customizable=true)
public class IpoColorPaint extends IpoPaint{

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return getColor().createContext(cm,deviceBounds,userBounds,xform,hints);
	}

	@Override
	public int getTransparency() {
		return getColor().getTransparency();
	}
	/**
	 * The only state; both Paint methods read it on every call, so a new color takes effect
	 * immediately.
	 */
	Color color;

	public Color getColor() {
		return color;
	}

	@IpoParam(	name = "color", 
			description = "color", 
			type = "color",
			defaultValue="#000000",
			position = 1)
	public void setColor(Color color) {
		this.color = color;
	}


}
