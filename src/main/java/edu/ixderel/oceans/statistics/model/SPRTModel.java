/*
 * Empty base type that the Poisson max SPRT model extends.
 */
package edu.ixderel.oceans.statistics.model;

public class SPRTModel	{

}
