package edu.ixderel.oceans.core;

import java.io.Serializable;

import weka.core.DenseInstance;

/**
* Convenience class used to represent a row in which each column represents an
* attribute of the instance.
*/
public class Instance extends DenseInstance implements Copyable, Serializable {
  static final long serialVersionUID = 1482635194499365122L;

  public Instance(Instance inst) {
    super(inst);
  }

  public Instance(double weight, double[] attValues) {
    super(weight, attValues);
  }

  /**
   * Weka starts every value as missing, with weight 1.
   */
  public Instance(int size) {
    super(size);
  }

}
