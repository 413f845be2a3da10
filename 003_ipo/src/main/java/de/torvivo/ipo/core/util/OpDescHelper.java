/*
 * Builds operation descriptors either from a class's IpoOp annotation or from a loose array of
 * descriptor parts, and can flatten a descriptor back into parts. getEnrichedOpDesc joins both
 * directions: it flattens an existing descriptor, appends extra parts and rebuilds. In the
 * rebuild, a later implementation or sources part replaces an earlier one, while parameter and
 * source parameter parts accumulate.
 */
package de.torvivo.ipo.core.util;

import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoImplDesc;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.IpoSourceParameterDesc;
import de.torvivo.ipo.core.IpoSourcesDesc;
import de.torvivo.ipo.core.annotation.IpoOp;
import de.torvivo.ipo.core.annotation.OpSourceParam;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpDescHelper {

	/**
	 * The bean part comes from BeanDescHelper. Without an IpoOp annotation the sources range stays
	 * 0..0 and no source parameters are set.
	 */
	public static IpoOpDesc getOpDescByAnnotations(Class clazz) {
		IpoBeanDesc bd = BeanDescHelper.getBeanDescByAnnotations(clazz);
		IpoSourcesDesc isd = new IpoSourcesDesc(0, 0);
		IpoSourceParameterDesc[] ispdArray = null;

		for (Annotation annotation : clazz.getAnnotations()) {
			if (annotation.annotationType().equals(IpoOp.class)) {
				IpoOp ioAnn = (IpoOp) annotation;

				// set source desc
				int minSrc = ioAnn.minSrc();
				int maxSrc = ioAnn.maxSrc();
				isd = new IpoSourcesDesc(minSrc, maxSrc);

				// set source parameter
				if (ioAnn.srcParams() != null) {
					List<IpoSourceParameterDesc> spds = new ArrayList<IpoSourceParameterDesc>();
					for (OpSourceParam osp : ioAnn.srcParams()) {
						IpoSourceParameterDesc ispd = new IpoSourceParameterDesc(osp.name(), osp.description(), osp
								.type(), null, osp.enumbase(), null, osp.from(), osp.to(), osp.defaultValue());

                        // A bean spec type of "NONE" means no bean classifier, and an array spec
                        // min of -1 means no array specifier.
                        if(osp.beanSpec() != null && !osp.beanSpec().type().equals("NONE"))
                            ispd.setBeanClassifier(new IpoParameterDesc.BeanClassifier(osp.beanSpec().type()));
                        
                        if(osp.arraySpec() != null && osp.arraySpec().min() != -1)
							ispd.setArraySpecifier(new IpoParameterDesc.ArraySpecifier(osp.arraySpec().min(),
									osp.arraySpec().max()));

						spds.add(ispd);
					}
					// An empty srcParams list leaves the descriptor's source parameters unset
					// rather than setting an empty array.
					if (spds.size() > 0)
						ispdArray = spds.toArray(new IpoSourceParameterDesc[0]);
				}
			}
		}

		IpoOpDesc iod = new IpoOpDesc(bd, isd);
		if (ispdArray != null)
			iod.setSourceParameterDescs(ispdArray);
		return iod;
	}
	
	public static IpoOpDesc getOpDesc(Object[] descElements) {
		IpoImplDesc implDesc = null;
		List paramDescs = new ArrayList();
		IpoSourcesDesc sourcesDesc = null;
        List sourceParamDescs = new ArrayList();
		
		for (int i = 0; i < descElements.length; i++) {
			Object o = descElements[i];
			// Source parameter parts are tested before plain parameter parts, so an object
			// matching both goes only to the source list; parts of any other type are ignored.
			if (o instanceof IpoImplDesc)
				implDesc = (IpoImplDesc) o;
			else if (o instanceof IpoSourceParameterDesc)
                sourceParamDescs.add(o);
            else if (o instanceof IpoParameterDesc)
				paramDescs.add(o);
			else if (o instanceof IpoSourcesDesc)
				sourcesDesc = (IpoSourcesDesc) o;
		}
		    	
    	// Empty lists become null arrays, matching what getDescElements skips.
    	IpoParameterDesc[] pds = (paramDescs.size() > 0) ? (IpoParameterDesc[])paramDescs.toArray(new IpoParameterDesc[0]) : null;
        IpoSourceParameterDesc[] spds = (sourceParamDescs.size() > 0) ? (IpoSourceParameterDesc[])sourceParamDescs.toArray(new IpoSourceParameterDesc[0]) : null;

		return new IpoOpDesc(implDesc, sourcesDesc, pds, spds);
	}

	public static IpoOpDesc getEnrichedOpDesc(IpoOpDesc opDesc, Object[] descElements) {
		// The existing parts come first, so an appended part replaces a single-valued one: sources
		// 0..1 enriched with sources 1..3 rebuilds with 1..3. Equal parameter parts are not
		// merged.
		List current = new ArrayList(Arrays.asList(getDescElements(opDesc)));
		current.addAll(Arrays.asList(descElements));
		
		return getOpDesc(current.toArray());
	}
	
	/**
	 * Parts are returned in the order implementation, sources, parameters, source parameters, with
	 * null parts left out.
	 */
	public static Object[] getDescElements(IpoOpDesc opDesc) {
		List elements = new ArrayList();
		if (opDesc.getImplDesc() != null)
			elements.add(opDesc.getImplDesc());
		if (opDesc.getSourcesDesc() != null)
			elements.add(opDesc.getSourcesDesc());
		if (opDesc.getParameterDescs() != null)
			elements.addAll(Arrays.asList(opDesc.getParameterDescs()));
		if (opDesc.getSourceParameterDescs() != null)
			elements.addAll(Arrays.asList(opDesc.getSourceParameterDescs()));
		
		return elements.toArray();
	}
}
