/*
 * Fits a logistic model on the rows of one CSV file and uses it to score a second file. It then
 * prints the difference between observed and expected event proportions for each monthly analytic.
 * The test asserts no values: it passes unless something throws.
 */
package edu.ixderel.oceans.statistics.analysis;

import edu.ixderel.oceans.core.InstanceBuilder;

import java.io.File;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class LogisticRegressionSPCAnalysisTest
{

	@Test
	public void analyzeTest()
	{
		File csvFile = new File("Testing Files/OutcomePredictionBuildModel.csv");
		String dependentVariableName = "Outcome";

		try
		{
			InstanceBuilder modelBuildingInstances = new InstanceBuilder(csvFile, dependentVariableName);

			ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
			independentVariables.add("Race_Cat");
			independentVariables.add("Creatinine");
			independentVariables.add("Diabetes");
			independentVariables.add("CAD");
			independentVariables.add("LOS");

			String sequencingColumn = "report_date";
			String uniqueID = "patient_id";

			csvFile = new File("Testing Files/OutcomePredictionAnalyze.csv");
			InstanceBuilder inputInstances = new InstanceBuilder(csvFile, dependentVariableName);


			// The constructor throws unless both files have the same attribute count and the same
			// attribute names at each position, compared trimmed and case-insensitively.
			LogisticRegressionSPCAnalysis spcAnalysis = new LogisticRegressionSPCAnalysis(modelBuildingInstances.getInstances(),
					inputInstances.getInstances(), dependentVariableName);

			spcAnalysis.setUniqueID(uniqueID);
			spcAnalysis.setIndependentVariableNames(independentVariables);
			spcAnalysis.setSequencingColumn(sequencingColumn);
			spcAnalysis.setSplitType(SplitOptions.Month);

			// Analyze must run first; until it succeeds, getModelAnalytics returns null.
			boolean result = spcAnalysis.Analyze();
			System.out.println(result);

			for (int i = 0; i < spcAnalysis.getModelAnalytics().size(); i++)
			{
				// Alpha 0.1 gives two-sided 90% limits (z ≈ 1.645). An analytic whose observed or
				// expected count is zero throws.
				System.out.println(spcAnalysis.ProportionalDifference(spcAnalysis.getModelAnalytics().get(i), 0.1).getProportionalDifference());
			}

		}
		catch (Exception ex)
		{
			// Wrapping the exception turns any checked failure into a test failure.
			throw new AssertionError(ex);
		}
	}

}
