/*
 * Keeps clipboard items in memory under string keys and answers which keys fit a given use. One
 * query returns keys whose parameter description type equals a wanted type or is one of its
 * implementations, as reported by the remote service. The other returns keys whose item holds an
 * operation node. Adding with an existing key replaces the earlier item.
 */
package de.torvivo.ipo.wui.dialog;

import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.wui.dialog.interfaces.I_GlobalServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClipBoard {

	private I_GlobalServices globalServices; 
	public ClipBoard(I_GlobalServices globalServices) {
		this.globalServices = globalServices;
	}
	
	private Map<String, ClipBoardItem> clipboardStore = new HashMap<String, ClipBoardItem>();

	public void addItem(String id, ClipBoardItem item) {
		clipboardStore.put(id, item);
	}

	public ClipBoardItem getItem(String id) {
		return clipboardStore.get(id);
	}

	public void removeItem(String id) {
		clipboardStore.remove(id);
	}
	
	/**
	 * Items without a parameter description never match. The remote service is asked for
	 * implementations on every call, and the result order follows the hash map, so it is
	 * unspecified.
	 */
	public List<String> getItemsByIpd(IpoParameterDesc ipd) {
		List<String> resultList = new ArrayList<String>();
		String supertype = ipd.getBeanClassifier().getType();
		
		String[] implsOf = globalServices.getIpoRemoteService().getImplementationsOf(supertype);
		List<String> implsOfList = Arrays.asList(implsOf);
		
		for (Map.Entry<String, ClipBoardItem> entry : clipboardStore.entrySet()) {
			ClipBoardItem item = entry.getValue();
			if (item.getIpd() != null) {
				
				String ipdType = item.getIpd().getBeanClassifier().getType();
				if (supertype.equals(ipdType) || implsOfList.contains(ipdType)) {
					resultList.add(entry.getKey());
				}
			}
		}
		return resultList;
	}

	public List<String> getOps() {
		List<String> resultList = new ArrayList<String>();
		for(Map.Entry<String, ClipBoardItem> entry : clipboardStore.entrySet()) {
			ClipBoardItem item = entry.getValue();
			if(item.getOpNode() != null) {
				resultList.add(entry.getKey());
			}
		}
		return resultList;
	}


}
