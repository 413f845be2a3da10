/*
 * Builds two lookup registries, one for beans and one for ops, from every package-spec XML
 * resource with a given name on the class path. The constructor parses each resource into a
 * PackageSpec and feeds the same list to each BeanRegistry. Each registry loads every listed class
 * through ClassFactory and records its aliases and package mnemonic. It then walks each class's
 * superclasses and interfaces to map every supertype name to the listed classes below it. After
 * construction the registries answer alias, package and implementation queries.
 */
package de.torvivo.ipo.service;

import de.torvivo.ipo.core.gen.ClassFactory;
import de.torvivo.ipo.service.pkg.BeanEntry;
import de.torvivo.ipo.service.pkg.PackageSpec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.NotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PackageRegistry
{
    /**
     * Lookup maps for one kind of entry; they stay empty until initBeanRegistry fills them.
     */
    public class BeanRegistry
    {
        private BeanRegistry() {
            
        }
        
        Log log = LogFactory.getLog(BeanRegistry.class);
        /**
         * Keyed by mnemonic; a later spec with the same mnemonic replaces the earlier one.
         */
        Map<String, PackageSpec> packageMap = new HashMap<String, PackageSpec>();
        /**
         * Trimmed spec class name to the mnemonic of its package; if two packages list one class,
         * the last one read wins.
         */
        Map<String, String> beansInPackages = new HashMap<String, String>();
        /**
         * Type name to the listed classes that are, extend or implement it at any depth; filled
         * only by addImplOf.
         */
        Map<String, Set<String>> implsOf = new HashMap<String, Set<String>>();
        /**
         * Trimmed alias to trimmed class name; a repeated alias keeps the last class.
         */
        Map<String, String> aliasFor = new HashMap<String, String>();

        /**
         * Returns null, not an empty array, for an unknown type; element order follows the
         * HashSet.
         */
        public String[] getImplementationsOf(String clazz)
        {
            Set<String> impls = implsOf.get(clazz);
            if (impls != null)
                return impls.toArray(new String[0]);
            return null;
        }
        
        /**
         * Returns the live map, so changes made by the caller alter derefAlias results.
         */
        public Map<String, String> getAliasMap()
        {
            return aliasFor;
        }
        
        public Map<String, String[]> getImplsOfHierarchy()
        {
            Map<String, String[]> allMap = new HashMap<String, String[]>();
            for (String key : implsOf.keySet())
            {
                allMap.put(key, implsOf.get(key).toArray(new String[0]));
            }
            return allMap;
        }
        
        private void initBeanRegistry(List<PackageSpec> pspecs, String objectKind)
        {
            initImplsOf(pspecs, objectKind);
        }

        /**
         * The first pass registers specs, aliases and mnemonics and loads every class, so a single
         * failing class aborts the whole registry with a RuntimeException. The second pass builds
         * implsOf.
         */
        private void initImplsOf(List<PackageSpec> pspecs, String objectKind)
        {
            List<Class> classes = new ArrayList<Class>();
            for (PackageSpec packageSpec : pspecs)
            {
                packageMap.put(packageSpec.getMnemonic(), packageSpec);
                BeanEntry[] beanEntries;
                // Any kind other than OP, BEAN included, reads the bean entries.
                if (objectKind.equals(PackageRegistry.OP))
                    beanEntries = packageSpec.getOpEntries();
                else
                    beanEntries = packageSpec.getBeanEntries();
                // A spec without entries of this kind is still registered in packageMap.
                if (beanEntries != null)
                {
                    for (BeanEntry beanEntry : beanEntries)
                    {
                        try {
                            String clazzName = beanEntry.getClazz().trim();
                            if (beanEntry.getAliases() != null)
                            {
                                for (String alias : beanEntry.getAliases())
                                    aliasFor.put(alias.trim(), clazzName);
                            }
                            // The hierarchy uses this class's getName(), which may differ from
                            // clazzName; addImplOf strips the generation suffixes from it.
                            Class clazz = ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(clazzName);
                            classes.add(clazz);
                            beansInPackages.put(clazzName, packageSpec.getMnemonic());
                        }
                        catch (ClassNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                        catch (CannotCompileException e) {
                            throw new RuntimeException(e);
                        }
                        catch (NotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            for (Class clazz : classes)
            {
                int m = clazz.getModifiers();
                // A concrete class C gets C mapped to {C}; abstract classes and interfaces are not
                // listed as their own implementations.
                if (!Modifier.isAbstract(m) && !Modifier.isInterface(m))
                    addImplOf(clazz.getName(), clazz.getName());
                implsOfDeep(clazz.getName(), clazz);
            }
        }
        
        private List<String> getClassNamesFromSpecFiles(String specFileName) {
            List<String> classes = new ArrayList<String>();
            try
            {
                Enumeration<URL> urlsEnum = BeanRegistry.class.getClassLoader().getResources(specFileName);
                while (urlsEnum.hasMoreElements()) {
                    URL url = urlsEnum.nextElement();
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            url.openStream()));
                    String line = null;
                    while ((line = br.readLine()) != null)
                    {
                        if (line.trim().length()>0 && !line.trim().startsWith("#"))
                            classes.add(line.trim());
                    }
                    br.close();
                }
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            return classes;
        }

        /**
         * Scan whole hierarchy and fill classes in Map implsOf
         * @param of
         */
        private void implsOfDeep(String impl, Class of)
        {
            Class[] interfaces = of.getInterfaces();
            Class superclass = of.getSuperclass();
            for (int i=0; interfaces != null && i<interfaces.length; i++)
            {
                addImplOf(impl, interfaces[i].getName());
                implsOfDeep(impl, interfaces[i]);
            }
            if (superclass != null)
            {
                addImplOf(impl, superclass.getName());
                implsOfDeep(impl, superclass);
            }
        }

        /**
         * The impl name is stored without a generation suffix, so callers of isImplOf must ask
         * with the plain name.
         */
        private void addImplOf(String impl, String of)
        {
            Set set = null;
            impl = removeGenSuffix(impl);
            if (implsOf.containsKey(of))
                set = implsOf.get(of); 
            else
            {
                set = new HashSet();
                implsOf.put(of, set);
            }
            set.add(impl);
        }
        
        /**
         * Only a name ending with one of the two ClassFactory suffixes changes; any other name
         * comes back unchanged.
         */
        private String removeGenSuffix(String impl) {
            if (impl.endsWith(ClassFactory.IPO_BEAN_GEN_SUFFIX))
                return impl.substring(0, impl.indexOf(ClassFactory.IPO_BEAN_GEN_SUFFIX));
            else if (impl.endsWith(ClassFactory.IPO_OP_GEN_SUFFIX))
                return impl.substring(0, impl.indexOf(ClassFactory.IPO_OP_GEN_SUFFIX));
            return impl;
        }
        
        /**
         * A type always counts as its own implementation, even if unregistered. Otherwise the
         * answer comes only from implsOf, so isImplOf("C", "I") is true once C was listed.
         */
        public boolean isImplOf(String impl, String of)
        {
            if (impl.equals(of))
                return true;
            Set impls = implsOf.get(of);
            if (impls != null && impls.contains(impl))
                return true;
            return false;
        }

        /**
         * Resolves one level only: an alias whose target is itself an alias is not followed;
         * unknown names come back unchanged.
         */
        public String derefAlias(String type)
        {
            if (aliasFor.containsKey(type))
                return aliasFor.get(type);
            return type;
        }
        
        /**
         * Returns null for a class that no spec lists; the key is the trimmed name from the spec.
         */
        public String getPackageMnemonicForBeanClass(String clazzName)
        {
            return beansInPackages.get(clazzName);
        }
    }
    
    /**
     * Selectors passed to initBeanRegistry to choose which entry list a registry reads.
     */
    private static final String BEAN = "bean";
    private static final String OP = "op";
    
    BeanRegistry opRegistry;
    BeanRegistry beanRegistry;

    public BeanRegistry getOpRegistry() {
        return opRegistry;
    }

    public BeanRegistry getBeanRegistry() {
        return beanRegistry;
    }
    
    /**
     * Reads the resources once and builds both registries from the same list. Any I/O, parse or
     * class-loading failure escapes as a RuntimeException.
     */
    public PackageRegistry(String specFileName)
    {
        List<PackageSpec> packageSpecs = getPackageSpecsFromFiles(specFileName);
        beanRegistry = new BeanRegistry();
        beanRegistry.initBeanRegistry(packageSpecs, BEAN);
        opRegistry = new BeanRegistry();
        opRegistry.initBeanRegistry(packageSpecs, OP);
    }
    
    private List<PackageSpec> getPackageSpecsFromFiles(String specFileName)
    {
        List<PackageSpec> pspecs = new ArrayList<PackageSpec>();
        try
        {
            // getResources returns every resource of this name on the class loader's path, so each
            // JAR can contribute one spec. If nothing matches, the list is empty.
            Enumeration<URL> urlsEnum = BeanRegistry.class.getClassLoader().getResources(specFileName);
            while (urlsEnum.hasMoreElements()) {
                URL url = urlsEnum.nextElement();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        url.openStream()));
                String line = null;
                String xml = "";
                while ((line = br.readLine()) != null)
                {
                    // The whole file becomes a single XML string, each line break kept as one.
                    xml += line + "\n";
                }
                br.close();
                pspecs.add(PackageSpec.fromXml(xml));
            }
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return pspecs;
    }

}
