/*
 * Greater-or-equal test that is compiled only as jumps, using the left operand's type. addCodeT
 * jumps when left is greater than or equal to right, and addCodeF emits the complement, less than,
 * so its label is reached exactly when the test fails.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class GreaterThanEquals extends BinExpr
{
	public GreaterThanEquals(Expression e1, Expression e2)
	{
		super(e1, e2);
	}
	
	public Object accept(Visitor v)
	{
		return v.visit(this);
	}
	
	public void addCodeT(List<Instruction> list, Lbl l)
	{
		e1.addCode(list);
		e2.addCode(list);
		list.add(Jump.cmpGe(l, e1.getType()));
	}

	public void addCodeF(List<Instruction> list, Lbl l)
	{
		e1.addCode(list);
		e2.addCode(list);
		list.add(Jump.cmpLt(l, e1.getType()));
	}

	public Type getType()
	{
		return Type.BOOLEAN;
	}	
}
