package edu.ixderel.oceans.statistics.testing;

public class WaldTest extends ZTest {
	public WaldTest(double statistics) {
		/* 
		* If the distribution is not known, but only the result of statistics
		*/
		super(statistics, Hypothesis.TwoTail);
	}
	
	/**
	 * For example, 1.5, 0.5 and 0.5 give W = 2, with a two-tailed p of about 0.046.
	 */
	public WaldTest(double estimated, double proposed, double standardError) {
		/**
		 * Wald statistic W = (estimated - proposed) / standardError, tested two-tailed
		 */
		super((estimated - proposed) / standardError, Hypothesis.TwoTail);
	}
}
