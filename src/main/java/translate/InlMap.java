/*
 * Stores instruction lists to splice around calls, keyed by strings built by getDescriptor. put
 * files each before, after or exceptional list under a class-qualified key. It also records which
 * classes have lists, which method keys each class has, and which classes share each class-free
 * method key; getClassNames and getExceptionalClassNames return copies of the last of these. Field
 * code and the return-value flags live in static collections shared by all instances, while the
 * other maps belong to one instance.
 */
package translate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InlMap {

	private Map<String, List<Instruction>> beforeMap = new HashMap<String, List<Instruction>>();

	private Map<String, List<Instruction>> afterMap = new HashMap<String, List<Instruction>>();

	private Map<String, List<Instruction>> exceptionalMap = new HashMap<String, List<Instruction>>();

	/**
	 * Static, and filled only by putFieldCode, so field code takes no part in the class indexes
	 * that put maintains.
	 */
	private static Map<String, List<Instruction>> fieldMap = new HashMap<String, List<Instruction>>();

	// Remembers which methods should get their return value kept for the
	// after code. By default it's false.
	private static Set<String> rvSet = new LinkedHashSet<String>();

	/**
	 * Keyed by the class-free method key, e.g. run(I), so it gathers every class that registered
	 * any list for that method.
	 */
	private Map<String, Set<String>> classNames = new HashMap<String, Set<String>>();

	private Map<String, Set<String>> eClassNames = new HashMap<String, Set<String>>();

	/**
	 * Every class that has put at least one before, after or exceptional list.
	 */
	private Set<String> cNames = new HashSet<String>();

	/**
	 * For each class, its class-free method keys in insertion order.
	 */
	private Map<String, Set<String>> methodNames = new HashMap<String, Set<String>>();

	public boolean putBefore(String c, String m, Object[] argTs, List<Instruction> code) {
		return put(c, m, argTs, code, beforeMap);
	}

	public boolean putAfter(String c, String m, Object[] argTs, List<Instruction> code) {
		return put(c, m, argTs, code, afterMap);
	}

	public boolean putExceptional(String c, String m, Object[] argTs, List<Instruction> code) {
		return put(c, m, argTs, code, exceptionalMap);
	}

	public static void putFieldCode(String c, String m, Object[] argTs, List<Instruction> code) {
		// A later put for the same key replaces the earlier list.
		fieldMap.put(getDescriptor(c, m, argTs), code);
	}

	public static void putRV(String c, String m, Object[] argTs) {
		rvSet.add(getDescriptor(c, m, argTs));
	}

	public static boolean getRV(String c, String m, Object[] argTs) {
		return rvSet.contains(getDescriptor(c, m, argTs));
	}

	private boolean put(String c, String m, Object[] argTs, List<Instruction> code, Map<String, List<Instruction>> map) {
		// desc omits the class, so the same method from different classes shares one entry in
		// classNames and eClassNames.
		String desc = getDescriptor("", m, argTs);
		cNames.add(c);
		Set<String> mNames = methodNames.get(c);
		if (mNames == null) {
			mNames = new LinkedHashSet<String>();
			methodNames.put(c, mNames);
		}
		mNames.add(desc);
		Set<String> names = classNames.get(desc);
		// put class names
		if (names == null) {
			names = new LinkedHashSet<String>();
			classNames.put(desc, names);
		}
		// eClassNames holds, in a set of its own, only the classes that register exceptional code.
		if (map == exceptionalMap) {
			if (!eClassNames.containsKey(desc))
				eClassNames.put(desc, new LinkedHashSet<String>());
			eClassNames.get(desc).add(c);
		}
		// A repeat put for the same class-qualified key replaces the list stored there.
		map.put(getDescriptor(c, m, argTs), code);
		// register the class under the method descriptor
		if (names.contains(c))
			return false;
		// Returns true only the first time c is recorded for this method key across the three
		// maps. e.g. putBefore then putAfter for one class and method returns true then false, yet
		// both lists are stored.
		names.add(c);
		return true;
	}

	public List<Instruction> getBefore(String c, String m, Object[] argTs) {
		return get(c, m, argTs, beforeMap);
	}

	public List<Instruction> getAfter(String c, String m, Object[] argTs) {
		return get(c, m, argTs, afterMap);
	}

	public List<Instruction> getExceptional(String c, String m, Object[] argTs) {
		return get(c, m, argTs, exceptionalMap);
	}

	public static List<Instruction> getFieldCode(String c, String m, Object[] argTs) {
		return fieldMap.get(getDescriptor(c, m, argTs));
	}

	private List<Instruction> get(String c, String m, Object[] argTs, Map<String, List<Instruction>> map) {
		return map.get(getDescriptor(c, m, argTs));
	}

	public boolean hasBefore(String descriptor) {
		// Takes a key already built with its class prefix, such as a/B.run(I), not a class-free
		// one.
		return beforeMap.containsKey(descriptor);
	}

	public boolean hasAfter(String descriptor) {
		return afterMap.containsKey(descriptor);
	}

	public boolean hasExceptional(String descriptor) {
		return exceptionalMap.containsKey(descriptor);
	}

	public boolean hasClassName(String name) {
		return cNames.contains(name);
	}

	public Set<String> getMethods(String className) {
		// Returns null for a class that never had a list put. Otherwise it returns the stored set
		// itself.
		return methodNames.get(className);
	}

	public Set<String> getClassNames(String m, Object[] argTs) {
		String desc = getDescriptor("", m, argTs);
		Set<String> names = classNames.get(desc);
		// Returns a copy so callers can change the result without touching the index. An unknown
		// method gives an empty set instead of null.
		return names == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(names);
	}

	public Set<String> getExceptionalClassNames(String m, Object[] argTs) {
		String desc = getDescriptor("", m, argTs);
		Set<String> names = eClassNames.get(desc);
		return names == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(names);
	}

	public static String getDescriptor(String c, String m, Object[] argTs) {
		// Appends each argument's toString. With ASM Types that is the descriptor, so ("a/B",
		// "run", {int, String}) gives a/B.run(ILjava/lang/String;). An empty c leaves out the
		// class and the dot, giving run(ILjava/lang/String;).
		StringBuffer buf = new StringBuffer();
		if (c.length() > 0) {
			buf.append(c);
			buf.append('.');
		}
		buf.append(m);
		buf.append('(');
		for (Object arg : argTs)
			buf.append(arg);
		buf.append(')');
		return buf.toString();
	}
}
