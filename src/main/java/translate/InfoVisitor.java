package translate;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * Reads a class file before it is rewritten and gives, for each method keyed by name plus
 * descriptor (the key InlineVisitor uses): its max locals, where the scratch slots of inlined code
 * start (0 when it has no code); the methods it invokes, as owner.name+descriptor; and the number
 * of its calls that InlineMethodVisitor gives exceptional code, one try-catch entry each.
 */
class InfoVisitor extends ClassAdapter {
	private final InlMap inlMap;
	private final Map<String, Integer> sizes = new HashMap<String, Integer>();
	private final Map<String, Set<String>> methods = new HashMap<String, Set<String>>();
	private final Map<String, Integer> numMethodCalls = new HashMap<String, Integer>();

	InfoVisitor(String className, InlMap im) {
		// ASM 3's core has no empty visitor, so the events pass on to a writer whose output is
		// dropped.
		super(new ClassWriter(0));
		this.inlMap = im;
		try {
			FileInputStream ins = new FileInputStream(className);
			ClassReader cr = new ClassReader(ins);
			ins.close();
			cr.accept(this, 0);
		} catch (Exception e) {
			System.out.println(e);
			System.exit(-1);
		}
	}

	Map<String, Integer> getSizes() {
		return sizes;
	}

	Map<String, Set<String>> getMethods() {
		return methods;
	}

	Map<String, Integer> getNumMethodCalls() {
		return numMethodCalls;
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		final String key = name + desc;
		final Set<String> invoked = new LinkedHashSet<String>();
		sizes.put(key, 0);
		methods.put(key, invoked);
		numMethodCalls.put(key, 0);
		return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
			@Override
			public void visitMethodInsn(int opcode, String owner, String mName, String mDesc) {
				invoked.add(owner + "." + mName + mDesc);
				// The same test as InlineMethodVisitor's, which inlines with the owner's code.
				Type[] argTypes = Type.getArgumentTypes(mDesc);
				if (Relevance.isRelevant(opcode, owner, mName, argTypes, inlMap.getClassNames(mName, argTypes))
						&& inlMap.getExceptional(owner, mName, argTypes) != null)
					numMethodCalls.put(key, numMethodCalls.get(key) + 1);
				super.visitMethodInsn(opcode, owner, mName, mDesc);
			}

			@Override
			public void visitMaxs(int maxStack, int maxLocals) {
				sizes.put(key, maxLocals);
				super.visitMaxs(maxStack, maxLocals);
			}
		};
	}
}
