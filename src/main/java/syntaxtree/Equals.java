/*
 * Equality test that is compiled only as jumps, comparing with the left operand's type. addCodeT
 * branches when the operands are equal and addCodeF when they differ. There is no value-pushing
 * form, which is why Assignment wraps boolean expressions in branches.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class Equals extends BinExpr
{
	public Equals(Expression e1, Expression e2)
	{
		super(e1, e2);
	}
	
	public Object accept(Visitor v)
	{
		return v.visit(this);
	}
	
	@Override
	public void addCodeT(List<Instruction> list, Lbl l)
	{
		e1.addCode(list);
		e2.addCode(list);
		list.add(Jump.cmpEq(l, e1.getType()));
	}

	@Override
	public void addCodeF(List<Instruction> list, Lbl l)
	{
		e1.addCode(list);
		e2.addCode(list);
		list.add(Jump.cmpNe(l, e1.getType()));
	}

	@Override
	public Type getType()
	{
		return Type.BOOLEAN;
	}	
}
