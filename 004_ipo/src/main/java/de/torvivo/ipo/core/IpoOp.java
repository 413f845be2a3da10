package de.torvivo.ipo.core;

import java.util.List;

/**
 * Models a plan item operator, i.e. a plan bean that processes a set of input images into an output image.
 */
public interface IpoOp extends IpoOperator, IpoBean {

  public IpoOpDesc getOpDesc();

  /**
   * Sources are replaced as a whole through IpoOperator.setSources or appended one at a time here.
   */
  public List<IpoSource> getSources();
  public void addSource(IpoSource source);

}
