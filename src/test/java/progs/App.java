package progs;

/**
 * The program that the tests rewrite. Each argument is one step, a name and its numbers split by
 * colons, such as twice:2, and each step prints what it gives.
 */
public class App {
	public static void main(String[] args) throws Exception {
		Calc calc = new Calc();
		for (String arg : args) {
			String[] p = arg.split(":");
			if (p[0].equals("twice"))
				System.out.println(Calc.twice(Integer.parseInt(p[1])));
			else if (p[0].equals("sum"))
				System.out.println(1 + Calc.twice(Integer.parseInt(p[1])));
			else if (p[0].equals("add"))
				System.out.println(calc.add(Integer.parseInt(p[1])));
			else if (p[0].equals("new"))
				System.out.println(new Calc().total);
			else if (p[0].equals("greet"))
				System.out.println(Calc.greet(p[1]));
			else if (p[0].equals("bump")) {
				Calc.bump(calc);
				System.out.println(calc.total);
			} else if (p[0].equals("div")) {
				try {
					System.out.println(Calc.div(Integer.parseInt(p[1]), Integer.parseInt(p[2])));
				} catch (ArithmeticException e) {
					System.out.println("caught " + e.getMessage());
				}
			} else if (p[0].equals("list")) {
				java.util.List<String> list = new java.util.ArrayList<String>();
				list.add(p[1]);
				System.out.println(list);
			} else if (p[0].equals("thread")) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						System.out.println(Calc.twice(1));
					}
				});
				t.start();
				t.join();
			}
		}
	}
}
