/*
 * Tracks policy variables during translation in two maps. Scoped locals each get a JVM local slot
 * index that grows by the type's local size. Security-state variables are kept by name and get no
 * slot. beginScope pushes a null marker, and endScope pops back to it and frees those slots, so
 * the two calls must be paired. Lookups check security state first.
 */
package symboltable;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import syntaxtree.Identifier;

import translate.Type;

public class SymbolTable 
{
	protected Map<Identifier,Type> map;
	protected Map<Identifier,Type> secStateMap;

	protected Stack<Identifier> stack = new Stack<Identifier>();
	
	Map<Identifier,Integer> indexMap = new HashMap<Identifier,Integer>();
	int currentIndex = 0;
	
	public SymbolTable()
	{
		map = new HashMap<Identifier,Type>();
		secStateMap = new HashMap<Identifier,Type>();
	}
	
	public boolean put(Identifier id, Type t)
	{
		// Because map holds every open scope, a name already declared in an enclosing scope is
		// also rejected.
		if(id == null || map.containsKey(id))
			return false;
		
		// The slot is the running total before this variable is added, so each variable follows
		// the previous one.
		indexMap.put(id, currentIndex);
		currentIndex += t.getLocalSize();
		
		map.put(id, t);
		stack.push(id);		
		return true;
	}
	
	public boolean putSecState(Identifier id, Type t)
	{
		if(id == null || secStateMap.containsKey(id))
			return false;
		
		secStateMap.put(id, t);
		return true;
	}
	
	public Type get(Identifier id)
	{
		Type t = secStateMap.get(id);
		if(t == null) 
			return map.get(id);		
		return t;
	}
		
	public void beginScope()
	{
		stack.push(null);
	}
	
	public void endScope()
	{
		Identifier id;
		while((id = stack.pop()) != null)
		{
			indexMap.remove(id);
			// This must come before map.remove, because get still needs to find the type in map.
			currentIndex -= get(id).getLocalSize();
			map.remove(id);
		}
	}
	
	public boolean isSecStateVar(Identifier identifier) {
		return secStateMap.containsKey(identifier);
	}

	public boolean contains(Identifier id)
	{
		if(get(id) != null)
			return true;			
		return false;
	}
	
	public int getIndex(Identifier id)
	{
		// Security-state variables and unknown names have no slot, so -1 is returned.
		if(isSecStateVar(id) || !contains(id))
			return -1;
		return indexMap.get(id);
	}
	
	//Returns a local variable slot at the end of the current frame
	//so that a value can be safely saved without interfering with
	//the program state
	private int currFree = 0;
	/**
	 * Registers a synthetic identifier named by a counter that never resets, so the reserved slot
	 * is released by the enclosing endScope like any local.
	 */
	public int getFreeIndex(Type t)
	{
		int ret = currentIndex;
		Identifier id = new Identifier(currFree++ + "");
		indexMap.put(id, currentIndex);
		currentIndex += t.getLocalSize();		
		map.put(id, t);
		stack.push(id);		
		
		return ret;
	}

}
