/*
 * Contract for taking paired lists of doubles, implemented by the Poisson max SPRT setup.
 */
package edu.ixderel.oceans.statistics.model;

import java.util.List;

public interface ISPRTAdd {

	public void Add(List<Double> key,List<Double> value);
	
}
