/*
 * Checks that InstanceBuilder turns either a CSV file or in-memory rows plus a header into
 * Instances, with lowercased column names, date columns typed as dates and the named outcome made
 * the nominal class. It also checks that malformed input makes the constructors throw with a
 * telling message. The first test reads the shared test CSV and then builds a small table from
 * lists. The second test feeds in three bad inputs: a CSV without the outcome column, an empty
 * file, and rows narrower than the header.
 */
package edu.ixderel.oceans.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstanceBuilderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void csvBecomesInstancesWithDatesAndANominalClass() throws Exception {
		InstanceBuilder builder = new InstanceBuilder(new File("Testing Files/OutcomePredictionRASPRT.csv"), "Outcome");
		Instances data = builder.getInstances();
		assertEquals(140, data.numInstances());
		assertEquals(9, data.numAttributes());
		assertTrue(data.attribute("report_date").isDate());
		// The date is stored as a number in the row, and formatDate must render it back in the
		// slash form shown.
		assertEquals("01/03/2023", data.attribute("report_date").formatDate(data.instance(0).value(1)));
		assertEquals("outcome", data.classAttribute().name());
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(data.classAttribute().value(0), data.classAttribute().value(1)));
		// Passing the current class name returns false, while switching to cad returns true and
		// changes the class of the same data object fetched above.
		assertFalse(builder.SetInstancesClass("Outcome"));
		assertTrue(builder.SetInstancesClass("cad"));
		assertEquals("cad", data.classAttribute().name());

		List<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		rows.add(new ArrayList<Object>(Arrays.asList("03/02/2024", "1.5", "1")));
		rows.add(new ArrayList<Object>(Arrays.asList("03/04/2024", "2", "0")));
		// This row is one value short of the header; it is kept, and its class is left missing.
		rows.add(new ArrayList<Object>(Arrays.asList("03/05/2024", "3")));
		data = new InstanceBuilder(rows, Arrays.asList("When", "Dose", "Y"), "y").getInstances();
		assertEquals(3, data.numInstances());
		assertTrue(data.instance(2).classIsMissing());
		assertTrue(data.attribute("when").isDate());
		assertEquals(1.5, data.instance(0).value(1), 0);
		// The class column holds nominal labels, so stringValue gives the label "0" rather than a
		// number.
		assertEquals("0", data.instance(1).stringValue(2));
	}

	@Test
	public void badInputThrows() throws Exception {
		File headerOnly = folder.newFile("header.csv");
		// The file has a header and one data row but no Outcome column.
		java.nio.file.Files.write(headerOnly.toPath(), "Age,LOS\n40,2\n".getBytes());
		List<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		rows.add(new ArrayList<Object>(Arrays.asList("40", "1")));
		// Each case holds an input, the outcome name or header, and a fragment that the exception
		// message must contain.
		for (Object[] input : new Object[][] {{headerOnly, "Outcome", "Dependent Variable not in the header row"},
				{folder.newFile("empty.csv"), "Outcome", "Empty Reader?"},
				{rows, Arrays.asList("Age", "LOS", "Outcome"), "do not match"}}) {
			try {
				if (input[0] instanceof File) {
					new InstanceBuilder((File) input[0], (String) input[1]);
				} else {
					new InstanceBuilder(rows, (List<String>) input[1], "Outcome");
				}
				// fail throws an AssertionError, which the catch of Exception does not swallow, so
				// a constructor that accepts bad input fails the test.
				fail();
			} catch (Exception e) {
				// The actual message is passed as the assertion message, so a mismatch shows what
				// was thrown.
				assertTrue(e.getMessage(), e.getMessage().contains((String) input[2]));
			}
		}
	}
}
