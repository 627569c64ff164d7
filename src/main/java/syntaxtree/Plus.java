/*
 * Compiles addition by pushing both operands left to right and emitting an add for e1's type,
 * which also serves as the whole expression's type.
 */
package syntaxtree;

import java.util.List;

import translate.BinOp;
import translate.Instruction;
import translate.Type;

import visitor.Visitor;

public class Plus extends BinExpr {

  public Plus(Expression e1, Expression e2) {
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
    insts.add(BinOp.add(getType()));
  }

  @Override
  public Type getType() {
    return e1.getType();
  }
}
