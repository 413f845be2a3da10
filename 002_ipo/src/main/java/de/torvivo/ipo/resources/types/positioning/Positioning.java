/*
 * Holds the array of positioning items for one object, which Layout.init scans for labels, global
 * and relative positions; the collection constructor copies into an array and leaves items null
 * when given null.
 */
package de.torvivo.ipo.resources.types.positioning;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.util.Collection;

@IpoBean(
		name="Positioning",
		author="example-author",
		description="A collection of positioning elements.",
		version="",
		releaseDate="",
		customizable=true
		)
public class Positioning {
	PositioningStuff[] items;
	
	public Positioning() {}
	
	public Positioning(PositioningStuff[] items) {
		this.items = items;
	}
	
	public Positioning(Collection<PositioningStuff> pItems) {
		if(pItems != null) {
			items = pItems.toArray(new PositioningStuff[0]);
		}
	}
	
	public PositioningStuff[] getItems() {
		return this.items;
	}
	
	@IpoParam(
			position=10
			)
	public void setItems(PositioningStuff[] items) {
		this.items = items;
	}
}
