// Stand-in for R's mathlib (package r.mathlib), which no registry here serves: only the normal
// quantile that LogisticRegressionSPCAnalysis calls, handed on to commons-math3.
package r.mathlib;

import org.apache.commons.math3.distribution.NormalDistribution;

public class RFunctions {

	/**
	 * Quantile of the normal distribution with mean mu and standard deviation sigma. p is read as
	 * log(p) when logP is set, and as an upper-tail probability when lowerTail is false.
	 */
	public static double qnorm(double p, double mu, double sigma, boolean lowerTail, boolean logP) {
		double prob = logP ? Math.exp(p) : p;
		if (!lowerTail) {
			prob = 1.0 - prob;
		}
		return new NormalDistribution(mu, sigma).inverseCumulativeProbability(prob);
	}
}
