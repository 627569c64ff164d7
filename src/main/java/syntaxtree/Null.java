/*
 * The null literal pushes a null constant and is typed OBJECT, so it fits wherever an object is
 * expected.
 */
package syntaxtree;

import java.util.List;

import translate.Constant;
import translate.Instruction;
import translate.Type;

import visitor.Visitor;

public class Null extends Expression {

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCode(List<Instruction> insts) {
    insts.add(new Constant(null));
  }

  @Override
  public Type getType() {
    return Type.OBJECT;
  }

}
