/*
 * Turns an SVG path string into an outline with Batik's path parser, rotates it about the path's
 * own origin and offsets it by x,y. The string is parsed anew on every getShape call, and parse or
 * read failures come out as unchecked exceptions.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.StringReader;

import org.apache.batik.parser.AWTPathProducer;
import org.apache.batik.parser.ParseException;

@IpoBean(version = "1", author = "jdoe", releaseDate = "@releaseDate@", description = "Shape from SVG path", name = "SvgShape")
public class SvgShape extends AbstractIpoShape
{
   public SvgShape()
   {
   }

   public SvgShape(int x, int y, int z, float angle, boolean visible, String svgPath)
   {
      super(x, y, z, angle, visible);
      this.svgPath = svgPath;
   }

   @Override
   public Shape getShape()
   {
      Shape shape = null;
      try
      {
         // The second argument is the winding rule, 0 being Path2D.WIND_EVEN_ODD; a null path
         // makes StringReader throw NullPointerException.
         shape = AWTPathProducer.createShape(new StringReader(getSvgPath()), 0);
      } catch (ParseException e)
      {
         // Wrapped because getShape declares no checked exceptions, so getBounds and the other
         // bounds calls fail with RuntimeException on a malformed path.
         throw new RuntimeException(e);
      } catch (IOException e)
      {
         throw new RuntimeException(e);
      }
      Shape s = AffineTransform.getRotateInstance(Math.PI / 180 * getAngle()).createTransformedShape(shape);
      // Path coordinates are kept as written, so x,y are added to them rather than moving the
      // path's corner to x,y.
      s = AffineTransform.getTranslateInstance(getX(), getY()).createTransformedShape(s);
      return s;
   }
   String svgPath;

   public String getSvgPath()
   {
      return svgPath;
   }

   @IpoParam(position = -2, defaultValue = "M 255,510 C 255,510 233,486 221,487 C 205,489 183,510 185,525 C 186,544 232,544 234,563 C 235,573 219,586 208,588 C 197,590 175,573 175,573", type = "longtext")
   public void setSvgPath(String svgPath)
   {
      this.svgPath = svgPath;
   }
}
