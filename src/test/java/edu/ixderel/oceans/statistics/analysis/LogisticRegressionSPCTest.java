/*
 * Checks LogisticRegressionSPCAnalysis, which fits a logistic regression on one table and compares
 * observed with expected events per period of another table, split by month or year on
 * report_date. The analyze helper applies the shared predictors and settings and asserts that
 * Analyze succeeds. The tests check period counts, that expected events sum to observed ones when
 * a table is scored against itself, that each period's Newcombe-Wilson limits bracket the
 * difference, and that tables with different columns are refused at construction.
 */
package edu.ixderel.oceans.statistics.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.model.SPCDataAnalytics;

import java.util.ArrayList;

import org.junit.Test;

public class LogisticRegressionSPCTest {

	/**
	 * Every setter runs before Analyze, which is asserted to return true, so callers always
	 * receive an analyzed object.
	 */
	static LogisticRegressionSPCAnalysis analyze(Instances model, Instances analyze, SplitOptions type) throws Exception {
		LogisticRegressionSPCAnalysis spc = new LogisticRegressionSPCAnalysis(model, analyze, "Outcome");
		spc.setUniqueID("patient_id");
		spc.setIndependentVariableNames(new ArrayList<String>(LogisticRegressionTest.PREDICTORS));
		spc.setSequencingColumn("report_date");
		spc.setSplitType(type);
		assertTrue(spc.Analyze());
		return spc;
	}

	@Test
	public void expectedEventsComeFromTheModelBuildingFit() throws Exception {
		Instances model = LogisticRegressionTest.load("OutcomePredictionBuildModel.csv", "Outcome");
		LogisticRegressionSPCAnalysis spc = analyze(model, model, SplitOptions.Month);
		double observed = 0, expected = 0;
		for (SPCDataAnalytics period : spc.getModelAnalytics()) {
			observed += period.getObservedEvent();
			expected += period.getExpectedEvent();
		}
		assertEquals(5, spc.getModelAnalytics().size());
		// A logistic fit with an intercept makes fitted probabilities sum to the observed event
		// count on its own data, so the totals agree within a tenth of a percent.
		assertEquals(observed, expected, 1e-3 * observed);
		// The coefficient map must equal that of a standalone LogisticRegressionAnalysis fitted on
		// the same table and predictors.
		assertEquals(LogisticRegressionTest.fit(model, "patient_id").getLrModel(), spc.getLrModelMap());
	}

	@Test
	public void eachPeriodOfAnotherTableGetsNewcombeWilsonLimits() throws Exception {
		Instances model = LogisticRegressionTest.load("OutcomePredictionBuildModel.csv", "Outcome");
		String[] files = {"OutcomePredictionAnalyze.csv", "OutcomePredRASPRTYrly.csv"};
		SplitOptions[] types = {SplitOptions.Month, SplitOptions.Year};
		// Five monthly periods are expected in the first file and three yearly ones in the second.
		int[] periods = {5, 3};
		for (int t = 0; t < types.length; t++) {
			LogisticRegressionSPCAnalysis spc = analyze(model, LogisticRegressionTest.load(files[t], "Outcome"), types[t]);
			assertEquals(periods[t], spc.getModelAnalytics().size());
			for (int i = 0; i < periods[t]; i++) {
				// Both overloads are checked, one taking a period index and one taking the
				// period's analytics object, each with 0.1 as the second argument.
				for (LogisticRegressionSPCAnalysis.NewcombeWilsonScore score : new LogisticRegressionSPCAnalysis.NewcombeWilsonScore[] {
						spc.ProportionalDifference(i, 0.1), spc.ProportionalDifference(spc.getModelAnalytics().get(i), 0.1)}) {
					assertTrue(score.getLowerLimit() < score.getProportionalDifference());
					assertTrue(score.getProportionalDifference() < score.getUpperLimit());
				}
			}
		}
	}

	@Test
	public void tablesOfDifferentStructureThrow() throws Exception {
		try {
			// These two files are expected to hold different columns, so the constructor throws
			// before any analysis.
			new LogisticRegressionSPCAnalysis(LogisticRegressionTest.load("OutcomePredictionBuildModel.csv", "Outcome"),
					LogisticRegressionTest.load("OutcomePredictionLR.csv", "Outcome"), "Outcome");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("different structure"));
		}
	}
}
