/*
 * Emits a GETSTATIC that pushes the SecState field named identifier, typed by type's descriptor;
 * localVarOffset is unused because no local variable is touched.
 */
package translate;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Loads a static field of the generated SecState class.
 */
public class SecStateLoad extends Instruction {
    private final String identifier;
    private final Type type;

    public SecStateLoad(String identifier, Type type) {
        this.identifier = identifier;
        this.type = type;
    }

    @Override
    void addCode(MethodVisitor mv, int localVarOffset) {
        mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", identifier, type.toString());
    }
}
