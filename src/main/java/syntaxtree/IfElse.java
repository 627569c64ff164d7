/*
 * Conditional statement with an optional else branch.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Jump;
import translate.Lbl;

import visitor.Visitor;

public class IfElse extends Statement
{
	public Expression condition;
	public Statement statementTrue;
	public Statement statementFalse;

	public IfElse(Expression e, Statement t, Statement f)
	{
		condition = e;
		statementTrue = t;
		statementFalse = f;
	}
	
	public IfElse(Expression e, Statement t)
	{
		this(e, t, null);
	}
	
	public Object accept(Visitor visitor)
	{
		return visitor.visit(this);
	}
	
	/**
	 * The condition jumps to lf when it is false, and the true branch falls through. With an else,
	 * the true branch jumps over it to le; without one, lf simply marks the end.
	 */
	public void addCode(List<Instruction> list)
	{
		Lbl lf = new Lbl();
		condition.addCodeF(list, lf);
		statementTrue.addCode(list);
		if(statementFalse != null)
		{
			Lbl le = new Lbl();
			list.add(new Jump(le));
			list.add(lf);
			statementFalse.addCode(list);
			list.add(le);
		}
		else
			list.add(lf);		
	}
}
