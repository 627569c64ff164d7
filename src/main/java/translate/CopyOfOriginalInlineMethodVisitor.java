/*
 * Rewrites method bytecode as it streams to the next visitor, wrapping relevant calls with
 * instruction lists held in an InlMap. visitMethodInsn decides whether a call is relevant and
 * moves its receiver and arguments into local slots past oldLocalVarSize. For virtual or interface
 * calls it also emits a runtime test of the declaring class, which picks the class whose lists inl
 * emits. inl then places a thread check, before and field code, the reloaded call, an optional
 * catch-all handler and after code. visitCode must run first, because the try blocks it registers
 * are consumed later, one for each inlined call that has exceptional code.
 */
package translate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class CopyOfOriginalInlineMethodVisitor extends MethodAdapter {

	InlMap inlMap;

	Set<String> invokedMethods;

	/**
	 * Number of try-catch entries prepared in visitCode. inl pops one entry for each call that has
	 * exceptional code, so too small a count makes Stack.peek throw EmptyStackException.
	 */
	final int numMethodCalls;

	Stack<ExcEntry> eEntries = new Stack<ExcEntry>();

	/**
	 * First local slot free in the original method. The stored receiver, the arguments, the
	 * declaring class and the return value are all placed from here upward.
	 */
	final int oldLocalVarSize;

	CopyOfOriginalInlineMethodVisitor(MethodVisitor mv, InlMap inlMap, int oldLocalVarSize, Set<String> invokedMethods, int numMethodCalls) {
		super(mv);
		this.inlMap = inlMap;
		this.oldLocalVarSize = oldLocalVarSize;
		this.invokedMethods = invokedMethods;
		this.numMethodCalls = numMethodCalls;
	}

	public void visitCode() {
		mv.visitCode();
		// The entries are registered before any code because ASM requires visitTryCatchBlock to be
		// called before its labels are visited, and the calls needing them are not known yet.
		for (int i = 0; i < numMethodCalls; i++) {
			ExcEntry e = new ExcEntry();
			eEntries.push(e);
			e.addCode(mv);
		}
	}

	public void visitMethodInsn(int opcode, String owner, String name, String desc) {
		org.objectweb.asm.Type[] parameterTypes = org.objectweb.asm.Type.getArgumentTypes(desc);
		Set<String> classes = inlMap.getClassNames(name, parameterTypes);
		if (Relevance.isRelevant(opcode, owner, name, parameterTypes, classes)) {
			boolean hasThis = opcode != Opcodes.INVOKESTATIC;
			// Slot layout, e.g. with oldLocalVarSize 10: a static call stores its arguments from
			// 10. A special call keeps its receiver in 10 and its arguments from 11. A virtual or
			// interface call keeps the declaring class in 10, the receiver in 11 and its arguments
			// from 12.
			int offs = hasThis ? oldLocalVarSize + 1 : oldLocalVarSize;
			if (opcode == Opcodes.INVOKEVIRTUAL || opcode == Opcodes.INVOKEINTERFACE)
				offs++;
			// Pops the arguments and receiver off the operand stack, so every later branch must
			// reload them before issuing the call.
			storeParameters(parameterTypes, hasThis, offs);
			switch (opcode) {
			case Opcodes.INVOKESTATIC:
				// Reflection gives the class that really declares the method, so a call made
				// through a subclass name still finds lists registered on the superclass.
				inl(opcode, owner, name, desc, findDeclaringClass(owner, name, parameterTypes));
				break;
			case Opcodes.INVOKESPECIAL:
				Label l = new Label();
				// If the receiver is null, ATHROW on null raises NullPointerException before any
				// inlined code runs, just as the plain call would.
				mv.visitVarInsn(Opcodes.ALOAD, offs - 1);
				mv.visitJumpInsn(Opcodes.IFNONNULL, l);
				mv.visitInsn(Opcodes.ACONST_NULL);
				mv.visitInsn(Opcodes.ATHROW);
				mv.visitLabel(l);
				inl(opcode, owner, name, desc, findDeclaringClass(owner, name, parameterTypes));
				break;
			case Opcodes.INVOKEVIRTUAL:
			case Opcodes.INVOKEINTERFACE:
				// The candidates are the registered classes that the static owner is assignable
				// to.
				Set<String> subClasses = findSubClasses(owner, classes);
				Label endLabel = new Label();
				Label nextLabel = new Label();
				mv.visitVarInsn(Opcodes.ALOAD, offs - 1);
				addGetClass();
				addGetDeclaringClass(name, parameterTypes);
				// Keeps receiver.getClass().getMethod(name, argClasses).getDeclaringClass() in
				// slot offs-2. Each candidate below is compared against this value by reference.
				mv.visitVarInsn(Opcodes.ASTORE, offs - 2);
				for (String s : subClasses) {
					// Each candidate gets its own label. A mismatch jumps to the next test, and a
					// match inlines with that class's lists and then jumps to endLabel.
					mv.visitLabel(nextLabel);
					nextLabel = new Label();
					mv.visitLdcInsn(org.objectweb.asm.Type.getObjectType(s));
					mv.visitVarInsn(Opcodes.ALOAD, offs - 2);
					mv.visitJumpInsn(Opcodes.IF_ACMPNE, nextLabel);
					inl(opcode, owner, name, desc, s);
					mv.visitJumpInsn(Opcodes.GOTO, endLabel);
				}
				mv.visitLabel(nextLabel);
				// Fallback when no candidate matches: reloads the stored values and issues the
				// call unchanged.
				loadParameters(parameterTypes, hasThis, offs);
				mv.visitMethodInsn(opcode, owner, name, desc);
				mv.visitLabel(endLabel);
				break;
			}
		} else
			mv.visitMethodInsn(opcode, owner, name, desc);
	}

	public void inl(int opcode, String owner, String name, String desc, String inlName) {
		boolean hasThis = opcode != Opcodes.INVOKESTATIC;
		// Recomputed exactly as in visitMethodInsn, so the slots read here are the ones the stored
		// values went to.
		int offs = hasThis ? oldLocalVarSize + 1 : oldLocalVarSize;
		if (opcode == Opcodes.INVOKEVIRTUAL || opcode == Opcodes.INVOKEINTERFACE)
			offs++;
		org.objectweb.asm.Type[] argTypes = org.objectweb.asm.Type.getArgumentTypes(desc);
		List<Instruction> bCode = inlMap.getBefore(inlName, name, argTypes);
		List<Instruction> aCode = inlMap.getAfter(inlName, name, argTypes);
		List<Instruction> eCode = inlMap.getExceptional(inlName, name, argTypes);
		List<Instruction> fCode = InlMap.getFieldCode(inlName, name, argTypes);
		boolean hasBefore = bCode != null;
		boolean hasAfter = aCode != null;
		boolean hasExceptional = eCode != null;
		boolean hasF = fCode != null;
		// Field code alone does not trigger the thread check. Only a before, after or exceptional
		// list does.
		boolean hasInlining = hasBefore || hasAfter || hasExceptional;
		boolean usesRV = InlMap.getRV(inlName, name, argTypes);
		if (hasInlining) {
			threadCheck(mv);
		}
		if (hasBefore) {
			updateLabels(bCode);
			for (Instruction instruction : bCode) {
				instruction.addCode(mv, offs);
			}
		}
		if (hasF) {
			updateLabels(fCode);
			for (Instruction instruction : fCode) {
				instruction.addCode(mv, offs);
			}
		}
		// visitMethodInsn stored the arguments and receiver for every relevant call, so they are
		// always reloaded.
		loadParameters(argTypes, hasThis, offs);
		if (hasExceptional)
			mv.visitLabel(eEntries.peek().start);
		mv.visitMethodInsn(opcode, owner, name, desc);
		if (hasExceptional) {
			mv.visitLabel(eEntries.peek().end);
			Label handlerEndLabel = new Label();
			// The normal path jumps over the handler. The handler is entered only with the thrown
			// value on the stack.
			mv.visitJumpInsn(Opcodes.GOTO, handlerEndLabel);
			mv.visitLabel(eEntries.pop().handler);
			updateLabels(eCode);
			for (Instruction instruction : eCode) {
				instruction.addCode(mv, offs);
			}
			// Throws whatever is on top of the stack. That is the caught exception as long as
			// eCode leaves the stack as it found it.
			mv.visitInsn(Opcodes.ATHROW);
			mv.visitLabel(handlerEndLabel);
		}
		if (hasAfter) {
			// The return value goes just past the arguments, e.g. args (int, long) at offs 12 take
			// slots 12 to 14, so it lands in 15.
			int retValPos = offs + getSize(argTypes);
			storeReturnValue(org.objectweb.asm.Type.getReturnType(desc), retValPos, usesRV);
			updateLabels(aCode);
			for (Instruction instruction : aCode) {
				instruction.addCode(mv, offs);
			}
			loadReturnValue(org.objectweb.asm.Type.getReturnType(desc), retValPos, usesRV);
		}
	}

	void storeParameters(org.objectweb.asm.Type[] argTypes, boolean hasThis, int offs) {
		int[] off = getOffsets(argTypes);
		// Runs in reverse because the last argument is on top of the stack. getOpcode picks the
		// matching store for the type, e.g. LSTORE for long.
		for (int i = argTypes.length - 1; i >= 0; i--)
			mv.visitVarInsn(argTypes[i].getOpcode(Opcodes.ISTORE), offs + off[i]);
		if (hasThis)
			mv.visitVarInsn(Opcodes.ASTORE, offs - 1);
	}

	void loadParameters(org.objectweb.asm.Type[] argTypes, boolean hasThis, int offs) {
		if (hasThis)
			mv.visitVarInsn(Opcodes.ALOAD, offs - 1);
		int[] off = getOffsets(argTypes);
		for (int i = 0; i < argTypes.length; i++)
			mv.visitVarInsn(argTypes[i].getOpcode(Opcodes.ILOAD), offs + off[i]);
	}

	void storeReturnValue(org.objectweb.asm.Type t, int offs, boolean usesRV) {
		if (usesRV && !t.equals(org.objectweb.asm.Type.VOID_TYPE))
			mv.visitVarInsn(t.getOpcode(Opcodes.ISTORE), offs);
	}

	void loadReturnValue(org.objectweb.asm.Type t, int offs, boolean usesRV) {
		if (usesRV && !t.equals(org.objectweb.asm.Type.VOID_TYPE))
			mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), offs);
	}

	void addGetClass() {
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;");
	}

	void addGetDeclaringClass(String name, org.objectweb.asm.Type[] argTs) {
		mv.visitLdcInsn(name);
		addClassArray(argTs);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "getDeclaringClass", "()Ljava/lang/Class;");
	}

	void addClassArray(org.objectweb.asm.Type[] argTs) {
		// Uses Constant for the length and the indexes so the shortest push form is chosen.
		new Constant(argTs.length).addCode(mv, 0);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
		for (int i = 0; i < argTs.length; i++) {
			mv.visitInsn(Opcodes.DUP);
			new Constant(i).addCode(mv, 0);
			org.objectweb.asm.Type t = argTs[i];
			String cName = null;
			if (t.equals(org.objectweb.asm.Type.BYTE_TYPE))
				cName = "Byte";
			else if (t.equals(org.objectweb.asm.Type.CHAR_TYPE))
				cName = "Character";
			else if (t.equals(org.objectweb.asm.Type.DOUBLE_TYPE))
				cName = "Double";
			else if (t.equals(org.objectweb.asm.Type.FLOAT_TYPE))
				cName = "Float";
			else if (t.equals(org.objectweb.asm.Type.INT_TYPE))
				cName = "Integer";
			else if (t.equals(org.objectweb.asm.Type.LONG_TYPE))
				cName = "Long";
			else if (t.equals(org.objectweb.asm.Type.SHORT_TYPE))
				cName = "Short";
			else if (t.equals(org.objectweb.asm.Type.BOOLEAN_TYPE))
				cName = "Boolean";
			// Primitive parameters need the wrapper's TYPE field. Any other type, including
			// arrays, is pushed as a class constant through LDC.
			if (cName == null)
				mv.visitLdcInsn(t);
			else
				mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/" + cName, "TYPE", "Ljava/lang/Class;");
			mv.visitInsn(Opcodes.AASTORE);
		}
	}

	private int getSize(org.objectweb.asm.Type[] types) {
		int size = 0;
		for (org.objectweb.asm.Type t : types)
			size += t.getSize();
		return size;
	}

	private int[] getOffsets(org.objectweb.asm.Type[] types) {
		// Offsets count two slots for long and double, e.g. (int, long, Object) gives offsets 0, 1
		// and 3.
		int[] offsets = new int[types.length];
		int currentOffset = 0;
		for (int i = 0; i < types.length; i++) {
			offsets[i] = currentOffset;
			currentOffset += types[i].getSize();
		}
		return offsets;
	}

	private class ExcEntry {

		final Label start = new Label();

		final Label end = new Label();

		final Label handler = new Label();

		void addCode(MethodVisitor mv) {
			// A null type makes the handler catch any Throwable thrown between start and end.
			mv.visitTryCatchBlock(start, end, handler, null);
		}
	}

	private void updateLabels(List<Instruction> list) {
		for (Instruction instruction : list) {
			// Each emission gets fresh Label objects because a Label can be placed only once in a
			// method, and the same list may be inlined at several calls.
			if (instruction instanceof Lbl)
				((Lbl) instruction).label = new Label();
		}
	}

	public String findSuperClass(String name, Set<String> classes) {
		Class<?> c;
		try {
			// Returns the first class in the set, in iteration order, that is name itself or a
			// subtype of it. Returns null if name or every candidate fails to load.
			c = Class.forName(name.replace('/', '.'));
		} catch (Exception e) {
			return null;
		}
		for (String cName : classes) {
			try {
				if (c.isAssignableFrom(Class.forName(cName.replace('/', '.'))))
					return cName;
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Returns every class in the set that name is assignable to, and an empty set if name itself
	 * cannot be loaded.
	 */
	public Set<String> findSubClasses(String name, Set<String> classes) {
		// A HashSet, so the order in which visitMethodInsn tests the candidates is not fixed.
		// Classes that fail to load are left out silently.
		Set<String> superClasses = new HashSet<String>();
		Class c;
		try {
			c = Class.forName(name.replace('/', '.'));
		} catch (Exception e) {
			return superClasses;
		}
		for (String cName : classes) {
			try {
				if (Class.forName(cName.replace('/', '.')).isAssignableFrom(c))
					superClasses.add(cName);
			} catch (Exception e) {
			}
		}
		return superClasses;
	}

	/**
	 * Returns c itself when the class, constructor or public method cannot be resolved.
	 */
	public String findDeclaringClass(String c, String m, org.objectweb.asm.Type[] argTypes) {
		// getMethod finds only public methods but includes inherited ones, so an inherited method
		// resolves to its superclass. For a constructor the declaring class is cl itself.
		Class decl = null;
		try {
			Class[] parameterTypes = TypeOps.getClasses(argTypes);
			Class cl = Class.forName(c.replace('/', '.'));
			if (m.equals("<init>"))
				decl = cl.getConstructor(parameterTypes).getDeclaringClass();
			else
				decl = cl.getMethod(m, parameterTypes).getDeclaringClass();
		} catch (Exception e) {
		}
		return decl == null ? c : decl.getName().replace('.', '/');
	}

	void threadCheck(MethodVisitor mv) {
		// Emits code that, while holding the monitor of SecState.securityLock, claims
		// SecState.acthread for the current thread if that field is null or holds a dead thread.
		// It lets a thread pass if it already holds the claim, and otherwise prints a message and
		// ends the JVM with status -1. It also prints Enter lock! and Exit lock! to System.err,
		// then releases the monitor.
		Label checkactive = new Label();
		Label run = new Label();
		Label checkeq = new Label();
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "securityLock", "Ljava/lang/Object;");
		mv.visitInsn(Opcodes.MONITORENTER);

		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "err", "Ljava/io/PrintStream;");
		mv.visitLdcInsn("Enter lock!");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream", "println", "(Ljava/lang/String;)V");

		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "acthread", "Ljava/lang/Thread;");
		mv.visitJumpInsn(Opcodes.IFNONNULL, checkactive);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;");
		mv.visitFieldInsn(Opcodes.PUTSTATIC, "SecState", "acthread", "Ljava/lang/Thread;");
		mv.visitJumpInsn(Opcodes.GOTO, run);
		mv.visitLabel(checkactive);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "acthread", "Ljava/lang/Thread;");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Thread", "isAlive", "()Z");
		mv.visitJumpInsn(Opcodes.IFNE, checkeq);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;");
		mv.visitFieldInsn(Opcodes.PUTSTATIC, "SecState", "acthread", "Ljava/lang/Thread;");
		mv.visitJumpInsn(Opcodes.GOTO, run);
		mv.visitLabel(checkeq);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;");
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "acthread", "Ljava/lang/Thread;");
		mv.visitJumpInsn(Opcodes.IF_ACMPEQ, run);
		// Active thread is not current thread
		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "err", "Ljava/io/PrintStream;");
		mv.visitLdcInsn("Program terminated due to thread violation!");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream", "println", "(Ljava/lang/String;)V");
		mv.visitInsn(Opcodes.ICONST_M1);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "exit", "(I)V");
		mv.visitLabel(run);

		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "err", "Ljava/io/PrintStream;");
		mv.visitLdcInsn("Exit lock!");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream", "println", "(Ljava/lang/String;)V");
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "securityLock", "Ljava/lang/Object;");
		mv.visitInsn(Opcodes.MONITOREXIT);
	}
}
