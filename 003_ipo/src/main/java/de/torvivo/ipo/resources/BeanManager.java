/*
 * Resolves named bean definitions stored through IpoBeanManagementDao into live objects, and
 * answers type questions from two registries read out of one PackageRegistry, one for beans and
 * one for operators. Type names pass through derefAlias before each bean-registry lookup, so an
 * alias and the class name it stands for can be used interchangeably. The constructor registers
 * this instance with Ipo as the value converter for "bean", which makes convert the entry point
 * for such values. The DAO must be set through its setter before any lookup by name.
 */
package de.torvivo.ipo.resources;

import de.torvivo.ipo.core.Ipo;
import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoOp;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.core.IpoOperator;
import de.torvivo.ipo.core.ValueConverter;
import de.torvivo.ipo.core.gen.ClassFactory;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.persistence.IpoBeanManagementDao;
import de.torvivo.ipo.service.PackageRegistry;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javassist.CannotCompileException;
import javassist.NotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeanManager implements ValueConverter
{

	Log log = LogFactory.getLog(BeanManager.class);

	/**
	 * Both registries come from the same PackageRegistry built in the constructor; beanRegistry
	 * serves aliases, hierarchy and bean mnemonics, opRegistry only operator lists and operator
	 * mnemonics.
	 */
	PackageRegistry.BeanRegistry beanRegistry = null;
	PackageRegistry.BeanRegistry opRegistry = null;

	IpoBeanManagementDao ipoBeanManagementDao;

	public BeanManager()
	{
		Ipo.registerValueConverter("bean", this);
		// The registry file name is fixed here, and both registries below are views of this one
		// registry.
		PackageRegistry packageRegistry = new PackageRegistry("aipio.pkg.xml");
		beanRegistry = packageRegistry.getBeanRegistry();
		opRegistry = packageRegistry.getOpRegistry();
	}

	public IpoBeanManagementDao getIpoBeanManagementDao()
	{
		return ipoBeanManagementDao;
	}

	public void setIpoBeanManagementDao(IpoBeanManagementDao ipoBeanManagementDao)
	{
		this.ipoBeanManagementDao = ipoBeanManagementDao;
	}

	/**
	 * Collects definition names for every implementation the bean registry lists for the type; the
	 * TreeSet drops names shared by several implementations and returns them sorted. A null
	 * implementations array gives an empty result.
	 */
	public String[] getBeanNames(String type)
	{
		type = derefAlias(type);
		String[] subTypes = getImplementationsOf(type);

		Set names = new TreeSet();

		for (int i = 0; subTypes != null && i < subTypes.length; i++)
		{
			String subType = subTypes[i];
			String[] ns = getIpoBeanManagementDao().getBeanDefinitionNamesByImpl(subType);
			if (ns != null)
				names.addAll(Arrays.asList(ns));
		}

		return (String[]) names.toArray(new String[0]);
	}

	public Map<String, String[]> getBeanNameByTypeMap()
	{
		return getIpoBeanManagementDao().getBeanDefinitionNamesForTypeMap();
	}

	private String derefAlias(String type)
	{
		return beanRegistry.derefAlias(type);
	}

	/**
	 * An exact name-and-type match wins. Otherwise the first definition with that name whose
	 * implementation class implements the type is used, in DAO list order. Throws when neither is
	 * found.
	 */
	private I_IpoBeanDefinition getBeanDefinitionByNameAndType(String name, String type)
	{
		type = derefAlias(type);
		// Try loading the bean by type and name.
		I_IpoBeanDefinition ibd = getIpoBeanManagementDao().findBeanDefinitionByNameAndType(name, type);
		if (ibd == null)
		{
			// if no bean is found, load the bean by name and all implementations
			// of the supertype. Return the first one which is an instance of the
			// super type.
			List ibds = getIpoBeanManagementDao().findBeanDefinitionsByName(name);
			if (ibds != null)
			{
				Iterator it = ibds.iterator();
				while (it.hasNext())
				{
					I_IpoBeanDefinition currentIbd = (I_IpoBeanDefinition) it.next();
					// isImplOf resolves aliases on both sides, so an implementation class stored
					// under an alias still matches.
					if (isImplOf(currentIbd.getImplClass(), type))
					{
						ibd = currentIbd;
						break;
					}
				}
			}

		}
		if (ibd == null)
			throw new RuntimeException("No bean definition " + name + " of type " + type);
		return ibd;
	}

	/**
	 * Builds a new instance on each call. For "!custom:Foo" the eight-character prefix is cut,
	 * giving class "Foo" after alias resolution, and no stored properties are applied; any other
	 * name goes through getBeanDefinitionByNameAndType, which throws when nothing matches.
	 */
	public Object getBeanByName(String type, String name)
	{
		type = derefAlias(type);
		String classname = null;
		I_IpoBeanDefinition ibd = null;
		// Property names starting with !custom just reference an implementation
		// class
		if (name != null && name.startsWith("!custom:"))
		{
			classname = name.substring("!custom:".length());
			classname = derefAlias(classname);
		}
		else
		{
			ibd = getBeanDefinitionByNameAndType(name, type);
			classname = ibd.getImplClass();
		}
		try
		{
			Class clazz = ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(classname);
			// newInstance needs an accessible no-argument constructor; the checked reflection and
			// javassist exceptions below are all rethrown unchecked.
			Object o = clazz.newInstance();

			// Update properties if no custom (!custom:) property is assigned.
			if (ibd != null && ibd.getBeanProperties() != null)
			{
				// The cast requires a defined bean with properties to implement IpoBean; a
				// ClassCastException here escapes directly, not wrapped like the catches below.
				BeanHelper.updateIpoBean((IpoBean) o, ibd.getBeanPropertiesAsMap(), "", null, null);
			}
			return o;
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		catch (InstantiationException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		catch (CannotCompileException e)
		{
			throw new RuntimeException(e);
		}
		catch (NotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	public Map<String, String> getBeanConfigByName(String type, String name)
	{
		type = derefAlias(type);
		I_IpoBeanDefinition ibd = getBeanDefinitionByNameAndType(name, type);
		return ibd.getBeanPropertiesAsMap();
	}

	/**
	 * The value string is either a bean name or a !custom: class reference.
	 */
	public Object convert(String type, String value)
	{
		type = derefAlias(type);
		return getBeanByName(type, value);
	}

	/**
	 * Returns null for interfaces and abstract classes and for any failure, which is printed
	 * rather than logged. The description comes from a throwaway instance, with its package
	 * mnemonic filled from the bean registry under the alias-resolved name.
	 */
	public IpoBeanDesc getBeanDescriptionForClass(String clazz)
	{
		try
		{
			clazz = derefAlias(clazz);
			Class c = ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(clazz);
			if (c.isInterface() || Modifier.isAbstract(c.getModifiers()))
				return null;
			IpoBean bean = (IpoBean) c.newInstance();

			bean.getBeanDesc().getImplDesc().setPackageMnemonic(beanRegistry.getPackageMnemonicForBeanClass(clazz));

			return bean.getBeanDesc();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Works like the bean variant but takes the mnemonic from the operator registry and has no
	 * abstract-type check, so such classes fail at newInstance and end in the warning.
	 */
	public IpoOpDesc getOperatorDescription(String clazz)
	{
		try
		{
			clazz = derefAlias(clazz);
			// Failures are logged and return null.
			IpoOp bean = (IpoOp) ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(clazz).newInstance();
			bean.getOpDesc().getImplDesc().setPackageMnemonic(opRegistry.getPackageMnemonicForBeanClass(clazz));
			return bean.getOpDesc();
		}
		catch (Exception ex)
		{
			log.warn("Unable to describe the operator " + clazz, ex);
			return null;
		}
	}

	/**
	 * Only an exact name-and-type match is looked up, without the subtype fallback used by
	 * getBeanByName; the result, possibly null, goes straight to the DAO.
	 */
	public void deleteBean(String type, String name)
	{
		type = derefAlias(type);
		I_IpoBeanDefinition ibd = getIpoBeanManagementDao().findBeanDefinitionByNameAndType(name, type);
		getIpoBeanManagementDao().deleteBeanDefinition(ibd);
	}

	public String[] getImplementationsOf(String clazz)
	{
		clazz = derefAlias(clazz);
		return beanRegistry.getImplementationsOf(clazz);
	}

	public Map<String, String[]> getImplementationsOf()
	{
		return beanRegistry.getImplsOfHierarchy();
	}

	public Map<String, String> getAliasOf()
	{
		return beanRegistry.getAliasMap();
	}

	public boolean isImplOf(String impl, String of)
	{
		impl = derefAlias(impl);
		of = derefAlias(of);
		return beanRegistry.isImplOf(impl, of);
	}

	/**
	 * Lists operators by the IpoOperator class name from the operator registry, without alias
	 * resolution.
	 */
	public String[] getOperators()
	{
		return opRegistry.getImplementationsOf(IpoOperator.class.getName());
	}

}
