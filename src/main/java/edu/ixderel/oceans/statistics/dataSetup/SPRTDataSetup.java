/*
 * Splits a data set into groups for sequential analyses: at a row count, into equal buckets of
 * rows, or by the calendar year or month of a date column. The year and month groups share the
 * input's attributes, are named by their period, get the input's class attribute and are sorted by
 * the unique ID column. Callers check the column with SequencingColumnDataCheck before asking for
 * those splits.
 */
package edu.ixderel.oceans.statistics.dataSetup;

import edu.ixderel.oceans.core.Attribute;
import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.analysis.SplitOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import weka.core.FastVector;

public class SPRTDataSetup	 extends GenericDataSetup
{
	
	public ArrayList<Instances> SplitDataTables (Instances combinedAnalysisTable,
													String sequencingColumn,long splitPoint) throws IOException
	{
		
		         int totalInstances = combinedAnalysisTable.numInstances();
		         
		         // This makes two groups, the first splitPoint rows and the rest; for 10 rows and
		         // splitPoint 4, that is rows 0 to 3 and rows 4 to 9. splitPoint must lie between
		         // zero and the row count.
		         int analyzeInstanceNumber = totalInstances - (int)splitPoint;
		
		         ArrayList<Instances> instancesSet = new ArrayList<Instances> ();
		         instancesSet.add( new Instances(combinedAnalysisTable,0,(int)splitPoint) );
		         instancesSet.add( new Instances(combinedAnalysisTable,(int)splitPoint,analyzeInstanceNumber) );     
		         
		         return instancesSet;
	 }
	
	public void MultiSplitDataSetup (ArrayList<Instances> splitLongitudnalData,Instances multiLongitudnalDataSet,
			String sequencingColumn,long splitPoint,long bucketSize)
	{
		
		int bucketNumber = 1;
		long startingPoint = 0;
		
		while (bucketNumber <= bucketSize)
			{
				// Each window holds splitPoint rows and is named 1, 2, 3 and so on. With
				// splitPoint 5 and bucketSize 3 the windows start at rows 0, 5 and 10, so the data
				// needs at least bucketSize times splitPoint rows.
				Instances singleBucketSet = new Instances (multiLongitudnalDataSet,(int)startingPoint,(int)splitPoint);
				singleBucketSet.setRelationName(String.valueOf(bucketNumber));
				startingPoint = bucketNumber * splitPoint;
				bucketNumber++;
				splitLongitudnalData.add(singleBucketSet);
			}		
	
	}
	
	/**
	 * Returns true only when the sequencing column is a date attribute.
	 */
	public boolean SequencingColumnDataCheck (Instances multiLongitudnalDataSet,
									String sequencingColumn)
	{
			
			if (multiLongitudnalDataSet.attribute(sequencingColumn).type() == Attribute.DATE)
			{
				return true;
			}
			else 
			{
				return false;
			}
	}
	
	
	/**
	 * The input is sorted in place and then walked once. A new group opens whenever the formatted
	 * period differs from the current group's name, so at least one row is needed, and any other
	 * split type returns an empty list.
	 */
	public ArrayList<Instances> SplitAndSetupDataSet (Instances inputDataSet, String sequencingColumn, 
			String uniqueID, SplitOptions type) throws ParseException{
			
			
		ArrayList<Instances> inputInstancesSet = new ArrayList<Instances>();
			
		//sort the sequencing column
		inputDataSet.sort(inputDataSet.attribute(sequencingColumn));
			
		//Building the weka data structure for the processing
		FastVector wekaAttrColl = new FastVector (inputDataSet.numAttributes());
			
		for (int i=0;i < inputDataSet.numAttributes(); i++)
		{
			wekaAttrColl.addElement(inputDataSet.attribute(i));
		}
		
		if (type == SplitOptions.Year)
	    {   
	      	
	    	// Date values are read as milliseconds since the epoch and formatted in the default
	    	// time zone and locale; the first row names the first group.
	    	long instLongDate = (long) inputDataSet.instance(0).value(inputDataSet.attribute(sequencingColumn));				
	      	Date instDate = new Date(instLongDate);
		    DateFormat df = new SimpleDateFormat("yyyy");
		    Instances inst = new Instances(df.format(instDate).toString(), wekaAttrColl,10);
		      
		    inst.add(inputDataSet.instance(0));
		      		
		    for (int i = 1; i<inputDataSet.numInstances(); i++)
		    {  
		      		
		    	instLongDate = (long) inputDataSet.instance(i).value(inputDataSet.attribute(sequencingColumn));					
		    	instDate = new Date(instLongDate);
				   
		    					   					
		    	if (inst.relationName().equalsIgnoreCase(df.format(instDate).toString()) )
		      	{
		      		inst.add(inputDataSet.instance(i));
		      	}
		    	else 
		      	{ 
		      	    // A finished group gets the input's class attribute and is sorted by the
		      	    // unique ID column before it is stored, so that column must exist.
		      	    inst.setClass(inputDataSet.classAttribute());
		      	    inst.sort(inst.attribute(uniqueID));
		      	    inputInstancesSet.add(inst);
		      			
				    inst = new Instances(df.format(instDate).toString(), wekaAttrColl,10); 
			  			
				   inst.add(inputDataSet.instance(i));
		      			
		      	}
		      		
		    }
		    
		    // The loop stores a group only when the period changes, so the last group is stored
		    // here.
		    inst.setClass(inputDataSet.classAttribute());
		    inst.sort(inst.attribute(uniqueID));
		    inputInstancesSet.add(inst);
	    }
	    else if (type == SplitOptions.Month)
	    {      
	        long instLongDate = (long) inputDataSet.instance(0).value(inputDataSet.attribute(sequencingColumn));				
	        Date instDate = new Date(instLongDate);
	        // Month groups are named by the month abbreviation alone, without the year.
	        DateFormat df = new SimpleDateFormat("MMM");
	        Instances inst = new Instances (df.format(instDate).toString(),wekaAttrColl,10);	
	        inst.add(inputDataSet.instance(0));
	        	
	        for (int i=1; i<inputDataSet.numInstances(); i++)
	        {  
	        	instLongDate = (long) inputDataSet.instance(i).value(inputDataSet.attribute(sequencingColumn));
	        	instDate = new Date(instLongDate);
	
				if (inst.relationName().equalsIgnoreCase(df.format(instDate).toString()) )
				{ 									
					inst.add(inputDataSet.instance(i));
				}
		    	else 
				{    
					inst.setClass(inputDataSet.classAttribute());
					inst.sort(inst.attribute(uniqueID));
					inputInstancesSet.add(inst);
							
					inst= new Instances(df.format(instDate).toString(), wekaAttrColl,10); 							 							 						
								 
					inst.add(inputDataSet.instance(i));
				}					
	        }
	        
	        inst.setClass(inputDataSet.classAttribute());
	        inst.sort(inst.attribute(uniqueID));
	        inputInstancesSet.add(inst);
		}	
			
		return inputInstancesSet;
	}
	
}
