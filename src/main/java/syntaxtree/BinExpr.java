/*
 * Base for binary expressions, holding the left and right operands, which subclasses emit in that
 * order.
 */
package syntaxtree;

public abstract class BinExpr extends Expression
{
	public Expression e1;
	public Expression e2;
	
	public BinExpr(Expression e1, Expression e2)
	{
		this.e1 = e1;
		this.e2 = e2;
	}
}
