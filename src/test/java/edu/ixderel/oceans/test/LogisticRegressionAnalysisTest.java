/*
 * Reads a CSV file into instances, passing the Outcome column name to the builder, then fits a
 * logistic regression on six named predictors. It prints each coefficient's estimate, standard
 * error, test statistic, degrees of freedom and p-value. Nothing is asserted, so the test passes
 * unless an exception escapes.
 */
package edu.ixderel.oceans.test;

import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.statistics.analysis.LogisticRegressionAnalysis;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class LogisticRegressionAnalysisTest {
	@Test
	public void testAnalyze() throws Exception 
	{
		// The relative path is resolved against the JVM working directory.
		File csvFile = new File("Testing Files/OutcomePredictionWeka.csv");
		String dependentVariableName = "Outcome";
		InstanceBuilder instBuilder = new InstanceBuilder(csvFile,dependentVariableName);
		ArrayList<String> independentVariables = new ArrayList<String>();
		independentVariables.add("Age");
		independentVariables.add("Race_Cat");
		independentVariables.add("Creatinine");
		independentVariables.add("Diabetes");
		independentVariables.add("CAD");
		independentVariables.add("LOS");
		String uniqueID = "patientID";
		
		
		try
		{
			// The same outcome name is given to both the builder and the analysis.
			LogisticRegressionAnalysis lrAnalysis = new LogisticRegressionAnalysis(instBuilder.getInstances(),dependentVariableName);
			lrAnalysis.setUniqueID(uniqueID);
			lrAnalysis.setIndependentVariableNames(independentVariables);
			
			// Coefficients are read only after Analyze() has run, and each print call fetches the
			// list again through getLRCoefficients().
			lrAnalysis.Analyze();
			// The loop bound is size() - 1, so the final list entry is never printed.
			for (int i=0;i < lrAnalysis.getLRCoefficients().size() -1 ;i++)
			{
				System.out.print(lrAnalysis.getLRCoefficients().get(i).getName());
				System.out.print("      Value: ");System.out.print(lrAnalysis.getLRCoefficients().get(i).getEstimate());
				System.out.print("      StdErr: ");System.out.print(lrAnalysis.getLRCoefficients().get(i).getStandardError());
				System.out.print("      TestStat: ");System.out.print(lrAnalysis.getLRCoefficients().get(i).getTestStatistics());
				System.out.print("     DofF: ");System.out.print(lrAnalysis.getLRCoefficients().get(i).getDegreeOfFreedom());
				System.out.print("      PVal: ");System.out.print(lrAnalysis.getLRCoefficients().get(i).getPValue());
				System.out.println("      ");
			}
		}
		catch(Exception ex)
		{
			// The message is printed and the exception is rethrown, so JUnit still marks the test
			// as failed.
			System.out.println(ex.getMessage());
			throw ex;
		}

	}
	
	

}
