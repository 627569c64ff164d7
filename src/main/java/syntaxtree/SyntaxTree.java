/*
 * Empty common supertype for syntax nodes, used as the key type of Policy's position map.
 */
package syntaxtree;

public abstract class SyntaxTree {
}
