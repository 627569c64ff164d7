/*
 * Base for statements; any subclass that does not override addCode throws
 * UnsupportedOperationException when compiled.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;

import visitor.Visitable;

public abstract class Statement extends SyntaxTree implements Visitable {

  public void addCode(List<Instruction> insts) {
    throw new UnsupportedOperationException();
  }
}
