/*
 * Contract for turning range expressions into index arrays and element ranges into part ranges.
 */
package de.torvivo.ipo.labs.text.ranges;

public interface AddressRangeTranslator {

	int[] getAddresses(String rangeExpression);

	int[] getAddresses(String rangeExpression, int minIndex, int maxIndex);

	String translateToRange(String elementType, String elementRangeExpression);

}
