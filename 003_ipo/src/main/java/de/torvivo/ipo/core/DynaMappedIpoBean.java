/*
 * Presents a LazyDynaMap-backed dynamic bean as an IpoBean, built from parameter descriptions
 * instead of from an annotated class. DynaBean reads and writes are forwarded to the wrapped map.
 * Defaults, property setting and re-evaluation handlers are forwarded to an IpoBeanAssistant bound
 * to this object. The constructor fills the description and property list first and applies
 * defaults last.
 */
package de.torvivo.ipo.core;

import de.torvivo.ipo.core.gen.IpoBeanAssistant;
import de.torvivo.ipo.core.util.ReEvaluationHandler;

import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.LazyDynaClass;
import org.apache.commons.beanutils.LazyDynaMap;

public class DynaMappedIpoBean implements DynaBean, IpoBean {

	DynaBean _dynaBean;

	DynaProperty[] _dynaProperties;

	IpoBeanDesc beanDesc;

	/**
	 * Field initializers run before the constructor body, so the assistant already exists when the
	 * constructor calls setDefaults.
	 */
	IpoBeanAssistant assistant = new IpoBeanAssistant(this);

	public DynaMappedIpoBean(IpoParameterDesc[] paramDescs) {
		beanDesc = new IpoBeanDesc(new IpoImplDesc("DynaIpoBean",
				"Dynamic Ipo Bean", "anonymous", "0", "",
				DynaMappedIpoBean.class.getName()), paramDescs);
		_dynaBean = new LazyDynaMap();
		_dynaProperties = Ipo.getDynaPropertiesForParameterDescs(paramDescs);
		setDefaults();
	}

	public boolean contains(String name, String key) {
		return _dynaBean.contains(name, key);
	}

	public Object get(String name) {
		return _dynaBean.get(name);
	}

	public Object get(String name, int index) {
		return _dynaBean.get(name, index);
	}

	public Object get(String name, String key) {
		return _dynaBean.get(name, key);
	}

	public DynaClass getDynaClass() {
		// Builds a fresh LazyDynaClass from the properties derived at construction on each call;
		// values written through set still land in the map whatever this class lists.
		return new LazyDynaClass(LazyDynaMap.class.getName(), _dynaProperties);
	}

	public void remove(String name, String key) {
		_dynaBean.remove(name, key);
	}

	public void set(String name, Object value) {
		_dynaBean.set(name, value);
	}

	public void set(String name, int index, Object value) {
		_dynaBean.set(name, index, value);
	}

	public void set(String name, String key, Object value) {
		_dynaBean.set(name, key, value);
	}

	public Map getMap() {
		// The cast holds only while _dynaBean is still the LazyDynaMap assigned in the
		// constructor.
		return ((LazyDynaMap) _dynaBean).getMap();
	}

	@Override
	public IpoBeanDesc getBeanDesc() {
		return beanDesc;
	}

	public void setProperty(String name, String value) {
		assistant.setProperty(name, value);
	}

	public void setDefaults() {
		assistant.setDefaults();
	}

	public void reEvaluate(String property, Map<String, Object> context) {
		assistant.reEvaluate(property, context);
	}

	@Override
	public void registerReEvaluationHandler(String property, ReEvaluationHandler reh) {
		assistant.registerReEvaluationHandler(property, reh);
		
	}

	@Override
	public boolean reEvaluationHandlerRegistered(String property) {
		return assistant.reEvaluationHandlerRegistered(property);
	}

}
