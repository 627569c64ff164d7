/*
 * Root of the syntax tree: state declarations and event clauses, plus a map from nodes to source
 * positions that the two-argument constructor leaves null.
 */
package syntaxtree;

import java.util.List;
import java.util.Map;

import visitor.Visitable;
import visitor.Visitor;

public class Policy implements Visitable {

  public List<VarDecl> stateDeclarations;
  public List<EventClause> eventClauses;
  /**
   * Null when the policy is built with the two-argument constructor.
   */
  public Map<SyntaxTree, Position> locations;

  public Policy(List<VarDecl> decls, List<EventClause> eventClauses) {
    this(decls, eventClauses, null);
  }

  public Policy(List<VarDecl> variableDeclarations, List<EventClause> eventClauses,
            Map<SyntaxTree, Position> locations) {
    this.stateDeclarations = variableDeclarations;
    this.eventClauses = eventClauses;
    this.locations = locations;
  }

  @Override
  public Object accept(Visitor visitor) {
    return visitor.visit(this);
  }
}
