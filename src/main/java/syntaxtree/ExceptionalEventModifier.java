/*
 * Event modifier whose text, the event prefixed by EXCEPTIONAL, appears in violation messages.
 */
package syntaxtree;

import visitor.Visitor;

public class ExceptionalEventModifier extends EventModifier
{
  public ExceptionalEventModifier(Event event)
  {
    super(event);
  }
  
  public Object accept(Visitor visitor)
  {
      return visitor.visit(this);
  }

  @Override
  public String toString()
  {
    return "EXCEPTIONAL " + event;
  }
}
