/*
 * Rewrites progs under a policy and runs the result in a fresh JVM per run, so policy state starts
 * over at every Runs.program call. inline prepends the SECURITY STATE header and requires the
 * inliner to exit with 0. assertViolation expects the output printed before the failing step, the
 * clause's message in stderr, and status 255, which is System.exit(-1) from Fail seen as a process
 * status.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rewritten programs enforcing their policies: each test inlines a policy into progs and runs the
 * program with a few steps.
 */
public class EnforcementTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File inline(String policy) throws Exception {
		File dir = Runs.folder(tmp.getRoot(), "SECURITY STATE\n" + policy);
		Runs run = Runs.inline(dir);
		assertEquals(run.err, 0, run.status);
		return dir;
	}

	private static void assertViolation(Runs run, String out, String message) {
		assertEquals(out, run.out);
		// The newline on each side makes the message match a whole line of stderr, not part of a
		// longer one.
		assertTrue(run.err, run.err.contains("\n" + message + "\n"));
		assertEquals(255, run.status);
	}

	@Test
	public void beforeRunsTheFirstGuardThatHoldsAndStopsWhenNoneDoes() throws Exception {
		File dir = inline("int calls = 0;\nint made = 0;\n"
				+ "BEFORE progs.Calc.<init>() PERFORM made < 2 -> { made = made + 1; }\n"
				+ "BEFORE progs.Calc.twice(int x) PERFORM\n"
				+ "  x == 1 -> { calls = calls + 10; }\n"
				+ "  x < progs.Calc.limit -> { calls = calls + 1; }\n"
				+ "BEFORE progs.Calc.add(int x) PERFORM calls == 11 -> { skip; }\n"
				+ "BEFORE progs.Calc.greet(String s) PERFORM s.startsWith(\"b\") || s.equals(\"ann\") -> { skip; }\n");
		// Trace: twice:1 takes the first guard (calls 10) and twice:2 the second (calls 11, 2 <
		// limit 3), so add:5 passes. new passes with made going from 1 to 2, since main's own Calc
		// counted first. twice:3 fits no guard and stops the run.
		assertViolation(Runs.program(dir, "twice:1", "twice:2", "add:5", "greet:bob", "greet:ann", "new", "twice:3"),
				"2\n4\n5\nhi bob\nhi ann\n0\n", "BEFORE progs/Calc.twice(I) violated.");
		assertViolation(Runs.program(dir, "greet:carl"), "", "BEFORE progs/Calc.greet(Ljava/lang/String;) violated.");
		assertViolation(Runs.program(dir, "add:5"), "", "BEFORE progs/Calc.add(I) violated.");
		// main's Calc makes made 1 and the first step makes it 2, so the second new fails after
		// printing 0.
		assertViolation(Runs.program(dir, "new", "new"), "0\n", "BEFORE progs/Calc.<init>() violated.");
	}

	@Test
	public void afterBindsTheResultAndReadsFieldsFromBeforeTheCall() throws Exception {
		File dir = inline("AFTER int r = progs.Calc.twice(int x) PERFORM r == 4 -> { skip; }\n"
				+ "AFTER progs.Calc.bump(progs.Calc c) PERFORM c.total == 0 -> { skip; }\n");
		Runs run = Runs.program(dir, "twice:2", "bump");
		assertEquals(run.err, "4\n1\n", run.out);
		assertEquals(0, run.status);
		assertViolation(Runs.program(dir, "twice:3"), "", "AFTER progs/Calc.twice(I) violated.");
		// The first bump passes even though total is 1 afterwards, so c.total reads 0 from before
		// the call; the second sees 1 and fails.
		assertViolation(Runs.program(dir, "bump", "bump"), "1\n", "AFTER progs/Calc.bump(Lprogs/Calc;) violated.");
	}

	@Test
	public void exceptionalRunsWhenTheCallThrowsAndRethrows() throws Exception {
		// The BEFORE clause puts a call without exceptional code beside the watched one.
		File dir = inline("int failures = 0;\n"
				+ "BEFORE progs.Calc.twice(int x) PERFORM true -> { skip; }\n"
				+ "EXCEPTIONAL progs.Calc.div(int a, int b) PERFORM failures == 0 -> { failures = failures + 1; }\n");
		Runs run = Runs.program(dir, "div:6:3", "div:1:0", "twice:1");
		// div:1:0 runs the clause (failures becomes 1), then the exception reaches App's catch.
		assertEquals(run.err, "2\ncaught / by zero\n2\n", run.out);
		assertEquals(0, run.status);
		assertViolation(Runs.program(dir, "div:1:0", "div:1:0"), "caught / by zero\n",
				"EXCEPTIONAL progs/Calc.div(II) violated.");
	}

	@Test
	public void aSecondThreadEndsTheProgram() throws Exception {
		File dir = inline("BEFORE progs.Calc.twice(int x) PERFORM true -> { skip; }\n");
		// The second thread's twice(1) prints nothing, so only the main thread's 2 appears.
		assertViolation(Runs.program(dir, "twice:1", "thread"), "2\n", "Program terminated due to thread violation!");
	}

	@Test
	public void anIfWithoutElseLeavesNothingOnTheStack() throws Exception {
		File dir = inline("BEFORE progs.Calc.twice(int x) PERFORM true -> { if (x > 0) { skip; } }\n");
		// The call sits inside 1 + twice(2), so a stray value left by the inlined if would change
		// or break the printed 5.
		assertEquals("5\n", Runs.program(dir, "sum:2").out);
	}

	@Test
	public void anInterfaceCallOfAnotherClassRunsUnchanged() throws Exception {
		// Any interface call add(Object) is relevant, but only ArrayList has code.
		File dir = inline("BEFORE java.util.ArrayList.add(Object o) PERFORM false -> { skip; }\n");
		Runs run = Runs.program(dir, "list:a");
		// A false guard would fail if the clause ran, so [a] with status 0 shows the call went
		// through unchanged.
		assertEquals(run.err, "[a]\n", run.out);
		assertEquals(0, run.status);
	}
}
