/*
 * The empty statement emits no instructions, overriding the default addCode that throws.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;

import visitor.Visitor;

public class Skip extends Statement {

  @Override
  public void addCode(List<Instruction> insts) {
    // do nothing
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }
}
