/*
 * Supplies the shared IpoBean behaviour for one bean. It reads the bean's parameter description
 * lazily, writes property and default values through Ipo.setParameter, and keeps per-property
 * re-evaluation handlers. reEvaluate runs a handler only after one is registered and the
 * description marks that property reevaluatable.
 */
package de.torvivo.ipo.core.gen;

import de.torvivo.ipo.core.Ipo;
import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.util.BeanDescHelper;
import de.torvivo.ipo.core.util.ReEvaluationHandler;

import java.util.HashMap;
import java.util.Map;

public class IpoBeanAssistant {

	private IpoBean coreBean;
	private IpoBeanDesc beanDesc;

	Map<String, ReEvaluationHandler> reEvalHandlers;

	public IpoBeanAssistant(IpoBean coreBean) {
		this.coreBean = coreBean;
	}

	public IpoBeanDesc getBeanDesc() {
		// Described from the superclass, which for a generated subclass is the annotated source
		// class; a null result is not cached and is looked up again next call.
		if (beanDesc == null)
			beanDesc = BeanDescHelper.getBeanDescByAnnotations(coreBean
					.getClass().getSuperclass());
		return beanDesc;
	}

	public void setProperty(String name, String value) {
		IpoParameterDesc pd = null;
		// Names absent from the description are ignored without error.
		if (getBeanDesc() != null
				&& (pd = getBeanDesc().getParameterDescByName(name)) != null)
			Ipo.setParameter(coreBean, name, pd.getType(), pd.isBeanType() ? pd
					.getBeanClassifier().getType() : null, value);
	}

	public void setDefaults() {
		System.out.println("Set defaults.");
		if (getBeanDesc() != null && getBeanDesc().getParameterDescs() != null) {
			for (int pi = 0; pi < getBeanDesc().getParameterDescs().length; pi++) {
				IpoParameterDesc ipd = getBeanDesc().getParameterDescs()[pi];
				// Applies a default when it is non-null, the field is not an array, and the value
				// is non-empty or the type is text or longtext; so an empty default sets an empty
				// text field but skips an int field.
				if ((ipd.getDefaultValue() != null)
						&& (!ipd.getDefaultValue().equals("") || ipd.getType()
								.equals("text")
								|| ipd.getType().equals("longtext"))
						&& !ipd.isArrayType())
					Ipo.setParameter(coreBean, ipd.getName(), ipd.getType(),
							ipd.isBeanType() ? ipd.getBeanClassifier()
									.getType() : null, ipd.getDefaultValue());
			}
		}
	}

	public void reEvaluate(String property, Map<String, Object> context) {
		if (getBeanDesc().getParameterDescByName(property) != null
				&& getBeanDesc().getParameterDescByName(property)
						.isReevaluatable() && reEvalHandlers != null
				&& reEvalHandlers.containsKey(property)) {
			reEvalHandlers.get(property).reEvaluate(context);
		}
	}

	public void registerReEvaluationHandler(String property,
			ReEvaluationHandler reh) {
		if (reEvalHandlers == null)
			reEvalHandlers = new HashMap<String, ReEvaluationHandler>();
		// A second registration for the same property replaces the first.
		reEvalHandlers.put(property, reh);
	}

	public boolean reEvaluationHandlerRegistered(String property) {
		if (reEvalHandlers != null) {
			return reEvalHandlers.containsKey(property);
		}
		return false;
	}

}
