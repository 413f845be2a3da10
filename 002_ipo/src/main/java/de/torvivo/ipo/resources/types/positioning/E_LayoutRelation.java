package de.torvivo.ipo.resources.types.positioning;

/**
 * This enumeration should contain all possible relations needed to
 * layout an object. Each relation carries the axis it acts on.
 */
public enum E_LayoutRelation {
	Left(E_Axis.X), 
	Right(E_Axis.X), 
	Top(E_Axis.Y), 
	Bottom(E_Axis.Y), 
	CenterX(E_Axis.X), 
	CenterY(E_Axis.Y), 
	LeftToRight(E_Axis.X), 
	LeftToCenter(E_Axis.X), 
	RightToLeft(E_Axis.X), 
	RightToCenter(E_Axis.X), 
	TopToBottom(E_Axis.Y), 
	TopToCenter(E_Axis.Y), 
	BottomToTop(E_Axis.Y), 
	BottomToCenter(E_Axis.Y), 
	CenterToRight(E_Axis.X), 
	CenterToLeft(E_Axis.X), 
	CenterToTop(E_Axis.Y), 
	CenterToBottom(E_Axis.Y) ;
	
	/**
	 * Fixed per constant, e.g. LeftToCenter acts on X and TopToBottom on Y, so relations can be
	 * grouped by axis.
	 */
	E_Axis axis; 
	
	private E_LayoutRelation(E_Axis axis) {
		this.axis = axis;
	}
	public E_Axis getAxis() {
		return axis;
	}
}
