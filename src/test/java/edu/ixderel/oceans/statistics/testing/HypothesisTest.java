/*
 * Checks Util's descriptive statistics and the hypothesis tests in this package against
 * hand-worked values: population variance, Wald and z tests with normal tails, a t statistic and a
 * chi-square goodness-of-fit test.
 */
package edu.ixderel.oceans.statistics.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ixderel.oceans.math.Util;

import org.junit.Test;

public class HypothesisTest {

	@Test
	public void descriptiveStatisticsDivideByN() {
		// For {1,3} the mean is 2 and the squared deviations sum to 2, which divided by n=2 gives
		// 1; for {1,4,7} they sum to 18, and 18/3=6.
		double[] sample = {1, 3};
		assertEquals(2, Util.Mean(sample), 0);
		assertEquals(1, Util.Variance(sample), 0);
		assertEquals(Math.sqrt(6), Util.StdDev(new double[] {1, 4, 7}), 1e-12);
		try {
			Util.StdDev(new double[0]);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void zAndWaldTestsGiveNormalTails() {
		// (1.5-0.5)/0.5 gives 2, and the two-sided normal tail beyond 2 is about 0.0455.
		WaldTest wald = new WaldTest(1.5, 0.5, 0.5);
		assertEquals(2, wald.getStatistic(), 1e-12);
		assertEquals(0.0455, wald.getPValue(), 1e-4);
		assertTrue(wald.getSignificant());
		assertEquals(0.05, new ZTest(1.959964, Hypothesis.TwoTail).getPValue(), 1e-6);
		assertEquals(0.025, new ZTest(-1.959964, Hypothesis.OneUpper).getPValue(), 1e-6);
		// mean 2, sample standard deviation 1, standard error 1/sqrt(3)
		ZTest sample = new ZTest(new double[] {1, 2, 3}, 3, Hypothesis.OneLower);
		assertEquals(Math.sqrt(3), sample.getStatistic(), 1e-12);
		assertEquals(0.0416, sample.getPValue(), 1e-4);
		assertFalse(new WaldTest(1.0).getSignificant());
	}

	@Test
	public void tAndChiSquareTests() throws Exception {
		TTestStatistics t = new TTestStatistics();
		assertEquals(Math.sqrt(2), t.test(1), 1e-12);
		assertEquals(0.1573, t.getPValue(), 1e-4);
		ChiSquareTest unequal = new ChiSquareTest(new double[] {25, 25, 25, 25}, new long[] {50, 10, 30, 10});
		unequal.test();
		assertTrue(unequal.isSignificant());
		// The squared deviations from 25 are 625, 225, 25 and 225, and their sum of 1100 divided
		// by 25 gives 44; four categories give 3 degrees of freedom.
		assertEquals(44, unequal.getStatistics(), 1e-9);
		assertEquals(3, unequal.getDegreeOfFreedom());
		assertTrue(unequal.getPValue() < 1e-6);
		// Deviations of 1, 1, 0 and 0 give a statistic of 0.08, which is far from significant.
		ChiSquareTest equal = new ChiSquareTest(new double[] {25, 25, 25, 25}, new long[] {26, 24, 25, 25});
		equal.test();
		assertFalse(equal.isSignificant());
	}
}
