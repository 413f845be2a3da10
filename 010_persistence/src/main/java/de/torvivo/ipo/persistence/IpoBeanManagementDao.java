/*
 * Declares storage operations for bean definitions: add, update and delete one, look them up by
 * name alone or by name and type, and list definition names by type, by implementation class, or
 * grouped into a map.
 */
package de.torvivo.ipo.persistence;

import de.torvivo.ipo.resources.I_IpoBeanDefinition;

import java.util.List;
import java.util.Map;

public interface IpoBeanManagementDao {

	public abstract void addBeanDefinition(I_IpoBeanDefinition beanDef);

	public abstract void updateBeanDefinition(I_IpoBeanDefinition beanDef);

	public abstract void deleteBeanDefinition(I_IpoBeanDefinition beanDef);

	public abstract I_IpoBeanDefinition findBeanDefinitionByNameAndType(
			String name, String type);

	public abstract List<I_IpoBeanDefinition> findBeanDefinitionsByName(
			String name);

	public abstract Map<String, String[]> getBeanDefinitionNamesForTypeMap();

	public abstract String[] getBeanDefinitionNamesByType(String type);

	public abstract String[] getBeanDefinitionNamesByImpl(String implClass);

}
