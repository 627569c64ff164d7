/*
 * Represents a call on a receiver, limited to a fixed list of String methods held in two static
 * maps keyed by receiver type, method name and argument types. getType looks the call up in the
 * return-type map and yields NULL when it is not listed. addCode pushes the receiver and then the
 * arguments, and emits a virtual invoke whose declared parameter types come from the second map.
 * Used as a condition, the call's result is compared against zero.
 */
package syntaxtree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import translate.Instruction;
import translate.Invoke;
import translate.Jump;
import translate.Lbl;
import translate.Type;

import visitor.Visitor;

public class MethodCall extends Expression {

  public Expression expression;
  public Identifier method;
  public List<Expression> arguments;

  public MethodCall(Expression e, Identifier m, List<Expression> arguments) {
    this.expression = e;
    this.method = m;
    this.arguments = arguments;
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public Type getType() {
    List<Type> argTypes = Arrays.asList(getArgumentTypes());
    return getType(expression.getType(), method, argTypes);
  }

  @Override
  public void addCode(List<Instruction> insts) {
    expression.addCode(insts);
    for (Expression e : arguments) e.addCode(insts);
    // The declared parameter types can differ from the actual ones: equals receives a STRING but
    // is invoked with an OBJECT parameter.
    insts.add(Invoke.invVirtual(expression.getType(), method, getType(), getUsedArgTypes()));
  }

  @Override
  public void addCodeT(List<Instruction> insts, Lbl label) {
    addCode(insts);
    // The returned boolean is on the stack; any nonzero value counts as true.
    insts.add(Jump.cmpNeZero(label));
  }

  @Override
  public void addCodeF(List<Instruction> insts, Lbl label) {
    addCode(insts);
    insts.add(Jump.cmpEqZero(label));
  }

  private Type[] getArgumentTypes() {
    Type[] types = new Type[arguments.size()];
    for (int i = 0; i < types.length; i++)
      types[i] = arguments.get(i).getType();
    return types;
  }

  /**
   * Maps each permitted call signature to its return type.
   */
  static Map<AllowedMethod, Type> tMap = new HashMap<AllowedMethod, Type>();
  /**
   * Maps the same signatures to the parameter types written into the invoke instruction.
   */
  static Map<AllowedMethod, Type[]> aMap = new HashMap<AllowedMethod, Type[]>();

  static {
    AllowedMethod am = new AllowedMethod(Type.STRING, new Identifier("equals"), Type.STRING);
    tMap.put(am, Type.BOOLEAN);
    aMap.put(am, new Type[]{Type.OBJECT});
    am = new AllowedMethod(Type.STRING, new Identifier("equalsIgnoreCase"), Type.STRING);
    tMap.put(am, Type.BOOLEAN);
    aMap.put(am, new Type[]{Type.STRING});
    am = new AllowedMethod(Type.STRING, new Identifier("startsWith"), Type.STRING);
    tMap.put(am, Type.BOOLEAN);
    aMap.put(am, new Type[]{Type.STRING});
    am = new AllowedMethod(Type.STRING, new Identifier("toUpperCase"));
    tMap.put(am, Type.STRING);
    aMap.put(am, new Type[]{});
    am = new AllowedMethod(Type.STRING, new Identifier("toLowerCase"));
    tMap.put(am, Type.STRING);
    aMap.put(am, new Type[]{});
  }

  // return type NULL indicates a method that is not allowed
  static public Type getType(Type objT, Identifier method, List<Type> argT) {
    // For example, a STRING receiver with equals and one STRING argument maps to BOOLEAN, while
    // toUpperCase with an argument is not listed and yields NULL.
    Type ret = tMap.get(new AllowedMethod(objT, method, argT));
    return ret == null ? Type.NULL : ret;
  }

  private Type[] getUsedArgTypes() {
    return aMap.get(new AllowedMethod(expression.getType(), method, getArgumentTypes()));
  }
}
