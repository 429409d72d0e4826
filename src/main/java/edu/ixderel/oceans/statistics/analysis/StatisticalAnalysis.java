package edu.ixderel.oceans.statistics.analysis;

import edu.ixderel.oceans.core.Instances;

import java.util.ArrayList;

/**
 * Base for analyses over one Instances table. Variable names are stored trimmed and lowercased, so
 * adds, removes and the dependent-variable check compare one spelling.
 */
abstract public class StatisticalAnalysis {

    protected Instances classInstancesData;
    protected Instances combinedOutputData;
    protected ArrayList<String> independentVariableNames = new ArrayList<String>();
    protected Boolean isAnalyzed;
    protected String uniqueID;

    private String dependentVariableName;
    private String sequencingColumn;

    public ArrayList<String> getIndependentVariableNames() {
        // Returns the live list. Changes made through it skip the table check in
        // AddIndependentVariable.
        return independentVariableNames;
    }

    public void setIndependentVariableNames(ArrayList<String> independentVariableNames) {
        // Appends to the current list rather than replacing it, and duplicates are not filtered.
        for(String name : independentVariableNames) {
            this.independentVariableNames.add(name.trim().toLowerCase());
        }
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID.trim().toLowerCase();
    }

    public String getDependentVariableName() {
        return dependentVariableName;
    }

    public void setDependentVariableName(String dependentVariableName) {
        this.dependentVariableName = dependentVariableName.trim().toLowerCase();
    }

    public String getSequencingColumn() {
        return sequencingColumn;
    }

    public void setSequencingColumn(String sequencingColumn) {
        this.sequencingColumn = sequencingColumn.trim().toLowerCase();
    }

    public Instances getClassInstancesData() {
        return classInstancesData;
    }

    public Instances getCombinedOutputData() {
        return combinedOutputData;
    }

    public Boolean getIsAnalyzed() {
        return isAnalyzed;
    }

    public abstract Boolean Analyze() throws Exception;

    /**
     * Removes the independent variable passed as the parameter. Recieves a variable name as string.
     * @param variableName Variable name as a string
     * @return false if the name is empty, true otherwise.
     * @throws Exception
     */
    public Boolean RemoveIndependentVariable(String variableName) throws Exception
    {
        variableName = variableName.trim().toLowerCase();
        // A call that removes nothing leaves the analysis as it was.
        Boolean wasAnalyzed = isAnalyzed;
        isAnalyzed = false;

        // Checked first, so naming the dependent variable throws even though it is never in the
        // list.
        if(dependentVariableName.trim().toLowerCase().equals(variableName.trim().toLowerCase()))
            throw new IllegalArgumentException("Trying to remove the dependent variable. Dependent variable is not in the list and can not be removed.");
        else if(variableName.isEmpty())
        {
            isAnalyzed = wasAnalyzed;
            return false;
        }
        else if(!independentVariableNames.contains(variableName))
        {
            isAnalyzed = wasAnalyzed;
            return true;
        }
        else if (classInstancesData.attribute(variableName)!=null)
        {
            // A String argument selects remove(Object), so the first equal name is removed, not an
            // index.
            independentVariableNames.remove(variableName);
            isAnalyzed = false;
            return true;
        }
        else
          throw new IllegalArgumentException("The original input table does not have the variable you are trying to add. Please check the input data and the variable you are trying to add");
    }

    /**
     * Remove independent variables passed as the parameter. Receives variable names as string.
     * @param variables independent variables
     * @return false if no variables are passed, true otherwise.
     * @throws Exception
     */
    public Boolean RemoveIndependentVariable(String[] variables) throws Exception {
        Boolean wasAnalyzed = isAnalyzed;
        isAnalyzed = false;

        if (variables.length == 0) {
            isAnalyzed = wasAnalyzed;
            return false;
        }

        // Empty and unlisted names are skipped. A throw part-way keeps the removals already made.
        for (int i = 0; i < variables.length; ++i) {
            String variableToRemove = variables[i].trim().toLowerCase();

            if(variableToRemove.isEmpty() || !independentVariableNames.contains(variableToRemove))
                continue;

            if (classInstancesData.attribute(variableToRemove)==null)
                throw new IllegalArgumentException("The original input table does not have " +
                        "the variable/s you are trying to add. Please check the input data and the variable/s you are trying to add");

            independentVariableNames.remove(variableToRemove);
        }

        return true;
    }

    /**
     * This method adds the indpendent variable, if its not already added. The variable has to be existing in the
     * original input table. The column name identifier has to match the original name.
     * @param variableName existing variable name eg: quantity
     * @return true if the variable is in the list
     * @throws Exception
     */
    public Boolean AddIndependentVariable(String variableName) throws Exception
    {
        variableName = variableName.trim().toLowerCase();
        isAnalyzed = false;

        if(dependentVariableName.trim().toLowerCase().equals(variableName.trim().toLowerCase()))
            throw new IllegalArgumentException("You can not add the dependent variable to the list of independent variables. Please add any other variable.");
        else if (variableName.trim().equals("") == true)
            throw new IllegalArgumentException("Cannot add an empty variable to the list.");
        else if(independentVariableNames.contains(variableName))
            return true;
        else if (classInstancesData.attribute(variableName)!=null)
        {
            // A name is listed only if the table has that attribute. An already-listed name
            // returns true unchanged.
            independentVariableNames.add(variableName);
            isAnalyzed = false;
        }
        else
            throw new IllegalArgumentException("The original input table does not have " +
                    "the variable you are trying to add. Please check the input data and the variable you are trying to add");

        return true;
    }


    /**
     * This method adds the indpendent variable, if its not already added. The variable has to be existing in the
     * original input table. The column name identifier has to match the original name.
     * @param variables existing variable name eg: quantity
     * @return true if the variables are in the list
     */
    public Boolean AddIndependentVariable(String[] variables)
    {
        isAnalyzed = false;

        if (variables.length == 0) {
            throw new IllegalArgumentException("Can not add empty variable array.");
        }

        // Each name is normalized before the checks. A throw part-way keeps the names already
        // added.
        for (int i = 0; i < variables.length; ++i) {
            String variableName = variables[i].trim().toLowerCase();

            if (variables[i].trim().toLowerCase().equals(""))
                throw new IllegalArgumentException("Can not add an empty string as a variable.");

            if (variableName.equals(dependentVariableName))
                throw new IllegalArgumentException("You can not add the dependent variable to the list of independent variables. Please add any other variable.");

            if(independentVariableNames.contains(variableName))
                continue;

            if (classInstancesData.attribute(variableName)!=null)
                independentVariableNames.add(variableName);
            else
                throw new IllegalArgumentException("The original input table does not have " +
                        "the variable/s you are trying to add. Please check the input data and the variable/s you are trying to add");
        }

        return true;
    }
}
