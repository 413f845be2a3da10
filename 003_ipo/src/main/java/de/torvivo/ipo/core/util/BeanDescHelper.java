/*
 * Builds IpoBeanDesc descriptors for bean classes, either from a mixed array of ready-made
 * descriptor objects or by reading IpoBean and IpoParam annotations through reflection. The
 * annotation path takes the class-level IpoBean annotation for the implementation part. It then
 * walks the JavaBeans property setters and turns each setter carrying IpoParam into a parameter
 * descriptor. Each descriptor's type, bean classifier and array specifier come from companion
 * annotations or, failing those, from the setter's argument type. The parameters are then sorted
 * by their declared position.
 */
package de.torvivo.ipo.core.util;

import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoImplDesc;
import de.torvivo.ipo.core.IpoParameterDesc;
import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;
import de.torvivo.ipo.core.annotation.IpoParamArray;
import de.torvivo.ipo.core.annotation.IpoParamBean;
import de.torvivo.ipo.core.gen.ClassFactory;
import de.torvivo.ipo.persistence.domain.IpoFileResource;
import de.torvivo.ipo.resources.I_IpoFileResource;

import java.awt.Color;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BeanDescHelper {

  public BeanDescHelper() {
  }

  /**
   * The last IpoImplDesc in the array wins if several appear, and elements of any other type,
   * including null, are skipped. With no parameter descriptors, the bean desc receives null rather
   * than an empty array.
   */
  public static IpoBeanDesc getBeanDesc(Object[] descElements) {
    IpoImplDesc implDesc = null;
    List<IpoParameterDesc> paramDescs = new ArrayList<IpoParameterDesc>();

    for (int i = 0; i < descElements.length; i++) {
      Object o = descElements[i];
      if (o instanceof IpoImplDesc) {
        implDesc = (IpoImplDesc) o;
      } else if (o instanceof IpoParameterDesc) {
        paramDescs.add((IpoParameterDesc) o);
      }
    }

    IpoParameterDesc[] pds = (paramDescs.size() > 0) ? paramDescs.toArray(new IpoParameterDesc[0]) : null;
    return new IpoBeanDesc(implDesc, pds);
  }

  /**
   * Carries the inferred type name plus the optional bean classifier and array specifier from
   * getIpoTypeFor back to the annotation reader.
   */
  private static class TypeBcAs {
    public String type;
    public IpoParameterDesc.BeanClassifier bc;
    public IpoParameterDesc.ArraySpecifier as;
  }

  public static IpoBeanDesc getBeanDescByAnnotations(Class clazz) {
    try {
      return new IpoBeanDesc(getImplDescByAnnotations(clazz), getParamDescsByAnnotations(clazz));
    } catch (Exception e) {
      // Wraps the checked IntrospectionException so callers need not declare it.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns null when getAnnotations holds no IpoBean, so the bean desc then has no implementation
   * part.
   */
  private static IpoImplDesc getImplDescByAnnotations(Class clazz) {
    for (Annotation annotation : clazz.getAnnotations()) {
      if (annotation.annotationType().equals(IpoBean.class)) {
        IpoBean iba = (IpoBean) annotation;
        return new IpoImplDesc(iba.name(), iba.description(), iba.author(), iba.version(), iba.releaseDate(),
            clazz.getName(), iba.customizable());
      }
    }
    return null;
  }

  private static IpoParameterDesc[] getParamDescsByAnnotations(Class clazz) throws IntrospectionException {
    BeanInfo bi = Introspector.getBeanInfo(clazz);
    List<IpoParameterDesc> ipdList = new ArrayList<IpoParameterDesc>();

    for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
      // Read-only properties are skipped because the parameter annotations are read from the
      // setter.
      if (pd.getWriteMethod() == null) {
        continue;
      }
      Method wMethod = pd.getWriteMethod();
      IpoParam paramAnno = null;
      IpoParamBean paramBeanAnno = null;
      IpoParamArray paramArrayAnno = null;
      for (Annotation anno : wMethod.getAnnotations()) {
        if (anno instanceof IpoParam) {
          paramAnno = (IpoParam) anno;
        } else if (anno instanceof IpoParamBean) {
          paramBeanAnno = (IpoParamBean) anno;
        } else if (anno instanceof IpoParamArray) {
          paramArrayAnno = (IpoParamArray) anno;
        }
      }
      IpoParameterDesc.BeanClassifier bs = null;
      IpoParameterDesc.ArraySpecifier as = null;
      // IpoParamBean and IpoParamArray only count alongside IpoParam; a setter without IpoParam
      // contributes no parameter at all.
      if (paramAnno != null) {
        if (paramBeanAnno != null) {
          bs = new IpoParameterDesc.BeanClassifier(paramBeanAnno.type(), paramBeanAnno.customizable());
        }
        if (paramArrayAnno != null) {
          as = new IpoParameterDesc.ArraySpecifier(paramArrayAnno.min(), paramArrayAnno.max());
          as.setDisplayStyle(paramArrayAnno.displayStyle());
        }

        String name = paramAnno.name();
        String type = paramAnno.type();
        if (name == null || name.trim().length() == 0) {
          name = pd.getName();
        }
        // The setter's single argument drives the fallback type, classifier and array specifier;
        // index 0 exists because Introspector reports one-argument write methods.
        TypeBcAs tba = getIpoTypeFor(wMethod.getParameterTypes()[0]);

        if (type == null || type.trim().length() == 0) {
          type = tba.type;
        }
        // A blank description falls back to the resolved parameter name.
        IpoParameterDesc ip = new IpoParameterDesc(name, nvl(paramAnno.description(), name), type,
            paramAnno.enumbase(), paramAnno.defaultValue());
        ip.setPosition(paramAnno.position());
        ip.setReevaluatable(paramAnno.reevaluatable());
        // Explicit annotations take priority over what was inferred from the argument type.
        if (bs != null)
          ip.setBeanClassifier(bs);
        else if (tba.bc != null)
          ip.setBeanClassifier(tba.bc);
        if (as != null)
          ip.setArraySpecifier(as);
        else if (tba.as != null)
          ip.setArraySpecifier(tba.as);

        // Bean-typed parameters with a blank enumbase get "!beans" in its place.
        if (ip.isBeanType() && (ip.getEnumbase() == null || ip.getEnumbase().trim().isEmpty())) {
          ip.setEnumbase("!beans");
        }
        ipdList.add(ip);
      }
    }
    Collections.sort(ipdList, new Comparator<IpoParameterDesc>() {
      @Override
      public int compare(IpoParameterDesc o1, IpoParameterDesc o2) {
        // Sorts by ascending position; Collections.sort is stable, so equal positions keep the
        // order of the property descriptor list.
        return o1.getPosition() - o2.getPosition();
      }
    });
    return ipdList.toArray(new IpoParameterDesc[0]);
  }

  /**
   * Unwraps one array level into ArraySpecifier(0, -1), then maps the element class to a type
   * name, checking in a fixed order with "bean" as the fallback. For example, int[] yields type
   * "int" with that specifier, while a class Foo matching no earlier case yields "bean" with a
   * customizable BeanClassifier naming Foo.
   */
  private static TypeBcAs getIpoTypeFor(Class<?> clazz) {
    TypeBcAs tba = new TypeBcAs();
    String name = clazz.getName();
    if (clazz.isArray()) {
      tba.as = new IpoParameterDesc.ArraySpecifier(0, -1);
      clazz = clazz.getComponentType();
    }
    if (clazz.equals(String.class)) {
      tba.type = "text";
    } else if (clazz.equals(Integer.class) || clazz.equals(Long.class) || clazz.equals(int.class)
        || clazz.equals(long.class)) {
      tba.type = "int";
    } else if (clazz.equals(Float.class) || clazz.equals(Double.class) || clazz.equals(float.class)
        || clazz.equals(double.class)) {
      tba.type = "decimal";
    } else if (clazz.equals(Date.class)) {
      tba.type = "date";
    } else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
      tba.type = "boolean";
    } else if (clazz.equals(URL.class)) {
      tba.type = "url";
    } else if (clazz.equals(Color.class)) {
      tba.type = "color";
    }
    else if (isImplOf(clazz, I_IpoFileResource.class)) {
      tba.type = "file";
    } else {
      tba.type = "bean";
      tba.bc = new IpoParameterDesc.BeanClassifier(clazz.getName(), true);
    }

    return tba;
  }

  private static boolean isIpoBeanType(Class clazz) {
    try {
      clazz = ClassFactory.SINGLETON.getAndDecorateIfOpOrBean(clazz.getName());
    } catch (Exception e) {
      // keep the undecorated class
    }

    for (Class iFace : clazz.getInterfaces()) {
      if (isIpoBeanInterface(iFace)) {
        return true;
      }
    }

    if (clazz.getSuperclass() != null) {
      return isIpoBeanType(clazz.getSuperclass());
    }

    return false;
  }

  private static boolean isIpoBeanInterface(Class iface) {
    Queue<Class> q = new LinkedList<Class>();
    q.add(iface);
    Class c = null;
    while (!q.isEmpty()) {
      c = q.remove();
      if (c.getName().equals(de.torvivo.ipo.core.IpoBean.class.getName())) {
        return true;
      }
      Class[] ifaces = c.getInterfaces();
      if (ifaces != null) {
        for (Class e : ifaces) {
          q.add(e);
        }
      }
    }
    return false;
  }

  /**
   * Treats whitespace-only strings like null.
   */
  private static String nvl(String value, String onNull) {
    if (value == null || value.trim().length() == 0)
      return onNull;
    return value;
  }

  /**
   * Searches depth-first, first through the implemented interfaces and then up the superclass
   * chain, comparing classes with equals. Recursion ends at Object, at interfaces and at
   * primitives, which have no superclass. For example, with String and Object, none of String's
   * interfaces match, but its superclass is Object, so the result is true.
   */
  public static boolean isImplOf(Class impl, Class of) {
    if (impl.equals(of)) {
      return true;
    }
    Class[] interfaces = impl.getInterfaces();
    Class superclass = impl.getSuperclass();

    for (int i = 0; interfaces != null && i < interfaces.length; i++) {
      if (isImplOf(interfaces[i], of))
        return true;
    }
    if (superclass != null && isImplOf(superclass, of))
      return true;
    return false;
  }

  /**
   * Prints isImplOf results for fixed class pairs.
   */
  public static void main(String[] args) {
    Class[] implOfQuestions = { String.class, Object.class, Object.class, String.class, IpoFileResource.class,
        I_IpoFileResource.class, String.class, Comparable.class, };

    BeanDescHelper bdh = new BeanDescHelper();
    // Steps two at a time, so the array is read as pairs: (String, Object), (Object, String),
    // (IpoFileResource, I_IpoFileResource) and (String, Comparable).
    for (int i = 0; i < implOfQuestions.length; i += 2) {
      Class c1 = implOfQuestions[i];
      Class c2 = implOfQuestions[i + 1];
      // isImplOf is static, so calling it through the instance bdh behaves the same as calling it
      // on the class.
      System.out.println("A: " + c1.getName() + " B: " + c2.getName() + " A impl of B? " + bdh.isImplOf(c1, c2));
    }
  }
}
