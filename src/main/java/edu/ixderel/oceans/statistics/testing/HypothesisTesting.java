/*
 * Holds the shared result of a hypothesis test: subclasses record the statistic, p-value and
 * hypothesis through the protected setters, and callers read them back.
 */
package edu.ixderel.oceans.statistics.testing;

public abstract class HypothesisTesting {
	private double pvalue, statistic;
	private double threshold = 0.05;
	
	private Hypothesis hypothesis;
	
	public double getThreshold() {
		return this.threshold;
	}
	
	protected void setThreshold(double value) {
		this.threshold = value;
	}
	
	/**
	 * Significant only when the p-value is strictly below the threshold, so with the default 0.05
	 * a p-value of exactly 0.05 is not significant.
	 */
	public boolean getSignificant() {
		return this.pvalue < this.threshold;
	}
	
	public double getPValue() {
		return this.pvalue;
	}
	
	protected void setPValue(double value) {
		this.pvalue = value;
	}
	
	public double getStatistic() {
		return this.statistic;
	}
	
	protected void setStatistic(double value) {
		this.statistic = value;
	}
	
	public Hypothesis getHypothesis() {
		return this.hypothesis;
	}
	
	protected void setHypothesis(Hypothesis value) {
		this.hypothesis = value;
	}
}
