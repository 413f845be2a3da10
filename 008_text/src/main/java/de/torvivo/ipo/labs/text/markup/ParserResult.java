/*
 * Holds what one parse produced: the group, word, part, line-break and font-effect ranges, plus
 * the input before and after the markup was stripped. The constructor stores the given lists as
 * they are, so later changes to them show through the getters, and lines stays null until setLines
 * is called. Parts can be looked up by id through a map built from the parts list on first use.
 */
package de.torvivo.ipo.labs.text.markup;

import de.torvivo.ipo.labs.text.ranges.BeginEnd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParserResult{
	
	/**
	 * Returns the ids of the parts the sweep assigned to this word or group.
	 */
	List<Integer> getPartIdsForItem(BeginEnd item){
		return item.getPartIds();
	}
	
	private List<BeginEnd>groups;
	private List<BeginEnd>words;
	private List<BeginEnd>parts;
	private List<BeginEnd>newLines;
	private List<BeginEnd>effects;
	private List<BeginEnd>lines;
	
	public List<BeginEnd> getLines() {
		return lines;
	}

	public void setLines(List<BeginEnd> lines) {
		this.lines = lines;
	}

	/**
	 * Filled from parts only while empty, so after the first successful lookup a later setParts
	 * does not change which parts ids resolve to; an unknown id yields null.
	 */
	private Map<Integer, BeginEnd> idToPart = new HashMap<Integer, BeginEnd>();
	
	private String inputWithMarkup;
	private String strippedInput;
	
	public ParserResult(List<BeginEnd>groups, 
			List<BeginEnd>words, 
			List<BeginEnd>parts, String inputWithMarkup, String strippedInput, List<BeginEnd>lineBreakPositions, List<BeginEnd>effects){
		this.groups = groups;
		this.words = words;
		this.parts = parts;
		this.inputWithMarkup = inputWithMarkup;
		this.strippedInput = strippedInput;
		this.newLines = lineBreakPositions;
		this.effects = effects;
	}

	public List<BeginEnd> getGroups() {
		return groups;
	}

	public void setGroups(List<BeginEnd> groups) {
		this.groups = groups;
	}

	public List<BeginEnd> getWords() {
		return words;
	}

	public void setWords(List<BeginEnd> words) {
		this.words = words;
	}

	public List<BeginEnd> getParts() {
		return parts;
	}

	public void setParts(List<BeginEnd> parts) {
		this.parts = parts;
	}

	public String getInputWithMarkup() {
		return inputWithMarkup;
	}

	public void setInputWithMarkup(String inputWithMarkup) {
		this.inputWithMarkup = inputWithMarkup;
	}

	public String getStrippedInput() {
		return strippedInput;
	}

	public void setStrippedInput(String strippedInput) {
		this.strippedInput = strippedInput;
	}

	public List<BeginEnd> getNewLines() {
		return newLines;
	}

	public void setNewLines(List<BeginEnd> newLines) {
		this.newLines = newLines;
	}

	BeginEnd getPartForId(Integer id) {
		if (idToPart.isEmpty() && parts != null){
			for (BeginEnd part : parts){
				idToPart.put(part.getId(), part);
			}
		}
		return idToPart.get(id);
	}

	public List<BeginEnd> getEffects() {
		return effects;
	}

	public void setEffects(List<BeginEnd> effects) {
		this.effects = effects;
	}
	

}
