package syntaxtree;

/**
 * Class Position to store the positions of syntax tree nodes in the policy file.
 */
public class Position {

  public final int row, col;

  public static final Position EMPTY_POS = new Position();

  public Position(int row, int col) {
    // Negative values are rejected. Zero means unknown, and toString omits it.
    if (row < 0 || col < 0) throw new IllegalArgumentException();
    this.row = row;
    this.col = col;
  }

  public Position(int row) {
    this(row, 0);
  }

  public Position() {
    this(0, 0);
  }

  public String toString() {
    String ret = "";
    // For example, (0,5) prints "", (3,0) prints "(line 3)" and (3,7) prints "(line 3, column 7)".
    if (row > 0) {
      ret += "(line " + row;
      if (col > 0) ret += ", column " + col;
      ret += ")";
    }
    return ret;
  }
}
