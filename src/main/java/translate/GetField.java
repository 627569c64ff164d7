package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class GetField extends Instruction {

	private final String className;

	private final String methodName;

	private final Type type;

	private final boolean isStatic;

	public GetField(String className, String methodName, Type type, boolean isStatic) {
		this.className = className;
		this.methodName = methodName;
		this.type = type;
		this.isStatic = isStatic;
	}

	void addCode(MethodVisitor mv, int localVarOffset) {
		// GETFIELD expects the object reference already on the stack, and GETSTATIC takes none.
		// methodName is used as the field name and type.toString() as its descriptor.
		int opcode = isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD;
		mv.visitFieldInsn(opcode, className, methodName, type.toString());
	}
}
