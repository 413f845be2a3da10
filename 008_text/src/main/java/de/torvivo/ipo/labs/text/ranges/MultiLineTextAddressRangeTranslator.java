/*
 * Groups spans by type and numbers the Part spans from 1 in list order. Range expressions over
 * parts become arrays of part numbers, and ranges over another span type become comma lists of the
 * numbers of the parts those spans reference.
 */
package de.torvivo.ipo.labs.text.ranges;

import de.torvivo.ipo.common.ire.IntegerRangeExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiLineTextAddressRangeTranslator implements
		AddressRangeTranslator {

	/**
	 * Each list keeps the constructor's input order; a span's position in its list plus one is the
	 * element number translateToRange tests.
	 */
	Map<BeginEndType, List<BeginEnd>> beginEndListPerType = new HashMap<BeginEndType, List<BeginEnd>>();

	Map<Integer, BeginEnd> idToPart = new HashMap<Integer, BeginEnd>();

	/**
	 * Maps a part's id to its 1-based number.
	 */
	Map<Integer, Integer> partIdToPartIndex = new HashMap<Integer, Integer>();

	public MultiLineTextAddressRangeTranslator(List<BeginEnd> bes) {
		for (BeginEnd be : bes) {
			if (!beginEndListPerType.containsKey(be.getType())) {
				beginEndListPerType.put(be.getType(), new ArrayList<BeginEnd>());
			}
			beginEndListPerType.get(be.getType()).add(be);
			if (be.getType().equals(BeginEndType.Part)) {
				idToPart.put(be.getId(), be);
			}
		}
		List<BeginEnd> parts = getParts();
		for (int idx = 0; parts != null && idx < parts.size(); idx++) {
			// Parts with ids 7, 3 and 9 in that order map to 1, 2 and 3.
			partIdToPartIndex.put(parts.get(idx).getId(), idx + 1);
		}
	}

	private List<BeginEnd> getParts() {
		return beginEndListPerType.get(BeginEndType.Part);
	}

	@Override
	public int[] getAddresses(String rangeExpression, int minIndex, int maxIndex) {
		// The window defaults to 1 through the part count. A positive minIndex sets the lower
		// bound; a positive maxIndex sets the upper bound but never below it, so minIndex 5 and
		// maxIndex 2 give 5..5. With no parts and no bounds the window is empty.
		int from = 1;
		int to = getParts() != null ? getParts().size() : 0;
		if (minIndex > 0) {
			from = minIndex;
		}
		if (maxIndex > 0) {
			if (maxIndex > from) {
				to = maxIndex;
			} else {
				to = from;
			}
		}
		IntegerRangeExpression ire = new IntegerRangeExpression(rangeExpression);

		List<Integer> result = new ArrayList<Integer>();

		// Each number in the window is tested against the expression, so the result is ascending.
		for (int i = from; i <= to; i++) {
			if (ire.isInRange(i)) {
				result.add(i);
			}
		}
		int[] out = new int[result.size()];
		for (int idx = 0; idx < result.size(); idx++) {
			out[idx] = result.get(idx).intValue();
		}
		return out;
	}

	@Override
	public String translateToRange(String elementType,
			String elementRangeExpression) {
		List<BeginEnd> beList = null;
		BeginEndType beType = null;
		// Type names are distinct, so at most one constant matches; an unknown name leaves the
		// type null and the method returns null.
		for (BeginEndType type : BeginEndType.values()) {
			if (type.getName().equals(elementType)) {
				beType = type;
				beList = beginEndListPerType.get(beType);
			}
		}
		// Part ranges already count parts, so they pass through unchanged.
		if (BeginEndType.Part.equals(beType)) {
			return elementRangeExpression;
		} else if (beList != null) {
			IntegerRangeExpression ire = new IntegerRangeExpression(
					elementRangeExpression);
			StringBuffer translatedRangeExpression = new StringBuffer();
			for (int idx = 0; idx < beList.size(); idx++) {
				BeginEnd be = beList.get(idx);
				// With the mapping above, range "2" over words whose second word holds part ids 7
				// and 3 yields "1,2".
				if (be.getPartIds() != null && ire.isInRange(idx + 1)) {
					for (Integer id : be.getPartIds()) {
						if (translatedRangeExpression.length() > 0) {
							translatedRangeExpression.append(",");
						}
						translatedRangeExpression.append(partIdToPartIndex
								.get(id));
					}
				}
			}
			// Empty when no selected span references any part.
			return translatedRangeExpression.toString();

		}
		return null;
	}

	@Override
	public int[] getAddresses(String rangeExpression) {
		// A null expression yields null; otherwise bounds of -1 select the default window.
		if (rangeExpression == null) {
			return null;
		}
		return getAddresses(rangeExpression, -1, -1);
	}

}
