/*
 * Builds a straight segment between two absolute points and rotates it about the coordinate
 * origin; no translation is added, since x and y already are the first endpoint.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

@IpoBean(version = "1", author = "jdoe", releaseDate = "@releaseDate@", description = "Line shape", name = "Line")
public class Line extends AbstractIpoShape
{

   int x2;
   int y2;

   public Line()
   {
   }

   public Line(int x, int y, int z, float angle, boolean visible, int x2, int y2)
   {
      super(x, y, z, angle, visible);
      this.x2 = x2;
      this.y2 = y2;
   }

   @Override
   public Shape getShape()
   {
      Line2D line = new Line2D.Double(getX(), getY(), getX2(), getY2());
      // The pivot is 0,0, not the start point: at angle 90 a line from 100,0 to 200,0 becomes
      // 0,100 to 0,200.
      Shape s = AffineTransform.getRotateInstance(Math.PI / 180 * getAngle()).createTransformedShape(line);
      return s;
   }

   public int getX2()
   {
      return x2;
   }

   @IpoParam(position = 10, defaultValue = "100")
   public void setX2(int x2)
   {
      this.x2 = x2;
   }

   public int getY2()
   {
      return y2;
   }

   @IpoParam(position = 11, defaultValue = "100")
   public void setY2(int y2)
   {
      this.y2 = y2;
   }
}
