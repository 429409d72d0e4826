package edu.ixderel.oceans.statistics.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.core.Instances;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LogisticRegressionJobsTest {

	static final List<String> PREDICTORS = Arrays.asList("Age", "Race_Cat", "Creatinine", "Diabetes", "CAD", "LOS");

	static Instances load(String file, String dependent) throws Exception {
		return new InstanceBuilder(new File("Testing Files/" + file), dependent).getInstances();
	}

	static LogisticRegressionAnalysis fit(Instances data, String uniqueID) throws Exception {
		LogisticRegressionAnalysis lr = new LogisticRegressionAnalysis(data, "Outcome");
		lr.setUniqueID(uniqueID);
		lr.setIndependentVariableNames(new ArrayList<String>(PREDICTORS));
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
			assertEquals(c.getEstimate() / c.getStandardError(), -c.getTestStatistics(), 1e-9);
			assertTrue(c.getPValue() > 0 && c.getPValue() < 1);
			assertEquals(c.getEstimate(), lr.getLrModel().get(c.getName()), 0);
		}
		assertEquals(Arrays.asList("intercept", "age", "race_cat", "creatinine", "diabetes", "cad", "los"), names);
		lr.computeExpected();
		double events = sum(lr.getOutputs());
		assertEquals(events, sum(lr.getExpected()), 1e-3 * events);
	}

	@Test
	public void emptyUniqueIDFitsWithAnAddedIDColumn() throws Exception {
		Instances data = load("OutcomePredictionLR.csv", "Outcome");
		LogisticRegressionAnalysis withID = fit(data, "patient_id");
		LogisticRegressionAnalysis withoutID = fit(data, "");
		assertEquals("OCEANSUniqueID", withoutID.getUniqueID());
		assertEquals(withID.getLrModel(), withoutID.getLrModel());
	}
}
