/*
 * Tests webServer_ConSS5 end to end by starting it as a separate java process in a fresh temporary
 * folder, reusing webServer_ConSS3Test's process runner and per-predictor line builder. Each test
 * writes example_SScon5.fasta, then checks what the program printed and the contents of
 * output_SScon5.pred.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Runs webServer_ConSS5 as its users do: a java process in a folder holding the model and example_SScon5.fasta
public class webServer_ConSS5Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	//a record of 16 lines: the sequence, SSpro and PROTEUS states, PROTEUS confidence, then per predictor its states and E, C, H probabilities
	static String record(String name, String seq, String SSpro, String PROTEUS, String conf, String SPINEX, String PSIPRED, String PORTER) {
		return ">" + name + "\n" + seq + "\n" + SSpro + "\n" + PROTEUS + "\n" + conf + "\n"
				+ webServer_ConSS3Test.predictor(SPINEX) + webServer_ConSS3Test.predictor(PSIPRED) + webServer_ConSS3Test.predictor(PORTER);
	}

	String run(File dir, String fasta) throws Exception {
		// The shared runner copies SScon5.model from the test's working directory, so that file
		// must sit there for any test to run.
		return webServer_ConSS3Test.run(dir, fasta, "SScon5", "webServer_ConSS5");
	}

	@Test
	public void predictsEveryResidueOfEveryProtein() throws Exception {
		File dir = tmp.newFolder();
		// Here a blank line separates the two records, while the next test joins records with no
		// blank line between them.
		String out = run(dir, record("helix", "MKLAEELLKG", "CCHHHHHHCC", "TCHHHHHHCT", "5,6,7,8,9,9,8,7,6,5", "CCHHHHHHCC", "CCHHHHHHCC", "CCHHHHHHCC") + "\n"
				+ record("strand", "GSVKVTVE", "CEEEEEEC", "TBBEEEBC", "3,4,5,6,6,5,4,3", "CEEEEEEC", "CEEEEEEC", "CEEEEEEC"));
		assertEquals("Done!\n", out);
		List<String> pred = Files.readAllLines(new File(dir, "output_SScon5.pred").toPath());
		assertEquals(Arrays.asList(">helix", "MKLAEELLKG", "CCHHHHHHCC", ">strand", "GSVKVTVE", "CEEEEEEC", ""), pred);
		assertFalse(new File(dir, "feature25.arff").exists());
	}

	@Test
	public void loneHelixBecomesCoilOrStrand() throws Exception {
		File dir = tmp.newFolder();
		//a protein's first and last residues have no neighbour in it, so their H stays
		run(dir, record("lone", "MKLAEELLKG", "CCHCCEEHEE", "CCHCCEEHEE", "5,5,5,5,5,5,5,5,5,5", "CCHCCEEHEE", "CCHCCEEHEE", "CCHCCEEHEE")
				+ record("ends", "MKLA", "HCCH", "HCCH", "5,5,5,5", "HCCH", "HCCH", "HCCH")
				+ record("next", "MKLA", "CCCC", "CCCC", "5,5,5,5", "CCCC", "CCCC", "CCCC"));
		List<String> pred = Files.readAllLines(new File(dir, "output_SScon5.pred").toPath());
		assertEquals("CCCCCEEEEE", pred.get(2));
		// Each protein takes three output lines (name, sequence, prediction), so the second
		// protein's prediction is at index 3 + 2 = 5.
		assertEquals("HCCH", pred.get(5));
	}

	@Test
	public void badRecordsStopBeforeAnyOutput() throws Exception {
		String good = record("p", "MKLAE", "CHHHC", "CHHHC", "5,6,7,6,5", "CHHHC", "CHHHC", "CHHHC");
		// The record ends in a newline, so searching from two characters before the end finds the
		// newline before the last line, which cuts off PORTER's H probability line.
		String oneShort = good.substring(0, good.lastIndexOf('\n', good.length() - 2) + 1);
		// This leaves four confidence scores for five residues.
		String badConf = good.replace("5,6,7,6,5", "5,6,7,6");
		// The first match is the SSpro line, which directly follows the sequence, so B lands there
		// even though PROTEUS states in the first test use B.
		String badState = good.replaceFirst("CHHHC", "CHBHC");
		String[][] cases = {
				{oneShort, "missed prediction results from 1 predictors !!\n"},
				{badConf, "check the confidence scores from PROTEUS !!\n"},
				{badState, "not a state from the 3 states\n"}};
		for (String[] c : cases) {
			File dir = tmp.newFolder();
			assertEquals(c[1], run(dir, c[0]));
			assertFalse(new File(dir, "output_SScon5.pred").exists());
		}
	}
}
