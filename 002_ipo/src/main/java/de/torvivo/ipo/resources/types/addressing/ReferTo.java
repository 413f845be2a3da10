/*
 * Holds a reference as a kind plus a value string, keeping the kind as both the raw string and a
 * parsed E_RefType. setType sets both, and the two-argument constructor goes through it. The
 * no-arg constructor leaves both null.
 */
package de.torvivo.ipo.resources.types.addressing;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

@IpoBean(name = "ReferTo", author = "jdoe", customizable = true, releaseDate = "", version = "", description = "Holding a reference to something.")
public class ReferTo {
	
	public static enum E_RefType {
		Index, Label
	}
	
	String type;
	
	String value;
	
	E_RefType typeFromEnum;

	public ReferTo () {
	}
	
	public ReferTo(String type, String value) {
		super();
		this.setType(type);
		this.value = value;
	}

	public String getType() {
		return type;
	}

	@IpoParam(position = 10, enumbase = "[{text: 'Label', value: 'Label'},{text: 'Index', value: 'Index'}]")
	public void setType(String type) {
		this.type = type;
		boolean fromEnum = false;
		// valueOf is case-sensitive and throws on null or unknown names. Catching Throwable sends
		// both cases to the Label fallback, so "index" is stored as type "Label".
		try {
			if (E_RefType.valueOf(type) != null) {
				typeFromEnum = E_RefType.valueOf(type);
				fromEnum=true;
			}
		} catch (Throwable t) {
		}
		// unknown or missing types fall back to Label
		if (!fromEnum) {
			typeFromEnum = E_RefType.Label;
			// The string is overwritten, so getType and getRefType always agree after setType.
			this.type = typeFromEnum.name();
		}
	}

	public String getValue() {
		return value;
	}

	@IpoParam(position = 11)
	public void setValue(String value) {
		this.value = value;
	}

	public E_RefType getRefType() {
		return typeFromEnum;
	}
}
