package edu.ixderel.oceans.statistics.analysis;

import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.dataSetup.PropensityScoreDataSetup;
import edu.ixderel.oceans.statistics.model.PropensityScore;
import edu.ixderel.oceans.statistics.testing.ChiSquareTest;

import java.util.ArrayList;

/**
 * Runs propensity score matching, keeps the matched and unmatched rows, and tests balance with a
 * chi-square on the matched exposure-by-outcome 2×2 table.
 */
public class PropensityScoreAnalysis extends StatisticalAnalysis
{
	///Private Variables

	//The model for propensity score matching
	private PropensityScore propensityScoreModel;

	//The instance variable for the unique row ID
	private String rowID;

	/// string variable for the exposure variable
	private String exposureVar;

	///Instances attribute for the data to be matched.
	private Instances matchInstances;

	///Instances attribute for the data that does not match
	private Instances unmatchInstances;

	//The instance variable that has the name of the exposure clinical category variable
	private String exposureVariableName;

	///enumeration variable for propensity score matching order.
	private PropensityScoreMatchParameters.PropensityScoreMatchOrder matchOrder;

	///enumeration variable for propensity score match type.
	private PropensityScoreMatchParameters.PropensityScoreMatchType matchType;

	///instance variable to maintain the number of matches.
	private int matchSet;

	///enumeration variable for caliper type.
	private PropensityScoreMatchParameters.PropensityScoreCaliperType caliperType;

	///instance variable for calipers value.
	private double calipers;

	///instance variable for chi prob alpha level
	private double chiSquareThreshold;

	///Data setup helper for propensity score matching.
	private PropensityScoreDataSetup propensityDS;

	///Chi Square alpha value
	private double chiSquareAlpha;

	///Variable containing the results of the Chi Square test to test for balance
	private ChiSquareTest chiSqrTest;

	//Getters and setters

	public PropensityScoreMatchParameters.PropensityScoreMatchOrder getMatchOrder() {
		return matchOrder;
	}

	/**
	 * Every matching-parameter setter clears isAnalyzed, so getChiSqrTest refuses until Analyze
	 * reruns. setChiSquareAlpha does not clear it.
	 */
	public void setMatchOrder(PropensityScoreMatchParameters.PropensityScoreMatchOrder matchOrder) {
		this.matchOrder = matchOrder;
		isAnalyzed = false;
	}

	public PropensityScoreMatchParameters.PropensityScoreMatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(PropensityScoreMatchParameters.PropensityScoreMatchType matchType) {
		this.matchType = matchType;
		isAnalyzed = false;
	}

	public int getMatchSet() {
		return matchSet;
	}

	public void setMatchSet(int matchSet) {
		this.matchSet = matchSet;
		isAnalyzed = false;
	}

	public PropensityScoreMatchParameters.PropensityScoreCaliperType getCaliperType() {
		return caliperType;
	}

	public void setCaliperType(PropensityScoreMatchParameters.PropensityScoreCaliperType caliperType) {
		this.caliperType = caliperType;
		isAnalyzed = false;
	}

	public double getCalipers() {
		return calipers;
	}

	public void setCalipers(double calipers) {
		this.calipers = calipers;
		isAnalyzed = false;
	}

	public String getExposureVariableName() {
		return exposureVariableName;
	}

	public double getChiSquareAlpha() {
		return chiSquareAlpha;
	}

	public void setChiSquareAlpha(double chiSquareAlpha) {
		this.chiSquareAlpha = chiSquareAlpha;
	}

	/**
	 * Recomputes the test on every call from the current matched rows. Before a completed Analyze
	 * it throws.
	 */
	public ChiSquareTest getChiSqrTest() throws Exception {
		if (this.isAnalyzed == true)
		{
			chiSquareTest();
		}
		else
		{
			throw new Exception("Propensity Score matching needs to completed before Chi-Square testing can be done.");
		}

		return chiSqrTest;
	}

	public Instances getMatchInstances() {
		return matchInstances;
	}

	public Instances getUnmatchInstances() {
		return unmatchInstances;
	}

	//Constructors

	/// <summary>
	/// Constructs the propensity score analysis.
	/// </summary>
	/// <param name="userInputTable">
	/// Instances to be matched
	/// </param>
	/// <param name="exposureVariable">
	/// clinical category name: as specified in the input file
	/// </param>
	public PropensityScoreAnalysis(
			Instances userInputTable,
			String exposureVariable)
	{
		this.classInstancesData = userInputTable;
		// Stored trimmed and lower-cased. The model built below gets the raw name, while Analyze
		// and chiSquareTest use this form.
		this.exposureVariableName = exposureVariable.trim().toLowerCase();
		independentVariableNames = new ArrayList<String>();


		// Calipers default to 0.0. Caliper type, match order and match type stay null unless set.
		this.calipers = 0.0;

		propensityDS = new PropensityScoreDataSetup();

		//Construct the propensity score model using the exposure variable name
		propensityScoreModel = new PropensityScore(this.classInstancesData, exposureVariable);

		isAnalyzed = false;
	}



	///<summary>
	/// Executes the Propensity Score matching on the loaded Instances
	///</summary>
	@Override
	public Boolean Analyze() throws Exception
	{
		isAnalyzed = false;

		//Populate the Unique ID column if necessary
		if (this.uniqueID.isEmpty())
		{
			// Adds an ID column to classInstancesData and keeps its name, so later runs reuse that
			// column instead of adding another.
			this.uniqueID = propensityDS.AddUniqueID(this.classInstancesData);
		}

		// Rebuilt on each run so that parameters changed after construction take effect.
		propensityScoreModel = new PropensityScore(this.classInstancesData, this.exposureVariableName);
		propensityScoreModel.setIndependentVariableNames(this.getIndependentVariableNames());
		propensityScoreModel.setUniqueID(this.uniqueID);
		propensityScoreModel.setCalipers(this.calipers);
		propensityScoreModel.setCaliperType(this.caliperType);
		propensityScoreModel.setMatchOrder(this.matchOrder);
		propensityScoreModel.setMatchType(this.matchType);

		/* Perform the matching */
		propensityScoreModel.matchInstances();

		//Get the populated Instances
		matchInstances = propensityScoreModel.getMatchInstances();
		unmatchInstances = propensityScoreModel.getUnmatchInstances();

		// Set only after matching returns. An exception from matchInstances leaves it false.
		isAnalyzed = true;

		return(isAnalyzed);
	}

	///<summary>
	/// Conducts the chi square test for the Propensity score match
	///</summary>
	private void chiSquareTest() throws Exception {
		//Find the variables that match the name of the column specified in the header
		int outcomeIdx = matchInstances.attribute(this.getDependentVariableName()).index();
		int exposureVarIdx = matchInstances.attribute(this.exposureVariableName).index();

		// Only rows whose exposure and outcome are exactly 0.0 or 1.0 are counted. Any other value
		// falls into no cell.
		int exposureTrueOutcomeTrue  = 0;
		int exposureFalseOutcomeTrue = 0;
		int exposureTrueOutcomeFalse = 0;
		int exposureFalseOutcomeFalse = 0;

		for (int instIdx = 0; instIdx < matchInstances.numInstances(); instIdx++)
		{
			if ((matchInstances.instance(instIdx).value(exposureVarIdx) == 1.0) && (matchInstances.instance(instIdx).value(outcomeIdx) == 1.0))
			{
				exposureTrueOutcomeTrue++;
			}
			else if ((matchInstances.instance(instIdx).value(exposureVarIdx) == 0.0) && (matchInstances.instance(instIdx).value(outcomeIdx) == 1.0))
			{
				exposureFalseOutcomeTrue++;
			}
			else if ((matchInstances.instance(instIdx).value(exposureVarIdx) == 1.0) && (matchInstances.instance(instIdx).value(outcomeIdx) == 0.0))
			{
				exposureTrueOutcomeFalse++;
			}
			else if ((matchInstances.instance(instIdx).value(exposureVarIdx) == 0.0) && (matchInstances.instance(instIdx).value(outcomeIdx) == 0.0))
			{
				exposureFalseOutcomeFalse++;
			}
		}

		//first we must define at least the observed table
		long observed[] = {
				exposureTrueOutcomeTrue,
				exposureFalseOutcomeTrue,
				exposureTrueOutcomeFalse,
				exposureFalseOutcomeFalse
		};

		//Here we derive the expected if everything was random

		double totalCases = exposureTrueOutcomeTrue + exposureFalseOutcomeTrue + exposureTrueOutcomeFalse + exposureFalseOutcomeFalse;
		// Each expected cell is its row total × column total / N, fractions kept. Example: TT=30,
		// FT=20, TF=10, FF=40 gives N=100 and 50×40/100=20. An empty matched set makes N zero and
		// every expected cell NaN.
		double expectedExpTOutcomeT = ((exposureTrueOutcomeTrue + exposureFalseOutcomeTrue) * (exposureTrueOutcomeTrue + exposureTrueOutcomeFalse))/ totalCases;
		double expectedExpFOutcomeT = ((exposureTrueOutcomeTrue + exposureFalseOutcomeTrue) * (exposureFalseOutcomeTrue + exposureFalseOutcomeFalse)) / totalCases;
		double expectedExpTOutcomeF = ((exposureTrueOutcomeTrue + exposureTrueOutcomeFalse) * (exposureTrueOutcomeFalse + exposureFalseOutcomeFalse)) / totalCases;
		double expectedExpFOutcomeF = ((exposureTrueOutcomeFalse + exposureFalseOutcomeFalse) * (exposureFalseOutcomeTrue + exposureFalseOutcomeFalse)) / totalCases;

		// Must keep the same cell order as observed: TT, FT, TF, FF.
		double expected [] = {
				expectedExpTOutcomeT,
				expectedExpFOutcomeT,
				expectedExpTOutcomeF,
				expectedExpFOutcomeF
		};

		// Expected counts come first and observed second.
		chiSqrTest = new ChiSquareTest(expected, observed);
		chiSqrTest.test();
	}


}
