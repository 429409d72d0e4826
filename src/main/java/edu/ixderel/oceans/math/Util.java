package edu.ixderel.oceans.math;

public class Util {

  /**
   * Convenience function for calculating the sample mean from the given array
   * of values.
   *
   * @param inputs
   *          The sample for which the mean is to be calculated.
   * @return Sample mean of the given inputs.
   */
  public static double Mean(double[] inputs) {
    // Throws IllegalArgumentException for an empty array; a null array throws NullPointerException
    // at inputs.length.
    double mean = 0;

    try {
      if (inputs.length < 1) {
        throw new IllegalArgumentException(
            "Input parameter is not a valid array of values.");
      }
      for (int i = 0; i < inputs.length; i++) {
        mean += inputs[i];
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
    mean = mean / inputs.length;
    return mean;
  }

  /**
   * Convenience function for calculating the sample variance from the given
   * array of values.
   *
   * @param inputs
   *          The sample for which the variance is to be calculated.
   * @return Sample variance of the given inputs.
   */
  public static double Variance(double[] inputs) {
    double variance = 0;

    try {
      double mean = Mean(inputs);

      if (inputs.length < 1) {
        throw new IllegalArgumentException(
            "Input parameter is not a valid array of values.");
      }
      for (int i = 0; i < inputs.length; i++) {
        variance += ((Math.pow(inputs[i] - mean, 2)));
      }
      // Divides by n, not n - 1: for {1, 3} the mean is 2 and the variance (1 + 1) / 2 = 1.
      variance = variance / (inputs.length);
    } catch (IllegalArgumentException e) {
      throw e;
    }
    return variance;
  }

  /**
   * Convenience function for calculating the sample standard deviation from the
   * given array of values
   *
   * @param inputs
   *          The sample for which the variance is to be calculated
   * @return Standard Deviation of the given inputs
   */
  public static double StdDev(double[] inputs) {
    // Same input rules as Mean; for {1, 3} this returns 1.
    return Math.sqrt(Variance(inputs));
  }
}
