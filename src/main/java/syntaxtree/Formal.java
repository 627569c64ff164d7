/*
 * Typed formal parameter of an event.
 */
package syntaxtree;

import java.util.List;

import translate.Type;

import visitor.Visitable;
import visitor.Visitor;

public class Formal implements Visitable
{

  public final Type type;
  public final Identifier identifier;

  public Formal(Type type, Identifier identifier)
  {
    this.type = type;
    this.identifier = identifier;
  }

  @Override
  public String toString()
  {
    return "(" + type + " " + identifier + ")";
  }

  public Object accept(Visitor visitor) 
  {
	  return visitor.visit(this);
  }
  
  /**
   * Collects the types in list order, as needed to build method descriptors; an empty list gives
   * an empty array.
   */
  public static Type[] getTypes(List<Formal> formals)
  {
  	Type[] types = new Type[formals.size()];
  	int i = 0;
  	
		for (Formal formal : formals)
			types[i++] = formal.type;
		
  	return types;
  }
}
