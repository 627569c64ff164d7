/*
 * Declares one visit overload per syntax tree node kind, so that each node's accept can call the
 * overload matching its own type and a pass over the tree can return a result per node. Results
 * are untyped Objects: the type checker returns a Type for expressions and null for statements and
 * declarations. A new node kind needs an overload here and an implementation in every class that
 * implements this interface.
 */
package visitor;

import syntaxtree.AfterEventModifier;
import syntaxtree.Assignment;
import syntaxtree.BeforeEventModifier;
import syntaxtree.Block;
import syntaxtree.Divide;
import syntaxtree.Equals;
import syntaxtree.Event;
import syntaxtree.EventClause;
import syntaxtree.ExceptionalEventModifier;
import syntaxtree.False;
import syntaxtree.FieldReference;
import syntaxtree.Formal;
import syntaxtree.GreaterThan;
import syntaxtree.GreaterThanEquals;
import syntaxtree.Guarded;
import syntaxtree.Identifier;
import syntaxtree.IfElse;
import syntaxtree.IntegerLiteral;
import syntaxtree.LAnd;
import syntaxtree.LNot;
import syntaxtree.LOr;
import syntaxtree.LessThan;
import syntaxtree.LessThanEquals;
import syntaxtree.MethodCall;
import syntaxtree.Minus;
import syntaxtree.NotEquals;
import syntaxtree.Null;
import syntaxtree.Plus;
import syntaxtree.Policy;
import syntaxtree.Skip;
import syntaxtree.StringLiteral;
import syntaxtree.This;
import syntaxtree.Times;
import syntaxtree.True;
import syntaxtree.VarDecl;

public interface Visitor {
	
	/**
	 * Expression node kinds come first, in alphabetical order, followed from Assignment on by
	 * statements and policy-level kinds.
	 */
	public Object visit(Divide e);
	
	public Object visit(Equals e);
	
	public Object visit(False e);
	
	public Object visit(FieldReference e);
	
	public Object visit(GreaterThan e);
	
	public Object visit(GreaterThanEquals e);
	
	public Object visit(Identifier e);
	
	public Object visit(IntegerLiteral e);
	
	public Object visit(LAnd e);
	
	public Object visit(LessThan e);
	
	public Object visit(LessThanEquals e);
	
	public Object visit(LNot e);
	
	public Object visit(LOr e);
	
	public Object visit(MethodCall e);
	
	public Object visit(Minus e);
	
	public Object visit(NotEquals e);
	
	public Object visit(Null e);
	
	public Object visit(Plus e);
	
	public Object visit(StringLiteral e);
	
	public Object visit(This e);
	
	public Object visit(Times e);
	
	public Object visit(True e);
	
	public Object visit(Assignment e);
	
	public Object visit(Block e);
	
	public Object visit(IfElse e);
	
	public Object visit(VarDecl e);
	
	public Object visit(Skip e);
	
	public Object visit(Formal e);

	public Object visit(Guarded e);
	
	public Object visit(Event e);
		
	public Object visit(EventClause e);
	
	public Object visit(Policy e);
	
	/**
	 * The three modifiers are reached through an EventClause's modifier; the type checker sets
	 * isAfter only in the AfterEventModifier visit.
	 */
	public Object visit(AfterEventModifier e);
	
	public Object visit(BeforeEventModifier e);
	
	public Object visit(ExceptionalEventModifier e);
}
