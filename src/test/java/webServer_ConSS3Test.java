import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Runs webServer_ConSS3 as its users do: a java process in a folder holding the model and example_SScon3.fasta
public class webServer_ConSS3Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	//a record of 13 lines: the sequence, then per predictor its states and E, C, H probabilities
	static String record(String name, String seq, String SPINEX, String PSIPRED, String PORTER) {
		return ">" + name + "\n" + seq + "\n" + predictor(SPINEX) + predictor(PSIPRED) + predictor(PORTER);
	}

	//a predictor's states line, then its E, C, H probability lines: 0.8 for the predicted state, 0.1 for the others
	static String predictor(String states) {
		String lines = states + "\n";
		for (char ss : "ECH".toCharArray()) {
			String[] prob = new String[states.length()];
			for (int aa = 0; aa < prob.length; aa++)
				prob[aa] = states.charAt(aa) == ss ? "0.8" : "0.1";
			lines += String.join(",", prob) + "\n";
		}
		return lines;
	}

	//runs a program on the given input in a new folder holding its model and returns what it printed
	static String run(File dir, String fasta, String program, String mainClass) throws Exception {
		Files.copy(new File(program + ".model").toPath(), new File(dir, program + ".model").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(dir, "example_" + program + ".fasta").toPath(), fasta.getBytes(StandardCharsets.UTF_8));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass)
				.directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	String run(File dir, String fasta) throws Exception {
		return run(dir, fasta, "SScon3", "webServer_ConSS3");
	}

	@Test
	public void predictsEveryResidueOfEveryProtein() throws Exception {
		File dir = tmp.newFolder();
		String out = run(dir, record("helix", "MKLAEELLKG", "CCHHHHHHCC", "CCHHHHHHCC", "CCHHHHHHCC") + "\n"
				+ record("strand", "GSVKVTVE", "CEEEEEEC", "CEEEEEEC", "CEEEEEEC"));
		assertEquals("Done!\n", out);
		List<String> pred = Files.readAllLines(new File(dir, "output_SScon3.pred").toPath());
		assertEquals(Arrays.asList(">helix", "MKLAEELLKG", "CCHHHHHHCC", ">strand", "GSVKVTVE", "CEEEEEEC", ""), pred);
		assertFalse(new File(dir, "feature18.arff").exists());
	}

	@Test
	public void loneHelixBecomesCoilOrStrand() throws Exception {
		File dir = tmp.newFolder();
		run(dir, record("lone", "MKLAEELLKG", "CCHCCEEHEE", "CCHCCEEHEE", "CCHCCEEHEE"));
		assertEquals("CCCCCEEEEE", Files.readAllLines(new File(dir, "output_SScon3.pred").toPath()).get(2));
	}

	@Test
	public void badRecordsStopBeforeAnyOutput() throws Exception {
		String good = record("p", "MKLAE", "CHHHC", "CHHHC", "CHHHC");
		String oneShort = good.substring(0, good.lastIndexOf('\n', good.length() - 2) + 1);
		String[] lines = good.split("\n");
		lines[7] = "0.1,0.8";
		String psipredStrand = String.join("\n", lines);
		String badState = good.replaceFirst("CHHHC", "CHXHC");
		String[][] cases = {
				{oneShort, "missed prediction results from 1 predictors !!\n"},
				{psipredStrand, "check the probability value of strand from PSIPRED !!\n"},
				{badState, "not a state from the 3 states\n"}};
		for (String[] c : cases) {
			File dir = tmp.newFolder();
			assertEquals(c[1], run(dir, c[0]));
			assertFalse(new File(dir, "output_SScon3.pred").exists());
		}
	}
}
