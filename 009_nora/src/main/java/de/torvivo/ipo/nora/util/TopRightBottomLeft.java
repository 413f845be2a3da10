/*
 * Parses a space-separated four-term expression in top, right, bottom, left order and moves a
 * rectangle's edges by those amounts, inward for inset and outward for outset. Percent terms
 * resolve against the rectangle's height for top and bottom and its width for left and right. A
 * blank expression or one without exactly four parts leaves every field null, so offset and
 * toString need a successful parse first.
 */
package de.torvivo.ipo.nora.util;

import java.awt.geom.Rectangle2D;

public class TopRightBottomLeft {
	
	ValueUnitTerm top;
	ValueUnitTerm right;
	ValueUnitTerm bottom;
	ValueUnitTerm left;
	
	public TopRightBottomLeft( String expression ) {
		parse( expression );
	}
	
	private void parse( String trbl ) {

		if( trbl == null || trbl.trim().length() == 0 )
			return;
		
		// Trimmed first, as a leading space would yield an empty first part.
		String []
		parts = trbl.trim().split( " +" );

		if( parts.length != 4 )
			return;
		
		top = new ValueUnitTerm( parts[0] );
		right = new ValueUnitTerm( parts[1] );
		bottom = new ValueUnitTerm( parts[2] );
		left = new ValueUnitTerm( parts[3] );
		
	}
	
	
	@Override
	public String toString() {
		return top.toString() + " " + right.toString() + " " + bottom.toString() + " " + left.toString();
	}
	
	
	
	public Rectangle2D outset( Rectangle2D in ) {
		return offset( in, -1 );
	}
	
	public Rectangle2D inset( Rectangle2D in ) {
		return offset( in, 1 );
	}
	
	private Rectangle2D offset( Rectangle2D in, double sign ) {

		double 
		height = in.getHeight(),
		width = in.getWidth();

		double
		topValue = sign * top.getAbsoluteValue( height ),
		bottomValue = sign * bottom.getAbsoluteValue( height ),
		leftValue = sign * left.getAbsoluteValue( width ),
		rightValue = sign * right.getAbsoluteValue( width );
		
		// For "10px 10% 25px 90%" outset on (0,0,100,100), the offsets are top -10, right -10,
		// bottom -25, left -90, giving x -90, y -10, width 200, height 135.
		double
		newX = in.getX() + leftValue,
		newY = in.getY() + topValue,
		newWidth = in.getWidth() - leftValue - rightValue,
		newHeight = in.getHeight() - topValue - bottomValue;
		
		return new Rectangle2D.Double( newX, newY, newWidth, newHeight );		
	}
	
	
	
	/**
	 * Example quick test
	 */
	public static void main(String[] args) {
	
		TopRightBottomLeft
		t = null;
	
		t = new TopRightBottomLeft( "10px 10% 25px 90%" );
		System.out.println( t.toString() );
		
		Rectangle2D r = new Rectangle2D.Double( 0, 0, 100, 100 );
		
		r = t.outset( r );
		System.out.println( r );
		
		
	}
	
}
