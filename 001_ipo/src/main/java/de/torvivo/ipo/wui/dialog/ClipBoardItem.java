/*
 * Holds one clipboard entry: a name, a node type, a bean property map, an operation node and a
 * parameter description, any of which may be null. ClipBoard filters entries on whether the
 * operation node or the parameter description is set.
 */
package de.torvivo.ipo.wui.dialog;

import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.IpoParameterDesc;

import java.util.Map;

public class ClipBoardItem {
	private String name;
	private PlanEditor.NodeType nodeType;
	private Map<String, String> beanMap;
	private IpoOpNode opNode;
	private IpoParameterDesc ipd;
	

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public PlanEditor.NodeType getNodeType() {
		return nodeType;
	}
	public void setNodeType(PlanEditor.NodeType nodeType) {
		this.nodeType = nodeType;
	}
	public Map<String, String> getBeanMap() {
		return beanMap;
	}
	public void setBeanMap(Map<String, String> beanMap) {
		this.beanMap = beanMap;
	}
	public IpoOpNode getOpNode() {
		return opNode;
	}
	public void setOpNode(IpoOpNode opNode) {
		this.opNode = opNode;
	}
	
	public IpoParameterDesc getIpd() {
		return ipd;
	}
	
	public void setIpd(IpoParameterDesc ipd) {
		this.ipd = ipd;
	}
	
	
}
