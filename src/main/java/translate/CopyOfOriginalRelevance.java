/*
 * Decides whether a call instruction is relevant to a set of registered class names, choosing a
 * test by call opcode. Each test resolves the declaring class by reflection and returns false
 * rather than throwing when a class cannot be loaded.
 */
package translate;

import java.util.Set;

import org.objectweb.asm.Opcodes;

class CopyOfOriginalRelevance {

	static boolean isRelevant(int opcode, String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		switch (opcode) {
		case Opcodes.INVOKEINTERFACE:
			return isRelevantInvokeInterface(c, m, argTypes, classNames);
		case Opcodes.INVOKESPECIAL:
			return isRelevantInvokeSpecial(c, m, argTypes, classNames);
		case Opcodes.INVOKESTATIC:
			return isRelevantInvokeStatic(c, m, argTypes, classNames);
		case Opcodes.INVOKEVIRTUAL:
			return isRelevantInvokeVirtual(c, m, argTypes, classNames);
		}
		// Any other opcode is never relevant.
		return false;
	}

	static boolean isRelevantInvokeStatic(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		// findDeclaringClass yields null when it cannot resolve the class, and contains(null) is
		// false for a set without null entries, so unresolved calls count as not relevant.
		return classNames.contains(findDeclaringClass(c, m, argTypes));
	}

	static boolean isRelevantInvokeSpecial(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		return classNames.contains(findDeclaringClass(c, m, argTypes));
	}

	static boolean isRelevantInvokeVirtual(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		// Relevant when the declaring class is assignable to some registered class. A null
		// declaring class makes findSubClass return null, because the null dereference inside its
		// try is caught.
		if (findSubClass(findDeclaringClass(c, m, argTypes), classNames) != null)
			return true;
		return false;
	}

	static boolean isRelevantInvokeInterface(String c, String m, org.objectweb.asm.Type[] argTypes, Set<String> classNames) {
		// Interface calls are relevant whenever any class registered lists for this method name
		// and argument types.
		return !classNames.isEmpty();
	}

	static String findSubClass(String name, Set<String> classes) {
		Class c;
		try {
			c = Class.forName(name.replace('/', '.'));
		} catch (Exception e) {
			return null;
		}
		for (String cName : classes) {
			try {
				if (Class.forName(cName.replace('/', '.')).isAssignableFrom(c))
					return cName;
			} catch (Exception e) {
			}
		}
		return null;
	}

	static String findDeclaringClass(String c, String m, org.objectweb.asm.Type[] argTypes) {
		Class decl = null;
		try {
			Class[] parameterTypes = TypeOps.getClasses(argTypes);
			Class cl = Class.forName(c.replace('/', '.'));
			if (m.equals("<init>"))
				decl = cl.getConstructor(parameterTypes).getDeclaringClass();
			else
				decl = cl.getMethod(m, parameterTypes).getDeclaringClass();
		} catch (Exception e) {
		}
		// Unlike the visitor's method of the same name, failure here returns null instead of the
		// given class name.
		return decl == null ? null : decl.getName().replace('.', '/');
	}
}
