/*
 * Poisson max SPRT model; its constructor ignores the alpha error and upper limit it is given.
 */
package edu.ixderel.oceans.statistics.model;

public class PoissonMaxSPRT extends SPRTModel	{
	
	public PoissonMaxSPRT(Double alphaError, Double upperLimit)
	{
		
		
	}

}
