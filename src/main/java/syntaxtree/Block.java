/*
 * Builds a block by having each of its statements append instructions to the caller's shared list,
 * one statement after another in source order.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;

import visitor.Visitor;

/**
 * A braced list of statements, run in order.
 */
public class Block extends Statement {

  public List<Statement> statements;

  public Block(List<Statement> statements) {
    this.statements = statements;
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public void addCode(List<Instruction> insts) {
    for (Statement s : statements) s.addCode(insts);
  }
}
