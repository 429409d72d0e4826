/*
 * Checks RiskAdjustedSPRTAnalysis, which fits a logistic model on earlier rows, scores later ones
 * and accumulates a log-likelihood ratio against control limits. The helpers build the analysis
 * either through setters or through the deprecated longitudinal constructor, with 4 buckets. CASES
 * gives, for each split type in TYPES, how many rows the cumulative series should hold. The tests
 * cover every split type, the deprecated constructors, row-order independence under Half,
 * confirmation with raised risk, the date requirement for Year, hand-built cases against computed
 * limits, and scoring with a given model.
 */
package edu.ixderel.oceans.statistics.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.model.RiskAdjustedSPRT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;

public class RiskAdjustedSPRTTest {

	static final ArrayList<String> PREDICTORS = new ArrayList<String>(LogisticRegressionTest.PREDICTORS);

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
		// The three leading numbers follow the same order as in cases below: odds ratio, then the
		// two error rates used in the control limits.
		return new RiskAdjustedSPRTAnalysis(2.0, 0.1, 0.1, data, PREDICTORS, "Outcome", "report_date", "patient_id", type, 4);
	}

	static double last(RiskAdjustedSPRTAnalysis sprt) {
		// The cumulative list is indexed by a long, hence the 1L.
		return sprt.getCummulativeLLR().get(sprt.getCummulativeLLR().size() - 1L);
	}

	static final SplitOptions[] TYPES = {SplitOptions.SingleSplit, SplitOptions.Half, SplitOptions.MultiSplit, SplitOptions.Month, SplitOptions.Year};

	/** Rows scored: the later half, the last three of four buckets, the months after January, 2022 and 2023. */
	static final int[] CASES = {70, 70, 105, 117, 99};

	static Instances data(SplitOptions type) throws Exception {
		return LogisticRegressionTest.load(type == SplitOptions.Year ? "OutcomePredRASPRTYrly.csv" : "OutcomePredictionRASPRT.csv", "Outcome");
	}

	static void assertUnchangedRisk(int cases, RiskAdjustedSPRTAnalysis sprt) throws Exception {
		assertEquals(cases, sprt.getCummulativeLLR().size());
		// With unchanged risk the series ends below zero and is never confirmed.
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
	public void halfSplitsTheRowsInSequence() throws Exception {
		Instances rows = data(SplitOptions.Half);
		double sorted = last(analyze(rows, "patient_id", SplitOptions.Half));
		// Shuffling must not change the result, because Half orders rows by the sequencing column,
		// here patient_id, before splitting.
		rows.randomize(new Random(1));
		assertEquals(sorted, last(analyze(rows, "patient_id", SplitOptions.Half)), 1e-9);
		// The deprecated constructor with 2 buckets must give the same final value.
		assertEquals(sorted, last(new RiskAdjustedSPRTAnalysis(2.0, 0.1, 0.1, rows, PREDICTORS, "Outcome", "patient_id", "patient_id", SplitOptions.Half, 2)), 1e-9);
	}

	@Test
	public void raisedRiskIsConfirmedAndUnchangedRiskRejected() throws Exception {
		Instances unchanged = data(SplitOptions.Half);
		Instances raised = new Instances(unchanged);
		// Every second row of the later half becomes an event, which raises the observed rate over
		// the scored rows.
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
			// patient_id is not a date, so a Year split must throw.
			analyze(data(SplitOptions.Year), "patient_id", SplitOptions.Year);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().endsWith("Sequencing column is not of date type."));
		}
	}

	/** Adds count cases of one outcome and expected probability; returns the analysis of them. */
	static RiskAdjustedSPRTAnalysis cases(double oddsRatio, int count, double observed, double expected) throws Exception {
		ArrayList<RiskAdjustedSPRTAnalysis.RASPRTData> data = new ArrayList<RiskAdjustedSPRTAnalysis.RASPRTData>();
		// This analysis exists only to create RASPRTData objects, an inner class that needs an
		// enclosing instance; the filled list then goes to a new analysis.
		RiskAdjustedSPRTAnalysis empty = new RiskAdjustedSPRTAnalysis(oddsRatio, 0.05, 0.2, data);
		for (int i = 0; i < count; i++) {
			data.add(empty.new RASPRTData(expected, observed));
		}
		return new RiskAdjustedSPRTAnalysis(oddsRatio, 0.05, 0.2, data);
	}

	@Test
	public void givenCasesCrossTheLimitsOfEitherOddsRatio() throws Exception {
		// Worked with odds ratio 2 and p=0.25: each event adds 1-log2(1.25), about 0.678, so the
		// sum passes the upper limit log2(0.8/0.05)=4 on the sixth case, index 5. A non-event adds
		// about -0.322, which passes -2.248 at index 6, while five events reach only 3.39.
		RiskAdjustedSPRTAnalysis sprt = cases(2.0, 6, 1, 0.25);
		assertEquals(4.0, sprt.getUpperControlLimit(), 1e-12);
		assertEquals(-Math.log(4.75) / Math.log(2), sprt.getLowerControlLimit(), 1e-12);
		assertEquals(6 * (1 - Math.log(1.25) / Math.log(2)), last(sprt), 1e-12);
		assertTrue(sprt.getResult().endsWith("is CONFIRMED"));
		assertEquals(5, sprt.getThresholdCase());
		sprt = cases(2.0, 9, 0, 0.25);
		assertTrue(sprt.getResult().endsWith("is REJECTED"));
		assertEquals(6, sprt.getThresholdCase());
		assertTrue(cases(2.0, 5, 1, 0.25).getResult().startsWith("Insufficient information"));
		// With odds ratio 0.5 the limits divide by log 0.5: the upper limit is -4, a non-event at
		// p=0.5 adds log(0.75)/log(2), about -0.415, and ten cases reach -4.15, index 9; an event
		// adds about 0.585, passing 2.248 at index 3.
		sprt = cases(0.5, 12, 0, 0.5);
		assertEquals(-4.0, sprt.getUpperControlLimit(), 1e-12);
		assertTrue(sprt.getResult().endsWith("is CONFIRMED"));
		assertEquals(9, sprt.getThresholdCase());
		sprt = cases(0.5, 5, 1, 0.5);
		assertTrue(sprt.getResult().endsWith("is REJECTED"));
		assertEquals(3, sprt.getThresholdCase());
		// An odds ratio of 1 or 0, or an error rate of 0 or 1, must be refused by the constructor.
		for (double[] invalid : new double[][] {{1, 0.05, 0.2}, {0, 0.05, 0.2}, {2, 0, 0.2}, {2, 1, 0.2}, {2, 0.05, 0}, {2, 0.05, 1}}) {
			try {
				new RiskAdjustedSPRT(invalid[0], invalid[1], invalid[2]);
				fail();
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void givenModelScoresOneCasePerRow() throws Exception {
		Instances data = LogisticRegressionTest.table("y", "x,y", "2,1", "0,0", "4,1");
		HashMap<String, Double> model = new HashMap<String, Double>();
		model.put("intercept", -1.0);
		model.put("x", 0.5);
		double sum = 0;
		for (double[] row : new double[][] {{2, 1}, {0, 0}, {4, 1}}) {
			// Each row adds y minus log2(1+p), the increment for odds ratio 2, where p comes from
			// the logit -1+0.5x.
			double p = 1 / (1 + Math.exp(1 - 0.5 * row[0]));
			sum += row[1] - Math.log(1 + p) / Math.log(2);
		}
		// Column x doubles as the sequencing column; both scoring routes must yield one case per
		// row, three in all.
		RiskAdjustedSPRTAnalysis sprt = new RiskAdjustedSPRTAnalysis(data, "y", "x");
		sprt.Analyze(data, model);
		for (RiskAdjustedSPRTAnalysis scored : new RiskAdjustedSPRTAnalysis[] {sprt,
				new RiskAdjustedSPRTAnalysis(2.0, 0.1, 0.1, model, data, "y")}) {
			assertEquals(3, scored.getCummulativeLLR().size());
			assertEquals(sum, last(scored), 1e-12);
		}
	}
}
