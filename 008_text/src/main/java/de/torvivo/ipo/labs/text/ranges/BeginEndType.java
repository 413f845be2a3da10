/*
 * Enumerates span kinds, each with a lowercase name used to match type names given as text; byName
 * returns the constant with that exact name, or null when none matches.
 */
package de.torvivo.ipo.labs.text.ranges;

public enum BeginEndType {

	Group("group"), Word("word"), Part("part"), Newline("newline"), Underline(
			"underline"), Strikethrough("strikethrough"), Subscript(
			"subscript"), Superscript("superscript"), Fontattribute(
			"fontattributes"), Line("line");

	String name;

	BeginEndType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static BeginEndType byName(String name) {
		for (BeginEndType t : values()) {
			if (name.equals(t.getName())) {
				return t;
			}
		}
		return null;
	}
}
