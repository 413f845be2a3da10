/*
 * Builds and caches the objects declared by a def section, addressed as "!def:<name>". When a name
 * is first requested, the resolver scans the def nodes. A type containing a dot is built as a bean
 * or bean array through BeanHelper. Any other type is built as a scalar or scalar array from the
 * node's "v" parameters. Each result is cached by name, so later requests return the same
 * instance. Cloning is applied only to IpoBean results.
 */
package de.torvivo.ipo.processing;

import de.torvivo.ipo.core.Ipo;
import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoDefNode;
import de.torvivo.ipo.core.IpoDefSection;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.util.BeanHelper;
import de.torvivo.ipo.core.util.ExpressionEvaluator;
import de.torvivo.ipo.core.util.IpoBeanResolver;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class DefSectionBeanResolver implements IpoBeanResolver {

  IpoDefSection ds;
  /**
   * This is assigned after construction through the setter and passed to BeanHelper whenever a
   * bean or array is built, so it is null until set.
   */
  ExpressionEvaluator expressionEvaluator; 
  /**
   * Key: Bean name of the def node<br>
   * 
   * Value: The instantiated bean
   */
  
  Map beanByName = new HashMap();
  
  public DefSectionBeanResolver(IpoDefSection ds) {
    this.ds = ds;
  }

  /**
   * Get bean from def section by bean address.<br>
   *
   * @throws RuntimeException if cloning the bean fails.
   */
  public Object getBean (String beanAddress, boolean clone) {
    Object bean = _getBean(beanAddress);
    // If the result is null, or if clone is false, the cached instance itself is returned.
    if (bean != null && clone) {
      // Only IpoBeans are cloned: values such as java.lang types, colours and arrays are returned
      // as the shared cached instance even when a clone is asked for.
      if (bean.getClass().getName().startsWith("java.lang.") || bean.getClass().getName().startsWith("[") || !(bean instanceof IpoBean)) return bean;  
      try {
        // Commons BeanUtils creates a new instance and copies the bean's properties into it.
        return BeanUtils.cloneBean(bean);
      }
      catch (Throwable t) {
        // Checked reflection failures are wrapped so that getBean declares no checked exceptions.
        throw new RuntimeException(t);
      }
            
    } else {
      return bean;
    }
  }
  
  private Object _getBean(String beanAddress) {
    String beanName = null;

    // A null address, or one without the prefix, yields null; for example "!def:size" gives the
    // bean name "size".
    if (beanAddress == null || (! beanAddress.startsWith("!def:"))) return null;

    beanName = beanAddress.substring("!def:".length());
    // containsKey also catches a cached null, such as a scalar whose conversion gave null, so the
    // node is not scanned again.
    if (beanByName.containsKey(beanName)) {
      return beanByName.get(beanName);
    }
    if (ds == null) {
      return null;
    }
    IpoDefNode[] defNodes = ds.getDefNodes();
                                      
    // The first def node with a matching name wins, and later duplicates are never reached.
    for (int i = 0; defNodes != null && i < defNodes.length; i++) {
      IpoDefNode def = defNodes[i];
      if (def.getName().equals(beanName)) {
        if (def.getType().indexOf(".") >= 0) {
          // Beanlike or bean
          if (def.isArray()) { // Bean array 
            // The descriptor tells BeanHelper the element type; the array length is then read from
            // the node's params under the "v" prefix before the elements are filled.
            IpoParameterDesc ipd = new IpoParameterDesc("foo", "foo", 
                new IpoParameterDesc.BeanClassifier(def.getType()), null, null);
            int length = BeanHelper.adjustAndGetArrayLength( ipd, def.getParams(), "v");
            Object array = BeanHelper.createArrayFor(ipd, length);
            BeanHelper.updateArray(array, ipd, def.getParams(), 
                "v", this, expressionEvaluator);
            beanByName.put(beanName, array);
            return array; 
          } else {
            IpoBean bean = BeanHelper.newIpoBean(def.getType(), 
                def.getParams(), "v", this, expressionEvaluator);
            beanByName.put(beanName, bean);
            return bean;
          }
          
        } else {
          // Scalar or scalar array
          if (def.isArray()) { // scalar array 
            // This works the same way as the bean array, except that the descriptor takes the
            // plain scalar type name.
            IpoParameterDesc ipd = new IpoParameterDesc("foo", "foo", 
                def.getType(), null, null);
            int length = BeanHelper.adjustAndGetArrayLength( ipd, def.getParams(), "v");
            Object array = BeanHelper.createArrayFor(ipd, length);
            BeanHelper.updateArray(array, ipd, def.getParams(), 
                "v", this, expressionEvaluator);
            beanByName.put(beanName, array);
            return array; 
          } else {
            // A single scalar is converted from the string stored under key "v".
            Object o = Ipo.toValueObject(def.getType(), null, (String) def.getParams().get("v"));
            beanByName.put(beanName, o);
            return o;
          }
        }
        
      }
    }
    // An unknown name is not cached, so every later request for it scans the nodes again.
    return null;

  }

  public ExpressionEvaluator getExpressionEvaluator() {
    return expressionEvaluator;
  }

  public void setExpressionEvaluator(ExpressionEvaluator expressionEvaluator) {
    this.expressionEvaluator = expressionEvaluator;
    
  }


}
