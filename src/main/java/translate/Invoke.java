/*
 * Policy instruction that emits one method call. The private constructor turns the owner type,
 * method identifier, return type and argument types into an internal owner name and a method
 * descriptor; e.g. owner java.lang.String, name length, return int and no arguments give
 * java/lang/String, length, ()I. The four factories differ only in the invoke opcode, and the
 * local-variable offset is ignored when emitting.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import syntaxtree.Identifier;

public class Invoke extends Instruction {
	private final int opcode;
	private final String owner;
	private final String name;
	private final String descriptor;

	private Invoke(int opcode, Type c, Identifier m, Type retT, Type[] argTs) {
		this.opcode = opcode;
		this.owner = c.type.getInternalName();
		this.name = m.identifier;
		org.objectweb.asm.Type[] ts = new org.objectweb.asm.Type[argTs.length];
		for (int i = 0; i < argTs.length; i++) {
			ts[i] = argTs[i].type;
		}
		descriptor = org.objectweb.asm.Type.getMethodDescriptor(retT.type, ts);
	}

	// these just return Invoke objects
	public static Invoke invInterface(Type c, Identifier m, Type rT, Type[] aTs) {
		return new Invoke(Opcodes.INVOKEINTERFACE, c, m, rT, aTs);
	}

	public static Invoke invStatic(Type c, Identifier m, Type rT, Type[] aTs) {
		return new Invoke(Opcodes.INVOKESTATIC, c, m, rT, aTs);
	}

	public static Invoke invSpecial(Type c, Identifier m, Type rT, Type[] aTs) {
		return new Invoke(Opcodes.INVOKESPECIAL, c, m, rT, aTs);
	}

	public static Invoke invVirtual(Type c, Identifier m, Type rT, Type[] aTs) {
		return new Invoke(Opcodes.INVOKEVIRTUAL, c, m, rT, aTs);
	}

	@Override
	void addCode(MethodVisitor mv, int localVarOffset) {
		mv.visitMethodInsn(opcode, owner, name, descriptor);
	}

}
