package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class GetField extends Instruction {

	private final String className;

	private final String fieldName;

	private final Type type;

	private final boolean isStatic;

	public GetField(String className, String fieldName, Type type, boolean isStatic) {
		this.className = className;
		this.fieldName = fieldName;
		this.type = type;
		this.isStatic = isStatic;
	}

	void addCode(MethodVisitor mv, int localVarOffset) {
		// GETFIELD expects the object reference already on the stack, and GETSTATIC takes none.
		// type.toString() gives the field descriptor.
		int opcode = isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD;
		mv.visitFieldInsn(opcode, className, fieldName, type.toString());
	}
}
