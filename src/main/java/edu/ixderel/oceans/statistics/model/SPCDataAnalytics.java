/*
 * Totals one group's rows: observedEvent sums the dependent variable, expectedEvent sums the
 * OCEANSexpceted column, and both counts end up equal to the row count. The name comes from the
 * group's relation name.
 */
package edu.ixderel.oceans.statistics.model;

import edu.ixderel.oceans.core.Instances;

public class SPCDataAnalytics
	{

		private String name;
		private int observedCount;
		private int expectedCount;
		private double observedEvent;
		private double expectedEvent;
		
		
		public String getName() {
			return name;
		}
		public int getObservedCount () {
			return this.observedCount;
		}
		public int getExpectedCount () {
			return this.expectedCount;
		}
		public double getObservedEvent () {
			return this.observedEvent;
		}
		public double getExpectedEvent () {
			return this.expectedEvent;
		}

		
		/**
		 * Both columns must exist. Rows with 0 and 0.25, then 1 and 0.5, give observedEvent 1,
		 * expectedEvent 0.75 and counts of 2.
		 */
		public SPCDataAnalytics (Instances dataInstances, String dependentVariableName) throws Exception
		{
		
		//name the analytics after the relation of the data instances
		name = dataInstances.relationName();
			
		//accumulate the observed and expected counts and event totals
		for (int i=0;i<dataInstances.numInstances();i++){				
			observedCount++;
				double value = dataInstances.instance(i).value(dataInstances.attribute(dependentVariableName));
				observedEvent = observedEvent + value;	
				
				expectedCount++;
				value = dataInstances.instance(i).value(dataInstances.attribute("OCEANSexpceted"));
				expectedEvent = expectedEvent + value;				
		 }	
		}
		
		}
