package edu.ixderel.oceans.statistics.model;

import java.util.HashMap;

/**
 * Main analytics class for Risk Adjusted SPRT algorithm. It first checks for the validity of the input parameters.
 * Then, calculates the value for each of the parameters involved in the SPRT algorithm including upper control limit,
 * lower control limit and raSPRT value. Finally, it makes distinction between the cases in which the OR (Odds Ratio)
 * is greater and smaller than one and provides the final report according to the case.
 */
public class RiskAdjustedSPRT {
	
	/**
	 * One case: the observed outcome, its expected probability and its raSPRT increment.
	 */
	public class RASPRTValue
	{
	private double depvar;
	private double indepvar;
	private double rasprt_value;
	
	
	public  RASPRTValue (double dep_var, double indep_var, double raSPRT_value)	{			
			depvar = dep_var;
			indepvar = indep_var;
			rasprt_value = raSPRT_value;		
	}		
		
	public double getDepvar()	{
		return this.depvar;
	}
	
	public double getIndepvar()	{
		return this.indepvar;
	}
	
	public double getValue()	{
		return this.rasprt_value;
	}
}
	
	private String result;
	private double ODDSRATIO;
	private double ALPHA;
	private double BETA;
	private double LOG_LIKELIHOOD_RATIO;
	private boolean EXCEEDS_LIMIT;
	private long THRESHOLD_CASE_NUM;
	private double DEC_A_BOUND, DEC_B_BOUND;
	/**
	 * Keys are 0-based case numbers in add order. Each value is the running sum of increments up
	 * to that case.
	 */
	private HashMap<Long,Double> raSprtCumllr;
	private HashMap<Long,RASPRTValue> raSprtValues;
	/**
	 * It is a getter method for the result of the SPRT algorithm result.
	 * @return the computed value of the result
	 */
    public String getRASPRTResult()	{
    	return this.result;
    }
    /**
     * It is a getter method for the Odds Ratio parameter used in the algorithm.
     * @return the given Odds Ratio.
     */
	public double getOddsRatio()	{
		return this.ODDSRATIO;
	}
	
	/**
     * It is a getter method for the Alpha parameter used in the algorithm.
     * @return the given Alpha
     */
	public double getErrAlpha()	{
		return this.ALPHA;
	}
	
	/**
     * It is a getter method for the Beta parameter used in the algorithm.
     * @return the given Beta
     */
	public double getErrBeta()	{
		return this.BETA;
	}
	
	/**
     * It is a getter method for the log likelihood value.
     * @return the Log Likelihood
     */
	public double getLogLikelihood()	{
		return this.LOG_LIKELIHOOD_RATIO;
	}
		
	public HashMap<Long,Double> getRaSprtCumllr()	{		
		return this.raSprtCumllr;
	}
	
	public boolean isCompleted()	{
		return this.EXCEEDS_LIMIT;
	}
	
	public long getThresholdCase()	{
		return this.THRESHOLD_CASE_NUM;
	}
	
	public double getUpperControlLimits()	{
		return this.DEC_A_BOUND;
	}
	
	public double getLowerControlLimits()	{
		return this.DEC_B_BOUND;
	}
	
	public HashMap<Long,RASPRTValue> getRaSprtValues()	{		
		return this.raSprtValues;
	}
	
	/**
	 * It is a constructor for the RiskAdjustedSPRT class. It builds a SPRT algorithm according to the three given parameters.
	 * 
	 * @param odds_ratio number used by the SPRT algorithm
	 * @param alpha error to control for Type I
	 * @param beta error to control for Type II
	 * @throws Exception in case any of the parameters is invalid (i.e., invalid Odds Ratio).
	 */
	public RiskAdjustedSPRT(double odds_ratio,
					 double alpha,
					 double beta) throws Exception	{
		
		// An odds ratio of 1 is rejected because ln(1) = 0 divides both bounds and every
		// increment. Alpha and beta lie strictly between 0 and 1 so the logs stay finite.
		if (odds_ratio == 1 || odds_ratio <= 0)	{
			throw new Exception ("Invalid Odds Ratio");
		}
		else if (alpha <= 0 || alpha >= 1)	{
			throw new Exception ("Invalid alpha error");
		}
		if (beta <= 0 || beta >= 1)	{
			throw new Exception ("Invalid beta error");
		}
		else	{
			ODDSRATIO = odds_ratio;
			ALPHA = alpha;
			BETA = beta;
			// With OR 2, alpha 0.05 and beta 0.2, A = ln(16)/ln(2) = 4 and B = -ln(4.75)/ln(2) ≈
			// -2.25. When OR is below 1, ln(OR) is negative, so A becomes negative and B positive.
			// That is why the comparisons flip.
			DEC_A_BOUND = Math.log((1.0 - BETA) / ALPHA) / 
								Math.log(odds_ratio);
			DEC_B_BOUND = -1.0 * Math.log((1.0 - ALPHA) / BETA) / 
								Math.log(odds_ratio);							
			raSprtCumllr = new HashMap<Long,Double>();
			raSprtValues = new HashMap<Long,RASPRTValue>();
		}	
	}
	/**
	 * This function is used to obtain the final text summary of the SPRT algorithm
	 * @return the text summary of the hypothesis test
	 * @throws Exception if the threshold case does not exceed the control limits
	 */
	public String getResult() throws Exception	{
		
		// Judges the running total at the first crossing case, not the latest total.
		if (EXCEEDS_LIMIT)	{			
			if (ODDSRATIO > 1)	{			
				if (raSprtCumllr.get(THRESHOLD_CASE_NUM).doubleValue()>= DEC_A_BOUND)	{
					result = "The hypothesis that the risk adjusted data exceed an odds ratio of " + 
							ODDSRATIO + " for an alpha error of " + ALPHA + " and beta error of " 
							+ BETA + " is CONFIRMED";
				}
				else if (raSprtCumllr.get(THRESHOLD_CASE_NUM).doubleValue() <= DEC_B_BOUND)	{
					result = "The hypothesis that the risk adjusted data exceed an odds ratio of " + 
							ODDSRATIO + " for an alpha error of " + ALPHA + " and beta error of " 
							+ BETA + " is REJECTED";					
				}	
				else	{
					throw new Exception ("Threshold case does not exceed control limits");
				}
			}
			
			else	{		
				if (raSprtCumllr.get(THRESHOLD_CASE_NUM).doubleValue() <= DEC_A_BOUND)	{
					result = "The hypothesis that the risk adjusted data exceed an odds ratio of " + 
							ODDSRATIO + " for an alpha error of " + ALPHA + " and beta error of " 
							+ BETA + " is CONFIRMED";
				}
				else if (raSprtCumllr.get(THRESHOLD_CASE_NUM).doubleValue() >= DEC_B_BOUND)	{
					result = "The hypothesis that the risk adjusted data exceed an odds ratio of " + 
							ODDSRATIO + " for an alpha error of " + ALPHA + " and beta error of " 
							+ BETA + " is REJECTED";					
				}	
				else	{
					throw new Exception ("Threshold case does not exceed control limits");
				}
			}
		}	
	
		else	{
			result = "Insufficient information to confirm or reject the " +
					 "hypothesis that the risk adjusted data exceed an odds " +
					 "ratio of " + ODDSRATIO + " for an alpha error of " +
					 ALPHA + " and beta error of " + BETA;	 				
		}		
		return result;
}

	/**
	 * Returns the same live map as getRaSprtCumllr.
	 */
	public HashMap<Long,Double> RASprtCumLLR()	{		
		return this.raSprtCumllr;
	}
	
	/**
	 * Increment = observed - ln(1 - p + OR*p)/ln(OR). With OR 2 and p 0.25 the log term is about
	 * 0.322, so an observed 1 adds about 0.678 and an observed 0 adds about -0.322.
	 */
	public void add (double observedValue, double expectedValue)	{
		
		double sprt_value = observedValue - (Math.log(1 - expectedValue + (ODDSRATIO * 
				expectedValue)))/(Math.log(ODDSRATIO));
		RASPRTValue ra_value = new RASPRTValue (observedValue, expectedValue, sprt_value);
		
		// The key is the current size, so keys run 0, 1, 2, ... in step with raSprtCumllr.
		raSprtValues.put((long)raSprtValues.size(), ra_value);
		
		double prior_value = 0;
		if (raSprtCumllr.size() > 0)	{
			prior_value = raSprtCumllr.get(raSprtCumllr.size() - 1L);
		}
		raSprtCumllr.put((long)raSprtCumllr.size(),prior_value + ra_value.getValue());
		
		// Only the first crossing is recorded. Later adds keep extending the running total but
		// leave THRESHOLD_CASE_NUM unchanged.
		if (!EXCEEDS_LIMIT)	{
			if (ODDSRATIO > 1)	{			
				if (raSprtCumllr.get(raSprtCumllr.size() - 1L) >= DEC_A_BOUND || raSprtCumllr.get(raSprtCumllr.size() - 1L) <= DEC_B_BOUND)	{
					EXCEEDS_LIMIT = true;		
					THRESHOLD_CASE_NUM = raSprtCumllr.size() - 1;					
				}	
			}
			
			else	{
				if (raSprtCumllr.get(raSprtCumllr.size() - 1L) <= DEC_A_BOUND || raSprtCumllr.get(raSprtCumllr.size() - 1L) >= DEC_B_BOUND)	{
					EXCEEDS_LIMIT = true;
					THRESHOLD_CASE_NUM = raSprtCumllr.size() - 1;					
				}
				
			}		
		}
	}
}
