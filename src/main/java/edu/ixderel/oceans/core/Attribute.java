package edu.ixderel.oceans.core;

import java.io.Serializable;

import weka.core.FastVector;

/**
* Convenience class used to represent the instance attributes.
*/
public class Attribute extends weka.core.Attribute implements Copyable,
    Serializable {

  /**
   * Keep this value fixed so attributes serialized earlier still deserialize.
   */
  static final long serialVersionUID = -742180568732916383L;

  /**
   * Default constructor for the Attribute class.
   *
   * @param attributeName
   *          Name of the attribute.
   *
   */
  public Attribute(String attributeName) {
    // Weka treats an attribute built from a name alone as numeric.
    super(attributeName);
  }

  /**
   * Vector constructor for the Attribute class.
   *
   * @param attributeName
   *          Name of the attribute.
   * @param attributeValues
   *          FastVector containing the string attribute values.
   *
   */
  public Attribute(String attributeName, FastVector attributeValues) {
    // The values vector makes the attribute nominal, with value indices in vector order.
    super(attributeName, attributeValues);
  }

  /**
   * Date format constructor for the Attribute class.
   *
   * @param attributeName
   *          Attribute Name of the attribute.
   * @param dateFmt
   *          Date format.
   *
   */
  public Attribute(String attributeName, String dateFmt) {
    // The format string makes this a date attribute whose values are stored as numbers.
    super(attributeName, dateFmt);
  }
}
