/*
 * Renders an IpoPlan into a BufferedImage. First it merges the online parameters into each def
 * node's params. Then it wires a DefSectionBeanResolver and a DefBasedExpressionEvaluator to each
 * other. After that it walks the op-node tree depth-first. For each node it creates the op, sets
 * the op's parameters from the plan scope merged with the online scope, and processes every child.
 * Each child's image is attached as a source before the node's own process() runs.
 */
package de.torvivo.ipo.processing;

import de.torvivo.ipo.core.DynaMappedIpoBean;
import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoOp;
import de.torvivo.ipo.core.IpoOpNode;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.IpoSourceParameterDesc;
import de.torvivo.ipo.core.gen.ClassFactory;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.core.util.ExpressionEvaluator;
import de.torvivo.ipo.core.util.IpoBeanResolver;
import de.torvivo.ipo.persistence.domain.IpoPlan;
import de.torvivo.ipo.service.IpoInfrastructure;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlanExecutor {
	
	Log log = LogFactory.getLog(PlanExecutor.class);
	
	IpoInfrastructure ipoInfrastructure;
	
	public IpoInfrastructure getIpoInfrastructure() {
		return ipoInfrastructure;
	}

	public void setIpoInfrastructure(IpoInfrastructure ipoInfrastructure) {
		this.ipoInfrastructure = ipoInfrastructure;
	}

	public BufferedImage execute(IpoPlan plan, Map onlineParameters) {
    IpoOpNode opNode = plan.getPlanNode();
    PlanExecutionContext ctx = new PlanExecutionContext(onlineParameters);
    IpoDefSection ids = plan.getDefSection();
    // This must run before the resolver is used, because the resolver reads def params only when a
    // def is first requested.
    setDefSectionParameters(ids, onlineParameters);
    DefSectionBeanResolver resolver = new DefSectionBeanResolver(ids);
    DefBasedExpressionEvaluator ee = new DefBasedExpressionEvaluator(ids, resolver);
    // The resolver and the evaluator refer to each other, so the evaluator is handed to the
    // resolver after both exist.
    resolver.setExpressionEvaluator(ee);
    // The level starts at 1 and grows by one for each child depth.
    return processOpNode(opNode, ctx, 1, resolver, ee);
	}

	private void setDefSectionParameters(IpoDefSection ids, Map onlineParameters) {
	  if (ids == null) return;
    IpoDefNode[] defNodes = ids.getDefNodes();
    for (int dni = 0; defNodes != null && dni < defNodes.length ; dni++) {
      IpoDefNode defNode = defNodes[dni]; // Merge online parameters into the params of the def node
      setDefNodeParameters(defNode, onlineParameters);
    }
	}
	
	private void setDefNodeParameters(IpoDefNode defNode, Map onlineParameters) {
	  // These three rewrites strip the "v" prefix from param id keys, so that keys like "v.color",
	  // "v" and "v[2]" become "color", "" and "[2]".
	  Map newParamIds = BeanHelper.replaceInKeys(defNode.getParamIds(), "v\\.", "");
	  newParamIds = BeanHelper.replaceInKeys(newParamIds, "^v$", "");
     newParamIds = BeanHelper.replaceInKeys(newParamIds, "v\\[", "[");
	  Map serial2name = BeanHelper.getSerial2NameFromParamIdMap(newParamIds, "d");
	  // Online parameters are looked up under a scope of "def" plus the node id, for example
	  // "def3" for node 3.
	  Map onlineScope = BeanHelper.translateKeysInOnlineParameterMap(onlineParameters,"def" +defNode.getId(), serial2name, false, "v");
	  // The node's own params and the online values are combined into one map, which replaces the
	  // node's params.
	  Map[] scopes = { defNode.getParams(), onlineScope};
	  Map merged = BeanHelper.mergeScopes(scopes);
	  defNode.setParams(merged);
	}

	private BufferedImage processOpNode(IpoOpNode opNode, PlanExecutionContext ctx, int level, 
	    IpoBeanResolver resolver, ExpressionEvaluator ee) {
		// An empty node cannot be instantiated, so processing stops here with an unchecked
		// exception.
		if (opNode.isEmpty()) {
			throw new RuntimeException ("Node empty!");
		}
		
		String className = opNode.getClassName();

		IpoOp op = null;

		try {
			// The op class needs an accessible no-argument constructor, and any reflection failure
			// is rethrown unchecked.
			op = (IpoOp) ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(className).newInstance();
			op.setCtx(ctx);
		} catch (Exception ex) {throw new RuntimeException(ex);}

		setParameters(op,opNode, ctx.getParameters(), resolver, ee);		
		
		if (opNode.getChildren() != null) {
			for (int cIdx = 0; cIdx < opNode.getChildren().length; cIdx++) {
			  IpoOpNode cNode = opNode.getChildren()[cIdx];
			  IpoSource src = new IpoSource();
			  // The source and its params are attached before the child is processed, and its
			  // image is filled in only after the recursive call returns, so process() sees every
			  // source complete.
			  setSourceParameters(op, src, cNode, cIdx, ctx.getParameters(), resolver, ee);
				op.addSource(src);
				BufferedImage out = processOpNode(cNode, ctx, level + 1, resolver, ee);
				src.setSourceImage(out); // The child generates an image. 
			}
		}
		return op.process();
	}
	
  private void setSourceParameters(IpoOp parentOp,
      IpoSource src, IpoOpNode srcNode, int idx, Map onlineParameters, 
      IpoBeanResolver resolver, ExpressionEvaluator ee) {
    // When a child has no source params, an empty plan scope is used.
    Map planScope = srcNode.getSourceParams() != null ? srcNode.getSourceParams() : new HashMap();
    IpoSourceParameterDesc[] scDescs = parentOp.getOpDesc().getSourceParameterDescs();
    List applicableDescs = new ArrayList();
    for (int i = 0; scDescs != null && i < scDescs.length; i++) {
      IpoSourceParameterDesc scDesc = scDescs[i];
      // Only descriptors that apply to this child's position are used; if none apply, the source
      // keeps no params.
      if (scDesc.isIndexApplicable(idx)) {
        applicableDescs.add(scDesc);
      }
    }
    if (applicableDescs.size() > 0) {
      DynaMappedIpoBean bean = new DynaMappedIpoBean((IpoParameterDesc[]) applicableDescs.toArray(new IpoParameterDesc[0]));
      Map serial2name = new HashMap();
      if (srcNode.getSourceParamIds() != null) {
        serial2name = BeanHelper.getSerial2NameFromParamIdMap(srcNode.getSourceParamIds(), "s");
      }
      Map onlineScope = BeanHelper.translateKeysInOnlineParameterMap(onlineParameters, null, serial2name);
      Map merged = BeanHelper.mergeScopes(new Map[] {planScope, onlineScope});
      BeanHelper.updateIpoBean(bean, merged, "", resolver, ee);
      src.setParams(bean.getMap());
    }
    
  }

  private void setParameters(IpoOp op, IpoOpNode opNode, Map onlineParameters, 
      IpoBeanResolver resolver, ExpressionEvaluator ee) {
	  Map planScope = opNode.getParams();
	  Map serial2name = BeanHelper.getSerial2NameFromParamIdMap(opNode.getParamIds(), "p");
	  // Op parameters are scoped by "node" plus the node id, for example "node5".
	  Map onlineScope = BeanHelper.translateKeysInOnlineParameterMap(onlineParameters, "node" + opNode.getId(), serial2name);
	  Map merged = BeanHelper.mergeScopes(new Map[] {planScope, onlineScope});
	  // The op itself is treated as the bean, so the merged values are written directly into its
	  // properties.
	  BeanHelper.updateIpoBean(op, merged, "", resolver, ee);
	}
	

	
}
