/*
 * A string constant pushes its stored text as a constant and is typed STRING.
 */
package syntaxtree;

import java.util.List;

import translate.Constant;
import translate.Instruction;
import translate.Type;

import visitor.Visitor;

public class StringLiteral extends Expression {

  final String string;

  public StringLiteral(String string) {
    // Interning makes equal literals share one String instance; a null argument throws here.
    this.string = string.intern();
  }

  @Override
  public String toString() {
    // Wraps the text in double quotes without escaping any inner quotes.
    return new StringBuilder("\"").append(string).append("\"").toString();
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCode(List<Instruction> insts) {
    insts.add(new Constant(string));
  }

  @Override
  public Type getType() {
    return Type.STRING;
  }
}
