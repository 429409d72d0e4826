/*
 * Prepares data for the Weka analyses. It turns delimited rows into ARFF text with numeric
 * predictors and a 0/1 outcome, removes unwanted attributes or rows with missing values, and tags
 * each row with a random ID. The two removal methods return a new Instances built from the input,
 * while AddUniqueID changes the one it is given.
 */
package edu.ixderel.oceans.statistics.dataSetup;

import edu.ixderel.oceans.core.Attribute;
import edu.ixderel.oceans.core.Instances;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import weka.core.FastVector;

public class GenericDataSetup	{
	
	
	/**
	 * The ARFF header lists the independent variables as NUMERIC in list order and puts the
	 * dependent variable last, so each input data line must hold its values in that same order.
	 */
	public InputStreamReader arffBuilder (Reader inputDataSet, List<String> independentVariables, 
			String dependentVariableName) throws IOException {
		
		   StringBuffer arff = new StringBuffer();		   
		   String eol = System.getProperty("line.separator");
		   
		   arff.append ("@relation LogisticRegression");		      
		   arff.append (eol);
		   
		   for (int i = 0; i < independentVariables.size(); i++) {
				arff.append ("@ATTRIBUTE ");
				arff.append (independentVariables.get(i));
				arff.append (" NUMERIC");
				arff.append (eol);
		   }

		      arff.append ("@ATTRIBUTE ");
		      arff.append (dependentVariableName);
		      arff.append ("{0, 1}");
		      arff.append (eol);
		      
		      
		      BufferedReader reader = new BufferedReader (inputDataSet);
		      String line = null;		
		      arff.append("@DATA");
		      arff.append (eol);
		      // skip the header row of the input data
		      reader.readLine();
		      while ( (line = reader.readLine()) != null) {
		         arff.append (line);
		         arff.append (eol);
		      }
		      // Closing the buffered reader also closes the caller's Reader.
		      reader.close();
		   
		      // drop the last character of the trailing line separator
		      InputStreamReader bfrRdr = new InputStreamReader (IOUtils.toInputStream(arff.subSequence(0, arff.length() -1)));
		   
		       
		      return bfrRdr;
	}
	
	
	public Instances RemoveAttributes (Instances inputDataSet,ArrayList<String> attributesToKeep)	{
		
		Instances scrubbedInstances = new Instances(inputDataSet);
		Enumeration<weka.core.Attribute> instanceAttr = inputDataSet.enumerateAttributes();
		
		while (instanceAttr.hasMoreElements())	{
			String attrName = instanceAttr.nextElement().name();
			if (!attributesToKeep.contains(attrName))	{
				// The index is looked up by name in the copy each time, because every deletion
				// shifts later attributes down by one.
				scrubbedInstances.deleteAttributeAt(scrubbedInstances.attribute(attrName).index());
			}
		}
		return scrubbedInstances;
	}
	
	public Instances removeMissingValues (Instances inputDataSet,ArrayList<String> attributesToKeep)	{
		
		Instances scrubbedInstances = new Instances(inputDataSet);
		
		for (String attr: attributesToKeep)
		 {
			// Names not in the data are skipped.
			if (scrubbedInstances.attribute(attr) != null)
			{
				scrubbedInstances.deleteWithMissing(inputDataSet.attribute(attr));
			}
		 }

		return scrubbedInstances;
	}
	
	
	    public String AddUniqueID (Instances userInstances)
	    {
	    	Attribute uniqueIDAtt = new Attribute ("OCEANSUniqueID", (FastVector) null);
	    	// The ID column goes first, at index 0, and each row gets its own random UUID string;
	    	// the returned name lets callers find the column.
	    	userInstances.insertAttributeAt(uniqueIDAtt, 0);
	    	
	    	
	    	for (int i=0;i<=userInstances.numInstances()-1;i++)
	    	  {
	    		UUID uniqueID = UUID.randomUUID();
	    		userInstances.instance(i).setValue(0, uniqueID.toString());
	    	  }
	    	
	    	return "OCEANSUniqueID";
	    }
	    
	 
	    
}
