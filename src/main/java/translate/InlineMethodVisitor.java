/*
 * Rewrites one method's bytecode so that the calls the policy names are surrounded by policy code.
 * visitCode registers one catch-all try-catch entry per expected call. For each call judged
 * relevant, visitMethodInsn moves the receiver and arguments into locals above the method's own
 * slots. inl then emits a thread check, before-code and field code, reloads those values and makes
 * the call. When exceptional code exists, the call sits inside a handler range; after-code
 * follows. Policy instruction lists are emitted with the spill base as their local-variable
 * offset, and calls that are not relevant pass through unchanged.
 */
package translate;

import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

class InlineMethodVisitor extends MethodAdapter {
	InlMap inlMap;
	Set<String> invokedMethods;
	/**
	 * Number of ExcEntry blocks registered in visitCode; each inlined call with exceptional code
	 * uses one, so this must be at least the number of such calls, or peek on the empty stack
	 * throws EmptyStackException.
	 */
	final int numMethodCalls;
	/**
	 * Entries are used in reverse order of registration: the first exceptional call takes the last
	 * entry pushed.
	 */
	Stack<ExcEntry> eEntries = new Stack<ExcEntry>();
	/**
	 * Count of the method's own local slots; spilled receivers and arguments go at and above this
	 * index.
	 */
	final int oldLocalVarSize;

	InlineMethodVisitor(MethodVisitor mv, InlMap im, int lvs,
			Set<String> invokedMethods, int nmc) {
		super(mv);
		this.inlMap = im;
		this.oldLocalVarSize = lvs;
		this.invokedMethods = invokedMethods;
		this.numMethodCalls = nmc;
	}

	@Override
	public void visitCode() {
		mv.visitCode();
		// A null exception type makes each entry catch any throwable; its start, end and handler
		// labels are placed later by inl.
		for (int i = 0; i < numMethodCalls; i++) {
			ExcEntry e = new ExcEntry();
			eEntries.push(e);
			e.addCode(mv);
		}

	}

	@Override
	public void visitMethodInsn(int opcode, String owner, String name,
			String desc) {
		Type[] parameterTypes = Type.getArgumentTypes(desc);
		Set<String> classes = inlMap.getClassNames(name, parameterTypes);
		if (Relevance.isRelevant(opcode, owner, name, parameterTypes,
				classes)) {
			Label endLabel;
			final boolean hasThis = opcode != Opcodes.INVOKESTATIC;
			// Spill base: with 3 own slots, INVOKEVIRTUAL gives offs = 3 + 1 + 1 = 5, receiver in
			// slot 4 and arguments from slot 5; INVOKESPECIAL gives 4, receiver in slot 3;
			// INVOKESTATIC gives 3. inl derives the same value and must agree.
			int offs = hasThis ? oldLocalVarSize + 1 : oldLocalVarSize;
			if (opcode == Opcodes.INVOKEVIRTUAL || opcode == Opcodes.INVOKEINTERFACE) {
				offs++;
			}
			
			//save args in memory
			storeParameters(parameterTypes, hasThis, offs);

			// After the spill the call's operands are off the stack, so every branch reloads them
			// before invoking.
			switch (opcode) {
			case Opcodes.INVOKESTATIC:
				inl(opcode, owner, name, desc, owner);
				break;

			case Opcodes.INVOKEVIRTUAL:
			case Opcodes.INVOKEINTERFACE:
				endLabel = new Label();
				Label nextLabel = new Label();
				mv.visitLabel(nextLabel);
				nextLabel = new Label();
				inl(opcode, owner, name, desc, owner);
				mv.visitJumpInsn(Opcodes.GOTO, endLabel);
				mv.visitLabel(nextLabel);
				loadParameters(parameterTypes, hasThis, offs);
				mv.visitMethodInsn(opcode, owner, name, desc);
				mv.visitLabel(endLabel);
				break;

			case Opcodes.INVOKESPECIAL:
				Label nonNullLabel = new Label();
				// Tests the spilled receiver; ATHROW on a null reference raises
				// NullPointerException, as a call on a null receiver would, before any policy code
				// runs.
				mv.visitVarInsn(Opcodes.ALOAD, offs-1);
				mv.visitJumpInsn(Opcodes.IFNONNULL, nonNullLabel);
				mv.visitInsn(Opcodes.ACONST_NULL);
				mv.visitInsn(Opcodes.ATHROW);
				mv.visitLabel(nonNullLabel);
				inl(opcode, owner, name, desc, owner);
				break;
			}
		} else {
			mv.visitMethodInsn(opcode, owner, name, desc);
		}
	}

	/**
	 * Emits the instrumented call for values already spilled at the offset below; inlName selects
	 * the policy entries while owner is used for the real call. With no before, after or
	 * exceptional code, only the reload and the plain call are emitted.
	 */
	public void inl(int opcode, String owner, String name, String desc,
			String inlName) {
		final boolean hasThis = opcode != Opcodes.INVOKESTATIC;
		int offs = hasThis ? oldLocalVarSize + 1 : oldLocalVarSize;
		if (opcode == Opcodes.INVOKEVIRTUAL || opcode == Opcodes.INVOKEINTERFACE) {
			offs++;
		}
		Type[] argTypes = Type.getArgumentTypes(desc);
		List<Instruction> bCode = inlMap.getBefore(inlName, name, argTypes);
		List<Instruction> aCode = inlMap.getAfter(inlName, name, argTypes);
		List<Instruction> eCode = inlMap.getExceptional(inlName, name,
				argTypes);
		List<Instruction> fCode = InlMap.getFieldCode(inlName, name,
				argTypes);
		boolean hasBefore = bCode != null;
		boolean hasAfter = aCode != null;
		boolean hasExceptional = eCode != null;
		boolean hasF = fCode != null;
		// Field code alone does not trigger the thread check.
		boolean hasInlining = hasBefore || hasAfter || hasExceptional;
		boolean usesRV = InlMap.getRV(inlName, name, argTypes);

		if(hasInlining)
		{
			threadCheck(mv);
		}
		
		// Before
		if (hasBefore) {
			// Fresh labels are needed because the same list can be emitted at several call sites,
			// and an ASM Label may be placed only once.
			updateLabels(bCode);
			for (Instruction instr : bCode) {
				instr.addCode(mv, offs);
			}
		}
		//fields
		if(hasF) {
			updateLabels(fCode);
			for (Instruction instr : fCode) {
				instr.addCode(mv, offs);
			}
		}

		// restore parameters
		// visitMethodInsn moved the receiver and arguments into locals for every relevant call,
		// an interface call that finds no code here included, so they are always reloaded.
		loadParameters(argTypes, hasThis, offs);
		
		// Exceptional
		if (hasExceptional) {
			// The protected range covers only the invoke, so exceptions thrown by the reload or
			// the before-code do not reach the exceptional code.
			mv.visitLabel(eEntries.peek().start);
		}
		mv.visitMethodInsn(opcode, owner, name, desc);

		//handle exceptions
		if (hasExceptional) {
			mv.visitLabel(eEntries.peek().end);
			Label handlerEndLabel = new Label();
			// On normal return the GOTO skips the handler.
			mv.visitJumpInsn(Opcodes.GOTO, handlerEndLabel);
			// Popping here hands the next exceptional call the next entry down.
			mv.visitLabel(eEntries.pop().handler);
			updateLabels(eCode);
			for (Instruction instr : eCode) {
				instr.addCode(mv, offs);
			}
			// The caught throwable is on the stack at the handler; the exceptional code must leave
			// it on top so that ATHROW rethrows it.
			mv.visitInsn(Opcodes.ATHROW);
			mv.visitLabel(handlerEndLabel);
		}

		// After
		if (hasAfter) {
			// The return value goes right after the spilled arguments, e.g. offs 5 with (J, I)
			// gives 5 + 3 = 8. If the policy does not use it or the method is void, nothing is
			// stored and any result stays on the operand stack beneath the after-code.
			int retValPos = offs
					+ getSize(argTypes);
			storeReturnValue(Type.getReturnType(desc), retValPos, usesRV);
			updateLabels(aCode);
			for (Instruction instr : aCode) {
				instr.addCode(mv, offs);
			}
			loadReturnValue(Type.getReturnType(desc), retValPos, usesRV);
		}
	}

	/**
	 * The last argument is on top of the stack, so arguments are stored from last to first and
	 * then the receiver beneath them; long and double take two slots, per getOffsets.
	 */
	void storeParameters(Type[] argTypes, boolean hasThis, int offs) {
		int[] off = getOffsets(argTypes);
		for (int i = argTypes.length - 1; i >= 0; i--) {
			mv.visitVarInsn(argTypes[i].getOpcode(Opcodes.ISTORE), offs
					+ off[i]);
		}
		if (hasThis) {
			mv.visitVarInsn(Opcodes.ASTORE, offs - 1);
		}
	}

	/**
	 * Inverse of storeParameters: pushes the receiver, then the arguments in call order, from the
	 * same slots.
	 */
	void loadParameters(Type[] argTypes, boolean hasThis, int offs) {
		if (hasThis) {
			mv.visitVarInsn(Opcodes.ALOAD, offs - 1);
		}
		int[] off = getOffsets(argTypes);
		for (int i = 0; i < argTypes.length; i++) {
			mv.visitVarInsn(argTypes[i].getOpcode(Opcodes.ILOAD),
					offs + off[i]);
		}
	}

	void storeReturnValue(Type t, int offs, boolean usesRV) {
		if (usesRV && !t.equals(Type.VOID_TYPE)) {
			mv.visitVarInsn(t.getOpcode(Opcodes.ISTORE), offs);
		}
	}
	
	void loadReturnValue(Type t, int offs, boolean usesRV) {
		if (usesRV && !t.equals(Type.VOID_TYPE)) {
			mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), offs);
		}
	}

	/**
	 * Replaces the object on top of the stack with its runtime Class.
	 */
	void addGetClass() {
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object",
				"getClass", "()Ljava/lang/Class;");
	}

	// requires a Class reference on the stack. Puts the declaring class of the
	// method on the stack.
	void addGetDeclaringClass(String name, Type[] argTs) {
		mv.visitLdcInsn(name);
		addClassArray(argTs);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class",
				"getMethod",
				"(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method",
				"getDeclaringClass", "()Ljava/lang/Class;");
	}

	/**
	 * Pushes a Class[] with one element per argument type, for Class.getMethod; each iteration
	 * duplicates the array reference because AASTORE consumes array, index and value. E.g. (I,
	 * String) gives {Integer.TYPE, String.class}.
	 */
	void addClassArray(Type[] argTs) {
		new Constant(argTs.length).addCode(mv, 0);
		mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
		for (int i = 0; i < argTs.length; i++) {
			mv.visitInsn(Opcodes.DUP);
			new Constant(i).addCode(mv, 0);
			Type t = argTs[i];
			String cName = null;
			if (t.equals(Type.BYTE_TYPE))
				cName = "Byte";
			else if (t.equals(Type.CHAR_TYPE))
				cName = "Character";
			else if (t.equals(Type.DOUBLE_TYPE))
				cName = "Double";
			else if (t.equals(Type.FLOAT_TYPE))
				cName = "Float";
			else if (t.equals(Type.INT_TYPE))
				cName = "Integer";
			else if (t.equals(Type.LONG_TYPE))
				cName = "Long";
			else if (t.equals(Type.SHORT_TYPE))
				cName = "Short";
			else if (t.equals(Type.BOOLEAN_TYPE))
				cName = "Boolean";
			if (cName == null) { // reference type: load the class constant
				mv.visitLdcInsn(t);
			} else { // primitive type: load the wrapper's TYPE field
				mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/" + cName,
						"TYPE", "Ljava/lang/Class;");
			}
			mv.visitInsn(Opcodes.AASTORE);
		}
	}

	/**
	 * One catch-all exception-table entry: visitCode registers it, and inl places start and end
	 * around one invoke and handler before its exceptional code.
	 */
	private class ExcEntry {
		final Label start = new Label();
		final Label end = new Label();
		final Label handler = new Label();

		void addCode(MethodVisitor mv) {
			mv.visitTryCatchBlock(start, end, handler, null);
		}
	}

	/**
	 * Total slots the types occupy: 2 for long and double, 1 otherwise, e.g. (J, I) gives 3.
	 */
	private int getSize(Type[] types) {
		int size = 0;
		for (Type t : types) {
			size += t.getSize();
		}
		return size;
	}

	/**
	 * Slot of each type relative to the first, e.g. (J, I, D) gives {0, 2, 3}.
	 */
	private int[] getOffsets(Type[] types) {
		int[] offsets = new int[types.length];
		int currentOffset = 0;
		for (int i = 0; i < types.length; i++) {
			offsets[i] = currentOffset;
			currentOffset += types[i].getSize();
		}
		return offsets;
	}

	//fixes the Labels
	private void updateLabels(List<Instruction> list) {
		// Jumps hold the Lbl object and read its label only when emitted, so replacing the field
		// keeps each jump aimed at the new Label.
		for (Instruction instr : list) {
			if (instr instanceof Lbl) {
				((Lbl) instr).label = new Label();
			}
		}
	}

	// We assume that names are fully-qualified.
	public String findSuperClass(String name, Set<String> classes) {
		Class<?> cls;
		try {
			cls = Class.forName(name.replace('/', '.'));
		} catch (Exception e) {
			return null;
		}
		// Returns the first class in the set, in its iteration order, that is name itself or a
		// subtype of it. Returns null if name cannot be loaded in this tool's JVM or if nothing
		// matches. Candidates that fail to load are printed and skipped.
		for (String cName : classes) {
			try {
				if (cls.isAssignableFrom(Class.forName(cName
						.replace('/', '.')))) {
					return cName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// assumes a fully qualified class name in '/' format
	public String findDeclaringClass(String c, String m, Type[] argTypes) {
		Class decl = null;
		try {
			Class[] parameterTypes = TypeOps.getClasses(argTypes);
			Class cl = Class.forName(c.replace('/', '.'));
			// getConstructor and getMethod find only public members; getMethod also finds
			// inherited ones, which is how the declaring class can differ from c.
			if (m.equals("<init>")) {
				decl = cl.getConstructor(parameterTypes).getDeclaringClass();
			} else {
				decl = cl.getMethod(m, parameterTypes).getDeclaringClass();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any lookup failure is printed and yields null; otherwise the name comes back in '/'
		// form.
		return decl == null ? null : decl.getName().replace('.', '/');
	}

	// records the active thread; terminates the program when another thread
	// enters while the recorded one is still alive
	void threadCheck(MethodVisitor mv) {
		// checkactive: a thread is already recorded; checkeq: that thread is still alive; run: the
		// call may proceed.
		Label checkactive = new Label();
		Label run = new Label();
		Label checkeq = new Label();
		//lock
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "securityLock",
		"Ljava/lang/Object;");
		// The whole check holds the monitor of SecState.securityLock, so concurrent calls test and
		// update acthread one at a time.
		mv.visitInsn(Opcodes.MONITORENTER);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "err", "Ljava/io/PrintStream;");
		mv.visitLdcInsn("Enter lock!");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream",
				 "println",
				 "(Ljava/lang/String;)V");
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "acthread",
		 "Ljava/lang/Thread;");
		// No thread recorded yet: the current thread claims the slot.
		mv.visitJumpInsn(Opcodes.IFNONNULL, checkactive);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;");
		mv.visitFieldInsn(Opcodes.PUTSTATIC, "SecState", "acthread",
		 "Ljava/lang/Thread;");
		
		mv.visitJumpInsn(Opcodes.GOTO, run);
		mv.visitLabel(checkactive);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "acthread",
		 "Ljava/lang/Thread;");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Thread", "isAlive", "()Z");
		// A recorded thread that has died is replaced by the current one.
		mv.visitJumpInsn(Opcodes.IFNE, checkeq);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;");
		mv.visitFieldInsn(Opcodes.PUTSTATIC, "SecState", "acthread",
		 "Ljava/lang/Thread;");
		mv.visitJumpInsn(Opcodes.GOTO, run);
		mv.visitLabel(checkeq);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;");
		
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "acthread",
		 "Ljava/lang/Thread;");
		// The recorded thread itself re-entering may proceed; any other live thread falls through
		// to the exit.
		mv.visitJumpInsn(Opcodes.IF_ACMPEQ, run);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "err", "Ljava/io/PrintStream;");
		mv.visitLdcInsn("Program terminated due to thread violation!");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream",
				 "println",
				 "(Ljava/lang/String;)V");
		mv.visitInsn(Opcodes.ICONST_M1);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "exit", "(I)V");
		mv.visitLabel(run);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/System", "err", "Ljava/io/PrintStream;");
		mv.visitLdcInsn("Exit lock!");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/io/PrintStream",
				 "println",
				 "(Ljava/lang/String;)V");
		//unlock
		mv.visitFieldInsn(Opcodes.GETSTATIC, "SecState", "securityLock",
		"Ljava/lang/Object;");
		mv.visitInsn(Opcodes.MONITOREXIT);
		
	}
	
}
