/*
 * Runs a propensity score matching analysis end to end on a CSV file, using Diabetes as the
 * exposure and five covariates. It then prints the matched and unmatched instance counts and
 * whether the chi-square test was significant. No values are asserted, so the test fails only when
 * an exception is thrown.
 */
package edu.ixderel.oceans.test;

import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.statistics.analysis.PropensityScoreAnalysis;
import edu.ixderel.oceans.statistics.analysis.PropensityScoreMatchParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

public class PropensityScoreAnalysisTest {
	@Test
	public void testAnalyze() 
	{
		// The relative path is resolved against the working directory the test runs in, so the
		// file must be reachable from there.
		File cvsFile = new File("Testing Files/OutcomePredictionLR.csv");
		String exposureVariable = "Diabetes";
		String dependentVariableName = "outcome";
		Date currentTimeStamp;
		currentTimeStamp = new Date();
		System.out.println("Propensity Score Matching: " + currentTimeStamp.toString());
		try {
			InstanceBuilder instBuilder = new InstanceBuilder(cvsFile,exposureVariable);
			ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
			independentVariables.add("Race_Cat");
			independentVariables.add("Creatinine");
			independentVariables.add("CAD");
			independentVariables.add("LOS");
			
			String uniqueID = "patient_id";
			double calipers = .0001;
			int matchNumber = 1;
			PropensityScoreMatchParameters.PropensityScoreMatchOrder matchOrder = PropensityScoreMatchParameters.PropensityScoreMatchOrder.RAREST;
			PropensityScoreMatchParameters.PropensityScoreMatchType matchType = PropensityScoreMatchParameters.PropensityScoreMatchType.CLOSEST;
			PropensityScoreMatchParameters.PropensityScoreCaliperType caliperType = PropensityScoreMatchParameters.PropensityScoreCaliperType.EXPOSUREPROBABILITY;
			
			
			PropensityScoreAnalysis psAnalysisTest = new PropensityScoreAnalysis(instBuilder.getInstances(),exposureVariable);
			psAnalysisTest.setUniqueID(uniqueID);
			psAnalysisTest.setCalipers(calipers);
			psAnalysisTest.setCaliperType(caliperType);
			psAnalysisTest.setMatchOrder(matchOrder);
			psAnalysisTest.setMatchType(matchType);
			psAnalysisTest.setMatchSet(matchNumber);
			psAnalysisTest.setIndependentVariableNames(independentVariables);
			psAnalysisTest.setDependentVariableName(dependentVariableName);
			
			// Results are printed only when Analyze() returns true; a false return ends the test
			// without a failure.
			if (psAnalysisTest.Analyze())
			{
				currentTimeStamp = new Date();
				System.out.println("Completed at " + currentTimeStamp.toString());
				System.out.println("Match Instances: " + psAnalysisTest.getMatchInstances().numInstances());
				System.out.println("Unmatch Instances: " + psAnalysisTest.getUnmatchInstances().numInstances());
				 
				System.out.print("Chi-Square Test " + psAnalysisTest.getChiSqrTest().isSignificant());
			}
		} catch (Exception ex){
			// Wrapping the exception in an AssertionError makes JUnit report any checked exception
			// from loading or analysis as a test failure, with the original exception kept as the
			// cause.
			throw new AssertionError(ex);
		}
	}
}
