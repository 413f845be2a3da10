/*
 * Produces an ellipse filling a width by height box, rotated by the angle about the box's top-left
 * corner and then translated so that corner sits at x,y.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

@IpoBean(version = "1", author = "jdoe", releaseDate = "@releaseDate@", description = "Ellipse shape", name = "Ellipse")
public class Ellipse extends AbstractIpoShape
{
   int width;
   int height;

   public Ellipse()
   {
   }

   public Ellipse(int x, int y, int z, float angle, boolean visible, int width, int height, int cornerWidth, int cornerHeight)
   {
      super(x, y, z, angle, visible);
      this.width = width;
      this.height = height;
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
      Ellipse2D ellipse = new Ellipse2D.Double(0, 0, getWidth(), getHeight());
      // Because the pivot is the origin, a nonzero angle moves the bounds away from x,y: at 180
      // degrees a 100 by 50 ellipse ends up spanning x-100 to x and y-50 to y.
      Shape s = AffineTransform.getRotateInstance(Math.PI/180 * getAngle()).createTransformedShape(ellipse);
      s = AffineTransform.getTranslateInstance(getX(), getY()).createTransformedShape(s);
      return s;
   }

}
