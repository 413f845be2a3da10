/*
 * Produces runtime subclasses of annotated classes with Javassist, adding IpoBean and, where
 * marked, IpoOp plumbing. getAndDecorateIfOpOrBean looks up the source class in the class pool and
 * names a subclass after it. extendToBean and then extendToOp add fields and delegating methods
 * before the result is loaded. Classes without the bean annotation come back unchanged, and every
 * result is cached by source name in the single enum instance.
 */
package de.torvivo.ipo.core.gen;

import de.torvivo.ipo.core.IpoBean;
import de.torvivo.ipo.core.IpoBeanDesc;
import de.torvivo.ipo.core.IpoOp;
import de.torvivo.ipo.core.IpoOpDesc;
import de.torvivo.ipo.core.IpoSource;
import de.torvivo.ipo.core.util.ReEvaluationHandler;

import java.util.HashMap;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javassist.NotFoundException;

public enum ClassFactory {

	SINGLETON;

	public static final String IPO_BEAN_GEN_SUFFIX = "$IpoBean";
	public static final String IPO_OP_GEN_SUFFIX = "$IpoOp";

	/**
	 * Maps a source class name to the class returned for it, either the generated subclass or the
	 * source class itself.
	 */
	Map<String, Class> classBySourceName = new HashMap<String, Class>();

	ClassPool pool;

	public static ClassFactory getInstance() {
		return ClassFactory.SINGLETON;
	}

	private ClassFactory() {
		pool = javassist.ClassPool.getDefault();
		// Adds the class path of this class's own loader so pool.get can find classes the default
		// path may not reach.
		pool.insertClassPath(new ClassClassPath(this.getClass()));
	}

	@SuppressWarnings("unchecked")
	public Class<? extends IpoBean> getAndDecorateIfOpOrBean(
			String sourceClassName) throws CannotCompileException,
			NotFoundException, ClassNotFoundException {
		// The cache also keeps the pool from being asked to make and load a subclass with the same
		// name twice.
		if (classBySourceName.containsKey(sourceClassName))
			return classBySourceName.get(sourceClassName);
		// For source a.B the new class starts as a.B$IpoBean; extendToOp later renames it to
		// a.B$IpoOp.
		CtClass cc = pool.makeClass(sourceClassName + IPO_BEAN_GEN_SUFFIX);
		CtClass superClass = pool.get(sourceClassName);

		cc.setSuperclass(superClass);

		Class result = null;
		// A class with the op annotation but without the bean annotation is not decorated at all.
		if (isBeanAnnotated(superClass)) {
			extendToBean(cc);
			if (isOpAnnotated(superClass)) {
				extendToOp(cc);
			}
			result = cc.toClass();
		} else {
			result = Class.forName(sourceClassName);
		}
		classBySourceName.put(sourceClassName, result);
		return result;
	}

	private void extendToBean(CtClass cc) throws NotFoundException,
			CannotCompileException {
		cc.setInterfaces(new CtClass[] { pool.get(IpoBean.class.getName()) });

		String ipoBeanAssistantClassName = IpoBeanAssistant.class.getName();
		String ipoBeanDescClassName = IpoBeanDesc.class.getName();
		String reEvaluationHandlerClassName = ReEvaluationHandler.class
				.getName();

		// Each generated instance owns one assistant created with the instance itself, so the
		// delegating methods below forward to per-object state.
		CtField field = CtField.make("private " + ipoBeanAssistantClassName
				+ " assistant = new " + ipoBeanAssistantClassName + "(this);",
				cc);
		cc.addField(field);

		// Type names are spliced in fully qualified because the generated source is compiled
		// without imports for these packages.
		CtMethod getBeanDesc = CtNewMethod.make("public " + ipoBeanDescClassName
				+ " getBeanDesc()" + " {" + "   return assistant.getBeanDesc(); " + " }", cc);
		cc.addMethod(getBeanDesc);

		CtMethod setProperty = CtNewMethod
				.make("public void setProperty(String name, String value) { "
						+ "  assistant.setProperty(name, value); }", cc);
		cc.addMethod(setProperty);

		CtMethod setDefaults = CtNewMethod.make(
				"public void setDefaults() { "
						+ "  assistant.setDefaults(); }", cc);
		cc.addMethod(setDefaults);

		// The generated constructor applies defaults and prints any failure doing so
		CtConstructor ctor = CtNewConstructor.make("public "
				+ cc.getSimpleName() + "() { " + "try { setDefaults(); } catch (Throwable t) { t.printStackTrace(); }" + " }", cc);

		cc.addConstructor(ctor);

		// Javassist's source compiler does not accept generics, so raw java.util.Map is used;
		// after erasure the signature matches the interface method.
		CtMethod reEvaluate = CtNewMethod
				.make("public void reEvaluate(String property, java.util.Map context) { "
						+ "  assistant.reEvaluate(property, context); }", cc);
		cc.addMethod(reEvaluate);

		CtMethod registerReEvaluationHandler = CtNewMethod
				.make("public void registerReEvaluationHandler(String property, "
						+ reEvaluationHandlerClassName
						+ " reh)"
						+ " {"
						+ "   assistant.registerReEvaluationHandler(property, reh);"
						+ " }", cc);
		cc.addMethod(registerReEvaluationHandler);

		CtMethod reEvaluationHandlerRegistered = CtNewMethod
				.make("public boolean reEvaluationHandlerRegistered(String property) { "
						+ "  return assistant.reEvaluationHandlerRegistered(property); " + " }", cc);
		cc.addMethod(reEvaluationHandlerRegistered);
	}

	private void extendToOp(CtClass cc) throws NotFoundException,
			CannotCompileException {
		// cc.getSuperclass() is the source class, so the name is rebuilt from it with the op
		// suffix rather than appended to the bean suffix.
		cc.setName(cc.getSuperclass().getName() + IPO_OP_GEN_SUFFIX);

		// The list is given in full because setInterfaces replaces the one set in extendToBean.
		cc.setInterfaces(new CtClass[] { pool.get(IpoBean.class.getName()),
				pool.get(IpoOp.class.getName()) });

		String ipoOpAssistantClassName = IpoOpAssistant.class.getName();
		String ipoOpDescClassName = IpoOpDesc.class.getName();
		String ipoSourceClassName = IpoSource.class.getName();

		// The generated class adds no setSources, so the IpoOp method that IpoOpAssistant's
		// constructor calls must come from the source class.
		CtField field = CtField.make("private " + ipoOpAssistantClassName
				+ " opAssistant = new " + ipoOpAssistantClassName + "(this);",
				cc);
		cc.addField(field);

		CtMethod getOpDesc = CtNewMethod.make("public " + ipoOpDescClassName
				+ " getOpDesc()" + " {" + "   return opAssistant.getOpDesc(); " + " }", cc);
		cc.addMethod(getOpDesc);

		CtMethod getSources = CtNewMethod.make("public java.util.List getSources() { "
						+ "  return opAssistant.getSources();  }", cc);
		cc.addMethod(getSources);

		CtMethod addSource = CtNewMethod.make("public void addSource("
				+ ipoSourceClassName + " source)" + " {"
				+ "   opAssistant.addSource(source); " + " }", cc);
		cc.addMethod(addSource);

	}

	private boolean isOpAnnotated(CtClass clazz) throws ClassNotFoundException {
		if (clazz.getAnnotations() != null) {
			// getAnnotations loads the annotation types, hence ClassNotFoundException; the type is
			// fully qualified to keep it apart from the imported IpoOp interface.
			for (Object o : clazz.getAnnotations())
				if (o instanceof de.torvivo.ipo.core.annotation.IpoOp)
					return true;
		}
		return false;
	}

	private boolean isBeanAnnotated(CtClass clazz) throws ClassNotFoundException {
		if (clazz.getAnnotations() != null) {
			for (Object o : clazz.getAnnotations())
				if (o instanceof de.torvivo.ipo.core.annotation.IpoBean)
					return true;
		}
		return false;
	}

}
