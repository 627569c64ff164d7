/*
 * Base for policy expressions. Subclasses override addCode to push a value, or addCodeT and
 * addCodeF to jump to a label when the condition is true or false; any form not overridden throws
 * UnsupportedOperationException.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Lbl;
import translate.Type;

import visitor.Visitable;

public abstract class Expression extends SyntaxTree implements Visitable
{
  public abstract Type getType();
  public void addCode(List<Instruction> list) {throw new UnsupportedOperationException();}
  public void addCodeT(List<Instruction> list, Lbl l) {throw new UnsupportedOperationException();}
  public void addCodeF(List<Instruction> list, Lbl l) {throw new UnsupportedOperationException();}
}
