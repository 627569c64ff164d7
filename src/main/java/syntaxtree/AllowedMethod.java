package syntaxtree;

import java.util.Arrays;
import java.util.List;

import translate.Type;

/**
 * A simple helper class that gathers all information about a Java method
 * that is necessary to call that method from a security policy.
 */
class AllowedMethod
{
  Type onType;
  Identifier methodName;
  List<Type> argumentTypes;
  
  AllowedMethod(Type onT, Identifier method, Type... argTs)
  {
    // Arrays.asList gives a fixed-size list, so argumentTypes must not be grown later.
    this(onT, method, Arrays.asList(argTs));
  }
  
  AllowedMethod(Type onT, Identifier method, List<Type> argTs)
  {
    onType = onT;
    methodName = method;
    argumentTypes = argTs;
  }
  
  public boolean equals(Object o)
  {
    if (!(o instanceof AllowedMethod))
      return false;
    AllowedMethod am = (AllowedMethod)o;
    if (onType.equals(am.onType) && methodName.equals(am.methodName) && argumentTypes.equals(am.argumentTypes))
      return true;
    else
      return false;
  }
  
  public int hashCode()
  {
    int result = 19;
    result = 43 * result + onType.hashCode();
    result = 43 * result + methodName.hashCode();
    result = 43 * result + argumentTypes.hashCode();
    return result;
  }
}
