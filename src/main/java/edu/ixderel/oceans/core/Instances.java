package edu.ixderel.oceans.core;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;

import weka.core.FastVector;

/**
* Convenience class used to represent the entire dataset consisting of instances
* and their attributes which represent columns.
*/
public class Instances extends weka.core.Instances implements Serializable {

  static final long serialVersionUID = -19412345060742748L;

  /**
   * Reads an ARFF dataset from the reader.
   */
  public Instances(Reader bfrRdr) throws IOException {
    super(bfrRdr);
  }

  /**
   * initialSize is only capacity; the dataset starts with no instances.
   */
  public Instances(String name, FastVector wekaAttributeColl, int initialSize) {
    super(name, wekaAttributeColl, initialSize);
  }

  /**
   * Takes toCopy instances beginning at index startingPoint.
   */
  public Instances(Instances source, int startingPoint,
      int toCopy) {
    super(source, startingPoint, toCopy);
  }

  /**
   * Takes the header and all instances of inputDataSet.
   */
  public Instances(Instances inputDataSet) {
    super(inputDataSet);
  }

}
