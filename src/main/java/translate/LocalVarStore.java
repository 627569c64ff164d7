/*
 * Counterpart of LocalVarLoad: stores the stack top into slot index plus offset, using the store
 * opcode for the type.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class LocalVarStore extends Instruction {
	private final int index;
	private final  org.objectweb.asm.Type type;

	public LocalVarStore(int index, Type type) {
		this.index = index;
		this.type = type.type;
	}

	@Override
	void addCode(MethodVisitor mv, int localVarOffset) {
		mv.visitVarInsn(type.getOpcode(Opcodes.ISTORE), index+localVarOffset);
	}
}
