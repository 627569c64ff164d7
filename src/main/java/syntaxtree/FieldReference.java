/*
 * Field read on an expression, or on a static field when isStatic is set.
 */
package syntaxtree;

import java.util.List;

import translate.GetField;
import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.LocalVarLoad;
import translate.LocalVarStore;
import translate.Type;

import visitor.Visitor;

public class FieldReference extends Expression
{
  public final Expression c;
  public final String field;
  public Type type = null;
  public boolean isStatic = false;
  public int offset = -1;
  /**
   * When normal is false, the value is cached in local slot offset. addStoreCode reads the field
   * and stores it there, and addCode then only loads from that slot, so addStoreCode must run
   * first on that path.
   */
  public boolean normal = true;

  public FieldReference(Expression c, Identifier field)
  {
    this.c = c;
    this.field = field.identifier;
  }
  
  public void addStoreCode(List<Instruction> list)
  {
	  // A static field needs no receiver on the stack.
	  if (!isStatic)
		  c.addCode(list);
	  	
	  // The owner class comes from c's type, even for a static field.
	  list.add(new GetField(c.getType().getObjectString(), field, type, isStatic));
	  
	  if (!normal)
		  list.add(new LocalVarStore(offset, type));
  }
  
  public void addCode(List<Instruction> list)
  {
	  if (normal)
		  addStoreCode(list);
	  else
		  list.add(new LocalVarLoad(offset, type));
  }

  
  /**
   * As a condition, the value is treated as true when it is nonzero.
   */
  public void addCodeT(List<Instruction> list, Lbl l)
  {
	  addCode(list);
	  list.add(Jump.cmpNeZero(l));
  }

  public void addCodeF(List<Instruction> list, Lbl l)
  {
	  addCode(list);
	  list.add(Jump.cmpEqZero(l));
  }

  @Override 
  public Type getType()
  {
    return type;
  }
  
  public Object accept(Visitor visitor)
  {
    return visitor.visit(this);
  }
}
