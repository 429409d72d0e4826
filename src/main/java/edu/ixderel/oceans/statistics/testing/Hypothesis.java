package edu.ixderel.oceans.statistics.testing;

/**
 * In ZTest, OneUpper and OneLower give the same one-tailed p-value. Only TwoTail doubles it.
 */
public enum Hypothesis {
	/**
	 * Comparing against a single population and expecting the value to be higher
	 */
	OneUpper,
	/**
	 * Comparing against a single population and expecting the value to be lower
	 */
	OneLower,
	/**
	 * Comprising of two populations where the value to compare can be higher or lower than both of them
	 * This can also be against a single population doing a two tail test
	 */
	TwoTail,
}
