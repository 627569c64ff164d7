/*
 * Command-line entry point that turns a security policy into inlined checks in Java class files.
 * Arguments are sorted into class files, recognised by the class-file magic number, and policy
 * files. Only the last policy file is parsed and then type-checked. If the check passes, the
 * policy is inlined into the listed classes under the output directory, and the version field of
 * the generated SecState class is rewritten; otherwise the type errors are printed and nothing is
 * written.
 */
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import syntaxtree.Policy;

import translate.Inliner;

import visitor.TypeCheckVisitor;

public class Main 
{
	public static void main(String[] args)
	{
		// With fewer than two arguments there cannot be both a policy and a class, so usage is
		// printed and the program exits.
		if (args.length < 2) printHelpAndExit();

	    String inDir = "";
	    String outDir = "inlined";
	    String policyFile = null;
	    List<String> policyFiles = new ArrayList<String>();
	    List<String> classNames = new ArrayList<String>();
	    for (int i = 0; i < args.length; ++i)
	    {
	      String arg = args[i];
	      if (arg.equals("-help"))
	        printHelpAndExit();
	      else if (arg.equals("-in"))
	        inDir = args[++i];
	      else if (arg.equals("-out"))
	        outDir = args[++i];
	      else
	      {
	        String fileName = args[i];
	        // Any other argument is classified by its first four bytes; whatever is not a class
	        // file counts as a policy, and each later one replaces policyFile.
	        if (hasClassMagic(fileName))
	        	classNames.add(fileName);
	        else
	        {
	        	policyFiles.add(fileName);
	        	policyFile = fileName;
	        }
	      }
	    }

	    Policy policy = null;

	    // parse the last given policy file
	    try {
	    	// Any parse failure is caught below, including the case where no policy argument was
	    	// given at all; it prints the message and exits with status -1.
	    	parser p = new parser(new Lexer(new FileReader(policyFile)));
	    		    
	    	policy = (Policy)p.parse().value;
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			System.exit(-1);
		}

		TypeCheckVisitor typeChecker = new TypeCheckVisitor();
		if (typeChecker.typeCheck(policy))
		{
			Inliner.inlineClasses(classNames, policy, outDir);
			// The SecState class file must already exist in outDir when inlining returns.
			changeClassVersion(outDir + "/SecState.class");
		}
		else
			typeChecker.printErrors();
	  
	}

	private static void printHelpAndExit()
	{
		System.out.println("Version info: Build number " + BuildInfo.BUILD + ", build date " + BuildInfo.BUILD_DATE);
		System.out.println("USAGE: java -jar Inliner.jar policy class1 class2 ... classN");
		System.out.println();
		System.exit(0);
	}

	/**
	 * If the file cannot be opened or is shorter than four bytes, magic stays 0 and the result is
	 * false, so the argument is taken as a policy.
	 */
	private static boolean hasClassMagic(String filename)
	{
		int magic = 0;
		try(RandomAccessFile in = new RandomAccessFile(filename,"r")){
			magic = in.readInt();
		}catch(Exception e)
		{
			System.out.println("Sthg wrong with file path");
		}

		if(magic != 0xCAFEBABE) return false;
		return true;
	}

	/**
	 * Bytes 4 to 7 of a class file hold the minor and then the major version; they are overwritten
	 * with minor 0 and major 0x30, and the hex values are printed before and after.
	 */
	private static void changeClassVersion(String filename)
	{
		File file=new File(filename);
	    try {
	      RandomAccessFile raf=new RandomAccessFile(file,"rw");
	      raf.seek(4);
	      String olderv ="",older="";
	      olderv = Integer.toHexString(raf.readShort());
	      older  = Integer.toHexString(raf.readShort());
	      System.out.println("Current version: " + olderv + " " + older);
	      // The two reads moved the file pointer to byte 8, so it returns to byte 4 before
	      // writing, and again before reading back.
	      raf.seek(4);
	      raf.writeShort(0x0000);
	      raf.writeShort(0x0030);
	      raf.seek(4);
	      olderv = Integer.toHexString(raf.readShort());
		  older  = Integer.toHexString(raf.readShort());
		  System.out.println("New version: " + olderv + " " + older);
	      raf.close();
	    } catch (IOException ex) {
	      System.out.println(ex); ex.printStackTrace();
	    }
	}

}
