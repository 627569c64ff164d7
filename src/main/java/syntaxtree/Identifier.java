/*
 * Reference to a named variable. type, isSecurityState and varOffset start unset and must be
 * filled in before code generation. They decide whether loads read security state by name or a
 * local slot by offset. Equality and hashing use only the name, so setting these fields later does
 * not disturb map keys.
 */
package syntaxtree;

import java.util.List;

import translate.Instruction;
import translate.Jump;
import translate.Lbl;
import translate.LocalVarLoad;
import translate.SecStateLoad;
import translate.Type;

import visitor.Visitor;

public class Identifier extends Expression
{
	public final String identifier;
	public Type type = null;
	public boolean isSecurityState = false;
	public int varOffset = -1;

	public Identifier(String identifier)
	{
		// The name is interned so that equals can compare names by reference.
		this.identifier = identifier.intern();
	}

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof Identifier && identifier == ((Identifier)o).identifier)
			return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		return identifier.hashCode();
	}

	@Override
	public String toString()
	{
		return identifier;
	}

	@Override
	public Type getType()
	{
		return type;
	}

	@Override
	public void addCode(List<Instruction> list)
	{
		if (isSecurityState)
			list.add(new SecStateLoad(identifier, type));
		else
			list.add(new LocalVarLoad(varOffset, type));
	}

	@Override
	public void addCodeT(List<Instruction> list, Lbl l)
	{
		// As a condition, the value is treated as true when it is nonzero.
		addCode(list);
		list.add(Jump.cmpNeZero(l));
	}

	@Override
	public void addCodeF(List<Instruction> list, Lbl l)
	{
		addCode(list);
		list.add(Jump.cmpEqZero(l));
	}

	public Object accept(Visitor v)
	{
		return v.visit(this);	
	}
}
