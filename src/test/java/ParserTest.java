/*
 * Parses policy text in memory with parser and Lexer and inspects the resulting Policy tree. The
 * tests check how operators nest and how dotted names become field reads, calls or internal class
 * names. They also check what event clauses hold and which 1-based line and column p.locations or
 * a syntax error gives for a node.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

import syntaxtree.AfterEventModifier;
import syntaxtree.EventClause;
import syntaxtree.FieldReference;
import syntaxtree.Identifier;
import syntaxtree.LAnd;
import syntaxtree.LNot;
import syntaxtree.LOr;
import syntaxtree.LessThan;
import syntaxtree.MethodCall;
import syntaxtree.Plus;
import syntaxtree.Policy;
import syntaxtree.Times;
import syntaxtree.True;

import translate.Type;

/**
 * The policy language: precedence, dotted names, events and syntax errors.
 */
public class ParserTest {
	private static Policy parse(String text) throws Exception {
		return (Policy) new parser(new Lexer(new StringReader(text))).parse().value;
	}

	@Test
	public void operatorsBindByPrecedenceAndDottedNamesReadFields() throws Exception {
		// A SCOPE line with a trailing comment and extra spaces inside SECURITY STATE are both
		// accepted.
		Policy p = parse("SCOPE Session // a comment\nSECURITY   STATE\n"
				+ "int a = 1 + 2 * 3;\n"
				+ "boolean b = !true || 1 < 2 && false;\n"
				+ "int c = java.lang.Integer.MAX_VALUE;\n"
				+ "boolean d = (\"x\").toUpperCase().equals(s.t);\n");
		Plus plus = (Plus) p.stateDeclarations.get(0).assignment.e;
		// 1 + 2 * 3 gives Plus(1, Times(2, 3)), so * binds tighter than +.
		assertTrue(plus.e2 instanceof Times);
		LOr or = (LOr) p.stateDeclarations.get(1).assignment.e;
		assertTrue(or.e1 instanceof LNot);
		// ! binds tightest, then &&, then ||: LOr(LNot(true), LAnd(LessThan, false)).
		assertTrue(((LAnd) or.e2).e1 instanceof LessThan);
		FieldReference max = (FieldReference) p.stateDeclarations.get(2).assignment.e;
		// The last segment is the field; everything before it becomes one Identifier in slash
		// form.
		assertEquals("java/lang/Integer", ((Identifier) max.c).identifier);
		assertEquals("MAX_VALUE", max.field);
		MethodCall equals = (MethodCall) p.stateDeclarations.get(3).assignment.e;
		assertEquals("toUpperCase", ((MethodCall) equals.expression).method.identifier);
		FieldReference st = (FieldReference) equals.arguments.get(0);
		assertEquals("s", ((Identifier) st.c).identifier);
		// Column 13 is the '(' opening ("x"), so a call's location is where its receiver starts.
		assertEquals("(line 6, column 13)", p.locations.get(equals).toString());
		assertEquals("(line 6, column 40)", p.locations.get(st).toString());
	}

	@Test
	public void eventsNameTheirClassByItsInternalName() throws Exception {
		Policy p = parse("SECURITY STATE\n"
				+ "BEFORE java.io.File.<init>(String s) PERFORM s == null -> { skip; } ELSE -> { skip; }\n"
				+ "AFTER java.io.File f = a.B.make(int x, long y) PERFORM\n");
		EventClause before = p.eventClauses.get(0);
		// The event text is owner.name plus the argument descriptor, with no return type.
		assertEquals("java/io/File.<init>(Ljava/lang/String;)", before.modifier.event.toString());
		assertEquals(2, before.guarded.size());
		// ELSE becomes a final guarded entry whose guard is True.
		assertTrue(before.guarded.get(1).guard instanceof True);
		AfterEventModifier after = (AfterEventModifier) p.eventClauses.get(1).modifier;
		assertEquals("a/B.make(IJ)", after.event.toString());
		assertEquals(Type.referenceType("java/io/File"), after.returnType);
		assertEquals("f", after.rvIdentifier.identifier);
		// An AFTER clause may have no guards at all.
		assertEquals(0, p.eventClauses.get(1).guarded.size());
	}

	@Test
	public void syntaxErrorsNameTheTokenWhereTheyHappen() throws Exception {
		String[][] cases = {
				{ "SECURITY STATE\nint a = 1 # 2;", "Syntax error (line 2, column 11)." },
				{ "SECURITY STATE\nBEFORE A.<new>() PERFORM", "Syntax error (line 2, column 11)." },
				{ "SECURITY STATE\nint a = 1", "Syntax error (line 2, column 10)." } };
		for (String[] c : cases) {
			try {
				parse(c[0]);
				// fail throws AssertionError, an Error, so the catch below does not swallow it.
				fail(c[0]);
			} catch (Exception e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}
}
