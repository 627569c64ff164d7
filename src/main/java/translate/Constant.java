/*
 * Emits bytecode that pushes one constant, which may be null, a String, an Integer or a Boolean.
 * addCode picks the instruction by the value's runtime class and throws Error for any other class.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class Constant extends Instruction {

	private final Object value;

	public Constant(Object value) {
		this.value = value;
	}

	void addCode(MethodVisitor mv, int localVarOffset) {
		if (value == null)
			addNull(mv);
		else if (value instanceof String)
			addString(mv, (String) value);
		else if (value instanceof Integer)
			addInt(mv, (Integer) value);
		else if (value instanceof Boolean)
			addBoolean(mv, (Boolean) value);
		else
			throw new Error("Unsupported constant type");
	}

	private void addNull(MethodVisitor mv) {
		mv.visitInsn(Opcodes.ACONST_NULL);
	}

	private void addString(MethodVisitor mv, String s) {
		mv.visitLdcInsn(s);
	}

	private void addInt(MethodVisitor mv, int value) {
		// Picks the shortest push form. Values -1 through 5 use ICONST_0 + value, which works
		// because the ICONST opcodes are consecutive (-1 gives ICONST_M1). 100 gives BIPUSH, 1000
		// gives SIPUSH, and 40000 goes through LDC.
		if (-1 <= value && value <= 5)
			mv.visitInsn(Opcodes.ICONST_0 + value);
		else if (Byte.MIN_VALUE <= value && value <= Byte.MAX_VALUE)
			mv.visitIntInsn(Opcodes.BIPUSH, value);
		else if (Short.MIN_VALUE <= value && value <= Short.MAX_VALUE)
			mv.visitIntInsn(Opcodes.SIPUSH, value);
		else
			mv.visitLdcInsn(value);
	}

	private void addBoolean(MethodVisitor mv, boolean value) {
		// Booleans are pushed as the ints 1 and 0, which is how the JVM represents them.
		if (value)
			mv.visitInsn(Opcodes.ICONST_1);
		else
			mv.visitInsn(Opcodes.ICONST_0);
	}
}
