/*
 * Checks the rules of the LinkGameCanvas board model directly. Boards are laid out from text rows,
 * and the tests compare tryConnect scores, deal counts, gravity results and one hint against
 * expected values. Cells are 1-based, and tryConnect returns the score for the bends a link needs,
 * or 0 when it refuses. Each test still starts a host run through the GameHarness constructor, but
 * only the hint test drives it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board rules that play rests on, on the board model the game builds for itself. */
public class BoardRulesTest extends GameHarness {
  private static final int STRAIGHT = 10, ONE_BEND = 20, TWO_BENDS = 50;

  public BoardRulesTest() throws Exception {
  }

  /** A board model laid out from rows of text: '.' is empty, a digit is a tile of that value. */
  private static LinkGameCanvas board(String... rows) {
    // The third argument bounds the tile values, as the deal test shows, so 10 admits every digit.
    LinkGameCanvas board = new LinkGameCanvas(rows[0].length(), rows.length, 10);
    for (int y = 0; y < rows.length; y++) {
      for (int x = 0; x < rows[y].length(); x++) {
        char c = rows[y].charAt(x);
        // Cells start at 1, hence the shift; '.' becomes the empty value -1.
        board.setCell(x + 1, y + 1, c == '.' ? -1 : c - '0');
      }
    }
    return board;
  }

  private static String picture(LinkGameCanvas board) {
    StringBuilder text = new StringBuilder();
    for (int y = 1; y <= getInt(board, "gridHeight"); y++) {
      for (int x = 1; x <= getInt(board, "gridWidth"); x++) {
        int v = board.getCell(x, y);
        text.append(v < 0 ? '.' : (char) ('0' + v));
      }
      text.append('/');
    }
    return text.toString();
  }

  @Test
  public void linksWithNoOneOrTwoBends() {
    LinkGameCanvas board = board(
        "7..7..",
        "1.....",
        "11..2.",
        "5.....",
        "1...25");
    assertEquals(STRAIGHT, board.tryConnect(1, 1, 4, 1, false));
    assertEquals(STRAIGHT, board.tryConnect(5, 3, 5, 5, false));
    // Both 5s meet by running along empty row 4 to (6,4) and turning down once; the swapped call
    // must score the same.
    assertEquals(ONE_BEND, board.tryConnect(1, 4, 6, 5, false));
    assertEquals(ONE_BEND, board.tryConnect(6, 5, 1, 4, false));
    // The 7s at (2,2) and (4,3) reach each other only through empty column 3: right, down, right.
    assertEquals(TWO_BENDS, board(
        "11111",
        "17.11",
        "11.71",
        "11111").tryConnect(2, 2, 4, 3, false));
    assertEquals(TWO_BENDS, board(
        "1...",
        "1717",
        "1111").tryConnect(2, 2, 4, 2, false));
  }

  @Test
  public void linksAroundEachOuterEdge() {
    // Each layout walls two 7s in with 1s on one border in turn (left, right, top, bottom), so any
    // link must run outside the grid.
    String[][] layouts = {
        {"1111", "7111", "1111", "7111"},
        {"1111", "1117", "1111", "1117"},
        {"7171", "1111", "1111", "1111"},
        {"1111", "1111", "1111", "1717"}};
    for (int i = 0; i < layouts.length; i++) {
      String[] rows = layouts[i];
      LinkGameCanvas board = board(rows);
      int[] ends = new int[4];
      int found = 0;
      for (int y = 0; y < 4; y++) {
        for (int x = 0; x < 4; x++) {
          if (rows[y].charAt(x) == '7') {
            ends[found++] = x + 1;
            ends[found++] = y + 1;
          }
        }
      }
      assertEquals(TWO_BENDS, board.tryConnect(ends[0], ends[1], ends[2], ends[3], true));
      // The endpoint on the border carries the edge mark that paint draws, and its tile.
      int mark = board.getCell(ends[0], ends[1]);
      // Left and right edges expect the horizontal mark, top and bottom the vertical one; the
      // remainder, negated and shifted by edgeTileOffset, gives back the tile 7.
      assertEquals(i < 2 ? board.horizontalLinkMark : board.verticalLinkMark, mark / 100);
      assertEquals(7, -mark % 100 + board.edgeTileOffset);
    }
  }

  @Test
  public void refusesBlockedPathsDifferentTilesAndTheSameCell() {
    LinkGameCanvas board = board(
        "1111",
        "1721",
        "1127",
        "1111");
    // Refused in turn: a walled-in pair, a 7 against a 2, a cell against itself, and two empty
    // cells with nothing between them.
    assertEquals(0, board.tryConnect(2, 2, 4, 3, false));
    assertEquals(0, board.tryConnect(2, 2, 3, 2, false));
    assertEquals(0, board.tryConnect(2, 2, 2, 2, false));
    assertEquals(0, board(
        "7.7.",
        "....").tryConnect(2, 1, 4, 1, false));
  }

  @Test
  public void dealsEveryTileAnEvenNumberOfTimesAndAlwaysAMove() {
    int[][] sizes = {{6, 5, 20}, {9, 8, 27}};
    for (int[] size : sizes) {
      for (int deal = 0; deal < 20; deal++) {
        LinkGameCanvas board = new LinkGameCanvas(size[0], size[1], size[2]);
        int[] counts = new int[size[2]];
        for (int x = 1; x <= size[0]; x++) {
          for (int y = 1; y <= size[1]; y++) {
            // An empty cell (-1) would index outside counts, so every dealt cell must hold a value
            // below the given count.
            counts[board.getCell(x, y)]++;
          }
        }
        for (int count : counts) {
          assertEquals(0, count % 2);
        }
        assertTrue(board.findAvailablePair() > 0);
      }
    }
  }

  @Test
  public void gravityPacksTilesByLayoutType() {
    String[] start = {
        "1.2.",
        "....",
        ".3.4",
        "5..6"};
    // Type 1 leaves the board alone, 2 drops each column to the bottom, 3 slides each row left,
    // and 4 moves only the 3, from row 3 to row 4.
    String[][] expected = {
        {"1", "1.2./..../.3.4/5..6/"},
        {"2", "..../..../1..4/5326/"},
        {"3", "12../..../34../56../"},
        {"4", "1.2./..../...4/53.6/"},
        {"11", "..../.12./534./..6./"}};
    for (String[] e : expected) {
      LinkGameCanvas board = board(start);
      board.applyGravity(Integer.parseInt(e[0]));
      assertEquals("type " + e[0], e[1], picture(board));
    }
  }

  @Test
  public void hintDecodesTheFoundPairIntoColumnsAndRows() throws Exception {
    toMenu().start(0);
    emptyBoard();
    LinkGameCanvas board = board();
    board.setCell(2, 2, 4);
    board.setCell(2, 4, 4);
    // The pair is the first index times 1000 plus the second, each 0-based and row-major on the
    // 6-wide board: (2,2) is 1*6+1 = 7 and (2,4) is 3*6+1 = 19.
    assertEquals(7 * 1000 + 19, board.findAvailablePair());
    press(POUND);
    assertEquals(1, getInt("hintCol1"));
    assertEquals(1, getInt("hintRow1"));
    assertEquals(1, getInt("hintCol2"));
    assertEquals(3, getInt("hintRow2"));
    paint();
  }
}
