/*
 * A variable declaration compiles as an assignment of its initializer to the declared identifier;
 * the declared type and the isSecState flag are stored but unused in its code generation.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Type;

import visitor.Visitor;

public class VarDecl extends Statement {
  
  public Type type;
  public Identifier identifier;
  public Assignment assignment; // implement as assignment

  public final boolean isSecState;
  
  public VarDecl(Type t, Identifier i, Expression e, boolean isSecState) {
    type = t;
    identifier = i;
    assignment = new Assignment(i, e);
    this.isSecState = isSecState;
  }

  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCode(List<Instruction> insts) {
    assignment.addCode(insts);
  }
}
