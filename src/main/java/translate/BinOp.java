/*
 * Wraps one arithmetic instruction (add, subtract, multiply or divide) whose opcode is fixed when
 * the factory method runs, so addCode emits that single instruction.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class BinOp extends Instruction {

	private final int opcode;

	private BinOp(int opcode) {
		this.opcode = opcode;
	}

	public static BinOp add(Type type) {
		return new BinOp(getOpcode(Opcodes.IADD, type));
	}

	public static BinOp divide(Type type) {
		return new BinOp(getOpcode(Opcodes.IDIV, type));
	}

	public static BinOp multiply(Type type) {
		return new BinOp(getOpcode(Opcodes.IMUL, type));
	}

	public static BinOp subtract(Type type) {
		return new BinOp(getOpcode(Opcodes.ISUB, type));
	}

	void addCode(MethodVisitor mv, int localVarOffset) {
		mv.visitInsn(opcode);
	}

	private static int getOpcode(int opc, Type type) {
		// Asks the wrapped type to turn the int-form opcode into the form for its own kind, so
		// add(type) can yield a different instruction for each kind of type.
		return type.type.getOpcode(opc);
	}
}
