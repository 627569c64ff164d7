/*
 * Event clause that ties a modifier to an ordered list of guarded updates and turns them into one
 * instruction list.
 */
package syntaxtree;

import java.util.ArrayList;
import java.util.List;

import translate.Fail;
import translate.Instruction;
import translate.Jump;
import translate.Lbl;

import visitor.Visitor;

public class EventClause
{
  public EventModifier modifier;
  public List<Guarded> guarded;

  public EventClause(EventModifier modifier, List<Guarded> guarded)
  {
    this.modifier = modifier;
    this.guarded = guarded;
  }

  public Object accept(Visitor visitor)
  {
  	return visitor.visit(this);
  }

  /**
   * Guards are tried in order, and the first one that holds runs its update and jumps to le. If
   * none holds, control reaches a Fail whose message names the modifier.
   */
  public List<Instruction> getCode()
  {  	
	List<Instruction> list = new ArrayList<Instruction>();
	Lbl le = new Lbl();
	Lbl lf;    
    
	for(Guarded g : guarded)
    {
		// A False guard can never hold, so no code is emitted for it.
		if(g.guard instanceof False) continue;
		lf = new Lbl();
		g.guard.addCodeF(list, lf);
		g.updateBlock.addCode(list);
		list.add(new Jump(le));
		list.add(lf);
		// A True guard always holds, so the guards after it are unreachable and are left out.
		if(g.guard instanceof True) break;		
    }
    list.add(new Fail(modifier + " violated."));
    list.add(le);
	
	return list;
  		
  }

}
