/*
 * Builds an elliptical arc inside a width by height box, turns it by the angle about the box's
 * top-left corner and then moves that corner to x,y. The geometry is rebuilt from the fields on
 * each getShape call, so setters take effect without any refresh step.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;

@IpoBean(version = "1", author = "jdoe", releaseDate = "@releaseDate@", description = "Arc shape", name = "Arc")
public class Arc extends AbstractIpoShape
{
   int width;
   int height;
   int start;
   int extent;
   /**
    * Closure type passed straight to Arc2D: 0 open, 1 chord, 2 pie, as the enumbase on setMode
    * lists; Arc2D rejects other values with IllegalArgumentException when the shape is built.
    */
   int mode;

   public Arc()
   {
   }

   public Arc(int x, int y, int z, float angle, boolean visible, int width, int height, int start, int extent)
   {
      super(x, y, z, angle, visible);
      this.width = width;
      this.height = height;
      this.start = start;
      this.extent = extent;
   }

   public int getHeight()
   {
      return height;
   }

   @IpoParam(position = -8, defaultValue = "100")
   public void setHeight(int height)
   {
      this.height = height;
   }

   public int getWidth()
   {
      return width;
   }

   @IpoParam(position = -7, defaultValue = "100")
   public void setWidth(int width)
   {
      this.width = width;
   }

   @Override
   public Shape getShape()
   {
      // Start and extent are degrees as Arc2D takes them; the defaults 0 and 360 trace the whole
      // ellipse.
      Arc2D arc = new Arc2D.Double(0, 0, getWidth(), getHeight(), getStart(), getExtent(), getMode());
      // Rotating before translating makes the origin corner the pivot: a 100 by 100 box at angle
      // 90 spans x -100 to 0 before being shifted by x,y.
      Shape s = AffineTransform.getRotateInstance(Math.PI/180 * getAngle()).createTransformedShape(arc);
      s = AffineTransform.getTranslateInstance(getX(), getY()).createTransformedShape(s);
      return s;
   }

   public int getStart()
   {
      return start;
   }

   @IpoParam(position = -6, defaultValue = "0")
   public void setStart(int start)
   {
      this.start = start;
   }

   public int getExtent()
   {
      return extent;
   }

   @IpoParam(position = -5, defaultValue = "360")
   public void setExtent(int extent)
   {
      this.extent = extent;
   }

   public int getMode()
   {
      return mode;
   }

   @IpoParam(position = -4, enumbase = "[{text: 'CHORD', value: '1'},{text: 'OPEN', value: '0'},{text: 'PIE', value: '2'}]", defaultValue = "0")
   public void setMode(int mode)
   {
      this.mode = mode;
   }
}
