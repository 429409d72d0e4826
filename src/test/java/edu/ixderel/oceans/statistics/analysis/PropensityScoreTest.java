/*
 * Checks PropensityScoreAnalysis, which fits exposure (Diabetes) on the predictors, pairs exposed
 * with unexposed rows by their fitted values, and compares Outcome across the pairs. The helpers
 * set match type, order, caliper type and width before Analyze, and assertPairs checks a matched
 * table in which each pair occupies two adjacent rows. The tests cover the added ID column,
 * choosing the nearer candidate, every type and order under both caliper kinds, the split of
 * scored rows between matched and unmatched tables, and the chi-square on matched outcomes.
 */
package edu.ixderel.oceans.statistics.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.math.Util;
import edu.ixderel.oceans.statistics.analysis.PropensityScoreMatchParameters.PropensityScoreCaliperType;
import edu.ixderel.oceans.statistics.analysis.PropensityScoreMatchParameters.PropensityScoreMatchOrder;
import edu.ixderel.oceans.statistics.analysis.PropensityScoreMatchParameters.PropensityScoreMatchType;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import weka.core.Instance;

public class PropensityScoreTest {

	static PropensityScoreAnalysis match(Instances data, String uniqueID, PropensityScoreMatchType type,
			PropensityScoreMatchOrder order, PropensityScoreCaliperType caliperType, double caliper,
			String... predictors) throws Exception {
		// Diabetes, passed to the constructor, is the exposure; Outcome is set separately below as
		// the dependent variable.
		PropensityScoreAnalysis ps = new PropensityScoreAnalysis(data, "Diabetes");
		ps.setUniqueID(uniqueID);
		ps.setMatchType(type);
		ps.setMatchOrder(order);
		ps.setCaliperType(caliperType);
		ps.setCalipers(caliper);
		ps.setIndependentVariableNames(new ArrayList<String>(Arrays.asList(predictors)));
		ps.setDependentVariableName("Outcome");
		assertTrue(ps.Analyze());
		return ps;
	}

	static PropensityScoreAnalysis matchCsv(String uniqueID, PropensityScoreMatchType type, PropensityScoreMatchOrder order,
			PropensityScoreCaliperType caliperType, double caliper) throws Exception {
		Instances data = LogisticRegressionTest.load("OutcomePredictionLR.csv", "Diabetes");
		// Diabetes is the exposure, so it is left out of the predictors.
		return match(data, uniqueID, type, order, caliperType, caliper, "Age", "Race_Cat", "Creatinine", "CAD", "LOS");
	}

	/** Consecutive rows of opposite exposure, naming each other, expected values within the width. */
	static void assertPairs(Instances matched, String uniqueID, double width) {
		assertTrue(matched.numInstances() > 0);
		// Matched rows come in pairs, so an odd count would mean a row without its partner.
		assertEquals(0, matched.numInstances() % 2);
		int id = matched.attribute(uniqueID).index();
		int partner = matched.attribute("OCEANMatchedID").index();
		int exposure = matched.attribute("diabetes").index();
		int expected = matched.attribute("OCEANSexpceted").index();
		for (int i = 0; i < matched.numInstances(); i += 2) {
			Instance a = matched.instance(i), b = matched.instance(i + 1);
			// Exposure values of 0 and 1 sum to exactly 1 only when one row of the pair is exposed
			// and the other is not.
			assertEquals(1.0, a.value(exposure) + b.value(exposure), 0);
			assertEquals(a.value(id), b.value(partner), 0);
			assertEquals(b.value(id), a.value(partner), 0);
			// The comparison is strict: with a width of 0.05, a gap of 0.049 passes but a gap of
			// 0.05 fails.
			assertTrue(Math.abs(a.value(expected) - b.value(expected)) < width);
		}
	}

	@Test
	public void emptyUniqueIDMatchesOnAnAddedIDColumn() throws Exception {
		PropensityScoreAnalysis ps = matchCsv("", PropensityScoreMatchType.CLOSEST, PropensityScoreMatchOrder.RAREST,
				PropensityScoreCaliperType.EXPOSUREPROBABILITY, 0.05);
		assertEquals("OCEANSUniqueID", ps.getClassInstancesData().attribute(0).name());
		assertPairs(ps.getMatchInstances(), "OCEANSUniqueID", 0.05);
	}

	@Test
	public void closestTakesTheNearerCandidate() throws Exception {
		// The run repeats ten times, so a choice that varies between runs would fail. Row 2 is the
		// only exposed row, and its x of 2 lies nearer row 1 (x=1) than row 3 (x=4); the first
		// matched row must be row 2, naming row 1.
		for (int run = 0; run < 10; run++) {
			Instances data = LogisticRegressionTest.table("Diabetes", "id,x,Diabetes,Outcome", "1,1,0,0", "2,2,1,1", "3,4,0,1");
			Instances matched = match(data, "id", PropensityScoreMatchType.CLOSEST, PropensityScoreMatchOrder.RAREST,
					PropensityScoreCaliperType.EXPOSUREPROBABILITY, 1.0, "x").getMatchInstances();
			assertEquals(2, matched.numInstances());
			assertEquals(1.0, matched.instance(0).value(matched.attribute("OCEANMatchedID")), 0);
		}
	}

	@Test
	public void everyPairKeepsTheRulesForEachTypeOrderAndCaliper() throws Exception {
		LogisticRegressionAnalysis lr = new LogisticRegressionAnalysis(
				LogisticRegressionTest.load("OutcomePredictionLR.csv", "Diabetes"), "Diabetes");
		lr.setUniqueID("patient_id");
		lr.AddIndependentVariable(new String[] {"Age", "Race_Cat", "Creatinine", "CAD", "LOS"});
		lr.Analyze();
		lr.computeExpected();
		// For LOGITSD calipers the pair gap is checked against 0.1 times the population standard
		// deviation of the logits from this same regression.
		double logitSD = Util.StdDev(lr.getLogits());
		for (PropensityScoreMatchType type : PropensityScoreMatchType.values()) {
			for (PropensityScoreMatchOrder order : PropensityScoreMatchOrder.values()) {
				assertPairs(matchCsv("patient_id", type, order, PropensityScoreCaliperType.EXPOSUREPROBABILITY, 0.05)
						.getMatchInstances(), "patient_id", 0.05);
				assertPairs(matchCsv("patient_id", type, order, PropensityScoreCaliperType.LOGITSD, 0.1)
						.getMatchInstances(), "patient_id", 0.1 * logitSD);
			}
		}
	}

	@Test
	public void everyScoredRowIsMatchedOrLeftUnmatched() throws Exception {
		// Row 3 has no x, so the regression leaves it out.
		Instances missingX = LogisticRegressionTest.table("Diabetes", "id,Diabetes,Outcome,x", "1,0,0,1", "2,1,1,2", "3,0,1",
				"4,0,1,4", "5,1,0,3");
		PropensityScoreAnalysis[] runs = {matchCsv("patient_id", PropensityScoreMatchType.CLOSEST, PropensityScoreMatchOrder.RAREST,
				PropensityScoreCaliperType.EXPOSUREPROBABILITY, 0.001), match(missingX, "id", PropensityScoreMatchType.CLOSEST,
				PropensityScoreMatchOrder.RAREST, PropensityScoreCaliperType.EXPOSUREPROBABILITY, 1.0, "x")};
		// The CSV yields 130 scored rows; the small table yields 4 because row 3 is not scored.
		int[] scoredRows = {130, 4};
		for (int run = 0; run < runs.length; run++) {
			Instances unmatched = runs[run].getUnmatchInstances();
			assertEquals(scoredRows[run], runs[run].getMatchInstances().numInstances() + unmatched.numInstances());
			for (int i = 0; i < unmatched.numInstances(); i++) {
				// Unmatched rows keep their fitted value but have no partner ID.
				assertTrue(unmatched.instance(i).isMissing(unmatched.attribute("OCEANMatchedID")));
				assertFalse(unmatched.instance(i).isMissing(unmatched.attribute("OCEANSexpceted")));
			}
		}
	}

	@Test
	public void chiSquareNeedsTheMatchFirst() throws Exception {
		PropensityScoreAnalysis ps = new PropensityScoreAnalysis(
				LogisticRegressionTest.load("OutcomePredictionLR.csv", "Diabetes"), "Diabetes");
		// Before Analyze there is no match, so asking for the chi-square throws.
		try {
			ps.getChiSqrTest();
			fail();
		} catch (Exception expected) {
		}
		ps = matchCsv("patient_id", PropensityScoreMatchType.RANDOM, PropensityScoreMatchOrder.RAREST,
				PropensityScoreCaliperType.EXPOSUREPROBABILITY, 0.05);
		assertNotNull(ps.getChiSqrTest());
		// Matched outcomes 1,1,0,0 exposed and 1,0,0,0 not: expected 1.5 and 2.5 in each row
		Instances data = LogisticRegressionTest.table("Diabetes", "id,x,Diabetes,Outcome", "1,1,1,1", "2,2,1,1", "3,3,1,0",
				"4,4,1,0", "5,1,0,1", "6,2,0,0", "7,3,0,0", "8,4,0,0");
		ps = match(data, "id", PropensityScoreMatchType.RANDOM, PropensityScoreMatchOrder.RAREST,
				PropensityScoreCaliperType.EXPOSUREPROBABILITY, 1.0, "x");
		// Each of the four cells differs from its expected count by 0.5, so the statistic is
		// 0.25/1.5 twice plus 0.25/2.5 twice, about 0.533. A caliper of 1.0 lets all eight rows
		// pair, so the random pairing does not change the counts.
		assertEquals(0.25 * (2 / 1.5 + 2 / 2.5), ps.getChiSqrTest().getStatistics(), 1e-9);
	}
}
