package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reached when no guard of a clause holds: prints the message on System.err and ends the program
 * with status -1.
 */
public class Fail extends Instruction {

	private final String message;

	public Fail(String message) {
		this.message = message;
	}

	@Override
	void addCode(MethodVisitor mv, int localVarOffset) {
		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "err", "Ljava/io/PrintStream;");
		mv.visitLdcInsn(message);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream", "println", "(Ljava/lang/String;)V");
		mv.visitInsn(Opcodes.ICONST_M1);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "exit", "(I)V");
	}
}
