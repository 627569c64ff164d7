/*
 * Policy instruction that places a label; its Label is replaced before each emission, and jumps in
 * the same list follow it.
 */
package translate;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

public final class Lbl extends Instruction {
	Label label;
	public Lbl() {
	  label = new Label();
	}
	@Override
	void addCode(MethodVisitor mv, int localVarOffset) {
		mv.visitLabel(label);
	}

}
