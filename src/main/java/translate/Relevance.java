/*
 * Decides from an invoke opcode, an owner class c, a method name m and argument types whether a
 * call belongs to a set of internal class names. isRelevant dispatches on the opcode: static,
 * special and virtual calls match on the owner name alone, and interface calls match whenever the
 * set is non-empty. The variants without Dumb in their name first resolve the class that declares
 * the method through reflection, via findDeclaringClass. findSubClass and findDeclaringClass load
 * classes by turning slash-separated internal names into dotted names for Class.forName.
 */
package translate;

import java.util.Set;

import org.objectweb.asm.Opcodes;

/**
 * Decides whether a method call targets one of a given set of classes.
 * 
 */
class Relevance {

	/**
	 * Any opcode other than the four invoke kinds listed returns false.
	 */
	static boolean isRelevant(int opcode, String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		switch (opcode) {
		case Opcodes.INVOKEINTERFACE:
			return isRelevantInvokeInterface(c, m, argTypes, classNames);
		case Opcodes.INVOKESPECIAL:
			return isDumbRelevantInvokeSpecial(c, m, argTypes, classNames);
		case Opcodes.INVOKESTATIC:
			return isDumbRelevantInvokeStatic(c, m, argTypes, classNames);
		case Opcodes.INVOKEVIRTUAL:
			return isDumbRelevantInvokeVirtual(c, m, argTypes, classNames);
		default:
			return false;
		}
	}

	/**
	 * Resolving through reflection makes an inherited method count under the class that declares
	 * it; when the lookup fails, null is passed to contains.
	 */
	static boolean isRelevantInvokeStatic(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		return classNames.contains(findDeclaringClass(c, m, argTypes));
	}

	static boolean isDumbRelevantInvokeStatic(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		return classNames.contains(c);
	}

	static boolean isRelevantInvokeSpecial(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		return classNames.contains(findDeclaringClass(c, m, argTypes));
	}

	static boolean isDumbRelevantInvokeSpecial(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		return classNames.contains(c);
	}

	static boolean isDumbRelevantInvokeVirtual(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		return classNames.contains(c);
	}

	/**
	 * The call target is ignored: an interface call is relevant as soon as classNames holds at
	 * least one entry.
	 */
	static boolean isRelevantInvokeInterface(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		return !classNames.isEmpty();
	}

	/**
	 * For a given concrete class, finds a matching parent class in a set of classes
	 */
	static String findSubClass(String name, Set<String> classes) {
		Class c;
		try {
			// Internal names use slashes, as in java/lang/String, while Class.forName expects
			// java.lang.String; if name cannot be loaded, the result is null.
			c = Class.forName(name.replace('/', '.'));
		} catch (Exception e) {
			return null;
		}
		// The set's iteration order decides which supertype wins when several match, and
		// isAssignableFrom is also true for name's own class; entries that fail to load are
		// skipped.
		for (String cName : classes)
			try {
				if (Class.forName(cName.replace('/', '.')).isAssignableFrom(c))
					return cName;
			} catch (Exception e) {
			}
		return null;
	}

	/**
	 * Returns the internal name of the class declaring the given public method
	 * or constructor, or null if it cannot be resolved.
	 */
	static String findDeclaringClass(String c, String m, org.objectweb.asm.Type[] argTypes) {
		Class decl = null;
		try {
			// Any failure in this block, from mapping the types to a failed lookup, leaves decl
			// null.
			Class[] parameterTypes = TypeOps.getClasses(argTypes);
			Class cl = Class.forName(c.replace('/', '.'));
			// Constructors carry the JVM name <init> and need getConstructor, which reports cl
			// itself; getMethod finds public methods inherited from supertypes too, so the
			// declaring class may differ from c.
			if (m.equals("<init>"))
				decl = cl.getConstructor(parameterTypes).getDeclaringClass();
			else
				decl = cl.getMethod(m, parameterTypes).getDeclaringClass();
		} catch (Exception e) {
		}
		// Converts back to internal form, e.g. java.util.ArrayList becomes java/util/ArrayList.
		return decl == null ? null : decl.getName().replace('.', '/');
	}
}
