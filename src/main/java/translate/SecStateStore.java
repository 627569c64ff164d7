/*
 * Emits a PUTSTATIC that pops the stack top into the SecState field named identifier; earlier
 * instructions must have pushed a value matching type's descriptor.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Stores into a static field of the generated SecState class.
 */
public class SecStateStore extends Instruction {
    private final String identifier;
    private final Type type;

    public SecStateStore(String identifier, Type type) {
        this.identifier = identifier;
        this.type = type;
    }

    @Override
    void addCode(MethodVisitor mv, int localVarOffset) {
        mv.visitFieldInsn(Opcodes.PUTSTATIC, "SecState", identifier, type.toString());
    }
}
