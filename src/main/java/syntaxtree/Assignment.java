/*
 * Assignment statement that evaluates the right-hand side and stores it either to a security-state
 * variable by name or to a local slot, depending on the identifier's flags.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.LocalVarStore;
import translate.SecStateStore;
import translate.Type;

import visitor.Visitor;

public class Assignment extends Statement
{
  public Identifier id;
  public Expression e;

  public Assignment(Identifier id, Expression e)
  {
    this.id = id;
    this.e = e;
  }
  
  public Object accept(Visitor visitor)
  {
  	return visitor.visit(this);	
  }

@Override
public void addCode(List<Instruction> list) {
	Lbl lf, le;
	Type t = id.getType();
	// A non-literal boolean may only offer jump code, so it becomes a branch that pushes true or
	// false, and both paths meet at le before the single store.
	if (t.equals(Type.BOOLEAN) && (!(e instanceof True) && !(e instanceof False)))
	{
		lf = new Lbl();
		le = new Lbl();
		e.addCodeF(list, lf);
		new True().addCode(list);
		list.add(new Jump(le));
		list.add(lf);
		new False().addCode(list);
		list.add(le);
		
		addStore(id, list);		
	}
	else
	{
		e.addCode(list);
		addStore(id, list);				
	}
}

private static void addStore(Identifier id, List<Instruction> list)
{
	if (id.isSecurityState)
		list.add(new SecStateStore(id.identifier, id.getType()));
	else
		list.add(new LocalVarStore(id.varOffset, id.getType()));	
}
}
