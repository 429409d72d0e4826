package edu.ixderel.oceans.statistics.model;

import weka.classifiers.functions.Logistic;

/**
 * Weka's Logistic classifier, used unchanged under this package's name.
 */
public class LogisticRegression extends Logistic
{
}
