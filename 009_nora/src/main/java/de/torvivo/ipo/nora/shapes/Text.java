/*
 * Renders a string as glyph outlines in a chosen font and size, rotated about the start of its
 * baseline and moved to x,y. getShape defers to compute, which rebuilds the outline only when a
 * value it reads has changed. When asked, compute also stores the text's logical box as the
 * shape's logical bounds for layout.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.annotation.IpoParamBean;
import de.torvivo.ipo.resources.types.IpoFont;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@IpoBean(version = "1", author = "jdoe", releaseDate = "@releaseDate@", description = "Text shape", name = "Text")
public class Text extends AbstractIpoShape
{
   Log log = LogFactory.getLog(Text.class);

   String text;
   /**
    * Must be set before getShape, since compute dereferences it without a check and the null
    * default throws NullPointerException.
    */
   IpoFont font = null;
   int fontsize;
   /**
    * When true, getLogicalBounds and getMarginedBounds use the full line box, ascent and descent
    * included, instead of the ink outline.
    */
   boolean doLogicalBounds;

   public Text()
   {
   }

   public Text(int x, int y, int z, float angle, boolean visible)
   {
      super(x, y, z, angle, visible);
   }

   /**
    * Last outline and the values it came from, compared element by element with Arrays.equals.
    */
   Shape cachedShape = null;
   Object[] cachedFor = null;

   @Override
   public Shape getShape()
   {
      compute();
      return cachedShape;
   }

   private void compute()
   {
      // the outline is computed again whenever a value it depends on has changed
      Object[] state = { text, font, fontsize, getX(), getY(), getAngle(), doLogicalBounds };
      // The null check forces the first call to compute; style and visibility stay out of the key
      // because they don't change the outline.
      if (cachedShape != null && Arrays.equals(state, cachedFor))
      {
         return;
      }
      cachedFor = state;

      // deriveFont with a float sets the point size, e.g. fontsize 12 gives a 12pt copy.
      Font f = font.getFont().deriveFont((float) fontsize);

      // Identity transform with antialiasing and fractional metrics; the outline comes out with
      // the baseline start at 0,0 and glyphs reaching into negative y, which makes that point the
      // pivot.
      FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
      GlyphVector gv = f.createGlyphVector(frc, text);

      cachedShape = gv.getOutline();
      Shape lb = gv.getLogicalBounds();
      AffineTransform rot = AffineTransform.getRotateInstance(Math.PI / 180 * getAngle());
      AffineTransform trans = AffineTransform.getTranslateInstance(getX(), getY());
      cachedShape = rot.createTransformedShape(cachedShape);
      cachedShape = trans.createTransformedShape(cachedShape);
      // Reusing both transforms makes the logical box turn and move exactly like the outline; when
      // false, nothing is written and the stored logical shape keeps its previous value.
      if (isDoLogicalBounds())
      {
         lb = rot.createTransformedShape(lb);
         lb = trans.createTransformedShape(lb);
         setInternalLogicalBoundsShape(lb);

         log.info("shape  : " + cachedShape.getBounds());
         log.info("lbounds: " + lb.getBounds());
      }
   }

   public String getText()
   {
      return text;
   }

   @IpoParam(position = -10, defaultValue = "Text")
   public void setText(String text)
   {
      this.text = text;
   }

   public IpoFont getFont()
   {
      return font;
   }

   @IpoParam(position = -9)
   @IpoParamBean(customizable = false, type = "de.torvivo.ipo.resources.types.IpoFont")
   public void setFont(IpoFont font)
   {
      this.font = font;
   }

   public int getFontsize()
   {
      return fontsize;
   }

   @IpoParam(position = -8, defaultValue = "12")
   public void setFontsize(int fontsize)
   {
      this.fontsize = fontsize;
   }

   public boolean isDoLogicalBounds()
   {
      return doLogicalBounds;
   }

   @IpoParam(position = -7, defaultValue = "false")
   public void setDoLogicalBounds(boolean doLogicalBounds)
   {
      this.doLogicalBounds = doLogicalBounds;
   }
}
