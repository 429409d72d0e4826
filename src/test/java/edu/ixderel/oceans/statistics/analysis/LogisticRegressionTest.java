/*
 * Exercises LogisticRegressionAnalysis in three ways: fitting on the shared CSV files, scoring
 * with a supplied coefficient map, and editing the predictor list. The helpers load a test CSV,
 * build a small table from comma-separated lines, fit on the six predictors with Outcome as the
 * dependent variable, and sum arrays; the other test classes in this package reuse load, table,
 * fit and PREDICTORS. The tests cover Wald statistics, fitting without an ID column, independence
 * from predictor order, hand-checked logits for a given model, validation of added or removed
 * names, and NaN standard errors when a predictor is constant.
 */
package edu.ixderel.oceans.statistics.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.core.Instances;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class LogisticRegressionTest {

	static final List<String> PREDICTORS = Arrays.asList("Age", "Race_Cat", "Creatinine", "Diabetes", "CAD", "LOS");

	/**
	 * The path is relative to the working directory, so tests must run from the folder that holds
	 * Testing Files.
	 */
	static Instances load(String file, String dependent) throws Exception {
		return new InstanceBuilder(new File("Testing Files/" + file), dependent).getInstances();
	}

	/** A table from comma-separated rows, the first of them the header. */
	static Instances table(String dependent, String... lines) throws Exception {
		List<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		for (int i = 1; i < lines.length; i++) {
			rows.add(new ArrayList<Object>(Arrays.asList((Object[]) lines[i].split(","))));
		}
		return new InstanceBuilder(rows, Arrays.asList(lines[0].split(",")), dependent).getInstances();
	}

	static LogisticRegressionAnalysis fit(Instances data, String uniqueID) throws Exception {
		LogisticRegressionAnalysis lr = new LogisticRegressionAnalysis(data, "Outcome");
		lr.setUniqueID(uniqueID);
		lr.setIndependentVariableNames(new ArrayList<String>(PREDICTORS));
		// fit asserts success, so every caller gets a fitted model or a failed test.
		assertTrue(lr.Analyze());
		return lr;
	}

	static double sum(double[] values) {
		double total = 0;
		for (double value : values) {
			total += value;
		}
		return total;
	}

	@Test
	public void fitGivesEveryCoefficientAWaldTestAndExpectedEventsMatchOutcomes() throws Exception {
		LogisticRegressionAnalysis lr = fit(load("OutcomePredictionLR.csv", "Outcome"), "patient_id");
		List<String> names = new ArrayList<String>();
		for (LogisticRegressionAnalysis.LogisticRegressionCoefficient c : lr.getLRCoefficients()) {
			names.add(c.getName());
			assertTrue(c.getName(), c.getStandardError() > 0 && !Double.isInfinite(c.getStandardError()));
			// The test statistic is the negated ratio: for example, an estimate of 0.8 with a
			// standard error of 0.4 must report -2.
			assertEquals(c.getEstimate() / c.getStandardError(), -c.getTestStatistics(), 1e-9);
			assertTrue(c.getPValue() > 0 && c.getPValue() < 1);
			// getLrModel is keyed by each coefficient's lowercased name and holds exactly the
			// estimates listed here.
			assertEquals(c.getEstimate(), lr.getLrModel().get(c.getName()), 0);
		}
		// The intercept comes first, then the predictors in the order given, with lowercased
		// names.
		assertEquals(Arrays.asList("intercept", "age", "race_cat", "creatinine", "diabetes", "cad", "los"), names);
		// computeExpected must run before getOutputs and getExpected are read.
		lr.computeExpected();
		double events = sum(lr.getOutputs());
		// With an intercept in the model, the fitted probabilities sum to the observed event
		// count, within 0.1 percent.
		assertEquals(events, sum(lr.getExpected()), 1e-3 * events);
	}

	@Test
	public void emptyUniqueIDFitsWithAnAddedIDColumn() throws Exception {
		Instances data = load("OutcomePredictionLR.csv", "Outcome");
		LogisticRegressionAnalysis withID = fit(data, "patient_id");
		LogisticRegressionAnalysis withoutID = fit(data, "");
		// An empty ID makes the analysis add a column named OCEANSUniqueID, and the coefficients
		// still match the fit keyed by patient_id, so the ID column is never used as a predictor.
		assertEquals("OCEANSUniqueID", withoutID.getUniqueID());
		assertEquals(withID.getLrModel(), withoutID.getLrModel());
	}

	@Test
	public void coefficientsAreNamedByTheirColumnsWhateverTheOrderOfThePredictors() throws Exception {
		Instances data = load("OutcomePredictionWeka.csv", "Outcome");
		LogisticRegressionAnalysis fitted = fit(data, "");
		LogisticRegressionAnalysis reversed = new LogisticRegressionAnalysis(data, "Outcome");
		reversed.setUniqueID("");
		ArrayList<String> names = new ArrayList<String>(PREDICTORS);
		Collections.reverse(names);
		reversed.setIndependentVariableNames(names);
		reversed.Analyze();
		assertEquals(fitted.getLrModel(), reversed.getLrModel());
		fitted.computeExpected();
		// Column 0 is renamed to mixed-case Age, and scoring with the fitted map must still
		// reproduce every expected value of the fit.
		data.renameAttribute(0, "Age");
		LogisticRegressionAnalysis scored = new LogisticRegressionAnalysis(fitted.getLrModel(), data, null, "Outcome");
		assertEquals(fitted.getLrModel(), scored.getLrModel());
		assertArrayEquals(fitted.getExpected(), scored.getExpected(), 1e-12);
	}

	@Test
	public void givenModelScoresEachRowAndRefusesAnInconsistentModel() throws Exception {
		// Worked rows: (x1=2, x2=0, y=1) gives logit -1+1+0=0; the middle row has no y and is
		// skipped; (0, 1, y=0) gives logit -1+0+2=1, so the probabilities are 0.5 and 1/(1+e^-1),
		// about 0.731.
		Instances data = table("y", "x1,x2,y", "2,0,1", "1,1", "0,1,0");
		HashMap<String, Double> model = new HashMap<String, Double>();
		model.put("intercept", -1.0);
		model.put("x1", 0.5);
		model.put("x2", 2.0);
		LogisticRegressionAnalysis lr = new LogisticRegressionAnalysis(model, data, "y");
		assertTrue(lr.computeExpected());
		assertArrayEquals(new double[] {0, 1}, lr.getLogits(), 1e-12);
		assertArrayEquals(new double[] {0.5, 1 / (1 + Math.exp(-1))}, lr.getExpected(), 1e-12);
		assertArrayEquals(new double[] {1, 0}, lr.getOutputs(), 0);
		// With x2 removed, the map holds a coefficient that has no predictor, and an empty map has
		// no intercept; computeExpected throws in both cases.
		lr.RemoveIndependentVariable("x2");
		for (LogisticRegressionAnalysis refused : new LogisticRegressionAnalysis[] {lr,
				new LogisticRegressionAnalysis(new HashMap<String, Double>(), data, "y")}) {
			try {
				refused.computeExpected();
				fail();
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void predictorListKeepsTableNamesAndRefusesTheRest() throws Exception {
		LogisticRegressionAnalysis lr = new LogisticRegressionAnalysis(load("OutcomePredictionLR.csv", "Outcome"), "Outcome");
		// Names are trimmed and lowercased, and an age already in the list is not added again,
		// which leaves age, cad, los.
		assertTrue(lr.AddIndependentVariable(" Age "));
		assertTrue(lr.AddIndependentVariable(new String[] {"CAD", "age", "LOS"}));
		assertEquals(Arrays.asList("age", "cad", "los"), lr.getIndependentVariableNames());
		// Adding the dependent variable, a blank name or a column missing from the table throws
		// IllegalArgumentException.
		for (String refused : new String[] {"Outcome", " ", "Weight"}) {
			try {
				lr.AddIndependentVariable(refused);
				fail(refused);
			} catch (IllegalArgumentException expected) {
			}
		}
		// The array form throws if the array is empty or if any element is blank, unknown or the
		// dependent variable.
		for (String[] refused : new String[][] {{}, {"cad", ""}, {"Weight"}, {"Outcome"}}) {
			try {
				lr.AddIndependentVariable(refused);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		// A blank name returns false, while Weight, which is not in the list, returns true; none
		// of these calls marks the analysis as analyzed.
		assertFalse(lr.RemoveIndependentVariable(""));
		assertFalse(lr.getIsAnalyzed());
		assertTrue(lr.RemoveIndependentVariable("Weight"));
		assertFalse(lr.getIsAnalyzed());
		assertTrue(lr.RemoveIndependentVariable("Creatinine"));
		assertTrue(lr.RemoveIndependentVariable(" CAD"));
		assertFalse(lr.RemoveIndependentVariable(new String[] {}));
		assertFalse(lr.getIsAnalyzed());
		// The blank element is passed over, and LOS and diabetes are removed, leaving only age.
		assertTrue(lr.RemoveIndependentVariable(new String[] {"LOS", "", "diabetes"}));
		assertEquals(Arrays.asList("age"), lr.getIndependentVariableNames());
		try {
			// Removing the dependent variable throws rather than returning false.
			lr.RemoveIndependentVariable("outcome");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void standardErrorsAreNaNWhenWekaDropsAConstantPredictor() throws Exception {
		// Column c is the constant 5, so only two coefficients remain, and every standard error is
		// NaN.
		LogisticRegressionAnalysis lr = new LogisticRegressionAnalysis(table("y", "x,c,y", "1,5,0", "2,5,1", "3,5,0", "4,5,1"), "y");
		lr.setUniqueID("");
		lr.AddIndependentVariable(new String[] {"x", "c"});
		assertTrue(lr.Analyze());
		assertEquals(2, lr.getLRCoefficients().size());
		for (LogisticRegressionAnalysis.LogisticRegressionCoefficient c : lr.getLRCoefficients()) {
			assertTrue(Double.isNaN(c.getStandardError()));
		}
	}
}
