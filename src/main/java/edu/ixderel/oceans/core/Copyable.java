package edu.ixderel.oceans.core;

/**
 * Interface that requires an object to implement a Copy() method that allows
 * a copy of the object to be made.
 */
public interface Copyable {
  /**
   * Method that is supposed to be overriden in the derived class so that a new
   * deep copy of the current object is created and returned.
   *
   * @return Copy of the original object
   */
  Object copy();
}
