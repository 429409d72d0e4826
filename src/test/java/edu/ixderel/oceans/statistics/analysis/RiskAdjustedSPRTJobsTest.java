package edu.ixderel.oceans.statistics.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ixderel.oceans.core.Instances;

import java.util.ArrayList;

import org.junit.Test;

public class RiskAdjustedSPRTJobsTest {

	static final ArrayList<String> PREDICTORS = new ArrayList<String>(LogisticRegressionJobsTest.PREDICTORS);

	static RiskAdjustedSPRTAnalysis analyze(Instances data, String sequencing, SplitOptions type) throws Exception {
		RiskAdjustedSPRTAnalysis sprt = new RiskAdjustedSPRTAnalysis(data, "Outcome", sequencing);
		sprt.setUniqueID("patient_id");
		sprt.setIndependentVariableNames(PREDICTORS);
		sprt.setDataSplitType(type);
		sprt.setNumberOfBuckets(4);
		assertTrue(sprt.Analyze());
		return sprt;
	}

	static RiskAdjustedSPRTAnalysis longitudinal(Instances data, SplitOptions type) throws Exception {
		return new RiskAdjustedSPRTAnalysis(2.0, 0.1, 0.1, data, PREDICTORS, "Outcome", "report_date", "patient_id", type, 4);
	}

	static double last(RiskAdjustedSPRTAnalysis sprt) {
		return sprt.getCummulativeLLR().get(sprt.getCummulativeLLR().size() - 1L);
	}

	static final SplitOptions[] TYPES = {SplitOptions.SingleSplit, SplitOptions.Half, SplitOptions.MultiSplit, SplitOptions.Month, SplitOptions.Year};

	/** Rows scored: the later half, the last three of four buckets, the months after January, 2022 and 2023. */
	static final int[] CASES = {70, 70, 105, 117, 99};

	static Instances data(SplitOptions type) throws Exception {
		return LogisticRegressionJobsTest.load(type == SplitOptions.Year ? "OutcomePredRASPRTYrly.csv" : "OutcomePredictionRASPRT.csv", "Outcome");
	}

	static void assertUnchangedRisk(int cases, RiskAdjustedSPRTAnalysis sprt) throws Exception {
		assertEquals(cases, sprt.getCummulativeLLR().size());
		assertTrue(last(sprt) < 0);
		assertFalse(sprt.getResult().contains("CONFIRMED"));
	}

	@Test
	public void analyzeScoresTheLaterRowsForEverySplitType() throws Exception {
		for (int i = 0; i < TYPES.length; i++) {
			assertUnchangedRisk(CASES[i], analyze(data(TYPES[i]), "report_date", TYPES[i]));
		}
	}

	@Test
	public void deprecatedConstructorsScoreTheLaterRows() throws Exception {
		assertUnchangedRisk(70, new RiskAdjustedSPRTAnalysis(2.0, 0.1, 0.1, data(SplitOptions.SingleSplit), PREDICTORS, "Outcome", "report_date", 70));
		for (int i = 1; i < TYPES.length; i++) {
			assertUnchangedRisk(CASES[i], longitudinal(data(TYPES[i]), TYPES[i]));
		}
	}

	@Test
	public void raisedRiskIsConfirmedAndUnchangedRiskRejected() throws Exception {
		Instances unchanged = data(SplitOptions.Half);
		Instances raised = new Instances(unchanged);
		for (int i = raised.numInstances() / 2; i < raised.numInstances(); i += 2) {
			raised.instance(i).setValue(raised.classIndex(), 1);
		}
		for (SplitOptions type : new SplitOptions[] {SplitOptions.SingleSplit, SplitOptions.Half}) {
			assertTrue(analyze(raised, "report_date", type).getResult().endsWith("CONFIRMED"));
			assertTrue(analyze(unchanged, "report_date", type).getResult().endsWith("REJECTED"));
		}
	}

	@Test
	public void yearNeedsADateSequencingColumn() throws Exception {
		try {
			analyze(data(SplitOptions.Year), "patient_id", SplitOptions.Year);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().endsWith("Sequencing column is not of date type."));
		}
	}
}
