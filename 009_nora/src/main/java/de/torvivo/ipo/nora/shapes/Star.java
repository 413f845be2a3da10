/*
 * Generates a star polygon whose outer points sit on a circle of diameter outer and inner points
 * on a circle of diameter inner, alternating around one centre. getShape first fills in a default
 * inner shift, then lays out the points, rotates them and moves the result so its bounding box
 * starts exactly at x,y.
 */
package de.torvivo.ipo.nora.shapes;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

@IpoBean(version = "1", author = "jdoe", releaseDate = "@releaseDate@", description = "Star shape", name = "Star")
public class Star extends AbstractIpoShape
{
   int vertices;
   int inner;
   int outer;
   int shift1;
   int shift2;

   public Star()
   {
   }

   public Star(int x, int y, int z, float angle, boolean visible, int vertices, int inner, int outer, int shift1, int shift2)
   {
      super(x, y, z, angle, visible);
      this.vertices = vertices;
      this.inner = inner;
      this.outer = outer;
      this.shift1 = shift1;
      this.shift2 = shift2;
   }

   @Override
   public Shape getShape()
   {
      // Runs first so the inner points of this very call already use the filled-in shift2.
      afterPropertiesSet();
      // Angle between neighbouring outer points, e.g. 72 degrees for the default five vertices.
      double alpha = 2 * Math.PI / getVertices();
      // Two points per vertex plus one slot repeating the first point to close the outline; five
      // vertices need 11 entries.
      int[] x = new int[getVertices() * 2 + 1];
      int[] y = new int[getVertices() * 2 + 1];
      // Centre at half the outer diameter so the outer circle touches 0,0; outer 120 and inner 100
      // give radii 60 and 50.
      int xmid = getOuter() / 2;
      int ymid = getOuter() / 2;
      int radiusO = getOuter() / 2;
      int radiusI = getInner() / 2;
      for (int i = 0; i < getVertices(); i++)
      {
         // Outer point i lies at i*alpha plus shift1 degrees, the inner one adds shift2: with
         // shift2 36, i 0 gives outer 120,60 and inner about 100,89 after rounding.
         int yo = (int) Math.round(Math.sin(i * alpha + Math.PI / 180 * getShift1()) * radiusO);
         int xo = (int) Math.round(Math.cos(i * alpha + Math.PI / 180 * getShift1()) * radiusO);
         int yi = (int) Math.round(Math.sin(i * alpha + Math.PI / 180 * (getShift2() + getShift1())) * radiusI);
         int xi = (int) Math.round(Math.cos(i * alpha + Math.PI / 180 * (getShift2() + getShift1())) * radiusI);
         x[i * 2] = xmid + xo;
         x[i * 2 + 1] = xmid + xi;
         y[i * 2] = ymid + yo;
         y[i * 2 + 1] = ymid + yi;
      }
      x[x.length - 1] = x[0];
      y[y.length - 1] = y[0];
      Shape s = new Polygon(x, y, getVertices() * 2 + 1);
      s = AffineTransform.getRotateInstance(Math.PI / 180 * getAngle()).createTransformedShape(s);
      // Subtracting the rotated polygon's minimum corner puts its box top-left at x,y for any
      // angle; the int casts truncate fractional minima toward zero.
      s = AffineTransform.getTranslateInstance(getX() + (int) -s.getBounds2D().getMinX(), getY() + (int) -s.getBounds2D().getMinY())
              .createTransformedShape(s);
      return s;
   }

   // Without an explicit inner shift, place the inner points halfway between the outer ones
   private void afterPropertiesSet()
   {
      // The default is stored through setShift2, so it persists and later calls treat it as
      // explicit. Five vertices give 360/5/2 = 36; the division is integer, so vertices of 0 here
      // throws ArithmeticException.
      if (getShift2() == 0)
      {
         setShift2(Math.round(360 / getVertices() / 2));
      }
   }

   public int getVertices()
   {
      return vertices;
   }

   @IpoParam(position = -10, defaultValue = "5")
   public void setVertices(int vertices)
   {
      this.vertices = vertices;
   }

   public int getInner()
   {
      return inner;
   }

   @IpoParam(position = -9, defaultValue = "100")
   public void setInner(int inner)
   {
      this.inner = inner;
   }

   public int getOuter()
   {
      return outer;
   }

   @IpoParam(position = -8, defaultValue = "120")
   public void setOuter(int outer)
   {
      this.outer = outer;
   }

   public int getShift1()
   {
      return shift1;
   }

   @IpoParam(position = -7)
   public void setShift1(int shift1)
   {
      this.shift1 = shift1;
   }

   public int getShift2()
   {
      return shift2;
   }

   @IpoParam(position = -6)
   public void setShift2(int shift2)
   {
      this.shift2 = shift2;
   }
}
