/*
 * Numbers the nodes and parameters of a plan, then merges externally supplied online parameter
 * values back into the plan by those numbers. indexPlan first numbers the def nodes and their
 * parameters. It then walks the op-node tree breadth-first, numbering each op node and its
 * parameters, and for each child the source parameters that the parent's operation applies at that
 * child's position. mergeOnlineParameters reads these ids, so the plan must be indexed first. Both
 * methods end by nulling the plan's XML fields and setting its def section and root node again.
 * The instance methods work on the plan given to setPlan.
 */
package de.torvivo.ipo.core.util;

import de.torvivo.ipo.common.interfaces.I_PlanTool;
import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOp;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.IpoSourceParameterDesc;
import de.torvivo.ipo.core.gen.ClassFactory;
import de.torvivo.ipo.persistence.domain.IpoPlan;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlanTool implements I_PlanTool {
	private static Log log = LogFactory.getLog(PlanTool.class);

	private IpoPlan plan;

	public void setPlan(Object plan) {
		this.plan = (IpoPlan) plan;
	}

	public void indexPlan() {
		indexPlan(plan);
	}

	/**
	 * Each counter is its own sequence starting at 1 and runs across the whole plan, so parameter
	 * ids are unique plan-wide and are not reset per node.
	 */
	public static void indexPlan(IpoPlan plan) {
		LinkedList queue = new LinkedList();
		int nodeId = 1;
		int paramId = 1;
		int defParamId = 1;
		int srcParamId = 1;
		int defId = 1;

		// DEF paramIds
		IpoDefSection ids = plan.getDefSection();
		if (ids != null) {
			IpoDefNode[] nodes = ids.getDefNodes();
			for (int dni = 0; (nodes != null) && (dni < nodes.length); dni++) {
				IpoDefNode defNode = nodes[dni];
				defNode.setId(new Integer(defId++));
				
				// index defnodes with BEAN type
				if (defNode.getType() != null && defNode.getType().indexOf(".") > 0) {
					try {
						Object o = ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(defNode.getType()).newInstance();
						if (o instanceof IpoBean) {
							IpoBean bean = (IpoBean)o;
							IpoParameterDesc[] pds = bean.getBeanDesc().getParameterDescs();
							defNode.setParamIds((pds != null && pds.length > 0) ? new HashMap() : null);
							for (int p = 0; (pds != null) && (p < pds.length); p++)
								defNode.getParamIds().put("v." + pds[p].getName(), new Integer(defParamId++));
						}
					} catch (Throwable t) {
						log.info("Unable to index def object with type: " + defNode.getType());
					}
				}

				// index params (supports arrays)
				if (defNode.getParams() != null)
					for (Object key : defNode.getParams().keySet()) {
                        // Ensures a map exists whenever the node has params, even when no declared
                        // parameters were found above.
                        if(defNode.getParamIds()==null)defNode.setParamIds(new HashMap());
						// Keys ending in ".s" get no id. For an array element, the array name gets
						// an id once before its first element: with the counter at 5 and keys
						// visited as "list[0]", "list[1]", the result is "list"=5, "list[0]"=6,
						// "list[1]"=7.
						if (defNode.getParamIds() != null && !defNode.getParamIds().containsKey(key) && !key.toString().endsWith(".s")) {
							if (key.toString().endsWith("]")) {
								String keyString = key.toString();
								String arrayName = keyString.substring(0, keyString.lastIndexOf("["));
								if (!defNode.getParamIds().containsKey(arrayName))// just add index prefix once
									defNode.getParamIds().put(arrayName, new Integer(defParamId++));
							}
							defNode.getParamIds().put(key, new Integer(defParamId++));
						}
					}
			}
		}

		// PLAN paramIds
		IpoOpNode rootNode = plan.getPlanNode();
		// Breadth-first order: the root gets id 1 and its children the following ids, before any
		// grandchild.
		queue.add(rootNode);
		while (!queue.isEmpty()) {
			IpoOpNode node = (IpoOpNode) queue.removeFirst();
			node.setId(new Integer(nodeId++));

			try {
				// If the op cannot be created or described, the node keeps its id, but its
				// children are never queued, so the whole subtree stays unnumbered.
				IpoOp op = (IpoOp) ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(node.getClassName()).newInstance();
				IpoParameterDesc[] pds = op.getOpDesc().getParameterDescs();
				// Unlike def nodes, an op without declared parameters keeps a null map, so the
				// check below assigns no ids to that node's extra params.
				node.setParamIds((pds != null && pds.length > 0) ? new HashMap() : null);
				for (int p = 0; (pds != null) && (p < pds.length); p++)
					node.getParamIds().put(pds[p].getName(), new Integer(paramId++));

				if (node.getParams() != null)
					for (Object key : node.getParams().keySet()) {
						if (node.getParamIds() != null && !node.getParamIds().containsKey(key) && !key.toString().endsWith(".s")) {
							if (key.toString().endsWith("]")) {
								String keyString = key.toString();
								String arrayName = keyString.substring(0, keyString.lastIndexOf("["));
								if (!node.getParamIds().containsKey(arrayName)) // just add index prefix once
									node.getParamIds().put(arrayName, new Integer(paramId++));
							}
							node.getParamIds().put(key, new Integer(paramId++));
						}
					}

				// SrcIds
				if (node.getChildren() != null && node.getChildren().length > 0) {
					IpoSourceParameterDesc[] spds = op.getOpDesc().getSourceParameterDescs();
					for (int n = 0; n < node.getChildren().length; n++) {
						IpoOpNode childNode = node.getChildren()[n];
						Map srcParamIdMap = new HashMap();
						// Source parameter ids are built per child position, since
						// isIndexApplicable decides which declared source parameters apply to
						// child n, and they are stored on the child.
						for (int sp = 0; (spds != null) && (sp < spds.length); sp++) {
							if (spds[sp].isIndexApplicable(n))
								srcParamIdMap.put(spds[sp].getName(), new Integer(srcParamId++));
						}
						if (childNode.getSourceParams() != null)
							for (Object key : childNode.getSourceParams().keySet()) {
								if (srcParamIdMap != null && !srcParamIdMap.containsKey(key) && !key.toString().endsWith(".s")) {
									if (key.toString().endsWith("]")) {
										String keyString = key.toString();
										String arrayName = keyString.substring(0, keyString.lastIndexOf("["));
										if (!srcParamIdMap.containsKey(arrayName)) // just add index prefix once
											srcParamIdMap.put(arrayName, new Integer(srcParamId++));
									}
									srcParamIdMap.put(key, new Integer(srcParamId++));
								}
							}

						// If no source parameter applies, the child's existing source parameter
						// ids stay untouched.
						if (srcParamIdMap.size() > 0)
							childNode.setSourceParamIds(srcParamIdMap);

						queue.add(childNode);
					}
				}
			} catch (Exception ex) {
				log.warn("Unable to index the op node " + node.getId() + " of " + node.getClassName(), ex);
			}
		}

		// update plan
		plan.setPlanXml(null);
		plan.setPlanNode(rootNode);
		plan.setDefXml(null);
		plan.setDefSection(ids);

		log.info("[DEF]  After index: " + plan.getDefXml());
		log.info("[PLAN] After index: " + plan.getPlanXml());
	}

	public void mergeOnlineParameters(Map parameters) {
		mergeOnlineParameters(plan, parameters);
	}

	/**
	 * The def node and op node ids set by indexPlan are how online keys reach their nodes.
	 */
	public static void mergeOnlineParameters(IpoPlan plan, Map parameters) {
		LinkedList queue = new LinkedList();

		// DEF params
		IpoDefSection ids = plan.getDefSection();
		if (ids != null && ids.getDefNodes() != null) {
			IpoDefNode[] nodes = ids.getDefNodes();
			for (IpoDefNode defNode : nodes) {

				// defnode params, named relative to the value "v" that the translation prefixes again
				Map ser2name = BeanHelper.getSerial2NameFromParamIdMap(BeanHelper.replaceInKeys(defNode.getParamIds(), "^v\\.?", ""), "d");
				// Def nodes are addressed as "def" plus their id, while op nodes use their plain
				// id.
				Map<String, String> translatedOnline = BeanHelper.translateKeysInOnlineParameterMap(parameters, "def"
						+ defNode.getId(), ser2name, false, "v");
				Map nodeParams = defNode.getParams();
				// A node without a params map receives none of the translated values.
				if (nodeParams != null)
					for (String key : translatedOnline.keySet())
						nodeParams.put(key, translatedOnline.get(key));
			}
		}

		IpoOpNode rootNode = plan.getPlanNode();
		queue.add(rootNode);
		while (!queue.isEmpty()) {
			IpoOpNode node = (IpoOpNode) queue.removeFirst();
			// opnode params
			Map ser2name = BeanHelper.getSerial2NameFromParamIdMap(node.getParamIds(), "p");
			Map<String, String> translatedOnline = BeanHelper.translateKeysInOnlineParameterMap(parameters, node
					.getId()
					+ "", ser2name, false);
			Map nodeParams = node.getParams();
			if (nodeParams != null)
				for (String key : translatedOnline.keySet())
					nodeParams.put(key, translatedOnline.get(key));

			// opnode srcparams
			ser2name = BeanHelper.getSerial2NameFromParamIdMap(node.getSourceParamIds(), "s");
			translatedOnline = BeanHelper.translateKeysInOnlineParameterMap(parameters, node.getId() + "", ser2name,
					false);
			Map srcParams = node.getSourceParams();
			if (srcParams != null)
				for (String key : translatedOnline.keySet())
					srcParams.put(key, translatedOnline.get(key));

			// register children
			if (node.getChildren() != null && node.getChildren().length > 0)
				for (int n = 0; n < node.getChildren().length; n++) {
					IpoOpNode childNode = node.getChildren()[n];
					queue.add(childNode);
				}
		}

		// update plan
		plan.setPlanXml(null);
		plan.setPlanNode(rootNode);
		plan.setDefXml(null);
		plan.setDefSection(ids);

		log.info("[PLAN] After merge: " + plan.getPlanXml());
		log.info("[DEF]  After merge: " + plan.getDefXml());
	}
}
