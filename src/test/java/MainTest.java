/*
 * Drives the inliner in a child JVM on a folder holding progs and a policy, checking its status,
 * its output and the files it leaves. Rewritten classes and SecState go under inlined unless -out
 * names another folder. Type errors are listed on stderr with status 0 and nothing is written; a
 * syntax error or an unreadable policy gives status 255.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tool from the command line: help, writing the classes, and what it does with a policy that
 * does not parse or type-check.
 */
public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String POLICY = "SECURITY STATE\nint n = 0;\n"
			+ "BEFORE progs.Calc.twice(int x) PERFORM x > 0 -> { n = n + 1; }\n";

	@Test
	public void helpPrintsVersionAndUsage() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), POLICY);
		// Both -help and an empty argument list must print the same help and exit with 0.
		for (Runs run : new Runs[] { Runs.inline(dir, "-help"), Runs.tool(dir) }) {
			assertEquals(0, run.status);
			assertTrue(run.out, run.out.startsWith("Version info: Build number 14, build date 20070623\n"
					+ "USAGE: java -jar Inliner.jar policy class1 class2 ... classN"));
		}
	}

	@Test
	public void inlineWritesEachClassAndSecState() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), POLICY);
		Runs run = Runs.inline(dir);
		assertEquals(run.err, 0, run.status);
		for (String name : new String[] { "progs/App.class", "progs/Calc.class", "SecState.class" }) {
			assertTrue(run.out, run.out.contains("Wrote inlined/" + name + "\n"));
			assertTrue(name, new File(dir, "inlined/" + name).isFile());
		}
		RandomAccessFile state = new RandomAccessFile(new File(dir, "inlined/SecState.class"), "r");
		// Skips the four-byte magic; the int read next holds the class file's minor and major
		// version together.
		state.seek(4);
		assertEquals(0x30, state.readInt());
		state.close();
	}

	@Test
	public void outNamesTheOutputFolder() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), POLICY);
		Runs run = Runs.inline(dir, "-out", "rewritten");
		assertTrue(run.out, run.out.contains("Wrote rewritten/progs/Calc.class\n"));
		assertTrue(run.out, run.out.contains("Wrote rewritten/SecState.class\n"));
		assertTrue(new File(dir, "rewritten/SecState.class").isFile());
		// With -out the default inlined folder is never created.
		assertFalse(new File(dir, "inlined").exists());
	}

	@Test
	public void typeErrorsAreListedWithPositionsAndNothingIsWritten() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), "SECURITY STATE\nint n = true;\n"
				+ "BEFORE progs.Calc.twice(int x) PERFORM\n  x + 1 -> { m = 1; }\n");
		Runs run = Runs.inline(dir);
		// Type errors still exit with 0; only the absence of output files shows the failure.
		assertEquals(0, run.status);
		// The substring skips whatever precedes the list. The undeclared m gives two errors, one
		// with a position and one without, so three mistakes make four.
		assertEquals("4 errors found:\n"
				+ "Error (line 2, column 1). Incompatible types in assignment: I, Z.\n"
				+ "Error (line 4, column 3). ->: Boolean expression required, found I.\n"
				+ "Error (line 4, column 14). Unknown variable: m.\n"
				+ "Error. m not declared.\n", run.err.substring(run.err.indexOf("4 errors")));
		assertFalse(new File(dir, "inlined").exists());
	}

	@Test
	public void syntaxErrorOrMissingPolicyEndsWithStatus255() throws Exception {
		File dir = Runs.folder(tmp.getRoot(), "SECURITY STATE\nint n = 0;\n"
				+ "BEFORE progs.Calc.twice(int x) PERFORM\n  x > 0 -> { n = n + ; }\n");
		Runs run = Runs.inline(dir);
		assertEquals(255, run.status);
		// Column 22 is the ';' right after "+ ", the first token the grammar cannot take there.
		assertTrue(run.err, run.err.contains("Error: Syntax error (line 4, column 22).\n"));
		run = Runs.tool(dir, "missing.txt", "progs/Calc.class");
		assertEquals(255, run.status);
		// Policy file names resolve against the child's working directory, dir.
		assertTrue(run.err, run.err.contains("Error: missing.txt (No such file or directory)\n"));
		assertFalse(new File(dir, "inlined").exists());
	}
}
