/*
 * Bean naming one text element type and a range expression. The type is kept as a BeginEndType and
 * exposed by name, so setElementType and getElementType go through byName and getName. The
 * expression is stored as text without being parsed.
 */
package de.torvivo.ipo.labs.text;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.labs.text.ranges.BeginEndType;

/**
 * Selects the elements of one type (group, word, line or part) of a MultiLineText by a range
 * expression counted from 1, for example "1,3-4".
 */
@IpoBean(version = "1", //
		description = "Selects text elements of a type by a range expression.", //
		author = "jdoe", //
		name = "ElementRange", //
		releaseDate = "@releaseDate@")
public class ElementRange {

	/**
	 * Starts as Part, matching the parameter default "part", so an instance with no type set
	 * behaves as if "part" had been given.
	 */
	BeginEndType type = BeginEndType.Part;
	String rangeExpression;

	public ElementRange() {
	}

	public BeginEndType getType() {
		return type;
	}

	public String getElementType() {
		return type.getName();
	}

	@IpoParam(position = 1, //
			enumbase = "[{text: 'Group', value: 'group'},{text: 'Word', value: 'word'},{text: 'Line', value: 'line'},{text: 'Part', value: 'part'}]", //
			defaultValue = "part")
	public void setElementType(String elementType) {
		this.type = BeginEndType.byName(elementType);
	}

	public String getRangeExpression() {
		return rangeExpression;
	}

	@IpoParam(position = 2, defaultValue = "1")
	public void setRangeExpression(String rangeExpression) {
		this.rangeExpression = rangeExpression;
	}
}
