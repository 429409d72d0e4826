package edu.ixderel.oceans;

import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.analysis.LogisticRegressionAnalysis;
import edu.ixderel.oceans.statistics.analysis.RiskAdjustedSPRTAnalysis;
import edu.ixderel.oceans.statistics.analysis.SplitOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fits a logistic regression on a CSV file and runs a yearly risk-adjusted SPRT on it.
 * Arguments: the CSV path, the outcome column, the date column to sequence by, the predictors.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Instances data = new InstanceBuilder(new File(args[0]), args[1]).getInstances();
		ArrayList<String> predictors = new ArrayList<String>(Arrays.asList(args).subList(3, args.length));

		LogisticRegressionAnalysis lr = new LogisticRegressionAnalysis(data, args[1]);
		lr.setUniqueID("");
		lr.setIndependentVariableNames(predictors);
		lr.Analyze();
		for (LogisticRegressionAnalysis.LogisticRegressionCoefficient c : lr.getLRCoefficients()) {
			System.out.printf("%-12s estimate %9.4f  std. error %8.4f  p %.4g%n", c.getName(), c.getEstimate(),
					c.getStandardError(), c.getPValue());
		}

		RiskAdjustedSPRTAnalysis sprt = new RiskAdjustedSPRTAnalysis(data, args[1], args[2]);
		// Each year's rows are ordered by this column before the model of the year before scores them.
		sprt.setUniqueID(args[2]);
		sprt.setIndependentVariableNames(predictors);
		sprt.setDataSplitType(SplitOptions.Year);
		sprt.Analyze();
		System.out.println(sprt.getResult());
		System.out.println("Threshold case: " + sprt.getThresholdCase());
		System.out.println("Control limits: " + sprt.getLowerControlLimit() + " to " + sprt.getUpperControlLimit());
	}
}
