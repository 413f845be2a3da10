/*
 * Holds the op description and input source list for one IpoOp, with the description read lazily
 * from the superclass annotations.
 */
package de.torvivo.ipo.core.gen;

import de.torvivo.ipo.core.IpoOp;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.util.OpDescHelper;

import java.util.ArrayList;
import java.util.List;

public class IpoOpAssistant {

	IpoOp coreObject;
	IpoOpDesc opDesc;
	List<IpoSource> sources = new ArrayList<IpoSource>();
	
	public IpoOpAssistant(IpoOp coreObject) {
		this.coreObject = coreObject;
		// The object receives this same list, so sources added here are visible through it and
		// getSources returns the live list.
		coreObject.setSources(sources);
	}
		
	public IpoOpDesc getOpDesc() {
		if(opDesc == null)
			opDesc = OpDescHelper.getOpDescByAnnotations(coreObject.getClass().getSuperclass());
		return opDesc;
	}
	
	public List<IpoSource> getSources() {
		return sources;
	}
	
	public void addSource(IpoSource source) {
		sources.add(source);
	}
}
