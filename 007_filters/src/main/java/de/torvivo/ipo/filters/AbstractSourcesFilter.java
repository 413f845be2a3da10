/*
 * Holds the source array that filters read; the setter stores the caller's array reference.
 */
package de.torvivo.ipo.filters;

import de.torvivo.ipo.core.IpoSource;

public abstract class AbstractSourcesFilter {
	protected IpoSource[] sources;

	public IpoSource[] getSources() {
		return sources;
	}

	public void setSources(IpoSource[] sources) {
		this.sources = sources;
	}

}
