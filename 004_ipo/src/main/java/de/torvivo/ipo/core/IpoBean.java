package de.torvivo.ipo.core;

import de.torvivo.ipo.core.util.ReEvaluationHandler;

import java.util.Map;

/**
 * Models a plan item bean.
 * 
 * Parameters of an IPO bean must be Java beans themselves, i.e. declare get/set methods, private or
 * protected fields don't matter.
 */
public interface IpoBean {
  
  /**
   * Describes this bean's implementation and its parameters.
   */
  public IpoBeanDesc getBeanDesc();

  public void setProperty(String name, String value);

  public void setDefaults();

  /**
   * Handlers are registered per parameter name. reEvaluationHandlerRegistered tells whether one
   * exists for a given name.
   */
  public void reEvaluate(String parameterName, Map<String, Object> valueOverrides);

  public void registerReEvaluationHandler(String parameterName,
      ReEvaluationHandler reEvaluationHandler);

  public boolean reEvaluationHandlerRegistered(String parameterName);
}
