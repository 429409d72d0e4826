package edu.ixderel.oceans.statistics.dataSetup;

/**
 * Mostly inherits from the GenericDataSetup and uses the same functions
 */
public class LogisiticRegressionDataSetup extends GenericDataSetup
{

}
