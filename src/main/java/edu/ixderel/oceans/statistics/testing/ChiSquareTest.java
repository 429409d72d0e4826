package edu.ixderel.oceans.statistics.testing;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.ChiSquareTestImpl;

/**
 * Chi-square goodness-of-fit test comparing observed counts against expected values
 */
public class ChiSquareTest {
	private double statistics;
    private double pValue;
    
    private int degreeOfFree;
    private boolean significance;
    private double thres;
    
    private double[] expectedValues;
    private long[] observedValues;
    
    /**
     * Getter of test statistics value
     * @return	test statistics value
     */
	public double getStatistics() {
		return statistics;
	}
	
	/**
	 * Setter of test statistics value
	 * @param statistics	test statistics value
	 */
	public void setStatistics(double statistics) {
		this.statistics = statistics;
	}
	
	/**
	 * Getter of the p-value fromt the test
	 * @return	p-value
	 */
	public double getpValue() {
		return pValue;
	}
	
	/**
	 * Setter of the p-value from the test
	 * @param pValue	p-value
	 */
	public void setpValue(double pValue) {
		this.pValue = pValue;
	}
	
	/**
	 * Getter for degree of freedom
	 * @return	degree of freedom
	 */
	public int getDegreeOfFree() {
		return degreeOfFree;
	}
	
	/**
	 * Setter for degree of freedom
	 * @param degreeOfFree	degree of freedom
	 */
	public void setDegreeOfFree(int degreeOfFree) {
		this.degreeOfFree = degreeOfFree;
	}
	
	/**
	 * Getter of the significance of the test as determined by test(). 
	 * The default threshold is 0.05. The test is significant if the null hypothesis can be rejected at the threshold
	 * @return the significance of the test
	 */
	public boolean isSignificant() {
		return significance;
	}
	
	/**
	 * Setter the siginificance of the test
	 * @param significance the siginificance of the test
	 */
	public void setSignificance(boolean significance) {
		this.significance = significance;
	}
	
	/**
	 * Getter of threshold
	 * @return threshold of the test. By default it 0.05
	 */
	public double getThreshold() {
		return this.thres;
	}
	
	/**
	 * Set the threshold value
	 * @param threshold 	the new threshold value
	 */
	public void setThreshold(double threshold) {
		this.thres = threshold;
	}
	
	/**
	 * Getter of p-value
	 * @return		p-value
	 */
	public Double getPValue() {
		return this.pValue;
	}
	
	/**
	 * Setter of p-value
	 * @param pValue	p-value
	 */
	public void setPValue(Double pValue) {
		// This shares the field with setpValue. A null argument throws NullPointerException on
		// unboxing.
		this.pValue = pValue;
	}
	
	/**
	 * Getter for degree of freedom
	 * @return		degree of freedom
	 */
	public int getDegreeOfFreedom() {
		return this.degreeOfFree;
	}
	
	/**
	 * Setter of degree of freedom
	 * @param degreeOfFreedom	degree of freedom
	 */
	public void setDegreeOfFreedom(int degreeOfFreedom) {
		// This is an alias of setDegreeOfFree, and both write the same field.
		this.degreeOfFree = degreeOfFreedom;
	}
	
	/**
	 * Constructor to initialize all the member value
	 */
	public ChiSquareTest(double[] expected, long[] observed) {
		// The arrays are stored by reference, so caller changes made before test() affect the
		// result.
		this.expectedValues = expected;
		this.observedValues = observed;
		// This is the default significance level described on isSignificant().
		this.thres = 0.05;
		this.degreeOfFree = 0;
		this.pValue = 0.0;
		this.significance = false;
		this.statistics = 0.0;
	}
    
    /**
     * Test of chi-square
     */
	public void test() throws IllegalArgumentException, MathException{
		ChiSquareTestImpl apacheChiSqrTest = new ChiSquareTestImpl();
        // Commons Math returns true when the null hypothesis is rejected at thres, and rejects
        // thres outside (0, 0.5].
        this.significance = apacheChiSqrTest.chiSquareTest(this.expectedValues, this.observedValues, this.thres);
        this.statistics = apacheChiSqrTest.chiSquare(this.expectedValues, this.observedValues);
        this.pValue = apacheChiSqrTest.chiSquareTest(this.expectedValues, this.observedValues);
        this.degreeOfFree = this.expectedValues.length - 1;
	}
}
