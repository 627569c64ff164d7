/*
 * Lets a syntax tree node pass itself to a Visitor and return its result.
 */
package visitor;

public interface Visitable {
	
	public Object accept(Visitor v);
}
