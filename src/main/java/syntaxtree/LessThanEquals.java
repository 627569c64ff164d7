/*
 * Compiles e1 <= e2 as a conditional jump after pushing both operands; the false path uses the
 * complementary greater-than test, since not (a <= b) is a > b.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class LessThanEquals extends BinExpr {

  public LessThanEquals(Expression e1, Expression e2) {
    super(e1, e2);
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCodeT(List<Instruction> insts, Lbl label) {
    e1.addCode(insts);
    e2.addCode(insts);
    // The comparison kind comes from e1's type alone; e2's type is not consulted.
    insts.add(Jump.cmpLe(label, e1.getType()));
  }

  @Override
  public void addCodeF(List<Instruction> insts, Lbl label) {
    e1.addCode(insts);
    e2.addCode(insts);
    insts.add(Jump.cmpGt(label, e1.getType()));
  }

  @Override
  public Type getType() {
    return Type.BOOLEAN;
  }
}
