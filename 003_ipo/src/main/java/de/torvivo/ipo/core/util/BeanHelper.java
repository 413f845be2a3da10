package de.torvivo.ipo.core.util;

import de.torvivo.ipo.core.Ipo;
import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.gen.ClassFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeanHelper {

    
    static Log log = LogFactory.getLog(BeanHelper.class);

    
    /**
     * Instantiates a new IpoBean based on the provided information
     * 
     * @param type
     * @param parameters
     * @param commonPrefix
     * @param resolver
     * @param ee
     */
    public static IpoBean newIpoBean(String type, Map parameters, String commonPrefix, IpoBeanResolver resolver, ExpressionEvaluator ee) {
        IpoBean bean = null;

        // Did we get a hint whether there is a ${!def:.} replacing a corresponding def section?
        if (parameters.containsKey(commonPrefix)) {
            String value = (String)parameters.get(commonPrefix);
            if (value.startsWith("!def:")) {
                bean = (IpoBean)resolver.getBean(value, true);
            } else {
                // We might have a string literal
                bean = (IpoBean)Ipo.toValueObject("bean", type, (String)parameters.get(commonPrefix));   
            }
        } 
        
        if (bean == null) {
            // As we did not get a hint that the concrete bean should be retrieved from a def section handled earlier,
            // and the bean in question is no string literal, we create a new instance of the matching class. 
            bean = getBeanForClass(type);
        }
        
        updateIpoBean(bean, parameters, commonPrefix, resolver, ee);
        return bean;
    }
    
    /**
     * Updates an IpoBean recursively
     * 
     * @param bean
     * @param parameters
     * @param commonPrefix
     * @param resolver
     * @param ee
     */
    public static void updateIpoBean(IpoBean bean, Map parameters, String commonPrefix, IpoBeanResolver resolver, ExpressionEvaluator ee) {
        if (commonPrefix == null) commonPrefix = "";
        IpoBeanDesc beanDesc = bean.getBeanDesc();
        IpoParameterDesc[] paramDescs = beanDesc.getParameterDescs();
        if (paramDescs != null)
            for (int pdi = 0; pdi < paramDescs.length; pdi++) {
                IpoParameterDesc ipd = paramDescs[pdi];
                                
                updateIpoBeanParameter(bean, ipd, parameters, commonPrefix, resolver, ee);   
            } 
    }
    
    public static void updateIpoBeanNonRecursive(IpoBean bean, Map parameters, String commonPrefix) {
        if (commonPrefix == null) commonPrefix = "";
        IpoBeanDesc beanDesc = bean.getBeanDesc();
        IpoParameterDesc[] paramDescs = beanDesc.getParameterDescs();
        if (paramDescs != null) {
            for (int pdi = 0; pdi < paramDescs.length; pdi++) {
                IpoParameterDesc ipd = paramDescs[pdi];
                if (ipd.isArrayType() || ipd.isBeanType()) continue;
                updateIpoBeanParameter(bean, ipd, parameters, commonPrefix, null, null);  
            }
        } 
    }
    
    public static String[] getSimpleProps(IpoBean bean) {
        List<String> l = new ArrayList<String>();
        IpoBeanDesc beanDesc = bean.getBeanDesc();
        IpoParameterDesc[] paramDescs = beanDesc.getParameterDescs();
        if (paramDescs != null) {
            for (int pdi = 0; pdi < paramDescs.length; pdi++) {
                IpoParameterDesc ipd = paramDescs[pdi];
                if (ipd.isArrayType() || ipd.isBeanType()) continue;
                l.add(ipd.getName());  
            }
        } 
        return l.toArray(new String[0]);
    }
    

    /**
     * Updates an IpoBean parameter.
     * 
     * @param bean
     * @param ipd
     * @param parameters
     * @param commonPrefix
     * @param resolver
     * @param ee
     */
    public static void updateIpoBeanParameter(IpoBean bean, IpoParameterDesc ipd, Map parameters, String commonPrefix, IpoBeanResolver resolver, ExpressionEvaluator ee) {
        String fullParamName = (commonPrefix.length() > 0 ? commonPrefix + "." : "") + ipd.getName();


        // Check if we have a reeverluatable parameter, if so, register 
        // the parameters for reevaluation.
        if (ipd.isReevaluatable())
            if (bean.reEvaluationHandlerRegistered(ipd.getName()) == false) {
            
            
            BeanHelperReEvalHandler eh = new BeanHelperReEvalHandler(bean, ipd, parameters, commonPrefix, resolver, ee);
            bean.registerReEvaluationHandler(ipd.getName(), eh);
                
        }
        
        
        
        
        if (ipd.isArrayType()) {
            // Is this array completely set to reference a def section?
            
            if (parameters.containsKey(fullParamName)) {
                String value = (String)parameters.get(fullParamName);
                if (value != null && value.startsWith("!def:")) {
                    Ipo.setParameter(bean, ipd.getName(), resolver.getBean(value, true)); 
                    return;
                    
                } else if (value != null && value.startsWith("!skip")) {
                    return;
                }
            }
            
            
            if (defines(fullParamName, parameters)) {
                int length = adjustAndGetArrayLength(ipd, parameters, fullParamName);
                
                Object array = createArrayFor(ipd, length);
                
                try {
                    BeanUtils.setProperty(bean, ipd.getName(), array);
                } catch (Throwable t) { 
                    System.out.println("Unable to set property "+ipd.getName() + " for " + bean.getClass().getName());
                    throw new RuntimeException(t);
                }
                
                
                updateArray(array, ipd, parameters, fullParamName, resolver, ee);                
            }
            

        } else {
            
            if (parameters.containsKey(fullParamName)) {
                String value = (String)parameters.get(fullParamName);
                
                if (value != null && ee != null) {
                    try {
                        if (value.contains("${"))
                            value = ee.evaluate(value);
                        
                    } catch (Throwable t) {
                        
                        log.debug(t);
                        t.printStackTrace();
                    }
                }
                
                
                if (value != null && value.startsWith("!def:")) {
                    Ipo.setParameter(bean, ipd.getName(), resolver.getBean(value, true)); 
                } else if (value != null && value.startsWith("!skip")) {
                    return;
                } else {
                    
                    try {
                        Ipo.setParameter(bean, ipd.getName(), ipd.getType(), ipd.isBeanType() ? ipd.getBeanClassifier().getType() : null, value);
                    } catch (Throwable t) {
                        log.debug(t);
                    }
                }
                
                if (ipd.isBeanType() && ipd.getBeanClassifier().isCustomizable()) {
                    IpoBean nestedBean = null;
                    
                    try {
                        nestedBean = (IpoBean)PropertyUtils.getProperty(bean, ipd.getName());
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                    
                    if (nestedBean != null)
                    updateIpoBean(nestedBean, parameters, fullParamName, resolver, ee);
                }
            }
        }
    }
    
    public static Object createArrayFor(IpoParameterDesc ipd, int length) {
        Object array = null;
        if (ipd.isBeanType()) {
            
            
            try {
                array = Array.newInstance(Class.forName(ipd.getBeanClassifier().getType()), length);
                
            } catch (NegativeArraySizeException e) {
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }

        } else {
            DynaProperty dp = Ipo.getDynaPropertyForParameterDesc(ipd);
            array = Array.newInstance(dp.getType(), length);

            
        }
        
        return array;
    }
    
    public static void updateArray(Object array, IpoParameterDesc ipd, Map<String,String> parametersIn, String fullParamName, IpoBeanResolver resolver, ExpressionEvaluator ee) {
        log.info("Array update request: "+ipd.getName() + " " + fullParamName);
        
        // Work on a copy of the map
        String escapedFP = fullParamName.replaceAll("\\[", "\\\\[");
        escapedFP = escapedFP.replaceAll("\\]", "\\\\]");
        Pattern pattern = Pattern.compile(escapedFP+"\\[([0-9]+)\\]");
        Map<String,String> parameters = new HashMap<String,String>(parametersIn);
        
        for (String key : parameters.keySet()) {
            Matcher matcher = pattern.matcher(key);
            
            if (matcher.matches()) {
                int index = Integer.parseInt(matcher.group(1));
                
                String value = parameters.get(key);
                Object o = null;
                
                if (value != null && value.startsWith("!def:")) {
                    o = resolver.getBean(value, true);
                } else {
                    o = Ipo.toValueObject(ipd.getType(), ipd.isBeanType() ? ipd.getBeanClassifier().getType() : null, parameters.get(key));
                }
                
                Array.set(array, index, o);
                
                if (ipd.isBeanType() && ipd.getBeanClassifier().isCustomizable()) {

                    IpoBean nestedBean = null;
                    
                    try {
                        nestedBean = (IpoBean)o;
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                    
                    if (nestedBean != null)
                        updateIpoBean(nestedBean, parameters, key, resolver, ee);
                }
                
                
            }
        }
        
        
    }
    
   
    /**
     * Calculates the array index from a path ending with an index
     * 
     * @param path
     * @return
     */
    public static int getIndexFromArrayPath(String path) {
        int lastIndexOfOpeningBracket = path.lastIndexOf('[');
        String indexStr = path.substring(lastIndexOfOpeningBracket+1, path.length()-1);
        return Integer.parseInt(indexStr, 10);
    }
    
    /**
     * Determines the array length from the highest index found below basepath;
     * optionally stores it as the ".s" entry of the map.
     */
    public static int getArrayLength(String basepath, Map<String,String> map, boolean setEsValue) {
        int maxIndex = -1;
        for (String key : map.keySet()) {
            if (key.startsWith(basepath+"[")) {
                int indexOfClosingBracket = key.indexOf(']', basepath.length());
                int index = getIndexFromArrayPath(key.substring(0, indexOfClosingBracket+1));
                if (index > maxIndex) maxIndex = index;
            }
        }
        
        if (setEsValue) map.put(basepath+".s", (maxIndex+1)+"");
        return maxIndex+1;
    }
    
    /**
     * Calculates the array length for an array specified by the provided parameters.
     * 
     * 
     * @param ipd
     * @param parameters
     * @param fullParamName
     * @return
     */
    public static int adjustAndGetArrayLength(IpoParameterDesc ipd, Map parameters, String fullParamName) {
        
        // this is an array. we must find all actually selected elements of this array.
        // special case: if there is a <i>.s parameter, then the array is known to
        // be set only up to this size...
        
        // first get all parameter names from the map
        Iterator keyIt = parameters.keySet().iterator();
        
        String escapedFP = fullParamName.replaceAll("\\[", "\\\\[");
        escapedFP = escapedFP.replaceAll("\\]", "\\\\]");
        Pattern pattern = Pattern.compile(escapedFP+"\\[([0-9]+)\\]");
        
        int maxIndexByShortening = Integer.MAX_VALUE; // initial value as "no shortening"
        // does a .s parameter exist for that param?
        if (parameters.containsKey(fullParamName+".s")) {
            String value = ((String)parameters.get(fullParamName+".s")).trim();
            if (value.length() > 0) maxIndexByShortening = new Integer(value).intValue()-1; // -1 as the element size value is the number of elements but not the last index of them (which is value-1)
        }
        
        
        int maxIndex = -1;
        Set<String> parametersToDrop = new HashSet<String>(); // just in case there remain array parameters that are not
        // being used (which may be because of non-matching <i>.s versus actually existing <i>[] parameters)
        while (keyIt.hasNext()) {
            String key = (String)keyIt.next();
            Matcher matcher = pattern.matcher(key);
            
            if (matcher.matches()) {
                int index = Integer.parseInt(matcher.group(1));
                
                if (index > maxIndexByShortening) {
                  parametersToDrop.add(key);
                  continue;
                }
                
                if (index > maxIndex) maxIndex = index;
            }
        }
        
        // check if we need to delete some parameters
        if (parametersToDrop.size() > 0) {
            for (String param : parametersToDrop) {
                parameters.remove(param);
            }
        }
        
        return maxIndex+1;
    }
    
    public static void shiftArrayElements(Map<String, String> map, String basePath, int startindex, int shiftBy) {
        Set<String> keys = map.keySet();
        Map<String, String> newSubMap = new HashMap<String, String>();
        
        for (String key : keys.toArray(new String[0])) {
            
            if (key.startsWith(basePath+"[")) {
                
                String indexString = key.substring(basePath.length()+1, key.indexOf(']', basePath.length()));
                int index = Integer.parseInt(indexString, 10);
                
                if (index >= startindex) {
                    // found one that must be shifted
                    String value = map.get(key);
                    map.remove(key);
                    int newIndex = index + shiftBy;
                    String newKey = basePath + '[' + newIndex + key.substring(key.indexOf(']', basePath.length()));
                    
                    newSubMap.put(newKey, value);
                }
            }
                
        }
        
        if (newSubMap.size() > 0) {
            map.putAll(newSubMap);
        }
    }
    
    public static void swapArrayElements(Map<String, String> map, String basePath, int indexA, int indexB) {
        Set<String> keys = map.keySet();
        Map<String, String> newSubMap = new HashMap<String, String>();
        
        for (String key : keys.toArray(new String[0])) {
            
            if (key.startsWith(basePath+"[")) {
                
                String indexString = key.substring(basePath.length()+1, key.indexOf(']', basePath.length()));
                int index = Integer.parseInt(indexString, 10);
                
                if (index == indexA || index == indexB) {
                    // found one that must be swapped
                    String value = map.get(key);
                    map.remove(key);
                    
                    int newIndex = index == indexA ? indexB : indexA;
                    
                    String newKey = basePath + '[' + newIndex + key.substring(key.indexOf(']', basePath.length()));
                    
                    newSubMap.put(newKey, value);
                }
            }
                
        }
        
        if (newSubMap.size() > 0) {
            map.putAll(newSubMap);
        }
    }
    
    
    
    public static IpoBean getBeanForClass(String clazz) {
        try {
            
            /**
             * 
             * @TODO: Check if we need to handle differently names for IpoBean classes, IpoProviders and IpoBean redirects
             */
            return ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(clazz).newInstance();
        } catch (Exception ex) {
            throw new RuntimeException (ex);
        }
    }
    
    public static Map translateKeysInOnlineParameterMap(Map input, String beanId, Map serial2name) {
        return translateKeysInOnlineParameterMap(input, beanId, serial2name, true);
    }
    
    public static Map translateKeysInOnlineParameterMap(Map input, String beanId, Map serial2name, boolean copyUnmatched) {
        return translateKeysInOnlineParameterMap(input, beanId, serial2name, copyUnmatched, null);
    }
    
    /**
     * This method translates input parameter maps to the syntax
     * by systematically grabbing the query string and converting
     * them to a parameter structure. This equally applies to the
     * QUERY_STRING as well as to the POST data.
     * 
     * Keys in QUERY_STRING usually have the format
     * 
     * beanId.parameterId
     * 
     * and (for online parameters only) like
     * 
     * beanId.parameterId[0-9]+
     * 
     * @param input
     * @param beanId
     * @param serial2name 
     * @param copyUnmatched
     * @param prefix If not null, the prefix will be prepeneded to all keys of the resulting map.
     */
    public static Map translateKeysInOnlineParameterMap(Map input, String beanId, Map serial2name, boolean copyUnmatched, String prefix) {
        if (input == null) return null;
        
        Map translated = new HashMap();
        Iterator it = input.keySet().iterator();
        
        while (it.hasNext()) {
            String key = (String)it.next();
            String newKey = key;
            
            if (beanId != null && beanId.trim().length() > 0) {
                // if the key starts with the beanId we have to do sevaral things.
                // first, if the key consitst only of the beanId, it is replaced by
                // the key produced by combining prefix and structure
                if (key.startsWith(beanId+".")) {    
                    newKey = key.substring((beanId+".").length());
                    newKey = prefixKey(prefix, newKey);
                    translated.put(newKey, input.get(key));
                    continue;
                } else if (key.startsWith(beanId+"[")) {    
                    newKey = key.substring(key.indexOf("["));
                    newKey = prefixKey(prefix, newKey);
                    translated.put(newKey, input.get(key));
                    continue;
                }
            }
            
            String beanParameterRegex   = "[a-zA-Z_]+[0-9]+\\..*";
            String arrayParameterRegex  = "[a-zA-Z_]+[0-9]+\\[.*";
            String parameterRegex       = "[a-zA-Z_]+[0-9]+";
            
            if (serial2name != null) {
                
                // do similar to above: since b0 is stored just as b0, too, and 
                // b0 IS identical to beanId, check first if there are parameters
                // relating to the bean AFTER key checked for beanId - forward processing
                // of parameters for hidden IpoBeans will fail otherwise!
                // this is a bad coding experience
                
                if (key.matches(parameterRegex)) {
                    String parameterName = key;
                    
                    // matching - translate
                    if (serial2name.containsKey(parameterName)) {
                        newKey = (String)serial2name.get(parameterName);
                        newKey = prefixKey(prefix, newKey);
                        translated.put(newKey, input.get(key));
                        continue;
                    }
                }
                
                if (key.matches(beanParameterRegex)) {
                    // key consists of a parameter of aancestor IpoBean only
                    // so lookup the bean in serial2name...
                    String parameterName = key.substring(0,key.indexOf('.'));
                    
                    if (serial2name.containsKey(parameterName)) {
                        // this is an IpoBean, produce newKey by replacing beanId + . with 
                        // the name of the bean
                        newKey = ((String)serial2name.get(parameterName))+key.substring(key.indexOf('.'));
                        if (newKey.charAt(0) == '.') newKey = newKey.substring(1);
                        newKey = prefixKey(prefix, newKey);
                        translated.put(newKey, input.get(key));
                        continue;
                    }
                }
                
                if (key.matches(arrayParameterRegex)) {
                    // key consists of a parameter of aancestor IpoBean only
                    // so lookup the bean in serial2name...
                    String parameterName = key.substring(0,key.indexOf('['));
                    
                    if (serial2name.containsKey(parameterName)) {
                        // this is an IpoBean, produce newKey by replacing beanId + . with 
                        // the name of the bean
                        newKey = ((String)serial2name.get(parameterName))+key.substring(key.indexOf('['));
                        newKey = prefixKey(prefix, newKey);
                        translated.put(newKey, input.get(key));
                        continue;
                    }
                }
                
                
                // This will match translatable parameters as
                //
                //  beanId.parameterId
                // 
                // and the same for subparameters, like for arrays or bean parameters:
                //
                // beanId.parameterId[0-9]+(for array parameters)
                //
                Iterator s2nIt = serial2name.keySet().iterator();
                while (s2nIt.hasNext()) {
                    Object s2nkey = s2nIt.next();
                    
                    // very important: a beanId can be called beanId1 (for example)
                    // so key.startsWith(s2nkey) is right, but we must check
                    // whether s2nkey+. or s2nkey+[ actually matches as well.
                    if (key.equals(s2nkey) || key.startsWith(s2nkey+".") || key.startsWith(s2nkey+"[")) {
                        newKey = serial2name.get(s2nkey) + key.substring(s2nkey.toString().length());
                        newKey = prefixKey(prefix, newKey);
                        translated.put(newKey, input.get(key));
                    }
                }
            }
            
            // WARNING: this will ALWAYS copy oddkeys to the translated map!
            // it is assumed that every parameter that IS to be translated is 
            // matched in the above translation steps! A key translated in the loop above
            // is not copied again.
            if (copyUnmatched && newKey.equals(key)) {
                newKey = prefixKey(prefix, newKey);
                translated.put(newKey, input.get(key));
            }
        }
        
        return translated;
    }
    
    private static String prefixKey(String prefix, String key) {
        String newKey = key;
        
        if (prefix != null) {
            if (newKey.length() > 0) {
                if (newKey.charAt(0) == '[') {
                    newKey = prefix + newKey;
                } else {
                    newKey = prefix + "." + newKey;
                }
            } else {
                newKey = prefix;
            }
            
        }
        return newKey;
    }
    
    public static IpoBeanDesc getBeanDescForClass(String type) {
        return getBeanForClass(type).getBeanDesc();
    }
    
    /**
     * Merges parameter scopes.
     * 
     * Parameter scopes of a lower scope class definitely are overriden by parameters
     * stemming from a "lower level" scope. So
     * 
     * merge(simpleContextScope, simpleRequestScope, simpleSessionScope)
     * 
     * will return a Map containing simpleSessionScope parameters, OR simpleRequestScope
     * parameters if not available in the simpleSessionScope, OR simpleContextScope if
     * not available in simpleSessionScope scope AND simpleRequestScope scope.
     * 
     * @param paramMaps
     * @return
     */
    public static Map mergeScopes(Map[] paramMaps) {
        Map mergedMap = new HashMap();
        
        for (int i = 0; paramMaps != null && i < paramMaps.length; i++) {
            Map currentMap = paramMaps[i];
            
            // sort keys
            List keysSorted = new ArrayList(currentMap.keySet());
            Collections.sort(keysSorted);
            
            Iterator currentKeys = keysSorted.iterator();
            
            while (currentKeys.hasNext()) {
                String currentKey = (String)currentKeys.next();
                
                if (mergedMap.containsKey(currentKey)) {
                    clearNested(currentKey, mergedMap);
                }
                
                mergedMap.put(currentKey, currentMap.get(currentKey));
            }   
        }
        
        
        return mergedMap;
    }
    
    /**
     * Returns true if param is defined as an array NOT itself but a deeper element.
     * 
     * @param param
     * @param paramMap
     * @return
     */
    public static boolean isNested(String param, Map paramMap) {
        if (paramMap == null || param == null) return false;
        
        Iterator it = paramMap.keySet().iterator();
        
        while (it.hasNext()) {
            String key = (String)it.next();
            
            if (key.startsWith(param + ".") || key.startsWith(param + "[")) return true;
        }
        
        return false;
    }
    
    /**
     * Returns true if param is defined in paramMap or a nested element is part of paramsMap
     * 
     * @param param
     * @param paramMap
     * @return
     */
    public static boolean defines(String param, Map paramMap) {
        if (paramMap == null || param == null) return false;
        
        Iterator it = paramMap.keySet().iterator();
        
        while (it.hasNext()) {
            String key = (String)it.next();
            
            if (isSameOrNested(key, param)) return true;
        }
        
        return false;
    }
    
    /**
     * Returns true if key is param or references a nested element of it (after "." or "[").
     */
    public static boolean isSameOrNested(String key, String param) {
        return key.equals(param) || key.startsWith(param + ".") || key.startsWith(param + "[");
    }
    
    /**
     * Clears all parameter entries that reference nested elements of param.
     * 
     * @param param Entries referencing nested parameters in paramMap are cleared from the map.
     * @param paramMap
     */
    public static void clearNested(String param, Map paramMap) {
        if (paramMap == null || param == null) return;
        
        Iterator it = paramMap.keySet().iterator();
        Set toClear = new HashSet();
        
        while (it.hasNext()) {
            String key = (String)it.next();
            if (key.startsWith(param+".")) {
                toClear.add(key);
            }
        }
        
        Iterator cIt = toClear.iterator();
        
        while (cIt.hasNext()) {
            String key = (String)cIt.next();
            paramMap.remove(key);
        }
    }
    
    /**
     * Produces a Map that translates serial ids to names
     * from a parameter map.
     * 
     * 
     * @param paramMap
     * @return
     */
    public static Map getSerial2NameFromParamIdMap(Map paramMap, String prefix) {
        Map serial2Name = new HashMap();
        
        if (paramMap != null) {
            Iterator it = paramMap.keySet().iterator();
            while (it.hasNext()) {
                String name = (String)it.next();
                String id = paramMap.get(name).toString();
                serial2Name.put(prefix + id, name);
            }
        }
        
        return serial2Name;
    }
    
    public static Map prefixKeys(Map in, String prefix) {
        Map out = new HashMap();
        Iterator it = in.keySet().iterator();
        
        while (it.hasNext()) {
            String key = (String)it.next();
            
            out.put(prefix+key, in.get(key));
        }
        
        
        return out;        
    }
    
    /**
     * Filters keys of parameters map by prefixes, keeping a key equal to a prefix or lying below it
     * (after "." or "["), and returns the filtered Map as a hashap.
     * 
     * @param parameters A certain Map whose keys shall be looked up
     * @param prefixes A set object conatining the prefixes to filter
     * @return
     */
    public static Map filterParameterMapByKeyPrefixes(Map parameters, Set<String> prefixes) {
        Map out = new HashMap();
        Set keys = parameters.keySet();
        
        Iterator keyIt = keys.iterator();
        
        while (keyIt.hasNext()) {
            String key = (String)keyIt.next();
            
            for (String prefix : prefixes) {
                if (isSameOrNested(key, prefix)) {
                    out.put(key, parameters.get(key));
                    break;
                }
            }
        } 
        
        return out;
    }
    
    public static Map replaceInKeys(Map parameters, String regexp, String replacement) {
        Map out = new HashMap();
        if (parameters == null) return out;
        
        
        Set keys = parameters.keySet();
        Iterator keyIt = keys.iterator();
        
        
        while (keyIt.hasNext()) {
            String key = (String)keyIt.next();
            
            String newKey = key.replaceAll(regexp, replacement);
            out.put(newKey, parameters.get(key));
        }
        
        return out;
    }
    
    public static Map<String,String> reducePrefixesInMap(Map<String, String> in, Map<String, String> replacements) {
        
        List<String> keys = new ArrayList<String>(replacements.keySet());
        
        // keys now are in reverse lexicographic order, so longer keys come before their prefixes
        Collections.sort(keys);
        Collections.reverse(keys);
        
        Map<String,String> out = new HashMap<String,String>();
        
        for (Map.Entry<String,String> entry : in.entrySet()) {
            String key = entry.getKey();
            String newKey = key;
            
            for (String searchKey : keys) {
                
                if (isSameOrNested(key, searchKey)) {
                    // we have a match; replace by the corresponding value from the Map
                    newKey = replacements.get(searchKey) + key.substring(searchKey.length());
                    break;
                }
            }
            
            out.put(newKey, entry.getValue());
        }

        return out;
    }
    
    
    
    
    private static class BeanHelperReEvalHandler implements ReEvaluationHandler {
        
        IpoBean bean;
        IpoParameterDesc ipd;
        Map parameters;
        String commonPrefix;
        IpoBeanResolver resolver;
        ExpressionEvaluator ee;
        
        public BeanHelperReEvalHandler(IpoBean bean, IpoParameterDesc ipd, Map parameters, String commonPrefix, IpoBeanResolver resolver, ExpressionEvaluator ee) {
            this.bean = bean;
            this.ipd = ipd;
            this.parameters = parameters;
            this.commonPrefix = commonPrefix;
            this.resolver = resolver;
            this.ee = ee;
            
            if (this.ee == null) this.ee = new ExpressionEvaluator();
        }

        public void reEvaluate(Map<String,Object> ctx) {
            Map context = new HashMap();   
            if (this.ee.getContext() != null)
                context.putAll(this.ee.getContext());
            if (ctx != null)
                context.putAll(ctx);
                        
            ExpressionEvaluator newEe = new ExpressionEvaluator(context, null);
            
            updateIpoBeanParameter(bean, ipd, parameters, commonPrefix, resolver, newEe);
        }
        
        
    }
    
    public static Map<String,String> adjustArrayLengthValues(Map<String,String> params) {
        Map<String,String> copy = new HashMap<String,String>(params);
        
        Set<String> basePathSet = new HashSet<String>();
        
        for (String key : params.keySet()) {
            if (key.endsWith("]")) {
                basePathSet.add(key.substring(0,key.lastIndexOf('[')));
            }
        }
         
        for (String basePath : basePathSet) {
            int size = getArrayLength(basePath, params, false);
            copy.put(basePath+".s",size+"");
            
            
        }
        
        
        
        return copy;
    }
}
