/*
 * Runs the risk-adjusted SPRT analysis end to end on CSV data under "Testing Files". The first
 * five tests build instances with InstanceBuilder and hand them to RiskAdjustedSPRTAnalysis with
 * different split settings, either through long constructors or through the three-argument
 * constructor plus setters followed by Analyze(). The two SCANNER tests cut the rows into
 * per-institution groups and fit a LogisticRegressionAnalysis on the first half of the cases. They
 * then run the SPRT over the later half against that fitted model. Each SCANNER test prints
 * control limits and threshold cases and writes each institution's cumulative LLR map to its own
 * CSV file.
 */
package edu.ixderel.oceans.test;

import edu.ixderel.oceans.core.Attribute;
import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.analysis.LogisticRegressionAnalysis;
import edu.ixderel.oceans.statistics.analysis.RiskAdjustedSPRTAnalysis;
import edu.ixderel.oceans.statistics.analysis.SplitOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/**
 * Runs the risk-adjusted SPRT on CSV files under "Testing Files" and prints the result and
 * threshold case. No test here asserts anything, but an exception fails every test except the
 * first, which only prints it.
 */
public class RiskAdjustedSPRTAnalysisTest {
	
	@Test	
	public void testRiskAdjustedSPRTAnalysis(){
		// Odds ratio 2.0 with alpha and beta of 0.10 is shared by the four constructor-based
		// tests, while the SCANNER tests set odds ratio 1.25 and alpha 0.05 through setters
		// instead.
		double odds_ratio = 2.0;
		double alpha = 0.10;
		double beta = 0.10;

		// The path is relative, so it resolves against the JVM working directory; running the
		// tests from another directory points it at a different location.
		File csv_file = new File("Testing Files/OutcomePredictionRASPRT.csv");
		String dependentVariableName = "Outcome"; 

		
		try {
			// Building the instances inside the try means a failure here reaches the catch below
			// just like a failure in the analysis itself.
			InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
			ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
			independentVariables.add("Race_Cat");
			independentVariables.add("Creatinine");
			independentVariables.add("Diabetes");
			independentVariables.add("CAD");
			independentVariables.add("LOS");
                        
            String sequencingColumn = "patient_id";
            // 6000 goes into the split-point slot of the eight-argument constructor, which takes
            // no SplitOptions value and no separate unique-ID column, unlike the tests that
            // follow.
            long splitPoint = 6000;
			
			RiskAdjustedSPRTAnalysis rsSPRTAnalysis = 
				new RiskAdjustedSPRTAnalysis(
						odds_ratio, 
						alpha, 
						beta, 
						inst_builder.getInstances(), 
						independentVariables,
                        dependentVariableName,		
                        sequencingColumn,
                        splitPoint
						);
			
			// Both values are only printed; nothing compares them with expected numbers.
			System.out.println(rsSPRTAnalysis.getResult());
			System.out.println(rsSPRTAnalysis.getThresholdCase());
							
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Test	
	public void testRiskAdjustedSPRTAnalysis1(){
		double odds_ratio = 2.0;
		double alpha = 0.10;
		double beta = 0.10;

		File csv_file = new File("Testing Files/OutcomePredictionRASPRT.csv");
		String dependentVariableName = "Outcome"; 

		
		try {
			InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
			ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
			independentVariables.add("Race_Cat");
			independentVariables.add("Creatinine");
			independentVariables.add("Diabetes");
			independentVariables.add("CAD");
			independentVariables.add("LOS");
                        
            String sequencingColumn = "patient_id";
            // This bucket size of 10 is paired with SplitOptions.MultiSplit in the constructor
            // call below.
            long bucketSize = 10;
			
			// patient_id fills both the sequencing slot and the slot after it, which is where the
			// Month and Year tests pass a separate unique-ID column.
			RiskAdjustedSPRTAnalysis rsSPRTAnalysis = 
				new RiskAdjustedSPRTAnalysis(
						odds_ratio, 
						alpha, 
						beta, 
						inst_builder.getInstances(), 
						independentVariables,
                        dependentVariableName,		
                        sequencingColumn,
                        sequencingColumn,
                        SplitOptions.MultiSplit,
                        bucketSize
						);
			
			System.out.println(rsSPRTAnalysis.getResult());
			System.out.println(rsSPRTAnalysis.getThresholdCase());
							
		} catch (Exception e) {
			// Wrapping the exception in AssertionError turns any checked exception into a test
			// failure without a throws clause on the method.
			throw new AssertionError(e);
		}
	}

	@Test	
	public void testRiskAdjustedSPRTAnalysis2(){
		double odds_ratio = 2.0;
		double alpha = 0.10;
		double beta = 0.10;

		File csv_file = new File("Testing Files/OutcomePredictionRASPRT.csv");
		String dependentVariableName = "Outcome"; 
		
		try {
			InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
			ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
			independentVariables.add("Race_Cat");
			independentVariables.add("Creatinine");
			independentVariables.add("Diabetes");
			independentVariables.add("CAD");
			independentVariables.add("LOS");
                        
            // Rows are sequenced by report_date and identified by patient_id, and are split with
            // SplitOptions.Month below; the trailing 0 sits where the MultiSplit test passes its
            // bucket size.
            String sequencingColumn = "report_date";
            String uniqueID = "patient_id";
			
			RiskAdjustedSPRTAnalysis rsSPRTAnalysis = 
				new RiskAdjustedSPRTAnalysis(
						odds_ratio, 
						alpha, 
						beta, 
						inst_builder.getInstances(), 
						independentVariables,
                        dependentVariableName,		
                        sequencingColumn,
                        uniqueID,
                        SplitOptions.Month,
                        0
						);
			
			System.out.println(rsSPRTAnalysis.getResult());
			System.out.println(rsSPRTAnalysis.getThresholdCase());
							
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
	
	@Test	
	public void testRiskAdjustedSPRTAnalysis3(){
		double odds_ratio = 2.0;
		double alpha = 0.10;
		double beta = 0.10;

		// A different CSV from the Month test is read here and paired with SplitOptions.Year,
		// again with 0 in the bucket-size slot.
		File csv_file = new File("Testing Files/OutcomePredRASPRTYrly.csv");
		String dependentVariableName = "Outcome"; 
		
		try {
			InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
			ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
			independentVariables.add("Race_Cat");
			independentVariables.add("Creatinine");
			independentVariables.add("Diabetes");
			independentVariables.add("CAD");
			independentVariables.add("LOS");
                        
            String sequencingColumn = "report_date";
            String uniqueID = "patient_id";
			
			RiskAdjustedSPRTAnalysis rsSPRTAnalysis = 
				new RiskAdjustedSPRTAnalysis(
						odds_ratio, 
						alpha, 
						beta, 
						inst_builder.getInstances(), 
						independentVariables,
                        dependentVariableName,		
                        sequencingColumn,
                        uniqueID,
                        SplitOptions.Year,
                        0
						);
			
			System.out.println(rsSPRTAnalysis.getResult());
			System.out.println(rsSPRTAnalysis.getThresholdCase());
							
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

        
    @Test
    public void testRiskAdjustedSPRTAnalyze(){
        File csv_file = new File("Testing Files/OutcomePredRASPRTYrly.csv");
		String dependentVariableName = "Outcome";

		try {
			InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
			ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
			independentVariables.add("Race_Cat");
			independentVariables.add("Creatinine");
			independentVariables.add("Diabetes");
			independentVariables.add("CAD");
			independentVariables.add("LOS");
                        
            String sequencingColumn = "report_date";
            String uniqueID = "patient_id";
            
                        // The three-argument constructor takes only the data, outcome name and
                        // sequencing column; the unique ID, predictor names and split type are
                        // supplied by the setters below before Analyze() runs.
                        RiskAdjustedSPRTAnalysis rsSPRTAnalysis = new RiskAdjustedSPRTAnalysis(
						inst_builder.getInstances(), 
						dependentVariableName,
						sequencingColumn
					);
            rsSPRTAnalysis.setUniqueID(uniqueID);
            rsSPRTAnalysis.setIndependentVariableNames(independentVariables);
            rsSPRTAnalysis.setDataSplitType(SplitOptions.Year);
            // The returned flag is never checked, so this test fails only if an exception escapes
            // Analyze() or the setup before it.
            Boolean selectedVariables = rsSPRTAnalysis.Analyze();
            
        }catch(Exception ex){
            throw new AssertionError(ex);
        }
    }
    
    @Test
	public void ScannerTest(){
            
            // Timestamps printed at each stage give a rough timing of instance building and
            // analysis for this large file.
            Date currentTimeStamp = new Date();
            System.out.println("Starting test by controlling institutions" + currentTimeStamp.toString());
            
            File csv_file = new File("Testing Files/SCANNERTestData.csv");
            String dependentVariableName = "Outcome";   
            String institutionClassifierVariable = "Institution";
            String uniqueID = "CaseNumber";
            
            // Only these three names are trimmed and lowercased before being used for attribute
            // lookups; the independent variable names below keep their original case when handed
            // to the regression.
            dependentVariableName = dependentVariableName.trim().toLowerCase();
            institutionClassifierVariable = institutionClassifierVariable.trim().toLowerCase();
            uniqueID = uniqueID.trim().toLowerCase();
		
            ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
            independentVariables.add("Race");
            independentVariables.add("Gender");
            independentVariables.add("FamilyHistoryCAD");
            independentVariables.add("Smoker");
            independentVariables.add("Hypertension");
            independentVariables.add("Hyperlipidemia");
            independentVariables.add("Diabetes");
            independentVariables.add("HistoryMI");			
            independentVariables.add("HistoryCHF");
            independentVariables.add("HistoryCABG");			
            independentVariables.add("LeftMainDisease");
            independentVariables.add("RenalDisease");			
            independentVariables.add("EmergentStatus");
            independentVariables.add("ShockStatus");			
            // Exposure1 stays in the predictor list here, whereas ScannerTestControlExposure
            // removes it before fitting.
            independentVariables.add("Exposure1");
            
            ArrayList <RiskAdjustedSPRTAnalysis> institutionalAnalysis = new ArrayList<RiskAdjustedSPRTAnalysis>();
            
            try{
                currentTimeStamp = new Date();
                System.out.println("Starting to build instances: " + currentTimeStamp.toString());
                
                InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
                Instances allInstances = new Instances(inst_builder.getInstances());
                
                currentTimeStamp = new Date();
                System.out.println("Built the instances: " + currentTimeStamp.toString());
                
                //Sort the institution first
                
                Attribute institutionalAttr = (Attribute) allInstances.attribute(institutionClassifierVariable);
                // Sorting by institution puts each institution's rows next to each other, which
                // the single pass below needs in order to cut them into groups.
                allInstances.sort(allInstances.attribute(institutionClassifierVariable));
                
                ArrayList<Instances> multiInstitutionInstances = new ArrayList<Instances>();
                // The current group is seeded with row 0, and each later row is compared only with
                // the last row of that group. Example: sorted institution values 1,1,2,3,3 yield
                // groups [1,1], [2] and [3,3].
                Instances singleInstitutionData = new Instances (allInstances, 0, 1);
                
                for( int i = 1; i < allInstances.numInstances(); i++ ){
                    
                    double singleInstDataValue = singleInstitutionData.instance(singleInstitutionData.numInstances()-1).value(institutionalAttr);
                    double allInstanceDataValue = allInstances.instance(i).value(institutionalAttr);
                    
                    if(singleInstDataValue == allInstanceDataValue){
                        singleInstitutionData.add(allInstances.instance(i));
                    }
                    else{
                        // A changed value closes the current group and starts a new one-row group
                        // built from row i.
                        multiInstitutionInstances.add(singleInstitutionData);
                        singleInstitutionData = new Instances ( allInstances, i, 1 );
                    }
                }
                
                // The loop never closes the final group, so it is added here.
                multiInstitutionInstances.add(singleInstitutionData);
                Attribute sequencingAttribute = new Attribute(uniqueID);
                // Copying zero rows from allInstances gives an empty set with the same attributes,
                // into which the first half of every institution is pooled.
                Instances allInstitutionTrainSet = new Instances (allInstances, 0,0);
                ArrayList<Instances> testSets = new ArrayList<Instances>();
                
                //create a training set using all available datasets
                currentTimeStamp = new Date();
                System.out.println("Starting to Analyze: " + currentTimeStamp.toString());
                
                for(Instances eachInstData: multiInstitutionInstances){
                    
                    //The id indicates that it is sequenced in that order.
                    sequencingAttribute = (Attribute) eachInstData.attribute(uniqueID);
                    // Sorting by the unique ID orders each institution's cases by CaseNumber, so
                    // the training half is the lower case numbers and the test half the higher
                    // ones.
                    eachInstData.sort(sequencingAttribute);
                    
                    
                    // Integer division puts the odd row into the test half: with 7 rows, rows 0 to
                    // 2 go to training and rows 3 to 6, four rows, go to testing.
                    int startPointForCopy = eachInstData.numInstances()/2;
                    int instDataToCopy = eachInstData.numInstances() - startPointForCopy;
                  
                    for(int i = 0; i < startPointForCopy; i++){
                        // Training rows from all institutions go into one pooled set, so a single
                        // model is fitted across institutions.
                        allInstitutionTrainSet.add(eachInstData.instance(i));
                    }
                    
                    // The later half stays separate per institution, and testSets keeps the same
                    // order as multiInstitutionInstances.
                    Instances testInstSet = new Instances(eachInstData, startPointForCopy, instDataToCopy);
                    testSets.add(testInstSet);
                }
                
                // The model is fitted once on the pooled training set, and its getLrModel() result
                // is reused for every institution's test set.
                LogisticRegressionAnalysis lrAnalysis = new LogisticRegressionAnalysis(allInstitutionTrainSet, dependentVariableName);
                lrAnalysis.setUniqueID(uniqueID);
                lrAnalysis.setIndependentVariableNames(independentVariables);
                
                //Do not bother about the validation of the independent variables.
                
                if(lrAnalysis.Analyze()){ 
                    
                    // If the regression's Analyze() returns false, no institution is analysed and
                    // no CSV files are written.
                    int institutionNumber  = 0;
                    
                    for(Instances testSet: testSets){
                        
                        // Each test set gets its own analysis object; odds ratio 1.25 and alpha
                        // 0.05 are set before Analyze, and beta is not set in this test.
                        RiskAdjustedSPRTAnalysis raSPRTAnalysis = new RiskAdjustedSPRTAnalysis(testSet, dependentVariableName, uniqueID);
                        raSPRTAnalysis.setOddsRatio(1.25);
                        raSPRTAnalysis.setAlpha(0.05);
                        raSPRTAnalysis.setUniqueID(uniqueID);
                        // This Analyze overload takes the institution's test set together with the
                        // pooled logistic model; its returned flag is not checked.
                        Boolean analysisResult = raSPRTAnalysis.Analyze(testSet, lrAnalysis.getLrModel());
                        
                        institutionalAnalysis.add(raSPRTAnalysis);
                        
                        System.out.print(raSPRTAnalysis.getResult());                  
                        System.out.print(" \tNumber of cases before threshold: ");
                        System.out.print((int)raSPRTAnalysis.getThresholdCase());
                        
                        System.out.print("\tThresholdCase: ");
                        // The threshold case is cast to int and used as a row index into testSet,
                        // so what is printed is that row's CaseNumber rather than its position.
                        System.out.println((int)testSet.instance((int)raSPRTAnalysis.getThresholdCase()).value(testSet.attribute(uniqueID)));
                        
                        System.out.println("The lower control limit: " + raSPRTAnalysis.getLowerControlLimit());
                        System.out.println("The upper control limit: " + raSPRTAnalysis.getUpperControlLimit());
                        
                        // Incrementing before the file name is built numbers the files from 1,
                        // following the sorted institution order.
                        institutionNumber++;
                        FileWriter csvCumLLRFile = new FileWriter("Testing Files/SCANNERCummLLRInst" + institutionNumber + ".csv");
                        BufferedWriter writer = new BufferedWriter(csvCumLLRFile);
                       
                        // Line i pairs the i-th key with the i-th value, so the output relies on
                        // keySet() and values() of the returned map iterating in the same order.
                        Object[] cummLLRKeys = raSPRTAnalysis.getCummulativeLLR().keySet().toArray();
                        Object[] cummLLRValues = raSPRTAnalysis.getCummulativeLLR().values().toArray();
                        
                        for(int i = 0; i < cummLLRKeys.length; i++){
                            writer.append(cummLLRKeys[i].toString());
                            writer.append(", ");
                            writer.append(cummLLRValues[i].toString());
                            writer.append(System.getProperty("line.separator"));
                        }
                        
                        // Closing flushes the buffered lines; without it the file could be left
                        // empty or cut short.
                        writer.close();
                        
                    }
                    
                }
                
                currentTimeStamp = new Date();
                System.out.println("Finished Analyzing: " + currentTimeStamp.toString());
                
                
            }
            catch(Exception ex){
                throw new AssertionError(ex);
            }
                
    }
    
    @Test
	public void ScannerTestControlExposure(){
            
            System.out.println();
            System.out.println("Starting the second testcase");
            Date currentTimeStamp = new Date();
            System.out.println("Starting test by controlling exposure" + currentTimeStamp.toString());
            
            File csv_file = new File("Testing Files/SCANNERTestData.csv");
            String dependentVariableName = "Outcome";   
            String institutionClassifierVariable = "Institution";
            String uniqueID = "CaseNumber";    
            // Exposure1 coded 0 marks the unexposed rows kept for training, and coded 1 marks the
            // exposed rows kept for testing in the filters below.
            String exposureAttributeName = "Exposure1";
            
            dependentVariableName = dependentVariableName.trim().toLowerCase();
            institutionClassifierVariable = institutionClassifierVariable.trim().toLowerCase();
            uniqueID = uniqueID.trim().toLowerCase();
		
            ArrayList<String> independentVariables = new ArrayList<String>();
			independentVariables.add("Age");
            independentVariables.add("Race");
            independentVariables.add("Gender");
            independentVariables.add("FamilyHistoryCAD");
            independentVariables.add("Smoker");
            independentVariables.add("Hypertension");
            independentVariables.add("Hyperlipidemia");
            independentVariables.add("Diabetes");
            independentVariables.add("HistoryMI");			
            independentVariables.add("HistoryCHF");
            independentVariables.add("HistoryCABG");			
            independentVariables.add("LeftMainDisease");
            independentVariables.add("RenalDisease");			
            independentVariables.add("EmergentStatus");
            independentVariables.add("ShockStatus");			
            independentVariables.add("Exposure1");
            
            ArrayList <RiskAdjustedSPRTAnalysis> institutionalAnalysis = new ArrayList<RiskAdjustedSPRTAnalysis>();
            
            try{
                currentTimeStamp = new Date();
                System.out.println("Starting to build instances: " + currentTimeStamp.toString());
                
                InstanceBuilder inst_builder = new InstanceBuilder(csv_file, dependentVariableName);
                Instances allInstances = new Instances(inst_builder.getInstances());
                
                currentTimeStamp = new Date();
                System.out.println("Built the instances: " + currentTimeStamp.toString());
                
                //Sort the institution first
                
                Attribute institutionalAttr = (Attribute) allInstances.attribute(institutionClassifierVariable);
                allInstances.sort(allInstances.attribute(institutionClassifierVariable));
                
                ArrayList<Instances> multiInstitutionInstances = new ArrayList<Instances>();
                // This is the same grouping pass as ScannerTest: rows sorted by institution are
                // cut into a new group whenever the value differs from the current group's last
                // row.
                Instances singleInstitutionData = new Instances (allInstances, 0, 1);
                
                for( int i = 1; i < allInstances.numInstances(); i++ ){
                    
                    double singleInstDataValue = singleInstitutionData.instance(singleInstitutionData.numInstances()-1).value(institutionalAttr);
                    double allInstanceDataValue = allInstances.instance(i).value(institutionalAttr);
                    
                    if(singleInstDataValue == allInstanceDataValue){
                        singleInstitutionData.add(allInstances.instance(i));
                    }
                    else{
                        multiInstitutionInstances.add(singleInstitutionData);
                        singleInstitutionData = new Instances ( allInstances, i, 1 );
                    }
                }
                
                multiInstitutionInstances.add(singleInstitutionData);
                
                ArrayList<Instances> multiInstitutionTrainSet = new ArrayList<Instances>();
                ArrayList<Instances> multiInstitutionTestSet = new ArrayList<Instances>();
                
                Attribute sequencingAttribute = new Attribute(uniqueID);
                
                for(Instances eachInstitutionData: multiInstitutionInstances){
                    
                    //The id indicates that it is sequenced in that order.
                    sequencingAttribute = (Attribute) eachInstitutionData.attribute(uniqueID);
                    eachInstitutionData.sort(sequencingAttribute);
                    
                    // Unlike ScannerTest, both halves stay per institution, so each institution
                    // gets its own model; 7 rows again split into 3 training rows and 4 test rows.
                    int startPointForCopy = eachInstitutionData.numInstances()/2;
                    int instDataToCopy = eachInstitutionData.numInstances() - startPointForCopy;
                    
                    multiInstitutionTrainSet.add(new Instances(eachInstitutionData, 0, startPointForCopy));
                    multiInstitutionTestSet.add(new Instances(eachInstitutionData, startPointForCopy, instDataToCopy));  
                }
                
                currentTimeStamp = new Date();
                System.out.println("Starting to Analyze: " + currentTimeStamp.toString());
                
                // The exposure name is lowercased like the other names used for attribute lookups.
                exposureAttributeName = exposureAttributeName.trim().toLowerCase();
                
                for(int i = 0; i < multiInstitutionTrainSet.size(); i++){
                    
                    ArrayList<Integer> removeIndices = new ArrayList();
                    Instances trainSet = multiInstitutionTrainSet.get(i);
                    
                    // This is printed before any rows are removed, and doubling the training half
                    // approximates the institution's row count: 7 rows give a 3-row half, so 6 is
                    // printed.
                    System.out.println("Total Size: " + trainSet.numInstances()*2);
                    
                    //Keep only the unexposed instances in the training set
                    int exposureAttributeIdx = trainSet.attribute(exposureAttributeName).index();
                    // Walking from the last row down collects indices in descending order, so
                    // deleting them in that order never shifts a row still waiting to be deleted.
                    // Example: removing rows 5 and 2 deletes row 5 first, and row 2 is still at
                    // index 2.
                    for(int j = trainSet.numInstances()-1; j>=0; j--){
                        
                        int exposureAttrValue = (int) trainSet.instance(j).value(exposureAttributeIdx);
                        
                        // Any value that is nonzero after truncation to int is removed, so only
                        // rows coded 0 remain for training.
                        if(exposureAttrValue != 0){
                            removeIndices.add(j);
                        }
                    }
                    
                    for(Integer removeIdx: removeIndices){
                        trainSet.delete(removeIdx);
                    }
                    
                    System.out.println("Training Set " + trainSet.numInstances());
                    
                    //Model the baseline risk without the exposure variable
                    independentVariables.remove("Exposure1");          
                    // Exposure1 has just been removed from the shared predictor list, so the model
                    // fits baseline risk from the other 15 predictors; the removal finds nothing
                    // on later iterations.
                    LogisticRegressionAnalysis lrAnalysis = new LogisticRegressionAnalysis(trainSet, dependentVariableName);
                    lrAnalysis.setUniqueID(uniqueID);
                    lrAnalysis.setIndependentVariableNames(independentVariables);
                    
                    //Keep only the exposed instances in the test set
                    Instances testSet = multiInstitutionTestSet.get(i);
                    removeIndices = new ArrayList();
                    
                    // exposureAttributeIdx from the training set is reused, because both sets were
                    // copied from the same institution data. Only rows coded exactly 1 survive, so
                    // a value other than 0 or 1 lands in neither set.
                    for(int j = testSet.numInstances()-1; j>= 0; j--){
                        int exposureAttrValue = (int) testSet.instance(j).value(exposureAttributeIdx);
                        if(exposureAttrValue != 1){
                            removeIndices.add(j);
                        }
                    }
                    for(Integer removeIdx: removeIndices){
                        testSet.delete(removeIdx);
                    }
                    
                    System.out.println("Test Set " + testSet.numInstances());
                    // The regression is fitted only here, after both filters have run; if
                    // Analyze() returns false, this institution gets no SPRT and no file.
                    if(lrAnalysis.Analyze()){
                        
                        RiskAdjustedSPRTAnalysis raSPRTAnalysis = new RiskAdjustedSPRTAnalysis(testSet, dependentVariableName, uniqueID);
                        raSPRTAnalysis.setOddsRatio(1.25);
                        raSPRTAnalysis.setAlpha(0.05);
                        raSPRTAnalysis.setUniqueID(uniqueID);
                        // The SPRT scores exposed later cases against a model fitted on the
                        // unexposed earlier cases of the same institution.
                        Boolean analysisResult = raSPRTAnalysis.Analyze(testSet, lrAnalysis.getLrModel());
                        
                        institutionalAnalysis.add(raSPRTAnalysis);
                        
                        System.out.print("The lower control limit: " + raSPRTAnalysis.getLowerControlLimit());
                        System.out.println("\tThe upper control limit: " + raSPRTAnalysis.getUpperControlLimit());
                        
                        System.out.print(raSPRTAnalysis.getResult());                  
                        System.out.print(" \tNumber of cases before threshold: ");
                        System.out.print((int)raSPRTAnalysis.getThresholdCase());
                        
                        System.out.print("\tThresholdCase: ");
                        // Unlike ScannerTest, the CaseNumber value is printed as a double, without
                        // an int cast.
                        System.out.println(testSet.instance((int)raSPRTAnalysis.getThresholdCase()).value(testSet.attribute(uniqueID)));
                        
                        // Files are numbered by list position i+1, so an institution skipped by a
                        // failed fit leaves a gap in the numbering.
                        FileWriter csvCumLLRFile = new FileWriter("Testing Files/SCANNERDistCummLLRInst" + (i+1) + ".csv");
                        BufferedWriter writer = new BufferedWriter(csvCumLLRFile);
                       
                        Object[] cummLLRKeys = raSPRTAnalysis.getCummulativeLLR().keySet().toArray();
                        Object[] cummLLRValues = raSPRTAnalysis.getCummulativeLLR().values().toArray();
                        
                        for(int j = 0; j < cummLLRKeys.length; j++){
                            writer.append(cummLLRKeys[j].toString());
                            writer.append(", ");
                            writer.append(cummLLRValues[j].toString());
                            writer.append(System.getProperty("line.separator"));
                        }
                        
                        writer.close();
                        
                    }

                }
                
                currentTimeStamp = new Date();
                System.out.println("Finished Analyzing: " + currentTimeStamp.toString());
                
                
            }
            catch(Exception ex){
                throw new AssertionError(ex);
            }
                
    }
}
