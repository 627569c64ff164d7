/*
 * Compiles a short-circuit logical and into jumps rather than a stored value; its type is always
 * boolean.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class LAnd extends BinExpr {

  public LAnd(Expression e1, Expression e2) {
    super(e1, e2);
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCodeT(List<Instruction> insts, Lbl label) {
    // When e1 is false, control jumps to this private end label and skips e2, so falling through
    // there means the whole test was false.
    Lbl lend = new Lbl();
    e1.addCodeF(insts, lend);
    e2.addCodeT(insts, label);
    insts.add(lend);
  }

  @Override
  public void addCodeF(List<Instruction> insts, Lbl label) {
    e1.addCodeF(insts, label);
    e2.addCodeF(insts, label);
  }

  @Override
  public Type getType() {
    return Type.BOOLEAN;
  }
}
