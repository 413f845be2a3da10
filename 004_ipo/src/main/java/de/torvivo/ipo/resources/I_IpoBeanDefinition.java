/*
 * Accessor interface for an implementation class, a name, a type and bean properties, with the
 * properties available both as one String and as a String-to-String map.
 */
package de.torvivo.ipo.resources;

import java.util.Map;

/**
 *  java interface to deploy bean definitions in framework. 
 *
 */
public interface I_IpoBeanDefinition {
	public String getImplClass();
	public void setImplClass(String implClass);
	public String getName();
	public void setName(String name);
	public String getType();
	public void setType(String type);
	public String getBeanProperties();
	public void setBeanProperties(String beanProperties);
	public Map<String,String> getBeanPropertiesAsMap();
	public void setBeanPropertiesFromMap(Map<String,String> beanProperties);
	
}
