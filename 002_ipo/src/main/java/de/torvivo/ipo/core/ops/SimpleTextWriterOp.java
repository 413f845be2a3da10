/*
 * Renders a text string as a styled outline shape into a new transparent ARGB image sized to fit
 * it, and takes no source images. drawText measures the text on a throwaway 1x1 image and shifts
 * the outline so it starts one stroke width in from the left and top. It then sizes the output
 * from the shifted bounds and paints it with the fill, stroke and order inherited from
 * AbstractBasicStyledShapeOp. The lineBoxed flag picks whether vertical placement and height
 * follow the glyph outline or the font's leading, ascent and descent.
 */
package de.torvivo.ipo.core.ops;

import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.util.Java2DHelper;
import de.torvivo.ipo.processing.PlanExecutionContext;
import de.torvivo.ipo.resources.types.IpoFont;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;

@IpoBean(
		name = "SimpleTextWriter", 
		description = "Writes text to an image", 
		author = "author@mail.example", 
		version = "0.1",
		releaseDate = "2012-10-15", 
		customizable = true)
@IpoOp(
		minSrc=0, 
		maxSrc=0,
		srcParams={
				
				}
		)
public class SimpleTextWriterOp 
	extends AbstractBasicStyledShapeOp 
	implements IpoOperator {
	
	// Java field defaults apply until the setters run: fontsize starts at 0 and lineBoxed at
	// false, whatever defaultValue the annotations declare.
	String text = "foo";
	IpoFont font = null;
	int fontsize = 0;
	boolean lineBoxed;
	
	
	public BufferedImage process() {
		return drawText();
	}

	private BufferedImage drawText() {
		
		
		//compute bounds so that we get a compatible Image
		BufferedImage bi = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.getGraphics();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Font f = null;
		// Without a chosen IpoFont the scratch Graphics' default font is used; either way the font
		// is resized to fontsize.
		if (font == null) {
			f = g.getFont().deriveFont((float)fontsize);
		} else {
			f = font.getFont().deriveFont((float)fontsize);
		}
		// TextLayout rejects empty text with IllegalArgumentException.
		TextLayout textTl = new TextLayout(text, f, new FontRenderContext(null, true, false));
		Shape textShape = textTl.getOutline(new AffineTransform());
		int strokeWidth = Java2DHelper.measureStrokeWidth(getStroke());
		int yShift = strokeWidth;
		// Example with strokeWidth 2: unboxed, an outline top at y -9 gives yShift 11, putting the
		// glyph tops at y 2; boxed, leading 1 and ascent 10 give yShift 13, placing the baseline
		// there so the full ascent fits above it.
		if (lineBoxed) {
			yShift = (int) (yShift + (textTl.getLeading()+textTl.getAscent()));
		} else {
			yShift = (int) (yShift - textShape.getBounds2D().getY());
		}
		textShape = AffineTransform.getTranslateInstance(
				strokeWidth - textShape.getBounds2D().getX(), 
				yShift).createTransformedShape(textShape);
		
		double imageHeight = 0;
		if (lineBoxed) {
			 // Boxed height adds the descent below the baseline: 2 + 1 + 10 + 3 + 2 + 1 = 19 for a
			 // descent of 3; the extra 1 leaves room for the fraction the int cast drops.
			 imageHeight = strokeWidth + textTl.getLeading()+textTl.getAscent()+textTl.getDescent()+strokeWidth+1f;
		} else {
			 imageHeight = strokeWidth + textShape.getBounds2D().getHeight()+strokeWidth+1d;
		}
		
		BufferedImage newBi = new BufferedImage(
				(int)(strokeWidth+strokeWidth+textShape.getBounds2D().getWidth())+1, 
				(int)imageHeight, 
				BufferedImage.TYPE_INT_ARGB);
		
		System.out.println("Image w: "+newBi.getWidth()+" h:"+newBi.getHeight());
		System.out.println("Shape: "+textShape.getBounds2D());
		
		
		Graphics2D newG = (Graphics2D) newBi.getGraphics();
		newG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Java2DHelper.applyStyle(newG, textShape, null, getFill(), getStroke(), null, getStrokefill(), getOrder());
		newG.dispose();
		g.dispose();
		
		
		return newBi;
	}

	public IpoFont getFont() {
		return font;
	}

	@IpoParam(
			name = "font", 
			description = "font", 
			type = "bean", 
			enumbase="!beans",
			position = 1)
	public void setFont(IpoFont font) {
		this.font = font;
	}

	public int getFontsize() {
		return fontsize;
	}

	@IpoParam(
			name = "fontsize",
			description = "size in pixels",
			type = "int",
			position = 2,
			defaultValue = "12")
	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public String getText() {
		return text;
	}

	@IpoParam(
			name = "text",
			description = "the text to write",
			type = "text",
			position = 3)
	public void setText(String text) {
		this.text = text;
	}


	public void setCtx(PlanExecutionContext ctx) {
	}


	// Sources are ignored, matching minSrc and maxSrc of 0.
	public void setSources(List<IpoSource> sources) {
	}

	
	/**
	 * @return in line bounds
	 */
	public boolean isLineBoxed() {
		return lineBoxed;
	}

	/**
	 * @param lineBoxed in line bounds
	 */
	@IpoParam(
			description = "in line bounds",
			defaultValue = "true",
			position = 4)
	public void setLineBoxed(boolean lineBoxed) {
		this.lineBoxed = lineBoxed;
	}
}
