/*
 * Builds with ASM a public final class whose internal name is always SecState, holding one public
 * static field per policy state declaration plus acthread and securityLock, and writes its bytes
 * to name plus .class. Its static initializer first stores a new Object into securityLock, then
 * runs the code each state declaration appends to one shared instruction list, then sets acthread
 * to null and returns. The field names and descriptors here must match those that SecStateLoad and
 * SecStateStore emit, since both refer to SecState by name.
 */
package translate;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import syntaxtree.Policy;
import syntaxtree.VarDecl;

/**
 * Generates and writes the SecState class holding the policy's security state.
 */
class StateGenerator {
    public static void generateStateClass(String name, Policy policy) {
        // COMPUTE_MAXS makes ASM compute the stack and local sizes, which is why visitMaxs is
        // later called with zeros.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V1_5, Opcodes.ACC_PUBLIC + Opcodes.ACC_FINAL, "SecState", null, "java/lang/Object", null);
        
        for (VarDecl sd : policy.stateDeclarations)
            addField(cw, sd.identifier.identifier, sd.type.toString());

		cw.visitField (Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "acthread", "Ljava/lang/Thread;", null, null);
		cw.visitField (Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "securityLock", "Ljava/lang/Object;", null, null);

        
        List<Instruction> codeList = new ArrayList<Instruction>();
        // Each declaration appends its own initialising instructions to codeList, in declaration
        // order.
        for (VarDecl sd : policy.stateDeclarations)
            sd.addCode(codeList);
        
        // acthread starts out as null
        codeList.add(new Constant(null));
        codeList.add(new SecStateStore("acthread", new Type(org.objectweb.asm.Type.getObjectType("java/lang/Thread"))));
        
        // Remove anonymous gotos 
        Instruction.removeNopGotos(codeList);
        // The lock is created at the very start of <clinit>, before any of the state
        // initialisation code runs.
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);

    	mv.visitCode();
        
    	// Set up lock
        mv.visitTypeInsn(Opcodes.NEW, "java/lang/Object");
    	mv.visitInsn(Opcodes.DUP);
    	mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
 		mv.visitFieldInsn (Opcodes.PUTSTATIC, "SecState", "securityLock", "Ljava/lang/Object;");

        for (Instruction insn : codeList)
            insn.addCode(mv, 0);
        
        
        // return
        mv.visitInsn(Opcodes.RETURN);

        mv.visitMaxs(0, 0);
        mv.visitEnd();

        cw.visitEnd();
        // The file name follows name, while the class inside is always SecState.
        Inliner.writeBytes(cw.toByteArray(), name + ".class");
    }
    
    private static void addField (ClassWriter cw, String name, String desc) {
        cw.visitField (Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, name, desc, null, null);
    }
}
