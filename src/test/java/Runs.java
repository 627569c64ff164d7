import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the inliner and the rewritten test program in child JVMs, since both end with System.exit.
 * The folder holds the policy and a copy of the classes under progs.
 */
class Runs {
	final int status;
	final String out, err;

	private Runs(int status, String out, String err) {
		this.status = status;
		this.out = out;
		this.err = err;
	}

	static File folder(File dir, String policy) throws Exception {
		File progs = new File(Runs.class.getResource("progs").toURI());
		new File(dir, "progs").mkdirs();
		for (File f : progs.listFiles())
			Files.copy(f.toPath(), new File(dir, "progs/" + f.getName()).toPath());
		Files.write(new File(dir, "policy.txt").toPath(), policy.getBytes("UTF-8"));
		return dir;
	}

	/** The inliner on policy.txt and every class of progs, with any options before them. */
	static Runs inline(File dir, String... options) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		args.add("policy.txt");
		for (String name : new File(dir, "progs").list())
			args.add("progs/" + name);
		return tool(dir, args.toArray(new String[0]));
	}

	/** The inliner with these arguments. */
	static Runs tool(File dir, String... args) throws Exception {
		return java(dir, System.getProperty("java.class.path"), "Main", Arrays.asList(args));
	}

	/** The rewritten program, with the given steps. */
	static Runs program(File dir, String... steps) throws Exception {
		return java(dir, "inlined", "progs.App", Arrays.asList(steps));
	}

	private static Runs java(File dir, String classPath, String main, List<String> args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-noverify", "-cp", classPath, main));
		command.addAll(args);
		File out = new File(dir, "out.txt"), err = new File(dir, "err.txt");
		Process p = new ProcessBuilder(command).directory(dir)
				.redirectOutput(out).redirectError(err).start();
		int status = p.waitFor();
		return new Runs(status, read(out), read(err));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
