/*
 * Compiles subtraction by pushing e1 then e2 and emitting a subtract for the result type, which is
 * taken from the left operand alone.
 */
package syntaxtree;

import java.util.List;

import translate.BinOp;
import translate.Instruction;
import translate.Type;

import visitor.Visitor;

public class Minus extends BinExpr {

  public Minus(Expression e1, Expression e2) {
    super(e1, e2);
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCode(List<Instruction> insts) {
    e1.addCode(insts);
    e2.addCode(insts);
    insts.add(BinOp.subtract(getType()));
  }

  @Override
  public Type getType() {
    return e1.getType();
  }
}
