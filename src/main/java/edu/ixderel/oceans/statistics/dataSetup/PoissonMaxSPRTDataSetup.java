/*
 * Poisson max SPRT setup whose Add accepts key and value lists but does nothing.
 */
package edu.ixderel.oceans.statistics.dataSetup;

import edu.ixderel.oceans.statistics.model.ISPRTAdd;

import java.util.List;

public class PoissonMaxSPRTDataSetup extends SPRTDataSetup implements ISPRTAdd {

	@Override
	public void Add(List<Double> key, List<Double> value) {		
	}
}
