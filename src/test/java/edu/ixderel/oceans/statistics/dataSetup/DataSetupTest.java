/*
 * Checks the GenericDataSetup and SPRTDataSetup helpers that build and reshape Instances: reading
 * CSV text through arffBuilder, dropping columns or rows with missing values, and splitting a
 * table into row ranges, equal buckets, months and years named by their period. The counts come
 * from the shared CSV files: the 140 rows split into six monthly tables, and the yearly file holds
 * 150 rows split into three.
 */
package edu.ixderel.oceans.statistics.dataSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.ixderel.oceans.core.InstanceBuilder;
import edu.ixderel.oceans.core.Instances;
import edu.ixderel.oceans.statistics.analysis.SplitOptions;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class DataSetupTest {

	static Instances load(String file) throws Exception {
		return new InstanceBuilder(new File("Testing Files/" + file), "Outcome").getInstances();
	}

	static void assertTables(ArrayList<Instances> tables, int... sizes) {
		assertEquals(sizes.length, tables.size());
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], tables.get(i).numInstances());
		}
	}

	@Test
	public void arffTextReadsBackAsTheSameRows() throws Exception {
		// The text is a header followed by rows; Age reads back as a number and Outcome as the
		// nominal label "1".
		Instances arff = new Instances(new GenericDataSetup().arffBuilder(new StringReader("Age,Outcome\n40,1\n55,0\n"),
				Arrays.asList("Age"), "Outcome"));
		assertEquals(2, arff.numInstances());
		assertEquals(55, arff.instance(1).value(0), 0);
		assertEquals("1", arff.instance(0).stringValue(1));
	}

	@Test
	public void filtersWorkOnACopy() throws Exception {
		Instances data = load("OutcomePredictionRASPRT.csv");
		ArrayList<String> keep = new ArrayList<String>(Arrays.asList("age", "outcome"));
		SPRTDataSetup setup = new SPRTDataSetup();
		// The keep list names the lowercased columns to retain, so two columns remain.
		assertEquals(2, setup.RemoveAttributes(data, keep).numAttributes());
		data.instance(0).setMissing(2);
		data.instance(1).setMissing(3);
		// One cell is blanked in each of two rows, and the filtered table has 139 rows, one fewer
		// than the 140.
		assertEquals(139, setup.removeMissingValues(data, keep).numInstances());
		// The source still has 9 columns and 140 rows, so both filters return new tables.
		assertEquals(9, data.numAttributes());
		assertEquals(140, data.numInstances());
	}

	@Test
	public void tablesSplitByRowsBucketsYearsAndMonths() throws Exception {
		Instances data = load("OutcomePredictionRASPRT.csv");
		SPRTDataSetup setup = new SPRTDataSetup();
		// A split at 30 gives the first 30 rows and the remaining 110.
		assertTables(setup.SplitDataTables(data, "report_date", 30), 30, 110);
		ArrayList<Instances> buckets = new ArrayList<Instances>();
		// MultiSplitDataSetup fills the list passed in, here with four buckets of 35 rows; the
		// last bucket is named "4".
		setup.MultiSplitDataSetup(buckets, data, "report_date", 35, 4);
		assertTables(buckets, 35, 35, 35, 35);
		assertEquals("4", buckets.get(3).relationName());
		assertTrue(setup.SequencingColumnDataCheck(data, "report_date"));
		assertFalse(setup.SequencingColumnDataCheck(data, "age"));
		ArrayList<Instances> months = setup.SplitAndSetupDataSet(data, "report_date", "patient_id", SplitOptions.Month);
		assertTables(months, 23, 18, 21, 28, 29, 21);
		// Dates are stored as epoch milliseconds, and the first month's table is named by the
		// month abbreviation in the default locale.
		assertEquals(new SimpleDateFormat("MMM").format(new Date((long) data.instance(0).value(1))), months.get(0).relationName());
		ArrayList<Instances> years = setup.SplitAndSetupDataSet(load("OutcomePredRASPRTYrly.csv"), "report_date", "patient_id", SplitOptions.Year);
		assertTables(years, 51, 51, 48);
		assertEquals("2022", years.get(1).relationName());
	}
}
