/*
 * Pairs a guard expression with the update statement that runs when it holds; EventClause tries
 * these in list order.
 */
package syntaxtree;

import visitor.Visitable;
import visitor.Visitor;

public class Guarded implements Visitable
{
  public Expression guard;
  public Statement updateBlock;

  public Guarded(Expression guard, Statement updateBlock)
  {
    this.guard = guard;
    this.updateBlock = updateBlock;
  }
  
  public Object accept (Visitor visitor)
  {
      return visitor.visit(this);
  }
  
}
