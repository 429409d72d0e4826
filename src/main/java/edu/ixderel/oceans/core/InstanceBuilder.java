package edu.ixderel.oceans.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import weka.core.FastVector;

/**
 * Convenience class to construct Instances of various formats
 */
public class InstanceBuilder {

  private Instances m_Instances;
  private ArrayList<String> analysisNominalValue;

  /**
   * Get Internal Instance Object
   *
   * @return the Instances built by this builder
   */
  public Instances getInstances() {
    return this.m_Instances;
  }

  /**
   * Constructor for the InstanceBuilder class.
   *
   * @param inputFile
   *          - CSV file handle which is to be converted to Instances
   * @param dependentVariable
   *          - Name of the dependent or the class variable which will be tagged
   *          as the class column for the given Instances created by the builder
   * @throws Exception
   */
  public InstanceBuilder(File inputFile, String dependentVariable)
      throws Exception {
    // The class attribute always gets exactly these two nominal values, so class cells must read 0
    // or 1.
    this.analysisNominalValue = new ArrayList<String>();
    this.analysisNominalValue.add("0");
    this.analysisNominalValue.add("1");

    try (BufferedReader bufRdr = new BufferedReader(new FileReader(inputFile))) {
      ParseReader(bufRdr, dependentVariable);
    }

  }

  /**
   * Constructs a InstanceBuilder object using a List of String elements as the
   * header row
   *
   * @param input
   *          - A list of instance objects
   * @param headerRow
   *          - The header row, from the input file
   * @param classVariable
   *          - Name of the class or the dependent variable which will be tagged
   *          as the class column for the given Instances created by the builder
   * @throws Exception
   */
  public InstanceBuilder(List<ArrayList<Object>> input, List<String> headerRow,
      String classVariable) throws Exception {
    this.analysisNominalValue = new ArrayList<String>();
    this.analysisNominalValue.add("0");
    this.analysisNominalValue.add("1");
    coreBuilder(input, headerRow, classVariable);
  }

  /**
   * Core builder function which builds the InstanceBuilder object using the
   * input and header rows.
   *
   * @param input
   *          - CSV or the input file
   * @param headerRow
   *          - Header row of the input file
   * @param dependentVariable
   *          - class or the dependent variable which will be tagged as the
   *          class column for the given Instances created by the builder
   * @throws Exception
   * @throws NumberFormatException
   */
  private void coreBuilder(List<ArrayList<Object>> input,
      List<String> headerRow, String dependentVariable) throws Exception,
      NumberFormatException {

    ArrayList<Attribute> featuredAttributes = new ArrayList<Attribute>();
    String dateFmt = "MM/dd/yyyy";
    boolean classNameInHeader = false;
    // Names are compared trimmed and lower-cased, the same way header names are normalized.
    dependentVariable = dependentVariable.trim().toLowerCase();

    // check input and header row elements are of the same size
    if (headerRow.size() != input.get(0).size()) {
      throw new Exception(
          "The number of header element and the number of instance "
              + "values do not match");
    }

    for (int i = 0; i < headerRow.size(); i++) {
      String attributeName = headerRow.get(i).trim().toLowerCase();

      if (attributeName.equals(dependentVariable)) {
        classNameInHeader = true;

        // Create the appropriate FastVector for the dependent nominal
        // attribute
        FastVector classValues = new FastVector();
        for (String val : analysisNominalValue) {
          classValues.addElement(val);
        }

        Attribute attr = new Attribute(attributeName, classValues);
        featuredAttributes.add(attr);
      } else {
        try {
          // TODO: Figure out the format of the date
          DateFormat df = new SimpleDateFormat(dateFmt);
          // The first data row alone decides each column's type: a cell that parses as MM/dd/yyyy
          // makes a date attribute, anything else a numeric one. Cells must be Strings, or the
          // cast throws.
          df.parse((String) input.get(0).get(i));
          Attribute attr = new Attribute(attributeName, dateFmt);
          featuredAttributes.add(attr);

        } catch (ParseException ex) {
          // TODO: Log the exception
          Attribute attr = new Attribute(attributeName);
          featuredAttributes.add(attr);
        }
      }
    }

    if (!classNameInHeader) {
      throw new Exception("Dependent Variable not in the header row");
    }

    FastVector wekaAttributeColl = new FastVector(featuredAttributes.size());
    for (Attribute att : featuredAttributes) {
      wekaAttributeColl.addElement(att);
    }

    // 10 is only the initial capacity; the dataset starts empty.
    this.m_Instances = new Instances("Relation", wekaAttributeColl, 10);

    for (List<Object> vector : input) {
      // A new Instance for every row starts all values missing, so the cells of a row that ends
      // early stay missing.
      Instance inst = new Instance(featuredAttributes.size());
      inst.setDataset(this.m_Instances);
      int attValueCounter = 0;
      for (Object val : vector) {
        // A cell that is neither a date nor a number throws NumberFormatException from the
        // ParseException handler, and the later catch clause does not catch it. For the class
        // column the parsed number is stored as the value index, so 0 means "0" and 1 means "1".
        try {
          // TODO: Date format will depend on the input
          DateFormat df = new SimpleDateFormat(dateFmt);
          // Every cell is tried as a date again, whatever its column type.
          df.parse((String) val);
          // if date
          Double dateInst = inst.attribute(attValueCounter).parseDate(
              val.toString());
          inst.setValue(
              (Attribute) wekaAttributeColl.elementAt(attValueCounter),
              dateInst);
        } catch (ParseException ex) {
          // TODO: Log the Exception ex
          inst.setValue(
              (Attribute) wekaAttributeColl.elementAt(attValueCounter),
              Double.parseDouble(val.toString()));
        } catch (Exception e) {
          // The count is the number of rows added so far, which is the zero-based index of the
          // failing row: a failure in the third row reports 2.
          throw new Exception("Building instances "
              + "failed at " + val.toString() + " " + m_Instances.numInstances());
        }
        // Rows after the first are not checked against the header width.
        attValueCounter++;
      }
      this.m_Instances.add(inst);
    }
    // dependentVariable is already lower-cased, matching the stored attribute names.
    this.m_Instances.setClass(this.m_Instances.attribute(dependentVariable));
  }

  /**
   * Set the Class values of the dataset
   *
   * @param attributeName
   *          the class value which is to be set as the class
   * @return true if successfully set the class name
   */
  public boolean SetInstancesClass(String attributeName) {
    // The name is matched as given, while header names were lower-cased; returns false when no
    // attribute matches.
    if (this.m_Instances.attribute(attributeName) != null) {
      int classIndex = this.m_Instances.attribute(attributeName).index();
      this.m_Instances.setClassIndex(classIndex);

      for (String val : this.analysisNominalValue) {
        this.m_Instances.attribute(classIndex).addStringValue(val);
      }
      return true;
    }
    return false;
  }

  /**
   * Private function which parses the reader and builds the Instances object
   *
   * @param reader
   *          - Reader stream which contains the CSV file
   * @param dependentVariable
   *          - Name of the class or the dependent variable which is to be set
   * @throws Exception
   */
  private void ParseReader(Reader reader, String dependentVariable)
      throws Exception {

    BufferedReader bfrRdr = new BufferedReader(reader);
    ArrayList<String> headerRow = new ArrayList<String>();

    List<ArrayList<Object>> input = new ArrayList<ArrayList<Object>>();
    String line = bfrRdr.readLine();
    dependentVariable = dependentVariable.trim().toLowerCase();

    if (line != null) {

      // StringTokenizer skips empty tokens, so ",a,,b" yields two names.
      StringTokenizer st = new StringTokenizer(line, ",");
      while (st.hasMoreTokens()) {
        // Quotes become a character below the space, so trim() removes those at either end: "Age"
        // becomes age.
        String attributeName = st.nextToken().replace('"', '\b').trim()
            .toLowerCase();
        headerRow.add(attributeName);
      }
    } else {
      // A reader with no lines at all is rejected.
      throw new Exception("Empty Reader?");
    }

    while ((line = bfrRdr.readLine()) != null) {
      // split keeps inner empty fields and drops trailing ones: "1,,2,," gives three cells. Data
      // cells keep their quotes.
      String[] lineSplit = line.split(",");

      ArrayList<Object> inputVector = new ArrayList<Object>();
      for (int i = 0; i < lineSplit.length; i++) {
        inputVector.add(lineSplit[i]);
      }
      inputVector.trimToSize();
      input.add(inputVector);
    }
    headerRow.trimToSize();

    coreBuilder(input, headerRow, dependentVariable);
  }

}
