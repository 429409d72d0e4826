package edu.ixderel.oceans.statistics.analysis;

/**
 * Parameters needed for the propensity score matching process
 *
 */
public class PropensityScoreMatchParameters
{
	//Enumeration for how matches are chosen
	public enum PropensityScoreMatchType
	{
		/// Match is by closest.
		CLOSEST,

		/// Match is by random order
		RANDOM
	}

	/// <summary>
	/// Enumeration for matching order.
	/// </summary>
	public enum PropensityScoreMatchOrder
	{
		/// User set.
		USERSET,

		/// Random order.
		RANDOMORDER,

		/// Rarest first.
		RAREST
	}

	/// <summary>
	/// Enumeration for calipers
	/// </summary>
	public enum PropensityScoreCaliperType
	{
		/// Exposure Probability.
		EXPOSUREPROBABILITY,

		/// Logit SD.
		LOGITSD
	}


	/// <summary>
	/// Specifies the type of Outcome Variable in the model
	/// </summary>
	public enum OutcomeVariableType
	{
		/// Boolean.
		BOOLEAN,

		/// Continuous 
		CONTINUOUS
	}


}
