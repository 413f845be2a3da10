package de.torvivo.ipo.nora.util;

/**
 * Basic helper class for calculation with values that consist of a numeric part followed by
 * a unit specifier. ( px %, etc. )
 * 
 * for example:<br />
 * "128%"<br />
 * "-0.5px"
 */
public class ValueUnitTerm {
	
	Double value;
	Unit unit;
	
	/**
	 * Instantiates a new value unit term.
	 *
	 * @param value the value
	 * @param unit the unit
	 */
	public ValueUnitTerm( Double value, Unit unit ) {
		this.value = value;
		this.unit = unit;
	}
	
	/**
	 * Parses from a plain text string, like:<br />
	 * "10%"<br />
	 * "-0.5px"<br />
	 *
	 * @param text the text
	 */
	public ValueUnitTerm( String text ) {
		parse( text );
	}
	
	private void parse( String text ) {
		if( text == null || text.trim().length() == 0 )
			return;
		
		// An unknown suffix leaves both unit and value null, which toString and getAbsoluteValue
		// treat as 0 pixels.
		if( text.endsWith( Unit.Percent.mnemonic ) )
			unit = Unit.Percent;
		else if( text.endsWith( Unit.Pixel.mnemonic ) )
			unit = Unit.Pixel;
		else
			return;
			
		String
		numeric = text.substring( 0, text.length() - unit.mnemonic.length() );
		
		// An unparsable number keeps the unit but leaves value null, read as 0 later.
		try {
			value = Double.parseDouble( numeric );
		} catch (Exception e) { /* number format exc. */ }
	}

	/**
	 * Getter
	 *
	 * @return the value
	 */
	public Double getValue() {
		return value;
	}

	/**
	 * Getter
	 *
	 * @return the unit
	 */
	public Unit getUnit() {
		return unit;
	}
	
	/**
	 * Text representation, in the same style of the plain text it would have been
	 * parsed from.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		return (value != null? value.toString(): "0") + (unit != null? unit.toString(): Unit.Pixel.toString());
	}
	
	/**
	 * Gets the absolute / calculated value.
	 *
	 * @param ref the reference value for relative or percent mode values
	 * @return the absolute value
	 */
	public double getAbsoluteValue(double ref) {
		// Only percent is relative, e.g. 50% of 200 is 100; any other unit, including none,
		// returns the value itself.
		if ( Unit.Percent.equals( unit )) {
			return ref * ((value == null? 0: value) / 100.0);
		} else {
			return value == null? 0: value;
		}
	}
}
