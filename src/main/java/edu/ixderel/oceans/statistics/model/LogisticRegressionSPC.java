package edu.ixderel.oceans.statistics.model;

import edu.ixderel.oceans.core.Attribute;
import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.analysis.SplitOptions;
import edu.ixderel.oceans.statistics.dataSetup.SPCDataSetup;

import java.util.ArrayList;

/**
 * Prepares the input data for statistical process control over the time periods of a sequencing column.
 */
public class LogisticRegressionSPC
{
	
	private SPCDataSetup spcDS;
	private Instances outputInstances;
	private String uniqueID;
	private String sequencingColumn;
	private SplitOptions splitType;
	private String dependentVariable;
	/**
	 * One value per row of outputInstances, in that table's current row order.
	 */
	private double[] expectedValues;

	/**
	   * Returns the field name of the column identifying a unique identifier for each row.
	   * 
	   * @return Field name of the field in the dataset identifying a unique identifier for each row. 
	   */
	public String getUniqueID() {
		return uniqueID;
	}
	
	/**
	   * Sets the field name of the column identifying a unique identifier for each row.
	   * 
	   * @param uniqueID the field name of the column identifying a unique identifier for each row.
	   */
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
	
	/**
	   * Returns the fieldName of the date-time column to perform regression over.
	   * 
	   * @return Field name of the field in the dataset that stores the time of the event.
	   */
	public String getSequencingColumn() {
		return sequencingColumn;
	}
	
	/**
	   * Sets the fieldName of the date-time column to perform regression over.
	   * 
	   * @param sequencingColumn the field name of the date-time column to perform regression over.
	   */
	public void setSequencingColumn(String sequencingColumn) {
		this.sequencingColumn = sequencingColumn;
	}
	
	/**
	   * Returns how the data set is split over the sequencing column.
	   * 
	   * @return the split option used to group the data.
	   */
	public SplitOptions getSplitType() {
		return splitType;
	}
	
	public void setSplitType(SplitOptions splitType) {
		this.splitType = splitType;
	}
	
	public double[] getExpectedValues() {
		return expectedValues;
	}

	/**
	 * Needs exactly one value per output row. Each value goes into the last attribute, which the
	 * constructor appended as "OCEANSexpceted".
	 */
	public void setExpectedValues(double[] expectedValues) throws Exception{
		if (expectedValues.length != outputInstances.numInstances()){
			throw new Exception ("There is a mismatch between the number of instances and the length of expected values.");
		}
		this.expectedValues = expectedValues;
		for (int i = 0; i<outputInstances.numInstances(); i++)	{
			outputInstances.instance(i).setValue(outputInstances.numAttributes()-1, expectedValues[i]);
		}
	}

	/**
	 * Returns the live table, so changes made by callers or by buildAnalytics show up here.
	 */
	public Instances getOutputInstances() {
		return outputInstances;
	}

	/**
	 * Copies the input and appends "OCEANSexpceted" as the last column; SPCDataAnalytics reads
	 * that exact name. Any failure is replaced by a generic exception without its cause. uniqueID
	 * and splitType are not set here and must be set before buildAnalytics.
	 */
	public LogisticRegressionSPC(Instances userInputInstances, String dependentVariable, String sequencingColumn) throws Exception
	{
		  try	{
			  
			   spcDS = new SPCDataSetup();
			   
			  outputInstances = new Instances (userInputInstances);
			  Attribute expectedAttr = new Attribute ("OCEANSexpceted");
		      outputInstances.insertAttributeAt(expectedAttr, outputInstances.numAttributes());
		      this.dependentVariable = dependentVariable;
		      this.sequencingColumn = sequencingColumn;
		  }
		  catch(Exception ex) {
			throw new Exception ("Could not create the output Instances that will be used for the data analytics.");
		  }
	}
		
	/**
	   * Builds the dataAnalytics objects for each of the subsets of data for which the regression is to
	   * be run over
	   * 
	   * @return an ArrayList of the dataAnalytics objects which has all the necessary information for the 
	   * 			regression
	   * @throws Exception if unable to build the data analytics or if it cannot locate the field name
	   * 			column in the data set.
	   */
	public ArrayList<SPCDataAnalytics> buildAnalytics() throws Exception{
		ArrayList<SPCDataAnalytics> instAnalytics = new ArrayList<SPCDataAnalytics>();
		
		// A sequencing column that fails the date check yields an empty list, not an exception.
		if (spcDS.SequencingColumnDataCheck(outputInstances, getSequencingColumn()))	{		
			// This sorts outputInstances in place by the sequencing column. Expected values set
			// afterwards are matched to rows in that new order.
			ArrayList<Instances> splitInstances = spcDS.SplitAndSetupDataSet(outputInstances, sequencingColumn, uniqueID, splitType);
			for (Instances inst: splitInstances){
				SPCDataAnalytics dataAnalytics = new SPCDataAnalytics (inst, dependentVariable);
				instAnalytics.add(dataAnalytics);
			}	
		}
		return instAnalytics;
	}
	
}
