package de.torvivo.ipo.core;

import de.torvivo.ipo.processing.PlanExecutionContext;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * The lowest common denominator of more complex plan components which "only" implement the processing method,
 * but are no full-fledged beans exposing the {@link IpoBean} interface.
 */
public interface IpoOperator {


  /**
   * Processes the previously set inputs using the previously set parameters.
   */
  public BufferedImage process();

  /**
   * Sets the plan execution context.
   * 
   * @param ctx
   */
  public void setCtx(PlanExecutionContext ctx);

  /**
   * Sets the input sources.
   * 
   * @param sources
   */
  public void setSources(List<IpoSource> sources);

}
