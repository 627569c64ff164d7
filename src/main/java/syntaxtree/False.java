/*
 * Boolean false literal.
 */
package syntaxtree;

import java.util.List;

import translate.Constant;
import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class False extends Expression
{  
	public Object accept(Visitor v)
	{
		return v.visit(this);
	}
	
	@Override
	public void addCode(List<Instruction> list)
	{
		// Pushes the constant false for use as a value.
		list.add(new Constant(Boolean.valueOf(false)));
	}
	
	/**
	 * Jump-if-true for false never jumps, so it emits nothing.
	 */
	@Override
	public void addCodeT(List<Instruction> list, Lbl l){}

	@Override
	public void addCodeF(List<Instruction> list, Lbl l)
	{
		// Jump-if-false for false always jumps, so it emits an unconditional jump.
		list.add(new Jump(l));
	}

	@Override
	public Type getType()
	{
		return Type.BOOLEAN;
	}
}
