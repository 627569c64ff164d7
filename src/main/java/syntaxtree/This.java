/*
 * The receiver reference, typed OBJECT; it defines no code generation of its own.
 */
package syntaxtree;

import translate.Type;

import visitor.Visitor;

public class This extends Expression {

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public Type getType() {
    return Type.OBJECT;
  }
}
