package de.torvivo.ipo.resources.types.positioning;

/**
 * This enumeration should contain all possible axis possibilities
 * needed to position objects.
 */
public enum E_Axis {
	/**
	 * Each E_LayoutRelation constant reports one of these axes through getAxis.
	 */
	X,
    Y;
}
