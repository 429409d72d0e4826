/*
 * Performs propensity score matching on an Instances table. A logistic regression of the exposure
 * gives each row an expected probability and a logit; those scores are appended to the scored
 * rows, and rows of one exposure group are paired with rows of the other whose expected values lie
 * within a caliper. PropensityScore is configured through its setters and driven by
 * matchInstances(), which runs the regression, builds the scored table, converts the caliper and
 * hands the table to the inner PropensityScoreMatch. That inner class splits the rows by exposure,
 * builds candidate and donor cross-references keyed by ID strings, pairs rows greedily one pair
 * per pass, and fills the matched and unmatched tables this class exposes.
 */
package edu.ixderel.oceans.statistics.model;

import edu.ixderel.oceans.core.Attribute;
import edu.ixderel.oceans.core.Beta;
import edu.ixderel.oceans.core.Instance;
import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.math.Util;
import edu.ixderel.oceans.statistics.analysis.LogisticRegressionAnalysis;
import edu.ixderel.oceans.statistics.analysis.PropensityScoreMatchParameters;
import edu.ixderel.oceans.statistics.dataSetup.GenericDataSetup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.collections.map.LinkedMap;

/**
 * The setters must be called before matchInstances(), which reads uniqueID,
 * independentVariableNames, caliperType, calipers, matchOrder and matchType; uniqueID must be
 * non-null, possibly empty, because matchInstances calls isEmpty() on it.
 */
public class PropensityScore {

    
    /**
     * Rebuilt on each matchInstances call; it ends with the two appended score columns and without
     * the predictor columns.
     */
    private Instances       propensityInstances;                            // used to store the output table
    
    /**
     * Replaced in matchInstances by the rows the regression used, so after a run it no longer
     * holds the constructor argument.
     */
    private Instances       userInputInstances;                             // this contains the instances of data initially sent to the Logistic Regression
    
    private LogisticRegressionAnalysis eventDetectLR;                       // this contains the logistic regression analysis
    
    private ArrayList<String> independentVariableNames;                     // variables chosen by the user to perform event detect Logistic Regression
    
    private String exposureVariableName;                                    // this is the exposure variable
    
    /**
     * Name of the attribute identifying each row; matching compares rows by the Double.toString
     * form of its value, so an ID of 12 is handled as "12.0".
     */
    private String uniqueID;
    
    /**
     * With RAREST, rows with the fewest remaining candidates are paired first; any other value
     * leaves the choice to HashMap iteration order.
     */
    private PropensityScoreMatchParameters.PropensityScoreMatchOrder matchOrder;
    
    /**
     * CLOSEST pairs a row with its nearest candidate and RANDOM with a randomly drawn one; with
     * any other value the OCEANMatchedID column of the first pair row stays missing.
     */
    private PropensityScoreMatchParameters.PropensityScoreMatchType matchType;
    
    private int matchSet;
    
    /**
     * LOGITSD turns calipers into a multiple of the standard deviation of the logits;
     * EXPOSUREPROBABILITY uses calipers as given and requires it within 0 to 1.
     */
    private PropensityScoreMatchParameters.PropensityScoreCaliperType caliperType;
    
    /**
     * Holds the user value until matchInstances runs; for LOGITSD that call overwrites it with the
     * scaled width, so calling matchInstances again scales it a second time.
     */
    private double calipers;
    
    /**
     * Paired rows, two per pair, each carrying its partner's ID in OCEANMatchedID; null until
     * matchInstances completes.
     */
    private Instances matchInstances;
    
    /**
     * Rows of either group that found no partner, with OCEANMatchedID left missing; null until
     * matchInstances completes.
     */
    private Instances unmatchInstances;
    
    public ArrayList<String> getIndependentVariableNames() {
        return independentVariableNames;
    }

    public void setIndependentVariableNames(ArrayList<String> independentVariableNames) {
        this.independentVariableNames = independentVariableNames;
    }

    public String getExposureVariableName() {
        return exposureVariableName;
    }

    public void setExposureVariableName(String exposureVariableName) {
        this.exposureVariableName = exposureVariableName;
    }
    
    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }
    
    public PropensityScoreMatchParameters.PropensityScoreMatchOrder getMatchOrder() {
        return matchOrder;
    }

    public void setMatchOrder(PropensityScoreMatchParameters.PropensityScoreMatchOrder matchOrder) {
        this.matchOrder = matchOrder;
    }

    public PropensityScoreMatchParameters.PropensityScoreMatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(PropensityScoreMatchParameters.PropensityScoreMatchType matchType) {
        this.matchType = matchType;
    }

    public int getMatchSet() {
        return matchSet;
    }

    public void setMatchSet(int matchSet) {
        this.matchSet = matchSet;
    }

    public PropensityScoreMatchParameters.PropensityScoreCaliperType getCaliperType() {
        return caliperType;
    }

    public void setCaliperType(PropensityScoreMatchParameters.PropensityScoreCaliperType caliperType) {
        this.caliperType = caliperType;
    }

    public double getCalipers() {
        return calipers;
    }

    public void setCalipers(double calipers) {
        this.calipers = calipers;
    }
    
    public LogisticRegressionAnalysis getEventDetectLR() {
        return eventDetectLR;
    }
    
    public Instances getMatchInstances(){
        
        return matchInstances;
    }
    
    public Instances getUnmatchInstances(){
        
        return unmatchInstances;
    }
    
    /**
     * Constructor of the Propensity score.
     * @param userInstanceData  User data containing the full dataset.
     * @param exposureVariable  Exposure variable selected by the user.
     */
    public PropensityScore(Instances userInstanceData, String exposureVariable){
        
        // The regression is built on the full user data with the exposure variable; its predictors
        // are supplied later through setIndependentVariableNames.
        eventDetectLR = new LogisticRegressionAnalysis(userInstanceData, exposureVariable);
        userInputInstances = userInstanceData;
        // Starts empty; matchInstances hands this list to the regression, so predictors must be
        // added before that call.
        independentVariableNames = new ArrayList<String>();
        exposureVariableName = exposureVariable;
      
    }
    
    /**
     * This method does the actual match of the exposure 0 and 1 using the theories of propensity score matching.
     * @return  a boolean to say that the computation was complete and successful. 
     * @throws Exception 
     */
    public boolean matchInstances() throws Exception{
        
        
        // Settings are pushed into the regression right before Analyze, so setter calls made any
        // time after construction take effect.
        eventDetectLR.setUniqueID(this.uniqueID);
        eventDetectLR.setIndependentVariableNames(independentVariableNames);

        eventDetectLR.Analyze();

        // An empty ID name lets the regression choose it, and the chosen name is then used for
        // every ID lookup in the matching.
        if (uniqueID.isEmpty())
            uniqueID = eventDetectLR.getUniqueID();
        
        // From here on, the rows the regression actually used are the base. The propensity table
        // keeps those of them it scored, so its row i lines up with index i of getExpected() and
        // getLogits().
        userInputInstances = eventDetectLR.getClassInstancesData();
        
        // Must come before the caliper step: the table builder calls computeExpected, after which
        // this class reads getExpected() and getLogits().
        PreparePropensityScoreModelTable();
       
        // Example: calipers 0.2 and a logit standard deviation of 1.5 give a width of 0.3, which
        // the match then applies around each row's OCEANSexpceted value. Caliper types other than
        // the two tested here pass calipers on unchanged.
        if( this.caliperType == PropensityScoreMatchParameters.PropensityScoreCaliperType.LOGITSD ){
            // A zero caliper stays zero; it makes the open search interval empty, so no row gets a
            // candidate and every row ends up in the unmatched table.
            if (calipers == 0.0)
                calipers = 0.0;
            else
                calipers = (calipers * Util.StdDev(eventDetectLR.getLogits()));
        }
        
        else if (this.caliperType == PropensityScoreMatchParameters.PropensityScoreCaliperType.EXPOSUREPROBABILITY){
            // The check lets 0 through, which, as with a zero LOGITSD caliper, leaves every row
            // unmatched.
            if (calipers < 0 || calipers > 1.0)
                throw new Exception("For user set calipers the value should be greater than 0 and less than or equal to 1.0");
            
        }
        
        // Any failure while matching is rethrown as a plain Exception carrying only the message,
        // so callers lose the original exception type and stack trace.
        try{
            PropensityScoreMatch match = new PropensityScoreMatch(propensityInstances,exposureVariableName);
            match.setUniqueID(uniqueID);
            match.setMatchOrder(matchOrder);
            match.setMatchType(matchType);
            match.setCaliper(calipers);
            // doMatch fills the two tables read next; if nothing pairs, matchInstances is an empty
            // table that still has the full header.
            match.doMatch();
            
            matchInstances = match.getMatchInstances();
            unmatchInstances = match.getUnmatchInstances();
            
        }catch(Exception ex){
            throw new Exception(ex.getMessage());
        }
            
        
   // Only reached when matching finished; failures surface as exceptions, never as false.
   return true;
    }
    
  
 /**
  * This method will prepare the propensity score model table prior to matching.
  * @throws Exception 
  */   
   private void PreparePropensityScoreModelTable() throws Exception{
    
       
       // initialize with the rows the regression scores, those with no predictor or exposure
       // missing, so row i lines up with index i of getExpected()
       ArrayList<String> scoredAttributes = new ArrayList<String>(eventDetectLR.getIndependentVariableNames());
       scoredAttributes.add(eventDetectLR.getDependentVariableName());
       propensityInstances = new GenericDataSetup().removeMissingValues(userInputInstances, scoredAttributes);
       propensityInstances.setRelationName("OCEANSPropensityOutput");
       
       
       // add the expected value
       String expectedName = "OCEANSexpceted";
       Attribute expectedAttr = new Attribute(expectedName);
       // Appended at the end so existing column indexes stay put; Attribute(name) creates a
       // numeric column, which the scores need.
       propensityInstances.insertAttributeAt(expectedAttr, propensityInstances.numAttributes());
       
       // add the logit adjusted value
       String logitName = "OCEANSlogit";
       Attribute logitAttr = new Attribute(logitName);
       // Goes after the expected column, so the two scores are the last two columns.
       propensityInstances.insertAttributeAt(logitAttr, propensityInstances.numAttributes());
       
       // Must run before the loop below, which reads getExpected() and getLogits() by row index.
       eventDetectLR.computeExpected();
       
       // Row i of the table receives element i of both arrays; this relies on the missing-value
       // filter above leaving exactly the scored rows, in the same order.
       for(int i = 0; i < eventDetectLR.getExpected().length; i++){
           double value;
           value = eventDetectLR.getExpected()[i];
           propensityInstances.instance(i).setValue(propensityInstances.attribute(expectedName), value);
           value = eventDetectLR.getLogits()[i];
           propensityInstances.instance(i).setValue(propensityInstances.attribute(logitName), value);
       }
        

       
       // delete the independent variable columns
       for (String attr : independentVariableNames){
           // Predictors are removed only after the scores are written, leaving the ID, the
           // exposure, any other columns and the two scores. Names come from this class's list,
           // not the regression's, and each must exist in the table or the lookup fails.
           propensityInstances.deleteAttributeAt(propensityInstances.attribute(attr).index());
       }
       
       // Trims the table's storage after the column deletions.
       propensityInstances.compactify();

    }
   

    
   /**
    * This class holds the instances that are either included in the matched set or unmatched set.
    */
    class PropensityScoreMatch {
      
        /**
         * Both output tables have the scored header plus OCEANMatchedID as the last column.
         */
        Instances matchInstances;
        Instances unmatchInstances;
        /**
         * Both start as the full scored table and are cut down by doMatch to one exposure group
         * each.
         */
        Instances exposureZero;
        Instances exposureOne;
        String exposureVariableName;
        String uniqueID;
        
        /**
         * Half-width of the open interval around a row's expected value in which candidates are
         * searched.
         */
        double caliper;
        PropensityScoreMatchParameters.PropensityScoreMatchOrder matchOrder;
        PropensityScoreMatchParameters.PropensityScoreMatchType matchType;

        public Instances getMatchInstances(){
            return matchInstances;
        
        }
                
        public Instances getUnmatchInstances(){
            return unmatchInstances;
            
        }

        public String getUniqueID() {
            return uniqueID;
        }

        public void setUniqueID(String uniqueID) {
            this.uniqueID = uniqueID;
        }

        public double getCaliper() {
            return caliper;
        }

        public void setCaliper(double caliper) {
            this.caliper = caliper;
        }

        public PropensityScoreMatchParameters.PropensityScoreMatchOrder getMatchOrder() {
            return matchOrder;
        }

        public void setMatchOrder(PropensityScoreMatchParameters.PropensityScoreMatchOrder matchOrder) {
            this.matchOrder = matchOrder;
        }

        public PropensityScoreMatchParameters.PropensityScoreMatchType getMatchType() {
            return matchType;
        }

        public void setMatchType(PropensityScoreMatchParameters.PropensityScoreMatchType matchType) {
            this.matchType = matchType;
        }
 
        /**
         * Because OCEANMatchedID is appended last, column k of an output row lines up with column
         * k of a scored row for every other column, which the copy loops in MatchAlgorithm and
         * CreateUnmatchedTable rely on.
         */
        public PropensityScoreMatch(Instances lrAnalyzedInstances, String exposureVariable){
            exposureVariableName = exposureVariable;
            exposureZero = new Instances(lrAnalyzedInstances);
            exposureOne = new Instances(lrAnalyzedInstances);
            
            matchInstances = new Instances(exposureZero);
            unmatchInstances = new Instances(exposureZero);
            
            String matchedID = "OCEANMatchedID";
            Attribute matchIDAttr = new Attribute(matchedID);
            matchInstances.insertAttributeAt(matchIDAttr, matchInstances.numAttributes());
            unmatchInstances.insertAttributeAt(matchIDAttr, unmatchInstances.numAttributes());
            // delete() removes every row and leaves only the header, so both outputs start empty.
            matchInstances.delete();
            unmatchInstances.delete();
        }
        
        /**
         * Splits the rows by exposure, shuffles both groups, and runs the pairing with the smaller
         * group as the side whose rows look for partners; on equal sizes the exposure-0 group
         * looks.
         */
        public void doMatch() throws Exception {

            ArrayList<Integer> removeIndexes = new ArrayList();
            
            // Walks from the last row down so the collected indexes are descending; deleting 5
            // before 2 keeps 5 valid, while deleting 2 first would shift that row to 4.
            for (int i = exposureZero.numInstances()-1; i >= 0; i--){
                
                int exposureIndex = exposureZero.attribute(exposureVariableName).index();
                double value = exposureZero.instance(i).value(exposureIndex);

                // Only rows whose exposure is exactly 1 leave this group; any other value stays.
                if (value == 1)
                    removeIndexes.add(i);
                        
            }
            
            for (int removeIdx : removeIndexes)
                exposureZero.delete(removeIdx);
          
            removeIndexes = new ArrayList();
            
            for (int i = exposureOne.numInstances()-1; i >= 0; i--){
                int exposureIndex = exposureOne.attribute(exposureVariableName).index();
                double value = exposureOne.instance(i).value(exposureIndex);

                // The mirror rule: only rows whose exposure is exactly 0 leave this group.
                if (value == 0)
                    removeIndexes.add(i);
                        
            }
            
            for (int removeIdx : removeIndexes)
                exposureOne.delete(removeIdx);
    
            // An unseeded Random sets the row order that later scans follow, so results can differ
            // between runs on the same data.
            Random rand = new Random();
            exposureZero.randomize(rand);
            exposureOne.randomize(rand);

            // iterate over the smaller group and match against the larger one
            if (exposureZero.numInstances() > exposureOne.numInstances())
                MatchAlgorithm(exposureOne,exposureZero);
            else
                MatchAlgorithm(exposureZero,exposureOne);
             
        }
        
        /**
         * Greedy pairing: each pass picks one iterate-side row that still has candidates, pairs it
         * with one match-side candidate, writes both to matchInstances and withdraws both from
         * later passes. Candidate lists hold ID strings ordered nearest first.
         */
        private void MatchAlgorithm(Instances exposureInstancesToIterate, Instances exposureInstancesToMatch)throws Exception{
            

            HashMap<Double, String> expectedValues = new HashMap<Double, String>();
            // Maps each match-side expected value to that row's ID string; keys are nudged apart
            // so rows sharing a value are all kept.
            BuildExpectedValuesLookup(exposureInstancesToMatch,expectedValues);

            // The match list maps each iterate-side ID to its candidate donor IDs, nearest first;
            // the donor list maps each donor ID to the iterate-side IDs that list it and is used
            // to withdraw a donor once taken.
            HashMap<String, ArrayList<String>> exposureCombinationMatchList = CreateMatchCrossRef(exposureInstancesToIterate, expectedValues);
            HashMap<String, ArrayList<String>> exposureCombinationDonorList = CreateDonorCrossRef(exposureInstancesToIterate, expectedValues);
            // Every row of either group starts out unmatched, with or without candidates.
            HashMap<String, ArrayList<String>> unmatchedList = new HashMap<String, ArrayList<String>>(exposureCombinationMatchList);
            // Donors that no row's range reached get an empty entry, so the donor list holds every
            // match-side ID until it is used, and the unused ones reach the unmatched table.
            for (String donorID : expectedValues.values())
                if (!exposureCombinationDonorList.containsKey(donorID))
                    exposureCombinationDonorList.put(donorID, new ArrayList<String>());
            
            // Each pass removes one key from the match list, so its starting key count bounds the
            // passes; the loop also stops early once no row has a candidate left.
            int counter = exposureCombinationMatchList.size();

            for (int i =0; i < counter; i++){
                // remove cases where there are no matches in the exposureCombinationMatchList
                
                ArrayList <String> keyToRemove = new ArrayList <String>();
                for (Map.Entry<String, ArrayList<String>> entry : exposureCombinationMatchList.entrySet()) {
                    if (entry.getValue().size() == 0)
                    keyToRemove.add(entry.getKey());
                
                }
                for (String key : keyToRemove)
                    exposureCombinationMatchList.remove(key);

                ArrayList<Map.Entry <String, ArrayList <String>>> tosort_exposureCombinationMatchList_temp = new ArrayList<Map.Entry<String, ArrayList <String>>>();
                tosort_exposureCombinationMatchList_temp.addAll(exposureCombinationMatchList.entrySet());
                
                // Sorting is ascending by candidate count, so a row with 1 candidate is paired
                // before one with 3.
                if(matchOrder == PropensityScoreMatchParameters.PropensityScoreMatchOrder.RAREST){
                    ValueCountComparator bvc =  new ValueCountComparator(exposureCombinationMatchList);
                    Collections.sort(tosort_exposureCombinationMatchList_temp, bvc);
            
                }
                tosort_exposureCombinationMatchList_temp.trimToSize();
                // LinkedMap keeps the sorted order and offers firstKey and indexed access.
                LinkedMap sorted_exposureCombinationMatchList = new LinkedMap();
                
                for (Map.Entry<String, ArrayList<String>> entry : tosort_exposureCombinationMatchList_temp){
                    if (!entry.getKey().isEmpty() && entry != null && entry.getValue().size() !=0)
                        sorted_exposureCombinationMatchList.put(entry.getKey(),entry.getValue());
                }

                // Empty once no iterate-side row has a candidate left, which ends the pairing.
                if (sorted_exposureCombinationMatchList.isEmpty())
                    break;
               
                // number of candidates of the first entry in the sorted list
                int candidateCount = ((ArrayList<String>) sorted_exposureCombinationMatchList.get(sorted_exposureCombinationMatchList.firstKey())).size();
                // The filter above keeps only non-empty lists, so candidateCount is at least 1 and
                // nextInt accepts it. The index is drawn from the same list that becomes
                // candidateIDs, so it is always in range.
                int randomIndex = new Random().nextInt(candidateCount);
                
                // take the first entry of the sorted list
                String uniqueIdFromMatchList = (String)sorted_exposureCombinationMatchList.firstKey();
                
                // The first key sits at index 0, so this reads the same list whose size gave
                // candidateCount.
                int selectedUniqueIDidx = sorted_exposureCombinationMatchList.indexOf(uniqueIdFromMatchList);
                ArrayList<String> candidateIDs = (ArrayList<String>)sorted_exposureCombinationMatchList.getValue(selectedUniqueIDidx);
                
                
                // now that that you have found them, go back to table and do a match
 
                Instance addMatchInstance = new Instance (matchInstances.numAttributes());  // create a new instance based on the original dataset
                addMatchInstance.setDataset(matchInstances);                                                     // set the dataset
                weka.core.Instance exposureInstanceToAdd;
                
                // Taken from the iterate-side table; both groups share the scored header, so the
                // same index also serves the match-side lookup below.
                int uniqueIDAttr = exposureInstancesToIterate.attribute(uniqueID).index();
                int matchedIDAttr = matchInstances.attribute("OCEANMatchedID").index();
                
                
                
                // Finds the row by its ID in Double.toString form, e.g. 12 compares as "12.0";
                // only the first matching row is copied.
                for (int instIdx = 0; instIdx < exposureInstancesToIterate.numInstances(); instIdx++){
                    if (Double.toString(exposureInstancesToIterate.instance(instIdx).value(uniqueIDAttr)).equalsIgnoreCase(uniqueIdFromMatchList)){
                        exposureInstanceToAdd = exposureInstancesToIterate.instance(instIdx);
                        // copy the exposureInstanceToAdd to the addMatchInstance
                        for(int attIdx = 0; attIdx < matchInstances.numAttributes(); attIdx++ ){
                            
                            // Every other column is copied by index; the OCEANMatchedID column
                            // gets candidate 0, the nearest, for CLOSEST or the drawn index for
                            // RANDOM.
                            if (addMatchInstance.attribute(attIdx).name() != "OCEANMatchedID")
                                addMatchInstance.setValue(addMatchInstance.attribute(attIdx), exposureInstanceToAdd.value(attIdx));
                            else if (matchType == PropensityScoreMatchParameters.PropensityScoreMatchType.CLOSEST)
                                addMatchedID(0, candidateIDs, addMatchInstance, matchedIDAttr);
                            else if (matchType == PropensityScoreMatchParameters.PropensityScoreMatchType.RANDOM)
                                addMatchedID(randomIndex, candidateIDs, addMatchInstance, matchedIDAttr);
                            
                        }
                        break;
                    }
                }
                
                // grab the uniqueID for the next step
                
                String uniqueIdFromDonorList = Double.toString(addMatchInstance.value(matchInstances.attribute("OCEANMatchedID").index()));
                
                // The iterate-side row is added first, so each pair occupies two consecutive rows.
                matchInstances.add(addMatchInstance);
                addMatchInstance = new Instance (matchInstances.numAttributes());    // reset the instance
                addMatchInstance.setDataset(matchInstances);                                                     // set the dataset
                uniqueIDAttr = exposureInstancesToIterate.attribute(uniqueID).index();
                matchedIDAttr = matchInstances.attribute("OCEANMatchedID").index();
                
                // Second row of the pair: the chosen donor, whose OCEANMatchedID points back at
                // the iterate-side row's ID.
                for (int instIdx = 0; instIdx < exposureInstancesToMatch.numInstances(); instIdx++){
                    if (Double.toString(exposureInstancesToMatch.instance(instIdx).value(uniqueIDAttr)).equals(uniqueIdFromDonorList)){
                        exposureInstanceToAdd = exposureInstancesToMatch.instance(instIdx);
                        // copy the exposureInstanceToAdd to the addMatchInstance
                        for (int attIdx = 0; attIdx < matchInstances.numAttributes(); attIdx++){
                            if (!addMatchInstance.attribute(attIdx).name().equals("OCEANMatchedID"))
                                addMatchInstance.setValue(addMatchInstance.attribute(attIdx), exposureInstanceToAdd.value(attIdx));
                            else{
                                // The back-pointer is stored as text for a string ID column and
                                // parsed to a number for a numeric one.
                                if (addMatchInstance.attribute(matchedIDAttr).isString()){
                                    addMatchInstance.setValue(matchedIDAttr, sorted_exposureCombinationMatchList.firstKey().toString());
                                }
                                else if (addMatchInstance.attribute(matchedIDAttr).isNumeric()){
                                    addMatchInstance.setValue(matchedIDAttr, Double.parseDouble(sorted_exposureCombinationMatchList.firstKey().toString()));
                                }
                            }
                        }
                        break;
                    }
                }
                matchInstances.add(addMatchInstance);
                
                // once a uniqueID has been selected then remove it from the other trials
                
                
                // remove the selected donor id from the match lists of all its other candidates
                for (String item : exposureCombinationDonorList.get(uniqueIdFromDonorList)){
                    // A donor is used once: every other iterate-side row that listed it loses it,
                    // and a row left with no candidates is dropped, so it stays in unmatchedList.
                    // Example: donor "7.0" listed by "1.0" and "3.0" is paired with "1.0", so
                    // "7.0" is removed from the list of "3.0".
                    if (exposureCombinationMatchList.containsKey(item))
                       if(exposureCombinationMatchList.get(item).contains(uniqueIdFromDonorList)){ 
                        ArrayList<String> matchItemValues = exposureCombinationMatchList.get(item);
                        matchItemValues.remove(uniqueIdFromDonorList);
                        matchItemValues.trimToSize();
                        if (matchItemValues.size() == 0){
                            exposureCombinationMatchList.remove(item);
                                        
                        }
                        else
                        {
                            exposureCombinationMatchList.put(item, matchItemValues);
                        }
                       
                    }
                  }
                
                // remove the set that has already been donated
            
                exposureCombinationDonorList.remove(uniqueIdFromDonorList);
                exposureCombinationMatchList.remove(uniqueIdFromMatchList);
                // Removing both IDs keeps the two rows out of later passes; taking the key out of
                // unmatchedList as well means only iterate-side rows never paired reach the
                // unmatched table.
                unmatchedList.remove(uniqueIdFromMatchList);
            }
            
            // The rows left unmatched in both groups are passed on to build the unmatched table.
            CreateUnmatchedTable(exposureInstancesToIterate, exposureInstancesToMatch, unmatchedList, exposureCombinationDonorList);
            
        }

        /**
         * Writes entry candidateIndex of candidateIDs into the matched-ID column, as text for a
         * string column or parsed as a number for a numeric one; a column of any other type is
         * left unchanged.
         */
        private void addMatchedID(
                int candidateIndex, 
                ArrayList<String> candidateIDs, 
                Instance addMatchInstance, 
                int matchedIDAttr) {
            if (addMatchInstance.attribute(matchedIDAttr).isString()){
                    addMatchInstance.setValue(matchedIDAttr, candidateIDs.get(candidateIndex));
                }
                else if (addMatchInstance.attribute(matchedIDAttr).isNumeric()){
                    addMatchInstance.setValue(matchedIDAttr, Double.parseDouble(candidateIDs.get(candidateIndex)));
                }
        }
        
        /**
         * Adds the leftover rows of both groups to unmatchInstances, match-side leftovers first;
         * OCEANMatchedID stays missing because a new Instance starts with every value missing. The
         * third argument receives unmatchedList from MatchAlgorithm.
         */
        private void CreateUnmatchedTable(
                Instances exposureInstancesToIterate, 
                Instances exposureInstancesToMatch, 
                HashMap<String, ArrayList<String>> exposureCombinationMatchList,
                HashMap<String, ArrayList<String>> exposureCombinationDonorList){
                
                // unmatched entries left in the donor list
                        for (String key : exposureCombinationDonorList.keySet()){

                            Instance unmatchInstance = new Instance(unmatchInstances.numAttributes());
                            unmatchInstance.setDataset(unmatchInstances);
                           
                            // Scans every match-side row, and a row is added for each row whose ID
                            // string equals the key.
                            for (int i = 0; i < exposureInstancesToMatch.numInstances(); i++) {
                                weka.core.Instance exposureUnmatchInstance = exposureInstancesToMatch.instance(i);
                                String unmatchUniqueID = Double.toString(exposureInstancesToMatch.instance(i).value(exposureInstancesToMatch.attribute(uniqueID)));
                                
                                if (unmatchUniqueID.equalsIgnoreCase(key)) {

                                    // The bound is the source table's column count, one less than
                                    // the output's, so the last column, OCEANMatchedID, is never
                                    // written.
                                    for (int attIdx = 0; attIdx < exposureInstancesToMatch.numAttributes(); attIdx++) {
                                        if (unmatchInstance.attribute(attIdx).name() != "OCEANMatchedID") {
                                            unmatchInstance.setValue(unmatchInstance.attribute(attIdx), exposureUnmatchInstance.value(attIdx));
                                        }
                                    }
                                    unmatchInstances.add(unmatchInstance);
                                }
                            }
                        }

                // unmatched entries left in the match list
                        for (String key : exposureCombinationMatchList.keySet()){

                            Instance unmatchInstance = new Instance(unmatchInstances.numAttributes());
                            unmatchInstance.setDataset(unmatchInstances);

                            // Same scan over the iterate side for rows that never got a partner.
                            for (int i = 0; i < exposureInstancesToIterate.numInstances(); i++) {
                                weka.core.Instance exposureUnmatchInstance = exposureInstancesToIterate.instance(i);
                                String unmatchUniqueID = Double.toString(exposureInstancesToIterate.instance(i).value(exposureInstancesToIterate.attribute(uniqueID)));

                                if (unmatchUniqueID.equalsIgnoreCase(key)) {

                                    for (int attIdx = 0; attIdx < exposureInstancesToIterate.numAttributes(); attIdx++) {
                                        if (unmatchInstance.attribute(attIdx).name() != "OCEANMatchedID") {
                                            unmatchInstance.setValue(unmatchInstance.attribute(attIdx), exposureUnmatchInstance.value(attIdx));
                                        }
                                    }
                                    unmatchInstances.add(unmatchInstance);
                                }
                            }
                        }
            }

        /**
         * Fills expectedValues from the match-side rows; a value already present is retried with
         * offsets 1e-9, 2e-9 and so on up to 1.0 until a free key appears. Example: two rows at
         * 0.4 get keys 0.4 and about 0.400000001, each mapped to its own ID string.
         */
        private void BuildExpectedValuesLookup(Instances exposureInstancesToMatch, HashMap<Double, String> expectedValues) {
            
            for(int i = 0; i < exposureInstancesToMatch.numInstances(); i++ ){
                int expectedIndex =  exposureInstancesToMatch.attribute("OCEANSexpceted").index();
                int uniqueIDIdx = exposureInstancesToMatch.attribute(uniqueID).index();
                double expected = exposureInstancesToMatch.instance(i).value(expectedIndex);
                // shift duplicate expected values by a tiny offset so every key stays unique
                for (double j = 0.0; j <= 1.0; j+=0.000000001){
                    if(expectedValues.containsKey(expected + j))
                            continue;
                        else{
                            expectedValues.put(expected + j, Double.toString(exposureInstancesToMatch.instance(i).value(uniqueIDIdx)));
                            break;
                            
                        }
                }
                
            }

        }
        
        
        /**
         * For each iterate-side row, lists the match-side IDs whose expected value lies strictly
         * within caliper of its own, nearest first, keyed by the row's ID string; a row with no
         * candidate gets an empty list and so stays in unmatchedList.
         */
        private HashMap<String, ArrayList <String>> CreateMatchCrossRef(Instances exposureInstancesToIterate, HashMap<Double, String> expectedValues){

            Double minExpectedToMatch = 0.0;
            Double maxExpectedToMatch = 0.0;
            

            HashMap<String, ArrayList<String>> matchList = new HashMap<String, ArrayList <String>>();
            
            for (int i = 0; i < exposureInstancesToIterate.numInstances(); i++) {
                int expectedIndex = exposureInstancesToIterate.attribute("OCEANSexpceted").index();
                int uniqueIDIdx = exposureInstancesToIterate.attribute(uniqueID).index();
                // Example: expected 0.50 and caliper 0.05 give the open interval 0.45 to 0.55.
                minExpectedToMatch = exposureInstancesToIterate.instance(i).value(expectedIndex) - this.caliper;
                maxExpectedToMatch = exposureInstancesToIterate.instance(i).value(expectedIndex) + this.caliper;

                HashMap<Double, String> sortedExpectedValue = MatchupOnExpectedValueDifference(expectedValues, minExpectedToMatch, maxExpectedToMatch, exposureInstancesToIterate.instance(i), expectedIndex);
                matchList.put(Double.toString(exposureInstancesToIterate.instance(i).value(uniqueIDIdx)),new ArrayList <String>(sortedExpectedValue.values()));
            }
            return matchList;
        }
        
        /**
         * Inverts the same search: each match-side ID that appears as a candidate maps to the
         * iterate-side IDs in whose range it fell, in row order; donors no row reached are absent
         * here and added by MatchAlgorithm.
         */
        private HashMap<String, ArrayList <String>> CreateDonorCrossRef(Instances exposureInstancesToIterate, HashMap<Double, String> expectedValues) {
        
            Double minExpectedToMatch = 0.0;
            Double maxExpectedToMatch = 0.0;
            HashMap<String, ArrayList<String>> donorList = new HashMap<String, ArrayList <String>>();
            
            for (int i = 0; i < exposureInstancesToIterate.numInstances(); i++) {
                int expectedIndex = exposureInstancesToIterate.attribute("OCEANSexpceted").index();
                int uniqueIDIdx = exposureInstancesToIterate.attribute(uniqueID).index();
                minExpectedToMatch = exposureInstancesToIterate.instance(i).value(expectedIndex) - this.caliper;
                maxExpectedToMatch = exposureInstancesToIterate.instance(i).value(expectedIndex) + this.caliper;

                HashMap<Double, String> sortedExpectedValue = MatchupOnExpectedValueDifference(expectedValues, minExpectedToMatch, maxExpectedToMatch, exposureInstancesToIterate.instance(i), expectedIndex);
                for (String key: sortedExpectedValue.values()){
                    if (!donorList.containsKey(key)){
                        ArrayList<String> donorMatchIDs = new ArrayList <String>();
                        donorMatchIDs.add(Double.toString(exposureInstancesToIterate.instance(i).value(uniqueIDIdx)));
                        donorList.put(key, donorMatchIDs);
                    }
                    else{
                        ArrayList<String> addUniqueIDs = donorList.get(key);
                        addUniqueIDs.add(Double.toString(exposureInstancesToIterate.instance(i).value(uniqueIDIdx)));
                        donorList.put(key, addUniqueIDs);
                    }
                }
            }
            return donorList;
        }
        
        
        /**
         * Result keys are absolute differences from the row's expected value, so iterating the
         * returned LinkedHashMap yields candidate IDs nearest first.
         */
        private HashMap<Double, String> MatchupOnExpectedValueDifference(HashMap<Double, String> expectedValues, Double minExpectedToMatch, Double maxExpectedToMatch, weka.core.Instance instance, int expectedIndex) {
            // look up the expected values that fall within the caliper range,
            // skipping the instance itself
            HashMap<Double, String> candidatesByDistance = new  HashMap<Double, String>();
            int uniqueIDx = instance.dataset().attribute(uniqueID).index();
            
            for (Double value: expectedValues.keySet()) {
                // Both bounds are exclusive: with expected 0.50 and caliper 0.05, a donor at 0.53
                // (difference 0.03) is kept and one at exactly 0.55 is not.
                if ( (value < maxExpectedToMatch) && (value > minExpectedToMatch)){
                    Double diff = Math.abs(value - instance.value(expectedIndex));
                    // A candidate carrying the row's own ID is skipped; the ID is compared as text
                    // for a string column and in Double.toString form for a numeric one.
                    if (instance.dataset().attribute(uniqueID).isString()){
                        if (instance.stringValue(uniqueIDx).equalsIgnoreCase(expectedValues.get(value).toString()))
                            continue;
                    }
                    else if (instance.dataset().attribute(uniqueID).isNumeric()){
                        if (Double.toString(instance.value(uniqueIDx)).equalsIgnoreCase(expectedValues.get(value).toString()))
                            continue;
                    }
                    candidatesByDistance.put(diff,expectedValues.get(value).toString());
                }
                
            }
            
            // Natural ascending order of the differences.
            Comparator<Double> keyComparator = new Comparator<Double>() 
            {
                @Override
                public int compare(final Double o1, final Double o2) {
                    return o1.compareTo(o2);
                }
            };
            
            ArrayList<Double> listSet = new ArrayList<Double>(candidatesByDistance.keySet());
            Collections.sort(listSet, keyComparator);
            // Kept in insertion order, so the candidates run from the nearest to the farthest.
            HashMap<Double, String> sortedMap = new LinkedHashMap<Double, String> ();
            Iterator<Double> it = listSet.iterator();
            while (it.hasNext()) 
            {
                Double key = it.next();
                sortedMap.put(key, candidatesByDistance.get(key));
            }

            return sortedMap;
        }
      }
        
        
        
    /**
     * Comparator for any values that have to be counted.
     */
    @Beta
    class ValueCountComparator implements Comparator {
         Map <String, ArrayList<String>> base;
         
         public ValueCountComparator (Map<String, ArrayList<String>> base) {
             this.base = base;
         }

         public int compare(Map <String, ArrayList<String>> a, Map <String, ArrayList<String>> b) {
         Integer size1 = a.values().size();
         Integer size2 = b.values().size();
         return size2.compareTo(size1);
        }

        /**
         * Used by Collections.sort on match-list entries: compares the sizes of the entries'
         * candidate lists in ascending order, so an entry with 1 candidate sorts before one with
         * 3.
         */
        @Override
        public int compare(Object a, Object b) {
            Integer size1 = ((ArrayList<String>)((Map.Entry)a).getValue()).size();
            Integer size2 = ((ArrayList<String>)((Map.Entry)b).getValue()).size();

            return size1.compareTo(size2);
        }
    }
    
}
