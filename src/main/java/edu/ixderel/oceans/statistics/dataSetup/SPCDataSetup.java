/*
 * SPC data setup with the SPRT splitting methods and an empty splitAndSetupAnalytics method.
 */
package edu.ixderel.oceans.statistics.dataSetup;

public class SPCDataSetup extends SPRTDataSetup
{
public  void splitAndSetupAnalytics (){
 }  
	
}
