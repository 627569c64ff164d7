/*
 * Event modifier whose text, the event prefixed by BEFORE, appears in violation messages.
 */
package syntaxtree;

import visitor.Visitor;

public class BeforeEventModifier extends EventModifier
{
  public BeforeEventModifier(Event event)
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
    return "BEFORE " + event;
  }
}
