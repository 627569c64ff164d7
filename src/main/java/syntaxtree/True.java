/*
 * The true literal pushes a true constant as a value; as a condition it jumps unconditionally to
 * the true label and emits nothing for the false label, since it never fails.
 */
package syntaxtree;

import java.util.List;

import translate.Constant;
import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class True extends Expression {

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCode(List<Instruction> insts) {
    insts.add(new Constant(true));
  }

  @Override
  public void addCodeT(List<Instruction> insts, Lbl l) {
    insts.add(new Jump(l));
  }

  @Override
  public void addCodeF(List<Instruction> insts, Lbl l) {
    // do nothing
  }

  @Override
  public Type getType() {
    return Type.BOOLEAN;
  }
}
