package de.torvivo.ipo.wui.logic;

import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.persistence.domain.IpoPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Able to calculate a set of additional parameters to be attached to an existing plan to make it equal to an alternate plan
 * 
 *
 */
public class PlanParameterTool {

	
	/**
	 * 
	 * 	Use the "source" plan to transform the "destination" into an equal plan 
	 * 
	 *  returns a map of "additional" parameters
	 *  
	 *  example:
	 *  
	 *  n1.cmd = "newCommand"
	 *  n2.param[] = {"someParam","some more param"} // argh - arrays!
	 * 
	 * @param destination
	 * @param source
	 * @return
	 */
	public Map<String,String> getMinimalParameterSetForTransformation(IpoPlan destination, IpoPlan source){
		// the minimal changeset contains... 
		//   - everything that exists in destination, but does not exist in source.. and..
		//   - everything that exists in destination, but has another value in source.. and..
		//   - everything that exists in source, but does not exist in destination
		
		TwoMaps destinationMaps = planToMap(destination, false);
		TwoMaps sourceMaps = planToMap(source, true);
		
		Map<String,String> destinationMap = destinationMaps.getParamMap();
		Map<String,String> sourceMap = sourceMaps.getParamMap();
		Map<String,String> diff = new HashMap<String,String>();
				
		// ------------------------------------------------------------------
		// first of all: put everything that's not in source but is already in destination into diff
		// also: scan for differences an put them into the array
		// ------------------------------------------------------------------
		for (Map.Entry<String, String> entry : destinationMap.entrySet()) {
		    String key = entry.getKey();
		    String value = entry.getValue();
		    if (sourceMap.containsKey(key)){
		    	// source also has this key, now compare values
		    	String srcValue = sourceMap.get(key);
		    	if ((value == null && srcValue == null) 
		    	 || (value != null && srcValue != null && value.equals(srcValue))){
		    		// they are equal (or both NULL) - nothing to do
		    	}else{
		    		// they differ, put the destination value to diff (if null, add empty string)
		    		diff.put(key, (value != null) ? value : "");
		    	}
		    }else{
		    	// source does not have this key, so simply take the destination value
		    	diff.put(key, value);	
		    }
		}

		// ------------------------------------------------------------------
		// now put stuff we do not have in destination, but in source into "diff"
		// ------------------------------------------------------------------
		skip: for (Map.Entry<String, String> entry : sourceMap.entrySet()) {
		    String key = entry.getKey();
		    String value = entry.getValue();
		    if (!destinationMap.containsKey(key)){
		    	// this key does not exist in the destination map. Now, if 
		    	// some key in diff is this key or a parent path of it, we do not need
		    	// to introduce new elements. Also we must not add keys that
		    	// have a parent path in diff.
		    	for (String diffKey: diff.keySet()){
		    		if (BeanHelper.isSameOrNested(key, diffKey)){
		    			// key is or lies below one of the already existing diffs -> skip this key
		    			continue skip;
		    		}
		    	}

		    	// now put the first part of the key not defined in the destination into the diff - but NO VALUE (empty string)
		    	// (just to create any non-existing beans
		    	// for this purpose we must of course not check values, because we are interested in the beans
		    	String[] segments = key.split("\\.");
		    	String path = "";
		    	for (int i=0; i< segments.length; i++){
		    		if (path.length()>0) path += ".";
		    		path += segments[i];
		    		if (!BeanHelper.defines(path, destinationMap)){
		    			if (!diff.containsKey(path)){
		    				diff.put(path, "");
		    			}
		    			break;
		    		}
		    	}
		    }
		}
		
		// ------------------------------------------------------------------
		// now check for array length reductions from source to destination
		// ------------------------------------------------------------------
		Map<String,String> reductions = detectArrayReductions(destinationMap, sourceMap);
		if (reductions != null && reductions.size()>0){
			diff.putAll(reductions);
		}
		
		// array assignments beyond a new array length are not needed,
		// so we better drop them if they are out of range
		diff = removeUnnecessaryArrayAssignments(diff);
		
		// reduce prefixes, using the parameter ids of the source plan
		diff = BeanHelper.reducePrefixesInMap(diff, sourceMaps.getIndexMap());
		
		// FINISHED : now, 'diff' contains everything to create a minimal set of parameters.
		
		return diff;
	}

	/**
	 * Looks for Arrayassignments that do not get applied due to their index > .s 
	 * and removes them from the change set, so the array truncation will work without exception.
	 * 
	 * @param diff
	 * @return
	 */
	private Map<String, String> removeUnnecessaryArrayAssignments(
			Map<String, String> diff) {
		if (diff == null || diff.isEmpty()) return diff;
		// step one: find all array length instructions
		List<String> arraysWithLengthInstructions = new ArrayList<String>();
		for (String key : diff.keySet()){
			if (key.endsWith(".s")){
				// crop off the ".s" to make it path conform
				arraysWithLengthInstructions.add(key.substring(0, key.lastIndexOf(".s")));
			}
		}
		
		// step two: get all array indizes that are too high and must be truncated
		List<String> keysToDelete = new ArrayList<String>();
		for (String arrayName : arraysWithLengthInstructions){
			// arrayName is the array that gets truncated
			int size = Integer.parseInt(diff.get(arrayName+".s"), 10);			
			for (String key : diff.keySet()){
				if (key.startsWith(arrayName+"[")){
					// this path is indeed below the current arrayName
					String arrayPathWithOutSubArrays = key.substring(0, key.indexOf("]", arrayName.length())+1);
					int index = BeanHelper.getIndexFromArrayPath(arrayPathWithOutSubArrays);
					if (index >= size){
						// index lies beyond the new array length
						keysToDelete.add(key);
					}
				}
			}
		}
		
		// now delete stuff
		for (String key: keysToDelete){
			diff.remove(key);
		}
		return diff;
	}

	/**
	 * If the source map contains an array that has more indices than the same array in the destination map,
	 * we need to truncate the array by setting its arrayname.s property to the size of the destination array
	 * so,
	 *  destinationMap.z[] = {"a", "b"}
	 *  sourceMap.z[] = {"a", "b", "c", "b"}
	 * --> z.s = "2" will be added to the minimal parameter set
	 *  
	 *  
	 * @param destinationMap
	 * @param sourceMap
	 * @return
	 */
	private Map<String, String> detectArrayReductions(
			Map<String, String> destinationMap, Map<String, String> sourceMap) {
		Map<String,String> newLengthInstructions = new HashMap<String, String>();
		
		// we prepare two maps, one for the destination, one for the source.
		// it maps a path-to-a-list (e.g. node1.foo) to a set with the existing indices in this array
		// so first sort out all keys that contain a "lengthy path" [123]
		Map<String, Set<Integer>> arrayLengthDest = getArrayLengthMap(destinationMap);
		Map<String, Set<Integer>> arrayLengthSource = getArrayLengthMap(sourceMap);
		
		// for each array of the destinationMap
		for (String arrayPath : arrayLengthDest.keySet()){
			if (arrayLengthSource.containsKey(arrayPath)){
				// the same array is also present in the source map.
				// if the source has more indices than the destination, it must be truncated
				Set<Integer> src = arrayLengthSource.get(arrayPath);
				Set<Integer> dest = arrayLengthDest.get(arrayPath);
				if (src.size() > dest.size()){
					newLengthInstructions.put(arrayPath+".s", dest.size()+"");
				}
			}
		}
		
		return newLengthInstructions;
	}

	/**
	 * returns for each path to a list a set containing all location indizes currently existing in the map. 
	 * 
	 * @param map
	 * @return
	 */
	private Map<String, Set<Integer>> getArrayLengthMap(Map<String, String> map) {
		Map<String, Set<Integer>> arrayLengthMap = new HashMap<String, Set<Integer>>();
		for (String key : map.keySet()){
			if (key.endsWith("]")){
				// this key addresses a value inside an array
				int i = BeanHelper.getIndexFromArrayPath(key);
				// now crop off the index part
				String genericPart = key.substring(0, key.lastIndexOf('['));
				// now add this
				if (!arrayLengthMap.containsKey(genericPart)) arrayLengthMap.put(genericPart, new HashSet<Integer>());
				Set<Integer> lengthSet = arrayLengthMap.get(genericPart);
				lengthSet.add(i);
			}
		}
		return arrayLengthMap;
	}

	/**
	 * Provides an array parameter name representation of the plan. 
	 *  e.g.
	 *	n1.param=foo
	 *	n3.color=yellow
	 *	(...)
	 * @param plan
	 * @return
	 */
	private TwoMaps planToMap(IpoPlan plan, boolean withIndexMap){
		Map<String,String> result = new HashMap<String,String>();
		Map<String,String> indexMap = null;
		if (withIndexMap){
			indexMap = new HashMap<String, String>();
		}		
		IpoOpNode opNode = plan.getPlanNode();
		
		Queue<IpoOpNode> nodeQueue = new LinkedList<IpoOpNode>();
		// contains the node id as key, and as value an array containing {parentId, childIndex}
		Map<Integer, Integer[]> parentIdFor = new HashMap<Integer, Integer[]>();
		
		nodeQueue.add(opNode);
		
		// breadth-first traversal of the node tree
		while (!nodeQueue.isEmpty()){
			IpoOpNode node = nodeQueue.remove();
			
			if (node.getParams() != null){
				for (Object key : node.getParams().keySet()){
					// put a key like "n1.param -> value"
					String value = (String) node.getParams().get(key);
					result.put("n"+node.getId()+"."+key.toString(), value);
				}
				if (withIndexMap && node.getParamIds() != null){
					for (Object param : node.getParamIds().keySet()){
						Object paramId = node.getParamIds().get(param);
						indexMap.put("n"+node.getId()+"."+param, "p"+paramId);
					}
				}				
			}
			Integer[] parentAndIndex = parentIdFor.get(node.getId());
			
			if (node.getSourceParams() != null){
				for (Object key : node.getSourceParams().keySet()){
					// put a key like "n1|s0.param -> value"
					String value = (String) node.getSourceParams().get(key);
					if (parentAndIndex != null) 
						result.put("n"+parentAndIndex[0]+"|s"+parentAndIndex[1]+"."+key, value);				
				}
			}
			
			// and the indices...
			if (withIndexMap && node.getSourceParamIds() != null && parentAndIndex != null){
				for (Object param : node.getSourceParamIds().keySet()){
					Object paramId = node.getSourceParamIds().get(param);
					indexMap.put("n"+parentAndIndex[0]+"|s"+parentAndIndex[1] +"."+param, "s"+paramId);
				}
			}

			
			if (node.getChildren() != null){
				for (int i=0; i< node.getChildren().length; i++){
					IpoOpNode c = node.getChildren()[i];
					parentIdFor.put(c.getId(), new Integer[]{node.getId(), i});
					nodeQueue.add(c);
				}
			}
			
		}
		
		if (plan.getDefSection() != null && plan.getDefSection().getDefNodes() != null){
			for (IpoDefNode defNode : plan.getDefSection().getDefNodes()){
				if (defNode.getParams() != null){
					for (Object key : defNode.getParams().keySet()){
						String value = (String) defNode.getParams().get(key);
						result.put("def"+defNode.getId()+"."+key.toString(), value);
					}
					
					if (withIndexMap && defNode.getParamIds() != null){
						for (Object param: defNode.getParamIds().keySet()){
							Object paramId= defNode.getParamIds().get(param);
							indexMap.put("def"+defNode.getId()+"."+param, "d"+paramId);
						}
					}
				}
			}
		}
		
		
		return new TwoMaps(result, indexMap);
	}
	
	static class TwoMaps{
		private Map<String,String> paramMap;
		private Map<String,String> indexMap;
		
		private TwoMaps(Map<String, String> paramMap, Map<String, String> indexMap) {
			super();
			this.paramMap = paramMap;
			this.indexMap = indexMap;
		}
		public Map<String, String> getParamMap() {
			return paramMap;
		}
		public void setParamMap(Map<String, String> paramMap) {
			this.paramMap = paramMap;
		}
		public Map<String, String> getIndexMap() {
			return indexMap;
		}
		public void setIndexMap(Map<String, String> indexMap) {
			this.indexMap = indexMap;
		}
	}
}
