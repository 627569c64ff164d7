/*
 * Integer literal that pushes its value as a constant and has type int; it has no jump forms, so
 * using it as a condition throws.
 */
package syntaxtree;

import java.util.List;

import translate.Constant;
import translate.Instruction;
import translate.Type;

import visitor.Visitor;

public class IntegerLiteral extends Expression
{
  final int value;

  public IntegerLiteral(int value)
  {
    this.value = value;
  }
  
  public Object accept(Visitor visitor)
  {
	    return visitor.visit(this);
  }

  @Override
  public void addCode(List<Instruction> list) { list.add(new Constant(Integer.valueOf(value))); }   
  
  @Override
  public Type getType()
  {
    return Type.INT;
  }
}
