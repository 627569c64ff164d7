/*
 * Event modifier for after an event; it can also carry the return type and the identifier bound to
 * the return value.
 */
package syntaxtree;

import translate.Type;

import visitor.Visitor;

public class AfterEventModifier extends EventModifier
{
  public Type returnType = null;
  public Identifier rvIdentifier = null;

  public AfterEventModifier(Event event, Type returnType, Identifier rvId) {
    super(event);
    this.returnType = returnType;
    rvIdentifier = rvId;
  }
  
  /**
   * With this constructor, returnType and rvIdentifier both stay null.
   */
  public AfterEventModifier(Event event)
  {
    super(event);
  }
  
  public Object accept(Visitor visitor)
  {
      return visitor.visit(this);
  }

  public String toString()
  {
    return "AFTER " + event;
  }
}
