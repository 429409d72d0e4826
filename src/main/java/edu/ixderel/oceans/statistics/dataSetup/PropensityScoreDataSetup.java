/*
 * Propensity score setup that adds nothing to the generic data preparation methods.
 */
package edu.ixderel.oceans.statistics.dataSetup;

public class PropensityScoreDataSetup extends GenericDataSetup
	{
	}
