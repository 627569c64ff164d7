/*
 * Compiles logical negation by swapping jump senses: a jump-if-true on the negation becomes a
 * jump-if-false on the operand, and the reverse, so the not itself emits no instruction.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class LNot extends Expression {

  public Expression e;

  public LNot(Expression e) {
    this.e = e;
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCodeT(List<Instruction> insts, Lbl l) {
    e.addCodeF(insts, l);
  }

  @Override
  public void addCodeF(List<Instruction> insts, Lbl l) {
    e.addCodeT(insts, l);
  }

  @Override
  public Type getType() {
    return Type.BOOLEAN;
  }
}
