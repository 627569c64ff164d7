/*
 * Base for event modifiers, each holding the event it qualifies.
 */
package syntaxtree;

import visitor.Visitable;

public abstract class EventModifier implements Visitable
{
  public Event event;

  public EventModifier(Event event)
  {
    this.event = event;
  }
}
