/*
 * Bean that holds one string value and implements PositioningStuff, so a label can be passed
 * wherever positioning data is expected.
 */
package de.torvivo.ipo.resources.types.addressing;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.resources.types.positioning.PositioningStuff;

@IpoBean(name = "Label", author = "jdoe", customizable = true, releaseDate = "", version = "", description = "A label.")
public class Label implements PositioningStuff {

	String value;

	/**
	 * No-arg constructor leaves value null until setValue is called.
	 */
	public Label () {
	}
	
	public Label(String value) {
		super();
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@IpoParam(position = 10)
	public void setValue(String value) {
		this.value = value;
	}

}
