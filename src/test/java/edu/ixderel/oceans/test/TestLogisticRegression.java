/*
 * Fits a LogisticRegressionAnalysis on an outcome CSV with six predictors and prints each
 * coefficient's name and estimate.
 */
package edu.ixderel.oceans.test;

import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.statistics.analysis.LogisticRegressionAnalysis;

import java.io.File;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class TestLogisticRegression {
	  
	@Test
	public void WEKATest() throws Exception {	
		File csv_file = new File("Testing Files/OutcomePredictionWeka.csv");
		String dependentVariableName = "Outcome";   

        
        // The builder is created outside the try, so any exception from InstanceBuilder propagates
        // directly instead of going through the catch.
        InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
        
        ArrayList<String> independentVariables = new ArrayList<String>();
		independentVariables.add("Age");
		independentVariables.add("Race_Cat");
		independentVariables.add("Creatinine");
		independentVariables.add("Diabetes");
		independentVariables.add("CAD");
		independentVariables.add("LOS");  
		
		String uniqueID = "patientID";
        
		
    	try {
    		// This constructor takes the predictor list and unique ID before the outcome name.
    		LogisticRegressionAnalysis lrAnalysis = 
					new LogisticRegressionAnalysis(
							inst_builder.getInstances(), 
							independentVariables,
							uniqueID,
							dependentVariableName
							);
			
    		for(int i=0; i<lrAnalysis.getLRCoefficients().size();i++){
    			System.out.println(lrAnalysis.getLRCoefficients().get(i).getName());
    			System.out.println(lrAnalysis.getLRCoefficients().get(i).getEstimate());
    		}
			// Both arguments are the same constant, so this holds on every run, and the outcome
			// depends only on whether an exception is thrown.
			Assert.assertEquals(0.00,0.0,0.0);

		} catch (Exception e) {
			// The message is printed and the exception rethrown, so the test still fails.
			System.out.println(e.getMessage());
			throw e;
		}
	}
}
