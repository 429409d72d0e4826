package edu.ixderel.oceans.statistics.analysis;

import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.dataSetup.SPRTDataSetup;
import edu.ixderel.oceans.statistics.model.RiskAdjustedSPRT;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sequential Probability Ratio Test
 *
 */
public class RiskAdjustedSPRTAnalysis extends StatisticalAnalysis {

    /**
     * Additional Risk Adjusted SPRT data parameters
     */
	public class RASPRTData {
		/**
		 * Non-static inner class, so a new instance needs an enclosing analysis object, as in
		 * analysis.new RASPRTData(predicted, observed).
		 */
		private double predictedValue;
		private double observedValue;
		public double getPredictedValue() {
			return predictedValue;
		}
		public double getObservedValue() {
			return observedValue;
		}
		public RASPRTData (double predicted, double observed) {
			this.predictedValue = predicted;
			this.observedValue = observed;
		}
	}
	
    /**
     * Returns the result of the SPRT analysis
     * @return
     */
	public String getResult() throws Exception {
		// Delegates to the current test object. It reflects only the samples added since a
		// parameter setter last replaced raSPRT.
		return raSPRT.getResult();
	}
	/**
	 * Returns the threshold case
	 * @return
	 */
	public long getThresholdCase() {
		return raSPRT.getThresholdCase();
	}
	
	/**
	 * Returns the cumulative log-likelihood ratios of the analysis.
	 */
	public HashMap<Long,Double> getCummulativeLLR () {
		// Read from the current test object. Calling setOddsRatio, setAlpha or setBeta replaces
		// that object, and the earlier values go with it.
		return raSPRT.RASprtCumLLR();
	}
	
	/**
	 * The sequencing column used to sort the data
	 */
	@Override
	public String getSequencingColumn() {
		// This override keeps its own field and stores the name as given. Only the Analyze
		// branches trim and lowercase it before use.
		return sequencingColumn;
	}
	@Override
	public void setSequencingColumn(String sequencingColumn) {
		this.sequencingColumn = sequencingColumn;
	}
	
	/**
	 * Risk Adjusted SPRT analysis object
	 */
	private RiskAdjustedSPRT raSPRT;
	
	/**
	 * Logistic Regression Object
	 */
	private LogisticRegressionAnalysis eventDetectLR;

	/**
	 * Multi Data Table SPRT Object
	 */
	private SPRTDataSetup sprtSetup;
	
	/**
	 * SPRT analysis results
	 */
	private String result;

	/**
	 * SPRT trigger case
	 */
	private long thresholdCase;

	/**
	 * Inline Cumulative LLR HashMap
	 */
	private HashMap<Long,Double> cummllr;

	private String uniqueID;
	
	private String dependentVariable;
	
	private ArrayList<String> independentVariables;
	
	/**
	 * Assumes that the Instances data is sorted ascending. Sequential Probability Ratio Test starts with this assumption.
	 */
	private String sequencingColumn;

	
	/**
	 * The odds ratio value to be used for analysis
	 */
	protected Double odds_ratio;
	
	/**
	 * The alpha value to be used for analysis
	 */
	protected Double alpha;
	
	/**
	 * The beta value to be used for analysis
	 */
	protected Double beta;
	
	/**
	 * The split type to be used for analysis
	 */
	protected SplitOptions dataSplitType;
	
	/**
	 * The single split point
	 */
	protected int splitPoint;
	
	/**
	 * Number of buckets to split the data
	 */
	protected int numberOfBuckets;
	

	/**
	 * LRModel input parameter
	 */
	private HashMap<String, Double> lrModel; 
	
	public Double getOddsRatio() {
		return odds_ratio;
	}

	public void setOddsRatio(Double odds_ratio) throws Exception {
		this.odds_ratio = odds_ratio;
		// Builds a new test object from the current three parameters, which drops every sample
		// already added. Set odds ratio, alpha and beta before running Analyze.
		raSPRT = new RiskAdjustedSPRT(odds_ratio, getAlpha(), getBeta());
	}

	public Double getAlpha() {
		return alpha;
	}

	public void setAlpha(Double alpha) throws Exception {
		this.alpha = alpha;
		// Same rebuild as setOddsRatio; samples added earlier are lost.
		raSPRT = new RiskAdjustedSPRT(odds_ratio, getAlpha(), getBeta());
	}

	public Double getBeta() {
		return beta;
	}

	public void setBeta(Double beta) throws Exception {
		this.beta = beta;
		// Same rebuild as setOddsRatio; samples added earlier are lost.
		raSPRT = new RiskAdjustedSPRT(odds_ratio, getAlpha(), getBeta());
	}

	public SplitOptions getDataSplitType() {
		return dataSplitType;
	}

	public void setDataSplitType(SplitOptions dataSplitType) {
		this.dataSplitType = dataSplitType;
	}

	public int getSplitPoint() {
		return splitPoint;
	}

	public void setSplitPoint(int splitPoint) {
		this.splitPoint = splitPoint;
	}

	public int getNumberOfBuckets() {
		return numberOfBuckets;
	}

	public void setNumberOfBuckets(int numberOfBuckets) {
		this.numberOfBuckets = numberOfBuckets;
	}

	public HashMap<String, Double> getLrModel() {
		return lrModel;
	}

	public void setLrModel(HashMap<String, Double> lrModel) {
		this.lrModel = lrModel;
	}
	
	/**
	 * Read from the current test object, which each parameter setter replaces.
	 */
	public double getLowerControlLimit (){
		return raSPRT.getLowerControlLimits();
	}
	
	public double getUpperControlLimit(){
		return raSPRT.getUpperControlLimits();
	}
	
	//constructors for general use of RASPRT part 1
	/**
	 * Runs the RASPRT on the given data using an existing logistic regression model.
	 * @param odds_ratio
	 * @param alpha
	 * @param beta
	 * @param LRModel
	 * @param inputData
	 * @param dependentVariableName
	 * @throws Exception
	 */
    @Deprecated
	public RiskAdjustedSPRTAnalysis(double odds_ratio, double alpha, double beta,HashMap<String, Double> LRModel, Instances inputData,String dependentVariableName)throws Exception {
		try {
			// Scores inputData with the supplied model. Outputs and expected values come back as
			// arrays indexed by row.
			eventDetectLR = new LogisticRegressionAnalysis(LRModel,inputData,new String(),dependentVariableName);
			raSPRT = new RiskAdjustedSPRT(odds_ratio,alpha,beta);
			
			// Pairs outputs[i] with expected[i] in row order. The test treats that order as the
			// case sequence, so rows must already be sorted.
			for(int i = 0; i < eventDetectLR.getExpected().length;i++)
			{

				raSPRT.add(eventDetectLR.getOutputs()[i], eventDetectLR.getExpected()[i]);
			}
			
		}
		catch (Exception ex){
			// Only the cause's message survives. Its type and stack trace are not carried into the
			// new exception.
			StringBuilder sr = new StringBuilder();
			sr.append("Error in model generation. Check the inputs and make sure they are in proper order");
			sr.append(ex.getMessage());
			
			
			throw new Exception(sr.toString());
		}
	}

    @Deprecated
	public RiskAdjustedSPRTAnalysis(double odds_ratio, double alpha, double beta,ArrayList<RASPRTData> outcomePredValues) throws Exception{
		try{
			raSPRT = new RiskAdjustedSPRT(odds_ratio, alpha, beta );


			// Samples go in list order, which the test takes as the case sequence.
			for(int i = 0; i < outcomePredValues.size();i++)
			{
				
				raSPRT.add(outcomePredValues.get(i).getObservedValue(), outcomePredValues.get(i).getPredictedValue());
			}

		}
		catch(Exception ex){
			StringBuilder sr = new StringBuilder();
			sr.append("Initialization of RASPRT failed. Check the inputs and make sure they are in proper order.");
			sr.append(ex.getMessage());
			
			throw new Exception(sr.toString());
		}
	}
	
	
	//Constructors for general use of RASPRT part 2 
  	//this is used when both the modeling and analytical data are the same
    @Deprecated
  	public RiskAdjustedSPRTAnalysis(double odds_ratio, double alpha, double beta,Instances instances,ArrayList<String> independentVariables,String dependentVariableName,String sequencingColumn,long splitPoint) throws Exception{
		this.sprtSetup= new SPRTDataSetup();  
  		try {
  			//remove missing values
  			// remove the attributes not being used
  		
  			ArrayList<String> attributesToKeep = new ArrayList<String>();
  			
  			//trying to make all the variables names lower case
  			for(String name : independentVariables) {
  				// Names are trimmed and lowercased, the same form StatisticalAnalysis stores, so
  				// the keep list and later lookups share one spelling.
  				attributesToKeep.add(name.trim().toLowerCase());
  			}
  				
  			attributesToKeep.add(dependentVariableName.trim().toLowerCase());
  			
  			sequencingColumn =sequencingColumn.trim().toLowerCase();
  			// Sorted before splitting because the test assumes rows in ascending sequence order.
  			instances.sort(instances.attribute(sequencingColumn.trim().toLowerCase()));
  			
  			instances = sprtSetup.removeMissingValues(instances, attributesToKeep);

  			instances =  sprtSetup.RemoveAttributes(instances, attributesToKeep);
  			

  			
  			raSPRT = new RiskAdjustedSPRT(odds_ratio, alpha, beta );
  			ArrayList<Instances> dataAnalysis = sprtSetup.SplitDataTables(instances, sequencingColumn, splitPoint);
  			
  			// get(0) is used to fit the model and get(1) is scored against it, as
  			// SplitDataAnalysis takes them.
  			Instances inputInstances = dataAnalysis.get(0);
  			Instances analyzeInstances = dataAnalysis.get(1);
  			
  			SplitDataAnalysis(independentVariables, dependentVariableName, inputInstances, analyzeInstances);
 
  		}
  		catch(Exception ex){
			StringBuilder sr = new StringBuilder();
			sr.append("Initialization of RASPRT failed. Check the inputs and make sure they are in proper order.");
			sr.append(ex.getMessage());
			
			throw new Exception(sr.toString());
  		}
  	}

	//constructors for general use of RASPRT part3
  	//constructor when the modeling and analytical instances are different (longitudinal)
    @Deprecated
  	public RiskAdjustedSPRTAnalysis(double odds_ratio, double alpha, double beta,Instances multiLongitudnalDataSet,ArrayList<String >independentVariableName,String dependentVariableName,String sequencingColumn,String uniqueID, SplitOptions type,long bucketSize) throws Exception {
		try {
			raSPRT = new RiskAdjustedSPRT(odds_ratio, alpha, beta );
			ArrayList<Instances> instanceMultiSet = new ArrayList<Instances>();
			
			//if the type is a half split (or a multi split into two buckets)
			if((type==SplitOptions.Half) || (type==SplitOptions.MultiSplit && bucketSize==2))
			{
				// Integer division, so 101 rows give a split point of 50.
				long splitPoint = multiLongitudnalDataSet.numInstances()/2;
				
			sprtSetup = new SPRTDataSetup();  
  			
  			//trying to make all the variables names lower case
  			ArrayList<String> attributesToKeep = new ArrayList<String>();
  			for(String name : independentVariableName) {
  				attributesToKeep.add(name.trim().toLowerCase());
  			}
  				
  			
  			attributesToKeep.add(dependentVariableName.trim().toLowerCase());
  			// This branch stores the normalized name in the field. The Year/Month and MultiSplit
  			// branches do not.
  			this.sequencingColumn =sequencingColumn.trim().toLowerCase();
  			
  			multiLongitudnalDataSet.sort(multiLongitudnalDataSet.attribute(sequencingColumn.trim().toLowerCase()));
  			multiLongitudnalDataSet = sprtSetup.removeMissingValues(multiLongitudnalDataSet, attributesToKeep);
  			
  			multiLongitudnalDataSet =  sprtSetup.RemoveAttributes(multiLongitudnalDataSet, attributesToKeep);
  		
			ArrayList<Instances> dataAnalysis = sprtSetup.SplitDataTables(multiLongitudnalDataSet, sequencingColumn, splitPoint);
  			
  			Instances inputData = dataAnalysis.get(0);
  			Instances analyzeData = dataAnalysis.get(1);
  			
  					
  			SplitDataAnalysis(independentVariableName, dependentVariableName, inputData, analyzeData);

			}
			//if the type is year/month
			else if((type==SplitOptions.Year )||(type==SplitOptions.Month)){
				sprtSetup = new SPRTDataSetup();  
		  		// Year and Month splits need a date-typed sequencing column. Anything else stops
		  		// the run here.
		  		boolean sequencingColumnDataCheck = sprtSetup.SequencingColumnDataCheck(multiLongitudnalDataSet, sequencingColumn);
		  			 if(!sequencingColumnDataCheck){
		  				throw new Exception("Sequencing column is not of date type.");
		  			}
		  		
		  			//trying to make all the variables names lower case
		  			ArrayList<String> attributesToKeep = new ArrayList<String>();
		  			for(String name : independentVariableName) {
		  				attributesToKeep.add(name.trim().toLowerCase());
		  			}
		  				
		  			attributesToKeep.add(dependentVariableName.trim().toLowerCase());
		  			sequencingColumn =sequencingColumn.trim().toLowerCase();

		  			multiLongitudnalDataSet.sort(multiLongitudnalDataSet.attribute(sequencingColumn.trim().toLowerCase()));
		  			multiLongitudnalDataSet = sprtSetup.removeMissingValues(multiLongitudnalDataSet, attributesToKeep);
		  			
		  			instanceMultiSet= sprtSetup.SplitAndSetupDataSet(multiLongitudnalDataSet,sequencingColumn,uniqueID,type);
		  			
		  			instanceMultiSet.trimToSize();
					
					// Table i fits a model that is applied to table i+1, so n tables give n-1
					// runs. With fewer than two tables nothing is added. Every run feeds the same
					// test object.
					for(int i = 0; i<instanceMultiSet.size()-1;i++) {
		  				Instances inputDataSet = sprtSetup.RemoveAttributes(instanceMultiSet.get(i), attributesToKeep);
		  				Instances analyzeDataSet = sprtSetup.RemoveAttributes(instanceMultiSet.get(i+1), attributesToKeep);
		  				SplitDataAnalysis(independentVariableName, dependentVariableName, inputDataSet, analyzeDataSet);
		  				
		  			}
					
			}
			//if the type is multi split
			else if(type==SplitOptions.MultiSplit)
			{
				// Rows per bucket by integer division, e.g. 1000 rows in 3 buckets give 333. A
				// bucket size of zero throws ArithmeticException, which is wrapped below.
				long splitPoint = multiLongitudnalDataSet.numInstances()/bucketSize;
  				sprtSetup = new SPRTDataSetup(); 
  		
  	  			//trying to make all the variables names lower case
  	  			ArrayList<String> attributesToKeep = new ArrayList<String>();
  	  			for(String name : independentVariableName) {
  	  				attributesToKeep.add(name.trim().toLowerCase());
  	  			}
  	  			attributesToKeep.add(dependentVariableName.trim().toLowerCase());
  	  			sequencingColumn =sequencingColumn.trim().toLowerCase();
  	  			multiLongitudnalDataSet.sort(multiLongitudnalDataSet.attribute(sequencingColumn.trim().toLowerCase()));
  				multiLongitudnalDataSet = sprtSetup.removeMissingValues(multiLongitudnalDataSet, attributesToKeep);
  				
  				multiLongitudnalDataSet =  sprtSetup.RemoveAttributes(multiLongitudnalDataSet, attributesToKeep);
  		
				// Buckets are read back from the list passed in, not from a return value.
				sprtSetup.MultiSplitDataSetup(instanceMultiSet, multiLongitudnalDataSet, sequencingColumn, splitPoint, bucketSize);
				instanceMultiSet.trimToSize();
				
				// Same chaining as the Year/Month branch: bucket i fits, bucket i+1 is scored.
				for(int i = 0; i < instanceMultiSet.size()-1; i++) {
					SplitDataAnalysis(independentVariableName, dependentVariableName,instanceMultiSet.get(i), instanceMultiSet.get(i+1));
				}
				
			}
			
		}
		catch(Exception ex) {
			// Same wrapping as the other constructors; only the cause's message is kept.
			StringBuilder sr = new StringBuilder();
			sr.append("Initialization of RASPRT failed. Check the inputs and make sure they are in proper order.");
			sr.append(ex.getMessage());
			
			throw new Exception(sr.toString());
		}
  		
  	}
	
    /**
     * Constructor for the general purpose SPRT usefule in surveillance and biosurveillance.
     * The constructor recieves wither complete Instances object (both input and analysis) and parameters requred for RASPRT analysis 
     * @param inputTable Analysis input table
     * @param dependentVariableName Dependent variable used for both input and analysis
     * @param sequencingColumn sequencing/split for analysis 
     * @throws Exception In case of erroneous input or analytical execution error, exception is thrown
     */
    public RiskAdjustedSPRTAnalysis(Instances inputTable, String dependentVariableName,String sequencingColumn) throws Exception {
        isAnalyzed = false;
        if (dependentVariableName.isEmpty() || sequencingColumn.isEmpty()) {
            throw new IllegalArgumentException("Dependent Variable and/or Sequencing Column name can not be null or empty");
        }
        // Fields are set directly, not through the setters. Each setter builds a test object from
        // all three values, and the other two would still be null. Defaults are odds ratio 2,
        // alpha 0.1 and beta 0.1.
        odds_ratio = 2.0;
        alpha = 0.1;
        beta = 0.1;
        raSPRT = new RiskAdjustedSPRT(getOddsRatio(), getAlpha(), getBeta() );

        setDependentVariableName(dependentVariableName);
        // Resolves to this class's override, which keeps the name unnormalized.
        setSequencingColumn(sequencingColumn);

        // The base setter appends, so passing an empty list starts with no independent variables.
        setIndependentVariableNames(new ArrayList<String>());

        setDataSplitType(SplitOptions.SingleSplit);
        // Default split point is half the rows, e.g. 9 rows give 4.
        setSplitPoint(inputTable.numInstances()/2);
        setNumberOfBuckets(2);

        // Analyze sorts, filters and reassigns classInstancesData in place of this table.
        classInstancesData = new Instances(inputTable);
    }
    
    /**
     * Running the RASPRT analysis based on the user input  
     */
    @Override
	public Boolean Analyze() throws Exception
    {
        // Cleared first, so a run that throws leaves the flag false.
        isAnalyzed = false;

        try{
            sprtSetup = new SPRTDataSetup();
            ArrayList<Instances> instanceMultiSet = new ArrayList<Instances>();

            //if the type is a single split, a half split (or a multi split into two buckets)
            if ((dataSplitType == SplitOptions.SingleSplit) || (dataSplitType == SplitOptions.Half) ||
                (dataSplitType == SplitOptions.MultiSplit && numberOfBuckets == 2))
            {
                //trying to make all the variables names lower case
                ArrayList<String> attributesToKeep = new ArrayList<String>();
                for(String name : independentVariableNames) {
                    attributesToKeep.add(name.trim().toLowerCase());
                }

                attributesToKeep.add(getDependentVariableName());
                sequencingColumn =sequencingColumn.trim().toLowerCase();

                classInstancesData.sort(classInstancesData.attribute(sequencingColumn.trim().toLowerCase()));
                classInstancesData = sprtSetup.removeMissingValues(classInstancesData, attributesToKeep);

                classInstancesData =  sprtSetup.RemoveAttributes(classInstancesData, attributesToKeep);

                // SingleSplit splits at splitPoint. The other types always halve the rows and
                // ignore numberOfBuckets beyond choosing the branch.
                long splitPoint = (dataSplitType == SplitOptions.SingleSplit) ? this.splitPoint
                    : classInstancesData.numInstances()/2;

                ArrayList<Instances> dataAnalysis = sprtSetup.SplitDataTables(classInstancesData, sequencingColumn, splitPoint);

                Instances inputData = dataAnalysis.get(0);
                Instances analyzeData = dataAnalysis.get(1);


                SplitDataAnalysis(independentVariableNames, getDependentVariableName(), inputData, analyzeData);

            }
            //if the type is year/month
            else if (dataSplitType == SplitOptions.Year || dataSplitType == SplitOptions.Month)
            {
                // Same date-type requirement as the longitudinal constructor.
                boolean sequencingColumnDataCheck = sprtSetup.SequencingColumnDataCheck(classInstancesData, sequencingColumn);

                if(!sequencingColumnDataCheck){
                    throw new Exception("Sequencing column is not of date type.");
                }

                //trying to make all the variables names lower case
                ArrayList<String> attributesToKeep = new ArrayList<String>();
                for(String name : independentVariableNames) {
                    attributesToKeep.add(name.trim().toLowerCase());
                }

                attributesToKeep.add(getDependentVariableName());
                sequencingColumn =sequencingColumn.trim().toLowerCase();
   
                classInstancesData.sort(classInstancesData.attribute(sequencingColumn.trim().toLowerCase()));
                classInstancesData = sprtSetup.removeMissingValues(classInstancesData, attributesToKeep);

                instanceMultiSet= sprtSetup.SplitAndSetupDataSet(classInstancesData, getSequencingColumn(), getUniqueID(), getDataSplitType());
                instanceMultiSet.trimToSize();

                // Each period table fits the model that scores the next one; n tables give n-1
                // runs.
                for(int i = 0; i<instanceMultiSet.size()-1;i++) {
                    Instances inputDataSet = sprtSetup.RemoveAttributes(instanceMultiSet.get(i), attributesToKeep);
                    Instances analyzeDataSet = sprtSetup.RemoveAttributes(instanceMultiSet.get(i+1), attributesToKeep);
                    SplitDataAnalysis(independentVariableNames, getDependentVariableName(), inputDataSet, analyzeDataSet);

                }

            }
            //if the type is multi split
            else if(dataSplitType == SplitOptions.MultiSplit)
            {
                // A numberOfBuckets of zero throws ArithmeticException here, and it reaches the
                // caller wrapped.
                long splitPoint = classInstancesData.numInstances()/numberOfBuckets;

                //trying to make all the variables names lower case
                ArrayList<String> attributesToKeep = new ArrayList<String>();
                for(String name : independentVariableNames) {
                    attributesToKeep.add(name.trim().toLowerCase());
                }

                attributesToKeep.add(getDependentVariableName());
                sequencingColumn = sequencingColumn.trim().toLowerCase();

                classInstancesData.sort(classInstancesData.attribute(sequencingColumn.trim().toLowerCase()));
                classInstancesData = sprtSetup.removeMissingValues(classInstancesData, attributesToKeep);

                classInstancesData =  sprtSetup.RemoveAttributes(classInstancesData, attributesToKeep);


                // Buckets are read back from instanceMultiSet, which was empty before this call.
                sprtSetup.MultiSplitDataSetup(instanceMultiSet, classInstancesData, sequencingColumn, splitPoint, numberOfBuckets);
                instanceMultiSet.trimToSize();

                for(int i = 0; i < instanceMultiSet.size()-1; i++) {
                    SplitDataAnalysis(independentVariableNames, getDependentVariableName(),instanceMultiSet.get(i), instanceMultiSet.get(i+1));
                }

            }

            // Only reached when the chosen branch completed; every exception path leaves
            // isAnalyzed false.
            isAnalyzed = true;
            return isAnalyzed;
        }
        catch(Exception ex) {
            isAnalyzed = false;

            StringBuilder sr = new StringBuilder();
            sr.append("Initialization of RASPRT failed. Check the inputs and make sure they are in proper order.");
            sr.append(ex.getMessage());

            throw new Exception(sr.toString());
        }
    }
    
    /**
     * Runs the RASPRT on the given data using the supplied logistic regression model.
     */
    public Boolean Analyze(Instances analyzeData, HashMap<String, Double> lrInputModel)  throws Exception{
		// Samples are appended to the current test object, so they add to any earlier run unless a
		// parameter setter replaced it. This method does not touch isAnalyzed.
		lrModel = lrInputModel;
// trying to input LR model into Logistic Regression analysis class
		          eventDetectLR = new LogisticRegressionAnalysis(getLrModel(), analyzeData, getDependentVariableName());
		
		/**********************************
		 * Calculation of modified SPRT 
		 **********************************/
		eventDetectLR.computeExpected(); 
	
		// computeExpected has already run, so both arrays are filled. outputs[i] and expected[i]
		// are paired in row order.
		for(int i = 0; i < eventDetectLR.getOutputs().length;i++)
		{
			raSPRT.add(eventDetectLR.getOutputs()[i], eventDetectLR.getExpected()[i]);
		}
		
		return true;
	}
	
	/**
	 * Fits a logistic regression model on the input data and feeds its predictions
	 * for the analysis data into the RASPRT.
	 * @param independentVariableName
	 * @param dependentVariableName
	 * @param inputData
	 * @param analyzeData
	 * @throws Exception
	 */
	private void SplitDataAnalysis(ArrayList<String> independentVariableName, String dependentVariableName,Instances inputData, Instances analyzeData) throws Exception {
	
		/*****************************************
 		 * Fitting the LR model on the input data
 		 ******************************************/ 	 
  eventDetectLR = new LogisticRegressionAnalysis(inputData, independentVariableName,null, dependentVariableName);

		
 		/*****************************************
 		 * Trimming and strutcturing LR model
 		 *****************************************/
 		HashMap<String, Double> LRModel = new HashMap<>();

 		// Coefficient names become trimmed, lowercase keys. Two names that become equal collapse
 		// into one entry, and the later estimate wins.
 		for(int i = 0; i < eventDetectLR.getLRCoefficients().size(); i++)
 		{
 			LRModel.put(eventDetectLR.getLRCoefficients().get(i).getName().trim().toLowerCase(),eventDetectLR.getLRCoefficients().get(i).getEstimate());
 		}

  
  // The model fitted on inputData scores analyzeData. eventDetectLR is replaced, so after several
  // splits it holds the last pair's scoring.
  eventDetectLR = new LogisticRegressionAnalysis(LRModel,analyzeData,null,dependentVariableName);

 		/*******************************************
 		 * Calculation of modified RASPRT 
 		 ********************************************/
 		for(int i = 0; i < eventDetectLR.getOutputs().length;i++)
 		{
 			// One sample per scored row, in row order, goes into the shared test object.
 			raSPRT.add(eventDetectLR.getOutputs()[i], eventDetectLR.getExpected()[i]);
 		}
		
	}
}
