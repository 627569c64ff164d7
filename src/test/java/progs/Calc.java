/*
 * Static and instance calls for policies to watch; guards read limit and total, add and bump
 * change total, div throws for b zero.
 */
package progs;

/**
 * The calls that the tests' policies watch.
 */
public class Calc {
	public static int limit = 3;
	public int total;

	public static int twice(int x) {
		return 2 * x;
	}

	public int add(int x) {
		total = total + x;
		return total;
	}

	public static int div(int a, int b) {
		return a / b;
	}

	public static String greet(String name) {
		return "hi " + name;
	}

	public static void bump(Calc c) {
		c.total = c.total + 1;
	}
}
