/*
 * Fits a logistic regression on a dataset, or scores its rows with a given coefficient map, and
 * keeps the results in fields read through getters. Analyze copies the stored data and keeps only
 * the independent and dependent columns. It drops rows with missing values and hands the rest to
 * LRAnalysis, which fits LogisticRegression and turns each coefficient row into a
 * LogisticRegressionCoefficient with a Wald test, recording the same numbers in lrModel.
 * computeExpected checks lrModel against the independent variable names, filters the data the same
 * way, and fills logits and expected per row through computeExpectedValue. The deprecated
 * constructors fit at once; the others only store state until Analyze or computeExpected is
 * called.
 */
package edu.ixderel.oceans.statistics.analysis;

import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.dataSetup.GenericDataSetup;
import edu.ixderel.oceans.statistics.model.LogisticRegression;
import edu.ixderel.oceans.statistics.testing.WaldTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogisticRegressionAnalysis extends StatisticalAnalysis {

    /**
     * Rebuilt by each LRAnalysis call, with the intercept first and then one entry per non-class
     * attribute of the fitted data.
     */
    private List<LogisticRegressionCoefficient> lrcoefficients;
    private double deviance;
    private double logLikelihood;
    private double chiSquareStat;
    private String warning;
    /**
     * Set only by computeExpectedValue; expected[i], logits[i] and, after computeExpected,
     * outputs[i] all describe the same filtered row.
     */
    private double[] expected;
    private double[] outputs;
    private double[] logits;
    private double[][] inputs;
    /**
     * The two constructors that do not fit at once default limit to 0.001 and maxIteration to 50;
     * Analyze passes the current values on to LRAnalysis.
     */
    private double limit;
    private int maxIteration;
    private LogisticRegression logisticRegression;
    private WaldTest waldTestStat;
    /**
     * Maps a trimmed lower-case attribute name, plus the key "intercept", to a coefficient;
     * computeExpectedValue looks names up in the same form.
     */
    private HashMap<String, Double> lrModel;

    public List<LogisticRegressionCoefficient> getLRCoefficients() {
        return lrcoefficients;
    }

    public double getDeviance() {
        return deviance;
    }

    public double getLogLikelihood() {
        return logLikelihood;
    }

    public double getChiSquareStat() {
        return chiSquareStat;
    }

    public String getWarning() {
        return warning;
    }

    public double[] getExpected() {
        return expected;
    }

    public double[] getOutputs() {
        return outputs;
    }

    public double[] getLogits() {
        return logits;
    }

    public double[][] getInputs() {
        return inputs;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public int getMaxIteration() {
        return maxIteration;
    }

    public void setMaxIteration(int maxIteration) {
        this.maxIteration = maxIteration;
    }

    public HashMap<String, Double> getLrModel() {
        return lrModel;
    }

    /**
     * Inner class for each coefficient of the Log Regression
     */
    public class LogisticRegressionCoefficient {

        private String parameterName;
        private double parameterEstimate;
        private int degreeOfFreedom;
        private double stdErr;
        private double pValue;
        private double testStat;

        /**
         * Only name and estimate are set here; standard error, p-value, statistic and degrees of
         * freedom stay zero until LRAnalysis assigns them.
         */
        public LogisticRegressionCoefficient(String name, double estimate) {
            this.parameterName = name;
            this.parameterEstimate = estimate;
        }

        public String getName() {
            return this.parameterName;
        }

        public void setName(String name) {
            this.parameterName = name;
        }

        public double getEstimate() {
            return this.parameterEstimate;
        }

        public void setEstimate(double value) {
            this.parameterEstimate = value;
        }

        public int getDegreeOfFreedom() {
            return this.degreeOfFreedom;
        }

        public void setDegreeOfFreedom(int dof) {
            this.degreeOfFreedom = dof;
        }

        public double getStandardError() {
            return this.stdErr;
        }

        public void setStandardError(double stdErr) {
            this.stdErr = stdErr;
        }

        public double getPValue() {
            return this.pValue;
        }

        public void setPValue(double pval) {
            this.pValue = pval;
        }

        public double getTestStatistics() {
            return this.testStat;
        }

        public void setTestStatistics(double statVal) {
            this.testStat = statVal;
        }
    }

    /**
     * @param modelCoefficients - Logisitic Regression model parameters
     * @param inputDataSet - Input data which is to be tested
     * @param dependentVariable - Dependent variable name
     */
    public LogisticRegressionAnalysis(HashMap<String, Double> modelCoefficients, Instances inputDataSet,
        String dependentVariable) {
        // Analyze and computeExpected each start from a further copy of this field, so their
        // filtering does not reduce it between calls.
        classInstancesData = new Instances(inputDataSet);
        lrcoefficients = new ArrayList<LogisticRegressionCoefficient>();
        this.limit = 0.001;
        this.maxIteration = 50;
        this.lrModel = modelCoefficients;
        this.setDependentVariableName(dependentVariable);
        ArrayList<String> indVarNames = new ArrayList<String>();
        // The independent variables are the map's keys minus "intercept", so computeExpected's key
        // check passes for a map used this way.
        indVarNames.addAll(modelCoefficients.keySet());
        indVarNames.remove("intercept");
        this.independentVariableNames = indVarNames;
        // Reads the class column, so the dataset's class index must already be set.
        outputs = inputDataSet.attributeToDoubleArray(inputDataSet.classIndex());
    }

    /**
     * @param independentVariables
     * @param uniqueID
     * @param dependentVariableName
     * @deprecated
     */
    public LogisticRegressionAnalysis(Instances inputDataSet, List<String> independentVariables, String uniqueID,
        String dependentVariableName, double limit, int iteration) throws Exception {
        // The exception is rethrown unchanged; the catch does not alter what callers see.
        try {
            this.LRAnalysis(inputDataSet, independentVariables, uniqueID, dependentVariableName,
                limit, iteration);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * @param independentVariables
     * @param uniqueID
     * @param dependentVariableName
     * @deprecated
     */
    public LogisticRegressionAnalysis(Instances inputDataSet, List<String> independentVariables, String uniqueID,
        String dependentVariableName) throws Exception {
        try {
            this.LRAnalysis(inputDataSet, independentVariables, uniqueID, dependentVariableName,
                0.001, 50);
        } catch (IOException e) {
            throw e;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * @deprecated
     */
    public LogisticRegressionAnalysis(Instances inputData, ArrayList<String> independentVariableName,
        String sequencingColumn, String dependentVariableName) throws Exception {
        // No unique ID is passed; the fit uses the data exactly as given, with the default limit
        // and iteration count.
        this.LRAnalysis(inputData, independentVariableName, null, dependentVariableName,
            0.001, 50);
    }

    /**
     * @deprecated
     */
    public LogisticRegressionAnalysis(HashMap<String, Double> lRModel, Instances analyzeData,
        String sequencingColumn, String dependentVariableName) throws Exception {

        ArrayList<String> indVarNames = new ArrayList<String>();
        indVarNames.addAll(lRModel.keySet());
        indVarNames.remove("intercept");
        // lrModel is still null here, so LRAnalysis creates a fresh map for the fitted
        // coefficients.
        this.LRAnalysis(analyzeData, indVarNames, null, dependentVariableName, 0.001, 50);
        // Scoring uses the caller's map lRModel, not the coefficients just fitted into lrModel.
        computeExpectedValue(analyzeData, lRModel, dependentVariableName);
    }

    /**
     * @param inputDataSet
     * @param dependentVariable
     */
    public LogisticRegressionAnalysis(Instances inputDataSet, String dependentVariable) {
        // Starts with no independent variables and an empty model map; they must be filled before
        // Analyze, or only the dependent column survives the filtering.
        classInstancesData = new Instances(inputDataSet);
        lrcoefficients = new ArrayList<LogisticRegressionCoefficient>();
        this.limit = 0.001;
        this.maxIteration = 50;
        this.setDependentVariableName(dependentVariable);
        this.independentVariableNames = new ArrayList<String>();
        this.lrModel = new HashMap<String, Double>();
        outputs = inputDataSet.attributeToDoubleArray(inputDataSet.classIndex());
    }

    /**
     * Pure Virtual method which performs the Analysis. Executing this function
     * will set all the private objects pertaining to the Analysis
     *
     * @return True if analyzed is successful
     * @throws Exception
     */
    @Override
    public Boolean Analyze() throws Exception {
        // Reset first, so an exception thrown later leaves the flag false.
        isAnalyzed = false;
        Instances inputInstances = new Instances(this.classInstancesData);
        GenericDataSetup genDataSetup = new GenericDataSetup();
        // An ID column is added and recorded only when getUniqueID is empty; an existing ID is
        // reused.
        if (this.getUniqueID().equals("")) {
            this.uniqueID = genDataSetup.AddUniqueID(inputInstances);
        }
        ArrayList<String> attributesToKeep = new ArrayList<String>();
        attributesToKeep.addAll(this.independentVariableNames);
        attributesToKeep.add(this.getDependentVariableName());
        // Columns are cut before missing values are removed, so only the kept columns can cause a
        // row to be dropped.
        inputInstances = genDataSetup.RemoveAttributes(inputInstances, attributesToKeep);
        inputInstances = genDataSetup.removeMissingValues(inputInstances, attributesToKeep);
        this.LRAnalysis(inputInstances, this.getIndependentVariableNames(), this.getUniqueID(),
            this.getDependentVariableName(), this.getLimit(), this.getMaxIteration());
        isAnalyzed = true;
        return isAnalyzed;
    }

    /**
     * Method that will calculate the expected values for regressions after
     * setting the LR model
     * @return boolean denoting calculation status
     * @throws Exception
     */
    public Boolean computeExpected() throws Exception {
        Boolean isComputed = false;
        GenericDataSetup genDataSetup = new GenericDataSetup();
        if (this.getLrModel().isEmpty() || this.getLrModel() == null) {
            throw new Exception("LR Model dictionary can not be null or empty. " +
                "Please initialise it with the values pertinent to the " +
                "instances to be analyzed.");
        }
        // Any key besides "intercept" must appear exactly in the independent variable names, since
        // contains is case-sensitive; a key "Age" fails against a stored name "age".
        for (String attr : this.getLrModel().keySet()) {
            if (!attr.trim().toLowerCase().equalsIgnoreCase("intercept") &&
                !this.getIndependentVariableNames().contains(attr)) {
                throw new Exception("LR Model dictionary has coeffciients" +
                    " that is not consistent with the attributes of the " +
                    "Instances set to be analyzed.");
            }
        }
        if (this.getDependentVariableName() == null || this.getDependentVariableName().isEmpty()) {
            throw new Exception("The dependent variable is not set. Make sure you" +
                " have initialized the Logisitc Regression model correctly.");
        }
        ArrayList<String> attributesToKeep = new ArrayList<String>();
        attributesToKeep.addAll(this.independentVariableNames);
        attributesToKeep.add(this.getDependentVariableName());

        // Uses the same copy, column cut and missing-value removal as Analyze, so the scored rows
        // match what a fit on this data would see.
        Instances analyzeInstances = new Instances(this.classInstancesData);
        analyzeInstances = genDataSetup.RemoveAttributes(analyzeInstances,
            attributesToKeep);

        analyzeInstances = genDataSetup.removeMissingValues(analyzeInstances,
            attributesToKeep);
        // The outcomes of the scored rows only, so outputs[i] pairs with expected[i].
        outputs = analyzeInstances.attributeToDoubleArray(analyzeInstances.classIndex());
        computeExpectedValue(analyzeInstances, this.getLrModel(), this.getDependentVariableName());
        isComputed = true;
        return isComputed;
    }

    private void LRAnalysis(Instances inputDataSet, List<String> independentVariables,
        String uniqueID, String dependentVariableName, double limit, int iteration)
        throws Exception {
        // A new model and coefficient list on each call stop repeated fits from appending to
        // earlier results.
        logisticRegression = new LogisticRegression();
        lrcoefficients = new ArrayList<LogisticRegressionCoefficient>();
        // the deprecated constructors reach this point without a model map
        if (lrModel == null) {
            lrModel = new HashMap<String, Double>();
        }
        this.inputs = new double[][]{};
        logisticRegression.buildClassifier(inputDataSet);

        // Each estimate is the negation of coefficients()[i][0], and the Wald test is given the
        // negation of that again, tested against zero with the coefficient's standard error.
        LogisticRegressionCoefficient lr = new LogisticRegressionCoefficient("intercept",
            -1.0 * logisticRegression.coefficients()[0][0]);
        lr.setStandardError(logisticRegression.standardErrorsOfCoefficients()[0]);
        waldTestStat = new WaldTest(-1.0 * lr.parameterEstimate,
            0, lr.stdErr);
        lr.pValue = waldTestStat.getPValue();
        lr.testStat = waldTestStat.getStatistic();
        lr.degreeOfFreedom = 1;
        // Stored under the key that computeExpectedValue reads first.
        lrModel.put("intercept", -1.0 * logisticRegression.coefficients()[0][0]);
        lrcoefficients.add(lr);

        // Row 0 is the intercept; row i belongs to the i-th attribute of the fitted data that is
        // not the class, and is named after it.
        for (int i = 1; i < logisticRegression.coefficients().length; i++) {
            // Skips the class column. Example: with class index 2, rows 1, 2 and 3 give 0 < 2 →
            // attribute 0, 1 < 2 → attribute 1, and 2 < 2 is false → attribute 3.
            weka.core.Attribute predictor = inputDataSet.attribute(i - 1 < inputDataSet.classIndex() ? i - 1 : i);
            lr = new LogisticRegressionCoefficient(predictor.name().trim().toLowerCase(),
                -1.0 * logisticRegression.coefficients()[i][0]);
            lr.setStandardError(logisticRegression.standardErrorsOfCoefficients()[i]);
            waldTestStat = new WaldTest(-1.0 * lr.parameterEstimate,
                0, lr.stdErr);
            lr.pValue = waldTestStat.getPValue();
            lr.testStat = waldTestStat.getStatistic();
            // A nominal predictor with k values gets k − 1 degrees of freedom, so three values
            // give 2; any other predictor gets 1.
            lr.degreeOfFreedom = predictor.isNominal() ? predictor.numValues() - 1 : 1;
            lrcoefficients.add(lr);
            lrModel.put(predictor.name().trim().toLowerCase(),
                -1.0 * logisticRegression.coefficients()[i][0]);
        }
        // Taken from the fitted data, so it lines up with the rows that were actually modelled.
        outputs = inputDataSet.attributeToDoubleArray(inputDataSet.classIndex());
    }

    /**
     * logits: Function Z = Intercept + b1 * x1 expected: Probability P = 1 /
     * (1+exp(-Z))
     *
     * @param inputDataSet
     * @param lrModel
     * @param dependentVariableName
     */
    private void computeExpectedValue(Instances inputDataSet,
        HashMap<String, Double> lrModel, String dependentVariableName) {
        // Both arrays are replaced on each call and sized to the rows being scored.
        expected = new double[inputDataSet.numInstances()];
        logits = new double[inputDataSet.numInstances()];
        for (int i = 0; i < inputDataSet.numInstances(); i++) {
            // The map must hold "intercept" and every non-class attribute name, lower-cased; a
            // missing key makes get return null and doubleValue throw. Example: intercept -1,
            // coefficient 0.5 and value 2 give Z = 0 and probability 1 / (1 + e^0) = 0.5.
            double variableZ = lrModel.get("intercept").doubleValue();
            for (int j = 0; j < inputDataSet.numAttributes(); j++) {
                // The class column is skipped by a case-insensitive name match, while the
                // coefficient lookup uses the trimmed lower-case name.
                if (!inputDataSet.attribute(j).name().equalsIgnoreCase(dependentVariableName)) {
                    variableZ = variableZ
                        + (lrModel.get(inputDataSet.attribute(j).name().trim().toLowerCase()).doubleValue() * inputDataSet
                        .instance(i).value(j));
                }
            }
            logits[i] = variableZ;
            // Applies the logistic function to Z; Z = 2 gives 1 / (1 + e^-2) ≈ 0.881. A very
            // negative Z makes exp overflow to infinity, which yields 0.0 rather than an error.
            expected[i] = 1.0 / (1.0 + Math.exp(-variableZ));
        }
    }
}
