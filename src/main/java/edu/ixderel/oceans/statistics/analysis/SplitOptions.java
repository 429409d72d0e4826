package edu.ixderel.oceans.statistics.analysis;

/**
 * Types of splitting analysis
 *
 */
public enum SplitOptions {
	/**
	 * Compared only with == in the analyses. Half and a two-bucket MultiSplit take the same path.
	 */
	SingleSplit, Half, MultiSplit, Year, Month;
	
}
