/*
 * Wraps a class visitor so that every method is rewritten by an InlineMethodVisitor, which
 * receives that method's local size, invoked-method set and call count, looked up by name plus
 * descriptor.
 */
package translate;

import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;

class InlineVisitor extends ClassAdapter {
	InlMap inlMap;
	Map<String, Integer> sizeMap;
	Map<String, Set<String>> methods;
	Map<String, Integer> numMethodCalls;
	String superClassName;
	
	public InlineVisitor(ClassVisitor cv, InlMap im, Map<String, Integer> sm,
			Map<String, Set<String>> methods, Map<String, Integer> numMethodCalls) {
		super(cv);
		this.inlMap = im;
		this.sizeMap = sm;
		this.methods = methods;
		this.numMethodCalls = numMethodCalls;
	}
	
	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
	{
		superClassName = superName;
		cv.visit(version, access, name, signature, superName, interfaces);
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		String key = name+desc;
		// A method with no count gets 0, so no try-catch entries are registered for it. sizeMap
		// has no such default, and its Integer is unboxed, so a method missing from it throws
		// NullPointerException.
		Integer numCalls = numMethodCalls.get(key);
		if (numCalls==null)
			numCalls = 0;
		return new InlineMethodVisitor(cv.visitMethod(access, name, desc, signature, exceptions), inlMap,
				sizeMap.get(key), methods.get(key), numCalls);
	}
}
