/*
 * Drives the inlining. inlineClasses files each event clause's instruction list in an InlMap as
 * before, after or exceptional code, keyed by class, method name and argument types. It then
 * rewrites each listed class file and finally generates the SecState class in the output
 * directory. For each class, an InfoVisitor supplies per-method sizes, invoked methods and call
 * counts, and a ClassReader streams the class through an InlineVisitor into a ClassWriter.
 */
package translate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;

import syntaxtree.AfterEventModifier;
import syntaxtree.BeforeEventModifier;
import syntaxtree.Event;
import syntaxtree.EventClause;
import syntaxtree.ExceptionalEventModifier;
import syntaxtree.Formal;
import syntaxtree.Policy;

public class Inliner {
	public static void inlineClasses(List<String> classNames, Policy policy, String outDir) {
		// get instrumentation info
		InlMap im = new InlMap();
		for (EventClause eventClause : policy.eventClauses) {
			Event e = eventClause.modifier.event;
			List<Instruction> code = eventClause.getCode();
			// Gotos to the very next instruction are dropped once here, so the cleaned list is
			// what every call site later emits.
			Instruction.removeNopGotos(code);
			if (eventClause.modifier instanceof BeforeEventModifier) {
				putB(im, e, code);
			} else if (eventClause.modifier instanceof AfterEventModifier) {
				putA(im, e, code);
			} else if (eventClause.modifier instanceof ExceptionalEventModifier) {
				putE(im, e, code);
			}
		}
		
		String containingDir = null;
		for (String className : classNames) {
			inlineClass(className, im, outDir);
			if (containingDir == null) {
				containingDir = getContainingDir(className);
			}
		}
		StateGenerator.generateStateClass(outDir + "/SecState", policy);
	}

	private static void inlineClass(String className, InlMap im, String outDir) {
		// collect information
		InfoVisitor iv = new InfoVisitor(className, im);
		Map<String, Integer> sizeMap = iv.getSizes();
		Map<String, Set<String>> methods = iv.getMethods();
		Map<String, Integer> numMethodCalls = iv.getNumMethodCalls();

		// instrument
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		ClassVisitor cv = new InlineVisitor(cw, im, sizeMap, methods, numMethodCalls);
		ClassReader cr = null;
		try {
			// className is a file path; the output keeps the same relative path under outDir.
			File file = new File(className);
			FileInputStream ins = new FileInputStream(file);
			cr = new ClassReader(ins);
			ins.close();
		} catch (Exception e) {
			System.out.println(e);
			// An unreadable input ends the whole run with status -1.
			System.exit(-1);
		}
		cr.accept(cv, 0);
		
		// output
		writeBytes(cw.toByteArray(), outDir + "/" + className);
	}

	public static void writeBytes(byte[] bytes, String fileName) {
		try {
			File file = new File(fileName);
			// A file name with no parent directory makes getParent return null; the resulting
			// exception is caught and printed, and the tool exits with status 255.
			File dir = new File(file.getParent());
			dir.mkdirs();
			try (FileOutputStream outs = new FileOutputStream(fileName)) {
				outs.write(bytes);
			}
			System.out.println("Wrote " + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}

	}
	
	private static String getContainingDir(String path)
	{
		String dir = new File(path).getParent();
		return dir == null ? "" : dir + "/";
	}

	private static void putB(InlMap im, Event e, List<Instruction> list) {
		im.putBefore(e.className, e.methodName, Formal.getTypes(e.arguments),
				list);
	}

	private static void putA(InlMap im, Event e, List<Instruction> list) {
		im.putAfter(e.className, e.methodName, Formal.getTypes(e.arguments),
				list);
	}

	private static void putE(InlMap im, Event e, List<Instruction> list) {
		im.putExceptional(e.className, e.methodName,
				Formal.getTypes(e.arguments), list);
	}
}
