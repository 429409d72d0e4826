package edu.ixderel.oceans.statistics.testing;

import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class ZTest extends HypothesisTesting {
	
	/**
	 * Z-test of a proposed value against the mean of the sample data
	 * @param input 		sample data
	 * @param proposed		proposed value
	 * @param h				hypothesis to test
	 */
	public ZTest(double[] input, double proposed, Hypothesis h) {
		Mean meanCalc = new Mean();
		StandardDeviation computeStdDev = new StandardDeviation();
		
		double mean = meanCalc.evaluate(input);
		// By default this is the n-1 sample standard deviation, taken about the mean already
		// computed.
		double stdDev = computeStdDev.evaluate(input, mean);
		
		//An estimate of the standard deviation of the sampling distribution
		//of the mean, based on the standard deviation of the sample
		double stdError = stdDev / Math.sqrt(input.length);
		
		//Z-test statistic
		super.setStatistic((proposed - mean) / stdError);
		super.setHypothesis(h);
		
		// This must run after setHypothesis, because compute() reads the hypothesis.
		compute();
	}
	
	private void compute() {
		NormalDistribution normD = new NormalDistribution();
		// Both one-tailed cases take the lower tail at -|z|, so the sign of the statistic does not
		// change the p-value. For example, z = 1.96 gives about 0.025 one-tailed and 0.05
		// two-tailed.
		if(super.getHypothesis() == Hypothesis.OneLower || super.getHypothesis() == Hypothesis.OneUpper)
			super.setPValue(normD.cumulativeProbability(-Math.abs(super.getStatistic())));
		else
			super.setPValue(2.0 * normD.cumulativeProbability(-Math.abs(super.getStatistic())));
	}
	
	public ZTest(double statistics, Hypothesis hypothesis) {
		/**
		 * If we do not have the value for the mean and standard deviation, but we are only given
		 * the values for the z-dist
		 */
		
		super.setStatistic(statistics);
		super.setHypothesis(hypothesis);
		
		compute();
	}
}
