/*
 * Policy instruction for a conditional or unconditional branch to a Lbl; the target's label is
 * read only when the jump is emitted, so relabelling the Lbl redirects the jump.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class Jump extends Instruction {
	final Lbl target;
	final int opcode;

	public Jump(Lbl target) {
		this(target, Opcodes.GOTO);
	}

	private Jump(Lbl target, int opcode) {
		this.target = target;
		this.opcode = opcode;
	}

	// these just return Jump objects
	public static Jump cmpEq(Lbl target, Type type) {
		// Primitive operands are compared as ints with IF_ICMPEQ; references are compared by
		// identity.
		if (type.isPrimitive())
			return new Jump(target, Opcodes.IF_ICMPEQ);
		return new Jump(target, Opcodes.IF_ACMPEQ);
	}

	public static Jump cmpNe(Lbl target, Type type) {
		if (type.isPrimitive())
			return new Jump(target, Opcodes.IF_ICMPNE);
		return new Jump(target, Opcodes.IF_ACMPNE);
	}

	/**
	 * The type argument is not consulted: ordering comparisons always emit the int compare
	 * opcodes.
	 */
	public static Jump cmpLt(Lbl target, Type type) {
		return new Jump(target, Opcodes.IF_ICMPLT);
	}

	public static Jump cmpLe(Lbl target, Type type) {
		return new Jump(target, Opcodes.IF_ICMPLE);
	}

	public static Jump cmpGt(Lbl target, Type type) {
		return new Jump(target, Opcodes.IF_ICMPGT);
	}

	public static Jump cmpGe(Lbl target, Type type) {
		return new Jump(target, Opcodes.IF_ICMPGE);
	}

	/**
	 * Pops one int and branches if it is zero.
	 */
	public static Jump cmpEqZero(Lbl target) {
		return new Jump(target, Opcodes.IFEQ);
	}

	public static Jump cmpNeZero(Lbl target) {
		return new Jump(target, Opcodes.IFNE);
	}

	@Override
	void addCode(MethodVisitor mv, int localVarOffset) {
		mv.visitJumpInsn(opcode, target.label);
	}
}
