/*
 * Builds a rounded rectangle of width by height at the origin, rotates it by the angle about its
 * top-left corner, then shifts that corner to x,y. Nothing is cached; each getShape call creates
 * new geometry from the current fields.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

@IpoBean(version = "1", author = "jdoe", releaseDate = "@releaseDate@", description = "Rectangle shape", name = "Rectangle")
public class Rectangle extends AbstractIpoShape
{
   int width;
   int height;
   /**
    * Size of the ellipse rounding each corner, used as RoundRectangle2D's arc width and height; 0
    * gives square corners.
    */
   int cornerWidth;
   int cornerHeight;

   public Rectangle()
   {
   }

   public Rectangle(int x, int y, int z, float angle, boolean visible, int width, int height, int cornerWidth, int cornerHeight)
   {
      super(x, y, z, angle, visible);
      this.width = width;
      this.height = height;
      this.cornerWidth = cornerWidth;
      this.cornerHeight = cornerHeight;
   }

   public int getCornerHeight()
   {
      return cornerHeight;
   }

   @IpoParam(position = -10, defaultValue = "10")
   public void setCornerHeight(int cornerHeight)
   {
      this.cornerHeight = cornerHeight;
   }

   public int getCornerWidth()
   {
      return cornerWidth;
   }

   @IpoParam(position = -9, defaultValue = "10")
   public void setCornerWidth(int cornerWidth)
   {
      this.cornerWidth = cornerWidth;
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
      // Built at the origin so the rotation below pivots on the top-left corner rather than on
      // x,y.
      RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), getCornerWidth(), getCornerHeight());
      // Example: a 100 by 100 box at angle 90 covers x -100 to 0 and y 0 to 100 after rotating, so
      // after translation its bounds start 100 units left of x.
      Shape s = AffineTransform.getRotateInstance(Math.PI / 180 * getAngle()).createTransformedShape(rect);
      s = AffineTransform.getTranslateInstance(getX(), getY()).createTransformedShape(s);
      return s;
   }
}
