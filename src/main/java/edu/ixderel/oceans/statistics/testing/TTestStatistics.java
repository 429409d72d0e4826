/*
 * Computes a t statistic for a sample mean against a fixed mean of 0 and variance of 1, then
 * stores a two-sided p-value taken from the standard normal distribution.
 */
package edu.ixderel.oceans.statistics.testing;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.inference.TTest;

public class TTestStatistics extends TTest {
	private String datasetName;
	private double mu = 0;
    private double var = 1;
    private double pValue;

    public TTestStatistics()
    {
    	super();
 
    }
    
    /**
     * Returns 0 until test() has run, then the p-value of the latest call.
     */
    public double getPValue()
    {
    	return this.pValue;
    }
    
    public double test(double sampleMean) throws IllegalArgumentException
	{
    	NormalDistribution normalDist = new NormalDistribution();
    	// The t statistic of sampleMean against mu 0, with variance 1 and 2.00 as the sample size.
    	double statVal = super.t(sampleMean, this.mu, this.var, 2.00);
    	// For a statistic of 1.96, cumulativeProbability(-1.96) is about 0.025, which doubles to
    	// about 0.05.
    	pValue = 2.00 * normalDist.cumulativeProbability(-1 * Math.abs(statVal));
        return statVal;
	}
}
