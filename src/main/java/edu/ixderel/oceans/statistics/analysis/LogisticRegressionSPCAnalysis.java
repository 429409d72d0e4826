package edu.ixderel.oceans.statistics.analysis;

import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.model.LogisticRegressionSPC;
import edu.ixderel.oceans.statistics.model.SPCDataAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import r.mathlib.RFunctions;

/**
 * Fits a logistic regression on the model-building rows, applies its coefficients to the analysis
 * rows to get expected values, and builds SPC analytics per split. ProportionalDifference then
 * compares observed and expected event proportions with Newcombe-Wilson limits.
 */
public class LogisticRegressionSPCAnalysis extends StatisticalAnalysis
{
	// Variables

	///<summary>
	/// The associated Logistic Regression analysis for event detection
	///</summary>
	private LogisticRegressionAnalysis eventDetectLR;

	///<summary>
	/// Logistic Regression model from analysis
	///</summary>
	private HashMap<String, Double> lrModelMap; 

	///<summary>
	/// Instances dataset for model analysis.
	///</summary>
	private Instances analyzeInstancesData;

	///<summary>
	/// The enumeration set for incremental analytics.
	///</summary>
	private SplitOptions splitType;

	///<summary>
	/// Detailed analytics for SPC
	///</summary>
	private ArrayList<SPCDataAnalytics> modelAnalytics;

	///<summary>
	/// The number of strata.
	///</summary>
	private int analyticCount;

	///<summary>
	/// Logistic regression SPC model
	///</summary>
	private LogisticRegressionSPC spcModel;

	//Getters and Setters

	public SplitOptions getSplitType() {
		return splitType;
	}

	public void setSplitType(SplitOptions splitType) {
		this.splitType = splitType;
	}

	public int getAnalyticCount() {
		return analyticCount;
	}

	public void setAnalyticCount(int analyticCount) {
		this.analyticCount = analyticCount;
	}

	public ArrayList<SPCDataAnalytics> getModelAnalytics() {
		return modelAnalytics;
	}

	public HashMap<String, Double> getLrModelMap() {
		return lrModelMap;
	}

	//Methods
	
	
	///<summary>
	/// Constructs Logistic regression SPC.
	///</summary>
	///<param name="lrModel">
	/// Logistic model coefficients in hash table.
	///</param>
	///<param name="inputInstances">
	/// Instances attributes to compose analysis.
	///</param>
	public LogisticRegressionSPCAnalysis(HashMap<String, Double> lrModel, 
			Instances inputInstances, String dependentVariableName) throws Exception
	{
		// Model-building and analysis data are the same Instances here. Analyze still refits from
		// classInstancesData and replaces lrModelMap with the new coefficients.
		try
		{
			this.classInstancesData = inputInstances;
			this.analyzeInstancesData = inputInstances;
			this.setDependentVariableName(dependentVariableName);
			independentVariableNames = new ArrayList<String>();
			lrModelMap = lrModel;
		}
		catch (Exception ex)
		{
			// The caught exception is dropped, so callers see only this message.
			throw new Exception("Failed to create a working instance.");
		}
	}


	public LogisticRegressionSPCAnalysis(Instances modelBuildingInstances, 
			Instances inputInstances, String dependentVariableName) throws Exception
	{
		//Check to ensure that the model building and inputs have the same structure
		if (modelBuildingInstances.numAttributes() != inputInstances.numAttributes())
		{
			throw new Exception("The model-building and input Instances have different structure");
		}
		else  //Check to see if the attribute names match up
		{
			// Names are compared after trim and lower-casing, so "Age " matches "age". The columns
			// must still be in the same order. The position in the message is 1-based.
			for (int i = 0; i < modelBuildingInstances.numAttributes(); i++)
			{
				if (!modelBuildingInstances.attribute(i).name().trim().toLowerCase().equals(
							inputInstances.attribute(i).name().trim().toLowerCase()))
				{
					throw new Exception("The attribute name at position " + (i + 1) + " does not match between the 2 input tables");
				}
			}
		}

		this.classInstancesData = modelBuildingInstances;
		this.analyzeInstancesData = inputInstances;
		setDependentVariableName(dependentVariableName);
		independentVariableNames = new ArrayList<String>();
		// Starts empty. Whatever value is set when Analyze runs is what the SPC model receives.
		setSequencingColumn("");
	}

	///<summary>
	/// Implements IA Logistic Regression Analysis.
	///</summary>
	///<returns>
	/// true: success, false: error
	///</returns>
	@Override
	public Boolean Analyze() throws Exception
	{
		// Reset first so that a false return or a thrown exception leaves the object marked
		// unanalyzed.
		isAnalyzed = false;

		// Scoring and the SPC model both use this new Instances built from the analysis data, not
		// the field itself.
		Instances workingAnalyzeInstances = new Instances(analyzeInstancesData);

		/* Logistic Regression event detection dataset part.
		 */

		eventDetectLR = new LogisticRegressionAnalysis(this.classInstancesData, getDependentVariableName()); 
		eventDetectLR.setUniqueID(this.getUniqueID());
		eventDetectLR.setIndependentVariableNames(this.getIndependentVariableNames());

		// A failed fit returns false without throwing. A successful fit followed by failed scoring
		// throws instead.
		if (eventDetectLR.Analyze() == true)
		{
			HashMap<String, Double> lrModel = eventDetectLR.getLrModel();
			lrModelMap = lrModel;

			// Reuses the fitted coefficients on the analysis rows, so the expected values come
			// from a model built on the other dataset.
			eventDetectLR = new LogisticRegressionAnalysis(lrModel, workingAnalyzeInstances, getDependentVariableName());
			eventDetectLR.setUniqueID(getUniqueID());
			eventDetectLR.setIndependentVariableNames(this.getIndependentVariableNames());

			// Scores the analysis rows only; a refit here would overwrite the shared model map.
			if (eventDetectLR.computeExpected()) //Success
			{
				spcModel = new LogisticRegressionSPC(workingAnalyzeInstances, 
						getDependentVariableName(), 
						getSequencingColumn());
				spcModel.setExpectedValues(eventDetectLR.getExpected());
				spcModel.setUniqueID(uniqueID);
				spcModel.setSplitType(getSplitType());
				// modelAnalytics is assigned only here. Until one Analyze succeeds it stays null,
				// and the index overload of ProportionalDifference cannot use it.
				modelAnalytics = spcModel.buildAnalytics();
				isAnalyzed = true;
			}
			else //failed to compute Expected values
			{
				throw(new Exception("Failed to complete the analysis and compute expected values for SPC."));
			}
		}
		return (isAnalyzed);
	}


	///<summary>
	/// Computes the difference in proportion of events vs non events for analysis data set and
	/// expected values.
	///</summary>
	///<param name="index">
	/// The index of the analytic data set part to use.
	///</param>
	///<param name="alpha">
	/// Type I error.
	///</param>
	///<returns>
	/// The proportional difference with its lower and upper limits.
	///</returns>
	public NewcombeWilsonScore ProportionalDifference(int index, double alpha) throws Exception
	{
		// index must be within getModelAnalytics().size().
		return ProportionalDifference(modelAnalytics.get(index), alpha);
	}



	///<summary>
	/// Computes the difference in proportion of events vs non events for analysis data set and
	/// expected values.
	///</summary>
	///<param name="spcAnalytic">
	/// The analytic data set part with observed and expected events and counts.
	///</param>
	///<param name="alpha">
	/// Type I error.
	///</param>
	///<returns>
	/// The proportional difference with its lower and upper limits.
	///</returns>
	public NewcombeWilsonScore ProportionalDifference(SPCDataAnalytics spcAnalytic, double alpha) throws Exception
	{
		// Both counts are divisors below, so zero is rejected before any arithmetic.
		if (spcAnalytic.getObservedCount() == 0)
		{
			throw new Exception("The observed count for this analytic data part is 0. Cannot compute the proportional difference");
		}
		else if (spcAnalytic.getExpectedCount() == 0)
		{
			throw new Exception("The expected count for this analytic data part is 0. Cannot compute the proportional difference");
		}

		try
		{
			/* Logic
			 * Construct P_observed   = observed events / observed count
			 * 	  P_expected   = expected events / expected count
			 *	  P_difference = P_observed - P_expected
			 *	  (1 - P_observed), (1 - P_expected)
			 * 
			 * Calculate the Wilson's scores for observed and expected proportions (Score_low, Score_high)
			 * 
			 *   */

			double observedSampleProportion  =                             spcAnalytic.getObservedEvent() / spcAnalytic.getObservedCount();
			double expectedSampleProportion  =                             spcAnalytic.getExpectedEvent() / spcAnalytic.getExpectedCount();
			// Example: 12 of 100 observed events gives 0.12. 9.5 of 100 expected gives 0.095. The
			// difference is 0.025.
			double EstDiffInProportion		 = observedSampleProportion - expectedSampleProportion;
			double observedInvProportion     =                        1.0 - observedSampleProportion;
			double expectedInvProportion     =                        1.0 - expectedSampleProportion;

			//Compute Upper and Lower limits

			double normSinv = RFunctions.qnorm(1.0 - alpha/2.0, 0.0, 1.0, true, false);

			//Incorporate the relevant upper limits
			double UObserved = Math.pow(normSinv, 2.0) + 4 * spcAnalytic.getObservedCount() * observedSampleProportion * observedInvProportion;
			// Wilson bounds are (2np + z² ± z·sqrt(z² + 4np(1−p))) / (2(n + z²)), with z the
			// two-sided quantile for alpha. Example: n=100, p=0.12, alpha=0.1, z≈1.645 gives an
			// upper bound of about 37.73/205.41 ≈ 0.184.
			UObserved = Math.sqrt(UObserved);

			UObserved = UObserved * normSinv;

			UObserved += Math.pow(normSinv, 2.0);
			UObserved += 2 * spcAnalytic.getObservedCount() * observedSampleProportion;

			UObserved /= (2.0 * (spcAnalytic.getObservedCount() + Math.pow(normSinv, 2.0)));

			//Incorporate the relevant lower limits
			double LObserved = Math.pow(normSinv, 2.0) + 4 * spcAnalytic.getObservedCount() * observedSampleProportion * observedInvProportion;
			LObserved = Math.sqrt(LObserved);

			LObserved = LObserved * normSinv;

			// The root term is subtracted from z², giving the minus branch. Same example:
			// 15.68/205.41 ≈ 0.076.
			LObserved = Math.pow(normSinv, 2.0) - LObserved;
			LObserved += 2 * spcAnalytic.getObservedCount() * observedSampleProportion;

			LObserved /= (2.0 * (spcAnalytic.getObservedCount() + Math.pow(normSinv, 2.0)));

			//Incorporate the relevant upper limits
			double UExpected = Math.pow(normSinv, 2.0) + 4 * spcAnalytic.getExpectedCount() * expectedSampleProportion * expectedInvProportion;
			UExpected = Math.sqrt(UExpected);

			UExpected = UExpected * normSinv;

			UExpected += Math.pow(normSinv, 2.0);
			UExpected += 2 * spcAnalytic.getExpectedCount() * expectedSampleProportion;

			UExpected /= (2.0 * (spcAnalytic.getExpectedCount() + Math.pow(normSinv, 2.0)));

			//Incorporate the relevant lower limits
			double LExpected = Math.pow(normSinv, 2.0) + 4 * spcAnalytic.getExpectedCount() * expectedSampleProportion * expectedInvProportion;
			LExpected = Math.sqrt(LExpected);

			LExpected = LExpected * normSinv;

			LExpected = Math.pow(normSinv, 2.0) - LExpected;
			LExpected += 2 * spcAnalytic.getExpectedCount() * expectedSampleProportion;

			LExpected /= (2.0 * (spcAnalytic.getExpectedCount() + Math.pow(normSinv, 2.0)));

			// The bounds are crossed. The upper limit of the difference pairs the observed upper
			// bound with the expected lower bound, and the lower limit pairs the reverse. Each
			// variance term is bound·(1−bound)/n.
			double upperLimit = (UObserved * (1.0 - UObserved)) / spcAnalytic.getObservedCount();
			upperLimit += (LExpected * (1.0 - LExpected)) / spcAnalytic.getExpectedCount();
			upperLimit = Math.sqrt(upperLimit);
			upperLimit = upperLimit * normSinv;
			upperLimit += EstDiffInProportion;

			double lowerLimit = (LObserved * (1.0 - LObserved)) / spcAnalytic.getObservedCount();
			lowerLimit += (UExpected * (1.0 - UExpected)) / spcAnalytic.getExpectedCount();
			lowerLimit = Math.sqrt(lowerLimit);
			lowerLimit = lowerLimit * normSinv;
			lowerLimit = EstDiffInProportion - lowerLimit;

			NewcombeWilsonScore nws = new NewcombeWilsonScore();
			nws.setProportionalDifference(EstDiffInProportion);
			nws.setUpperLimit(upperLimit);
			nws.setLowerLimit(lowerLimit);

			return(nws);
		}
		catch(Exception ex)
		{
			// Rethrown unchanged, so callers see the original exception type.
			throw (ex);
		}
	}

	/**
	 * Holds one result of ProportionalDifference. It is an inner class, so each instance belongs
	 * to an enclosing analysis object.
	 */
	public class NewcombeWilsonScore {
		private double propDiff;
		private double lowerLim;
		private double upperLim;


		//Getters and Setters
		
		public double getProportionalDifference() {
			return propDiff;
		}

		public void setProportionalDifference(double propDiff) {
			this.propDiff = propDiff;
		}

		public double getLowerLimit() {
			return lowerLim;
		}

		public void setLowerLimit(double lowerLim) {
			this.lowerLim = lowerLim;
		}

		public double getUpperLimit() {
			return upperLim;
		}

		public void setUpperLimit(double upperLim) {
			this.upperLim = upperLim;
		}

	}


}
