package de.torvivo.ipo.nora.util;

/**
 * The units a ValueUnitTerm can carry, each written with its mnemonic suffix.
 */
public enum Unit {
	Percent("%"),
	Pixel("px");

	final String mnemonic;

	Unit(String mnemonic) {
		this.mnemonic = mnemonic;
	}

	@Override
	public String toString() {
		return mnemonic;
	}
}
