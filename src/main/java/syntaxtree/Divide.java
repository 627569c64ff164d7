/*
 * Division that pushes the left operand and then the right, followed by a divide instruction; both
 * the instruction and the result take the left operand's type.
 */
package syntaxtree;

import java.util.List;

import translate.BinOp;
import translate.Instruction;
import translate.Type;

import visitor.Visitor;

public class Divide extends BinExpr
{
  public Divide(Expression e1, Expression e2)
  {
    super(e1, e2);
  }
  
  public Object accept(Visitor v)
  {
  	return v.visit(this);
  }
  
  @Override
  public void addCode(List<Instruction> list)
  {
	  e1.addCode(list);
	  e2.addCode(list);
	  list.add(BinOp.divide(getType()));
  }
  
  @Override
  public Type getType()
  {
  	return e1.getType();
  }
}
