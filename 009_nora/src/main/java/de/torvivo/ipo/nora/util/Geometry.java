package de.torvivo.ipo.nora.util;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Geometry {
	
	private static Log log = LogFactory.getLog(Geometry.class); 
	
	/**
	 * Angle in degrees.
	 *
	 * @param vector the vector
	 * @return the angle
	 */
	public static double getAngle( Point2D vector ) {
		double angle = 0;
		double x = vector.getX();
		double y = vector.getY();
		
		if( x == 0 ) {
			if( y == 0 )
				angle = -1;
			if( y < 0 )
				angle = 90;
			if( y > 0 )
				angle = 270;
		} else if( y == 0 ) {
			if( x == 0 )
				angle = -1;
			if( x < 0 )
				angle = 180;
			if( x > 0 )
				angle = 0;
		} else {
			// atan only covers plus or minus 90 degrees, so the quadrant is fixed from the signs
			// below; with the final 360 - angle the result matches the usual counterclockwise
			// angle, e.g. (-1, 1) gives 135 and (1, -1) gives 315.
			angle = Math.atan( y / x ) * 180 / Math.PI;
				
			if( y < 0 && x > 0 )
				angle = -angle;
			if( y < 0 && x < 0 )
				angle = 180 - angle;
			if( y > 0 && x < 0 )
				angle = 180 - angle;
			if( y > 0 && x > 0 )
				angle = 360 - angle;
		}
		return angle != 0 ? 360 - angle: 0;
	}
	
	/**
	 * Gets counter clockwise difference of two angles in degrees.
	 *
	 * @param aDeg the a deg
	 * @param bDeg the b deg
	 * @return the angle distance ccw
	 */
	public static double getAngleDistanceCCW(double aDeg, double bDeg) {
		
		// Adding 360 keeps the usual case positive, e.g. a=350, b=10 gives 20 and a=10, b=350
		// gives 340; Java % keeps the sign, so the result is negative when b - a is below -360.
		double dist = bDeg + (360-aDeg);
		dist = dist % 360;
		
		return dist;
	}
	
	/**
	 * Gets length of vector.
	 *
	 * @param vector the vector
	 * @return the double
	 */
	public static double length( Point2D vector ) {
		return Math.sqrt(vector.getX() * vector.getX() + vector.getY() * vector.getY());
	}
	
	/**
	 * Adds a point by a vector.
	 *
	 * @param point the point
	 * @param vector the vector
	 * @return the point
	 */
	public static Point2D addVector( Point2D point, Point2D vector ) {
		return new Point2D.Double( point.getX() + vector.getX(), point.getY() + vector.getY() );
	}

	/**
	 * Subtract a point by a vector.
	 *
	 * @param point the point
	 * @param vector the vector
	 * @return the point
	 */
	public static Point2D subtractVector( Point2D point, Point2D vector ) {
		return new Point2D.Double( point.getX() - vector.getX(), point.getY() - vector.getY() );
	}

	/**
	 * Flip. Creates new Shape object!. Doesn't modify the given shape!
	 *
	 * @param src the src
	 * @param flipAcross the flip across
	 * @return the shape
	 */
	public static Shape flipShape( Shape src, Line2D flipAcross ) {
	
		// Direction of the mirror line, from P1 to P2, in the degrees convention of getAngle.
		Point2D rv = Geometry.subtractVector( flipAcross.getP2(), flipAcross.getP1() );
	
		double degree = Geometry.getAngle( rv );
		
		// Rotating by minus that angle makes the mirror line horizontal; invRot undoes this at the
		// end.
		AffineTransform
		rot = AffineTransform.getRotateInstance( -degree * Math.PI / 180 );
	
		AffineTransform
		invRot = AffineTransform.getRotateInstance( degree * Math.PI / 180 );
	
		Shape rotR = rot.createTransformedShape( src );
		
		Point2D 
		transP1 = new Point2D.Double();
		rot.transform( flipAcross.getP1(), transP1 );
		
		// Shifts the rotated mirror line onto the x axis, so the y scale of -1 that follows
		// mirrors across it.
		AffineTransform
		toYAxis = AffineTransform.getTranslateInstance( 0, -transP1.getY() );
		
		Shape rotRO = toYAxis.createTransformedShape( rotR );
	
		AffineTransform 
		flipX = AffineTransform.getScaleInstance( 1, -1 );
		
		Shape flipRot = flipX.createTransformedShape( rotRO );
		
		// A pure translation is always invertible, so this catch is not reached; invert() turns
		// toYAxis into the reverse shift in place.
		try {
			toYAxis.invert();
		} catch ( NoninvertibleTransformException e ) {
			e.printStackTrace();
		}
	
		flipRot = toYAxis.createTransformedShape( flipRot );
		Shape flipRotBack = invRot.createTransformedShape( flipRot );
		
		return flipRotBack;
	}
	
	/**
	 * Scale shape.
	 *
	 * @param src the src
	 * @param xScale the x scale
	 * @param yScale the y scale
	 * @return the shape
	 */
	public static Shape scaleShape( Shape src, double xScale, double yScale ) {
		
		Shape s = src;
		// Scaling happens around the centre of the integer bounds from getBounds(), so that centre
		// stays in place; e.g. bounds 10,10 to 30,30 scaled by 2 become 0,0 to 40,40.
		AffineTransform
		t = AffineTransform.getTranslateInstance( -s.getBounds().getCenterX(), -s.getBounds().getCenterY() );
		s = t.createTransformedShape( s );
		s = AffineTransform.getScaleInstance( xScale, yScale ).createTransformedShape( s );
		try {
			t.invert();
		} catch (Exception e) {
			log.error( e );
		}
		s = t.createTransformedShape( s );
		return s;
	}
	
	/**
	 * Shear shape.
	 *
	 * @param src the src
	 * @param xShear the x shear
	 * @param yShear the y shear
	 * @return the shape
	 */
	public static Shape shearShape( Shape src, double xShear, double yShear ) {
		
		Shape s = src;
		
		// Shearing happens around the centre of the integer bounds, so that point does not move.
		AffineTransform
		t = AffineTransform.getTranslateInstance( -s.getBounds().getCenterX(), -s.getBounds().getCenterY() );
		s = t.createTransformedShape( s );
		s = AffineTransform.getShearInstance( xShear, yShear ).createTransformedShape( s );
		try {
			t.invert();
		} catch (Exception e) {
			log.error( e );
		}
		s = t.createTransformedShape( s );
		
		return s;
	}

}
