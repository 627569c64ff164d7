/*
 * Compiles a short-circuit logical or into jumps; addCodeT tries each operand in turn against the
 * same true label.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class LOr extends BinExpr {

  public LOr(Expression e1, Expression e2) {
    super(e1, e2);
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCodeT(List<Instruction> insts, Lbl label) {
    e1.addCodeT(insts, label);
    e2.addCodeT(insts, label);
  }

  @Override
  public void addCodeF(List<Instruction> insts, Lbl label) {
    // If e1 is true, control jumps here past e2, so only a false e2 reaches the caller's false
    // label.
    Lbl lend = new Lbl();
    e1.addCodeT(insts, lend);
    e2.addCodeF(insts, label);
    insts.add(lend);
  }

  @Override
  public Type getType() {
    return Type.BOOLEAN;
  }
}
