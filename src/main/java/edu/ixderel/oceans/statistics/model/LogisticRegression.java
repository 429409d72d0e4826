package edu.ixderel.oceans.statistics.model;

import java.util.Arrays;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

import weka.classifiers.functions.Logistic;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Weka's Logistic classifier, extended with the standard errors of its coefficients.
 */
public class LogisticRegression extends Logistic
{
	private double[] standardErrors;

	@Override
	public void buildClassifier(Instances train) throws Exception {
		super.buildClassifier(train);
		standardErrors = computeStandardErrors(train);
	}

	/**
	 * One standard error per row of coefficients(), intercept first: the square roots of the
	 * diagonal of the inverse of X'WX, with W = p(1-p) at the fitted coefficients. They are NaN
	 * where that matrix cannot be inverted or the coefficients do not match the attributes.
	 */
	public double[] standardErrorsOfCoefficients() {
		return standardErrors;
	}

	private double[] computeStandardErrors(Instances trainingData) {
		double[][] coefficients = coefficients();
		int size = coefficients.length;
		double[] errors = new double[size];
		Arrays.fill(errors, Double.NaN);
		if (size != trainingData.numAttributes()) {
			return errors;
		}
		double[][] information = new double[size][size];
		for (int i = 0; i < trainingData.numInstances(); i++) {
			Instance row = trainingData.instance(i);
			if (row.classIsMissing()) {
				continue;
			}
			double[] x = new double[size];
			x[0] = 1.0;
			for (int j = 0, k = 1; j < trainingData.numAttributes(); j++) {
				if (j != trainingData.classIndex()) {
					x[k++] = row.value(j);
				}
			}
			double z = 0;
			for (int k = 0; k < size; k++) {
				z += coefficients[k][0] * x[k];
			}
			double p = 1.0 / (1.0 + Math.exp(-z));
			for (int a = 0; a < size; a++) {
				for (int b = 0; b < size; b++) {
					information[a][b] += x[a] * x[b] * p * (1.0 - p);
				}
			}
		}
		LUDecomposition decomposition = new LUDecomposition(new Array2DRowRealMatrix(information));
		if (!decomposition.getSolver().isNonSingular()) {
			return errors;
		}
		RealMatrix covariance = decomposition.getSolver().getInverse();
		for (int k = 0; k < size; k++) {
			errors[k] = Math.sqrt(covariance.getEntry(k, k));
		}
		return errors;
	}
}
