/*
 * Names a monitored method by class, method name and formal arguments. toString builds the method
 * descriptor through InlMap from the argument types, and this text appears inside the modifiers'
 * messages.
 */
package syntaxtree;

import java.util.List;

import translate.InlMap;

import visitor.Visitable;
import visitor.Visitor;

public class Event implements Visitable
{
  public String className;
  public String methodName;
  public List<Formal> arguments;

  public Event(Identifier c, Identifier m, List<Formal> args)
  {
    // Only the names are kept; the Identifier nodes themselves are dropped.
    this.className = c.identifier;
    this.methodName = m.identifier;
    this.arguments = args;
  }
  
  public Object accept (Visitor visitor)
  {
      return visitor.visit(this);
  }

  public String toString()
  {
    return InlMap.getDescriptor(className, methodName, Formal.getTypes(arguments));
  }
}
