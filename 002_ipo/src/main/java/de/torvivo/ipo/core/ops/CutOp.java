/*
 * Returns a rectangle cut from its single source image. The rectangle's corner and size are read
 * as pixels or, with unit '%', as percentages of the source's width and height, and rounded to
 * whole pixels. The cut is a subimage of a copy, so the result shares pixels with that copy and
 * not with the source.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Hier wird ein Teil eines Bildes abgeschnitten.
 * Die Parameter spezifizieren, wie das zu gehen hat:
 * - prozent (0-100 , 33.333)
 * - pixel (int 0-n)
 *
 * Parameter: x1, y1, width, height, unit = px || %
 */
@IpoOp(minSrc = 1, maxSrc = 1, srcParams = {})
@IpoBean(
    name = "Cut", 
    description = "Will cut off a portion of an image.",  
    author = "author@ipo.example", 
    version = "0.1", 
    releaseDate = "2008-01-22",
    customizable = true
)
public class CutOp implements IpoOperator {

// Only exactly '%' selects percentages; 'px', any other string or null is treated as pixels.
String unit = "%";
// Floats so that fractional percentages fit; in pixel mode they are rounded to the nearest int.
float x1;
float y1;
float width;
float height;

	List<IpoSource> sources = new ArrayList<IpoSource>();

	public List<IpoSource> getSources() {
		return sources;
	}

	public void setSources(List<IpoSource> sources) {
		this.sources = sources;
	}

	public BufferedImage process() {
		BufferedImage srcbi = this.getSources().get(0).getSourceImage();
        BufferedImage bi = Java2DHelper.copyBufferedImage(srcbi);
        
        // used integer coordinates by default
        int x1 = Math.round(this.getX1());
        int y1 = Math.round(this.getY1());
        int width = Math.round(this.getWidth());
        int height = Math.round(this.getHeight());

        if(this.unit != null && this.unit.equals("%")) {
        int srcWidth = bi.getWidth();
        int srcHeight = bi.getHeight();
        x1 = Math.round(srcWidth * this.getX1() / 100);
        y1 = Math.round(srcHeight * this.getY1() / 100);
        // Width comes from the rounded right edge minus the rounded left edge, so cuts that meet
        // edge to edge neither gap nor overlap. Example: source width 300, x1 10, width 50 gives
        // x1 = 30 and width = round(300 * 60 / 100) - 30 = 150.
        width = Math.round(srcWidth * (this.getX1() + this.getWidth()) / 100) - x1;
        height = Math.round(srcHeight * (this.getY1() + this.getHeight()) / 100) - y1;    
        }
				
        // The rectangle must lie inside the image or getSubimage throws; with x1 0, y1 0, width
        // 100 and height 100 in percent the whole copy is returned.
        return bi.getSubimage (x1, y1, width, height);
    }

    public float getHeight() {
        return height;
    }
    @IpoParam(name = "height", description = "height", type = "decimal", defaultValue = "100", position = 1)
    public void setHeight(float height) {
        this.height = height;
    }
    public String getUnit() {
        return unit;
    }
    @IpoParam(name = "unit", description = "unit", type = "text",
        enumbase="[{text: '%', value: '%'},{text: 'px', value: 'px'}]",
        defaultValue = "%", position = 1)
    public void setUnit(String unit) {
        this.unit = unit;
    }
    public float getWidth() {
        return width;
    }
    @IpoParam(name = "width", description = "width", type = "decimal", defaultValue = "100", position = 1)
    public void setWidth(float width) {
        this.width = width;
    }
    public float getX1() {
        return x1;
    }
    @IpoParam(name = "x1", description = "P1.x", type = "decimal", defaultValue = "0", position = 1)
    public void setX1(float x1) {
        this.x1 = x1;
    }
    public float getY1() {
        return y1;
    }
    @IpoParam(name = "y1", description = "P1.y", type = "decimal", defaultValue = "0", position = 1)
    public void setY1(float y1) {
        this.y1 = y1;
    }

	public void setCtx(PlanExecutionContext ctx) {
	}
}
