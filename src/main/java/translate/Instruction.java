package translate;

import java.util.List;
import java.util.ListIterator;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public abstract class Instruction {
	/**
	 * localVarOffset is added to every local index, so policy locals land in the caller's scratch
	 * slots.
	 */
	abstract void addCode(MethodVisitor mv, int localVarOffset);

	// removes gotos whose target is the immediately following instruction
	final static void removeNopGotos(List<Instruction> list) {
		// Walks backward so removals do not disturb elements not yet visited. Only a GOTO whose
		// target is the next instruction is removed: a conditional jump pops its operands.
		ListIterator<Instruction> it = list.listIterator(list.size());
		Instruction old = null;
		if (it.hasPrevious())
			old = it.previous();
		while (it.hasPrevious()) {
			Instruction instr = it.previous();
			if (instr instanceof Jump && ((Jump) instr).opcode == Opcodes.GOTO && ((Jump) instr).target == old)
				it.remove();
			old = instr;
		}
	}
}
