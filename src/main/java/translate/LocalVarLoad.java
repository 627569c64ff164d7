/*
 * Policy instruction that loads a local by index relative to the spilled arguments: the slot is
 * index plus the offset, e.g. index 1 with offset 5 loads slot 6, using the load opcode for the
 * type.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class LocalVarLoad extends Instruction {
	private final int index;
	private final org.objectweb.asm.Type type;

	// first parameter has index 0
	public LocalVarLoad(int index, Type type) {
		this.index = index;
		this.type = type.type;
	}

	@Override
	void addCode(MethodVisitor mv, int localVarOffset) {
		mv.visitVarInsn(type.getOpcode(Opcodes.ILOAD), index + localVarOffset);
	}
}
