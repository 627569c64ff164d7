/*
 * Walks a policy syntax tree once, computing a Type for every expression and collecting error
 * messages rather than throwing. It also annotates nodes for code generation: identifiers get a
 * security-state flag or a local offset, field references get static and normal flags, a type and
 * a slot, and after-event clauses record return-value and field-capture code in InlMap, keyed by
 * the current event's class, method and argument types. Within a clause the modifier, and with it
 * the Event, is visited before the guards, so that key and isAfter are set when the guards are
 * checked. typeCheck resets errors and the symbol table for each policy, and printErrors reports
 * what was collected.
 */
package visitor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import symboltable.SymbolTable;

import syntaxtree.AfterEventModifier;
import syntaxtree.Assignment;
import syntaxtree.BeforeEventModifier;
import syntaxtree.BinExpr;
import syntaxtree.Block;
import syntaxtree.Divide;
import syntaxtree.Equals;
import syntaxtree.Event;
import syntaxtree.EventClause;
import syntaxtree.ExceptionalEventModifier;
import syntaxtree.Expression;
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
import syntaxtree.Position;
import syntaxtree.Skip;
import syntaxtree.Statement;
import syntaxtree.StringLiteral;
import syntaxtree.SyntaxTree;
import syntaxtree.This;
import syntaxtree.Times;
import syntaxtree.True;
import syntaxtree.VarDecl;

import translate.InlMap;
import translate.Instruction;
import translate.Type;

public class TypeCheckVisitor implements Visitor {
	/**
	 * Holds the messages of one typeCheck call; cleared at its start.
	 */
	private List<String> errors = new ArrayList<String>();
	private SymbolTable symbolTable;
	private Map<SyntaxTree, Position> locations;

	/**
	 * Set by visit(Event); with the method name and argument types it keys the InlMap entries of
	 * the clause being checked.
	 */
	private String currentClass;
	private String currentMethod;
	private Type[] currentArgTypes;
	/**
	 * True inside the clause of an after event; reset to false at the start of every EventClause.
	 */
	private boolean isAfter;

	public boolean typeCheck(Policy e) {
		errors.clear();
		locations = e.locations;
		symbolTable = new SymbolTable();
		e.accept(this);
		// True means no error was recorded; nodes are annotated either way.
		return errors.isEmpty();
	}

	public Object visit(Divide e) {
		checkBinTypes(e, Type.INT, "/");
		return Type.INT;
	}

	public Object visit(Equals e) {
		Type t1 = (Type) e.e1.accept(this);
		Type t2 = (Type) e.e2.accept(this);

		// Errs only when a primitive is involved and the two sides are not both int or both
		// boolean; two non-primitives always pass. E.g. int == boolean and int == null fail,
		// String == null passes.
		if ((!t1.equals(t2) || (!t1.equals(Type.INT) && !t1.equals(Type.BOOLEAN)))
				&& (t1.isPrimitive() || t2.isPrimitive()))
			addError("== cannot be applied to " + t1 + ", " + t2 + ".", e);
		return Type.BOOLEAN;
	}

	public Object visit(False e) {
		return Type.BOOLEAN;
	}

	/**
	 * How deep the walk is inside the target expression of a field reference; 0 means the
	 * reference being visited is the outermost one.
	 */
	int fieldNestDepth = 0;
	public Object visit(FieldReference e) {
		String className = null;
		// An identifier that is not a declared variable is taken as an internal class name, and
		// its type is set to that class.
		if (e.c instanceof Identifier) {
			Identifier classId = (Identifier) e.c;
			if (symbolTable.get(classId) == null) {
				className = classId.identifier;
				classId.type = Type.referenceType(classId.identifier);
			}
		}		
		if (className == null) {
			fieldNestDepth++;
			// Otherwise the target is checked with the depth raised, so nested references count as
			// normal reads; the internal name of its type gives the class to search.
			className = ((Type) e.c.accept(this)).getObjectString();
			fieldNestDepth--;
		}		
		try {
			// getField finds only public fields, inherited ones included.
			Field f = Class.forName(className.replace('/', '.')).getField(e.field);
			e.isStatic = Modifier.isStatic(f.getModifiers());
			// Only the outermost reference in an after clause is not normal: it gets a fresh local
			// slot at e.offset, filled by store code appended to the field code InlMap keeps for
			// the current event.
			e.normal = !isAfter || fieldNestDepth != 0;
			Type t = Type.type(f.getType());
			e.type = t;
			if (isAfter && fieldNestDepth == 0) {
				e.offset = symbolTable.getFreeIndex(t);
				List<Instruction> preCode = InlMap.getFieldCode(currentClass, currentMethod, currentArgTypes);
				// The first such reference of an event starts a new list; later ones append to it
				// and put it back.
				if (preCode == null)
					preCode = new ArrayList<Instruction>();
				e.addStoreCode(preCode);
				InlMap.putFieldCode(currentClass, currentMethod, currentArgTypes, preCode);
			}
			return t;			
		} catch (SecurityException ex) {			
			addError(ex.getMessage(), e);
		} catch (ClassNotFoundException ex) {
			addError("Class not found: " + ex.getMessage(), e);
		} catch (NoSuchFieldException ex) {
			addError("Field not found: " + ex.getMessage(), e);
		}
		// After an error NULL is returned, so callers get a Type to keep checking with.
		return Type.NULL;
	}

	public Object visit(GreaterThan e) {
		checkBinTypes(e, Type.INT, ">");
		return Type.BOOLEAN;
	}

	public Object visit(GreaterThanEquals e) {
		checkBinTypes(e, Type.INT, ">=");
		return Type.BOOLEAN;
	}

	public Object visit(Identifier e) {
		// Security-state variables live in SecState's static fields, so only the other variables
		// get a local slot index.
		if (symbolTable.isSecStateVar(e))
			e.isSecurityState = true;
		else
			e.varOffset = symbolTable.getIndex(e);
		Type t = symbolTable.get(e);
		e.type = t;
		// An undeclared name reports an error and yields NULL, which is assignable to any
		// reference type.
		if (t == null) {
			addError("Unknown variable: " + e.identifier, e);
			t = Type.NULL;
		}
		return t;
	}

	public Object visit(IntegerLiteral e) {
		return Type.INT;
	}

	public Object visit(LAnd e) {
		checkBinTypes(e, Type.BOOLEAN, "&&");
		return Type.BOOLEAN;
	}

	public Object visit(LessThan e) {
		checkBinTypes(e, Type.INT, "<");
		return Type.BOOLEAN;
	}

	public Object visit(LessThanEquals e) {
		checkBinTypes(e, Type.INT, "<=");
		return Type.BOOLEAN;
	}

	public Object visit(LNot e) {
		Type t = (Type) e.e.accept(this);
		if (!t.equals(Type.BOOLEAN))
			addError("! cannot be applied to " + t, e);
		return Type.BOOLEAN;
	}

	public Object visit(LOr e) {
		checkBinTypes(e, Type.BOOLEAN, "||");
		return Type.BOOLEAN;
	}

	public Object visit(MethodCall e) {
		Type objectType = (Type) e.expression.accept(this);
		List<Type> argTypes = new ArrayList<Type>();
		for (Expression arg : e.arguments)
			argTypes.add((Type) arg.accept(this));
		// MethodCall.getType resolves the call from the receiver type, method name and argument
		// types; a NULL result means no match.
		Type returnType = MethodCall.getType(objectType, e.method, argTypes);
		if (returnType.isNullType())
			addError("Invalid method call: " + e.method, e);
		return returnType;
	}

	public Object visit(Minus e) {
		checkBinTypes(e, Type.INT, "-");
		return Type.INT;
	}

	public Object visit(NotEquals e) {
		Type t1 = (Type) e.e1.accept(this);
		Type t2 = (Type) e.e2.accept(this);

		if ((!t1.equals(t2) || (!t1.equals(Type.INT) && !t1.equals(Type.BOOLEAN)))
				&& (t1.isPrimitive() || t2.isPrimitive()))
			addError("!= cannot be applied to " + t1 + ", " + t2, e);
		return Type.BOOLEAN;
	}

	public Object visit(Null e) {
		return Type.NULL;
	}

	public Object visit(Plus e) {
		checkBinTypes(e, Type.INT, "+");
		return Type.INT;
	}

	public Object visit(StringLiteral e) {
		return Type.STRING;
	}

	public Object visit(This e) {
		// this is typed as Object, not as the event's class.
		return Type.OBJECT;
	}

	public Object visit(Times e) {
		checkBinTypes(e, Type.INT, "*");
		return Type.INT;
	}

	public Object visit(True e) {
		return Type.BOOLEAN;
	}

	public Object visit(Assignment e) {
		// Visiting the id first annotates it with its offset or security-state flag.
		e.id.accept(this);
		assignment(symbolTable.get(e.id), e);
		return null;
	}

	/**
	 * When the target is undeclared, the right-hand side is not checked at all.
	 */
	private void assignment(Type t1, Assignment e) {
		if (t1 == null)
			addError(e.id.identifier + " not declared");
		else {
			Type t2 = (Type) e.e.accept(this);
			if (!t1.isAssignableFrom(t2))
				addError("Incompatible types in assignment: " + t1 + ", " + t2, e);
		}
	}

	public Object visit(Block e) {
		// Names declared inside the block are dropped again at endScope.
		symbolTable.beginScope();
		for (Statement statement : e.statements)
			statement.accept(this);
		symbolTable.endScope();
		return null;
	}

	public Object visit(IfElse e) {
		Type conditionType = (Type) e.condition.accept(this);
		if (!conditionType.equals(Type.BOOLEAN))
			addError("If: Boolean expression required, found " + conditionType,
				 e.condition);
		e.statementTrue.accept(this);
		if (e.statementFalse != null)
			e.statementFalse.accept(this);
		return null;
	}

	public Object visit(VarDecl e) {
		// The initialiser is checked before the name is entered, so it cannot see the variable
		// being declared; the id is visited afterwards so it picks up the new offset or
		// security-state flag.
		if (symbolTable.contains(e.identifier))
			addError(e.identifier + " already defined", e.identifier);
		else {
			assignment(e.type, e.assignment);
			if (e.isSecState)
				symbolTable.putSecState(e.identifier, e.type				);
			else
				symbolTable.put(e.identifier, e.type);
			e.assignment.id.accept(this);
		}
		return null;
	}

	public Object visit(Skip e) {
		return null;
	}

	public Object visit(Formal e) {
		if (symbolTable.contains(e.identifier))
			addError("Variable already defined: " + e.identifier, e.identifier);
		else
			symbolTable.put(e.identifier, e.type);
		return null;
	}

	public Object visit(Guarded e) {
		Type guardType = (Type) e.guard.accept(this);
		if (!guardType.equals(Type.BOOLEAN))
			addError("->: Boolean expression required, found " + guardType, e.guard);
		if (e.updateBlock != null)
			e.updateBlock.accept(this);
		return null;
	}

	public Object visit(Event e) {
		currentClass = e.className;
		currentMethod = e.methodName;
		// Formal.getTypes fixes the argument types that, with class and method name, key this
		// clause's InlMap entries.
		currentArgTypes = Formal.getTypes(e.arguments);
		for (Formal f : e.arguments)
			f.accept(this);
		return null;
	}

	/**
	 * Each clause gets its own scope for formals and the return-value name; isAfter is reset
	 * before the modifier, so before and exceptional clauses never inherit it from an earlier
	 * clause.
	 */
	public Object visit(EventClause e) {
		symbolTable.beginScope();
		isAfter = false;
		e.modifier.accept(this);
		for (Guarded guarded : e.guarded)
			guarded.accept(this);
		symbolTable.endScope();
		return null;
	}

	public Object visit(Policy e) {
		// State declarations come first, outside any clause scope, so every clause can refer to
		// them.
		for (VarDecl stateDecl : e.stateDeclarations)
			stateDecl.accept(this);
		for (EventClause eventClause : e.eventClauses)
			eventClause.accept(this);
		return null;
	}

	public Object visit(AfterEventModifier e) {
		// Stays true for the guards that follow in the same clause, where field references use it.
		isAfter = true;
		e.event.accept(this);
		if (e.rvIdentifier != null) {
			// The return-value name is entered after the formals, so a clash with a formal or a
			// state variable is an error; on success InlMap.putRV registers the event as having a
			// return value.
			if (symbolTable.get(e.rvIdentifier) == null) {
				symbolTable.put(e.rvIdentifier, e.returnType);
				InlMap.putRV(currentClass, currentMethod, currentArgTypes);
			} else
				addError(e.rvIdentifier + " already defined", e.rvIdentifier);
		}
		return null;
	}

	public Object visit(BeforeEventModifier e) {
		e.event.accept(this);
		return null;
	}

	public Object visit(ExceptionalEventModifier e) {
		e.event.accept(this);
		return null;
	}

	private void checkBinTypes(BinExpr e, Type t, String descr) {
		Type t1 = (Type) e.e1.accept(this);
		Type t2 = (Type) e.e2.accept(this);
		// Both operands must equal t exactly, e.g. + on int and NULL errs; callers still return
		// their fixed result type.
		if (!t.equals(t1) || !t.equals(t2))
			addError(descr + " cannot be applied to " + t1 + ", " + t2, e);
	}

	private void addError(String msg) {
		errors.add("Error. " + msg + ".");
	}

	private void addError(String msg, SyntaxTree t) {
		// Nodes without a recorded position fall back to the unlocated form of the message.
		Position p = locations.get(t);
		if (p == null)
			addError(msg);
		else
			errors.add("Error " + p + ". " + msg + ".");
	}
	
	public void printErrors() {
		// Singular wording is used only for exactly one error; with none it prints 0 errors
		// found:.
		if (errors.size() == 1)
			System.err.println("1 error found:");
		else
			System.err.println(errors.size() + " errors found:");
		for (String s : errors)
			System.err.println(s);
	}
}
