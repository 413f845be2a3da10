/*
 * Holds two values of independent types in mutable fields, both null until set, so they can be
 * passed or returned as one object.
 */
package de.torvivo.ipo.wui.dialog.util;

/**
 * Two values handed on together.
 */
public class Pair<A, B> {

	A elementOne;
	B elementTwo;

	public A getElementOne() {
		return elementOne;
	}

	public void setElementOne(A elementOne) {
		this.elementOne = elementOne;
	}

	public B getElementTwo() {
		return elementTwo;
	}

	public void setElementTwo(B elementTwo) {
		this.elementTwo = elementTwo;
	}
}
