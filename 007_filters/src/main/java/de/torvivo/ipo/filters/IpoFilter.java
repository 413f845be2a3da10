/*
 * Contract for filters: receive sources first, then produce one image.
 */
package de.torvivo.ipo.filters;

import de.torvivo.ipo.core.IpoSource;

import java.awt.image.BufferedImage;

public interface IpoFilter {
	BufferedImage doFilter();
	void setSources(IpoSource[] sources);
}
