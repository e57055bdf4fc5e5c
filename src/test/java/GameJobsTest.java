/*
 * Walks through each feature of the game as a player would. Every test starts from a fresh host
 * run, drives the screen with key presses from GameHarness, and checks the game's private fields
 * and gameState by reflection. Where timing matters, fields such as timeLeft and lastTickTime are
 * set and a frame is painted inside one onHost step, so no host frame ticks in between. Two tests
 * build ConnectLineCanvas screens on the same MIDlet and record store and drive them through
 * handleKey.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, driven through the MIDlet as the host starts it. */
public class GameJobsTest extends GameHarness {

  public GameJobsTest() throws Exception {
  }

  @Test
  public void startShowsTheGameScreenWhoseIntroAKeySkipsToTheMainMenu() throws Exception {
    // Polls for up to about two seconds for the host to show the game screen.
    for (int i = 0; i < 100 && midlet.display.getCurrent() == null; i++) {
      Thread.sleep(20);
    }
    assertSame(game, midlet.display.getCurrent());
    assertEquals(30, state());
    for (int i = 0; i < 100 && getInt("introStep") == 0; i++) {
      Thread.sleep(20);
    }
    press(KEY5);
    // One key jumps the intro to step 14 or later instead of waiting for it.
    assertTrue(getInt("introStep") >= 14);
    waitForState(MENU);
    paint();
  }

  @Test
  public void mainMenuCyclesItsItemsAndOpensEachScreen() throws Exception {
    toMenu();
    // LEFT from item 0 wraps to 6, and seven RIGHT presses come full circle, so the menu has seven
    // items.
    press(LEFT);
    assertEquals(6, getInt("menuSelection"));
    press(RIGHT);
    assertEquals(0, getInt("menuSelection"));
    for (int i = 0; i < 7; i++) {
      press(RIGHT);
    }
    assertEquals(0, getInt("menuSelection"));

    int[] screens = {MODE_SELECT, -33, 25, RANKING, 40};
    for (int item = 1; item <= 5; item++) {
      for (int i = 0; i < item; i++) {
        press(RIGHT);
      }
      press(LEFT_SOFT);
      assertEquals(screens[item - 1], state());
      paint();
      // The first item's screen is left with LEFT_SOFT, the others with RIGHT_SOFT.
      press(item == 1 ? LEFT_SOFT : RIGHT_SOFT);
      assertEquals(MENU, state());
      paint();
    }
  }

  @Test
  public void settingsFlipSoundOnTheFirstRowAndDecorationOnTheSecond() throws Exception {
    toMenu().press(RIGHT, RIGHT, LEFT_SOFT);
    // On the first row RIGHT and LEFT both flip sound; after DOWN they flip decoration and leave
    // sound as it was.
    press(RIGHT);
    assertEquals(1, getInt("soundSetting"));
    press(RIGHT);
    assertEquals(0, getInt("soundSetting"));
    press(LEFT);
    assertEquals(1, getInt("soundSetting"));
    press(DOWN, LEFT);
    assertEquals(1, getInt("decorSetting"));
    press(RIGHT);
    assertEquals(0, getInt("decorSetting"));
    assertEquals(1, getInt("soundSetting"));
    paint();
  }

  @Test
  public void helpPagesTurnWithDownAndUp() throws Exception {
    toMenu().press(RIGHT, RIGHT, RIGHT, LEFT_SOFT);
    press(DOWN);
    assertEquals(1, getInt("rulesPage"));
    paint();
    press(UP);
    assertEquals(0, getInt("rulesPage"));
    paint();
  }

  @Test
  public void normalGameLinksAPairForItsScoreAndTime() throws Exception {
    toMenu().start(0);
    assertEquals(NORMAL, state());
    LinkGameCanvas board = board();
    assertEquals(6, getInt(board, "gridWidth"));
    assertEquals(5, getInt(board, "gridHeight"));
    assertEquals(30, board.countTiles());
    stopClock();
    paint();
    // Three pairs left, so that no link leaves the board without a move (which reshuffles it).
    emptyBoard();
    // Each entry is two cells and their tile: 3s at (2,2) and (4,3), 7s at (5,5) and (6,5), 9s at
    // (1,4) and (1,5).
    int[][] pairs = {{2, 2, 4, 3, 3}, {5, 5, 6, 5, 7}, {1, 4, 1, 5, 9}};
    for (int[] pair : pairs) {
      board.setCell(pair[0], pair[1], pair[4]);
      board.setCell(pair[2], pair[3], pair[4]);
    }

    int[] p = availablePair();
    // The score is taken before the link, so it can be compared with totalScore afterwards.
    int score = board.tryConnect(p[0], p[1], p[2], p[3], false);
    set("timeLeft", 100);
    select(p[0], p[1]);
    select(p[2], p[3]);
    assertEquals(-1, board.getCell(p[0], p[1]));
    assertEquals(-1, board.getCell(p[2], p[3]));
    assertEquals(4, board.countTiles());
    assertEquals(score, getInt("totalScore"));
    // A link adds ten seconds: 100 becomes 110.
    assertEquals(110, getInt("timeLeft"));

    p = availablePair();
    set("timeLeft", 195);
    select(p[0], p[1]);
    select(p[2], p[3]);
    // 195 plus ten would be 205, but 201 is expected, so the test expects the clock to stop at
    // 201.
    assertEquals(201, getInt("timeLeft"));
    paint();
  }

  @Test
  public void expertGameDealsANineByEightBoardOnTheExpertClock() throws Exception {
    toMenu();
    // All of this runs on the event thread, so no host frame spends the clock between setting
    // lastTickTime and the checks; start and paint run inline here.
    onHost(() -> {
      start(1);
      assertEquals(EXPERT, state());
      assertEquals(9, getInt(board(), "gridWidth"));
      assertEquals(8, getInt(board(), "gridHeight"));
      assertEquals(451, getInt("timeLeft"));
      set("lastTickTime", System.currentTimeMillis() - 500);
      paint();
      // 500 ms is under a second, so timeLeft stays; the next 700 ms alone is also under a second,
      // so the drop to 450 means the test expects the first frame's 500 ms to count toward it.
      assertEquals(451, getInt("timeLeft"));
      set("lastTickTime", System.currentTimeMillis() - 700);
      paint();
      assertEquals(450, getInt("timeLeft"));
    });
  }

  @Test
  public void twoPlayerGameTakesTheNamesAndPassesTheTurn() throws Exception {
    toMenu().press(RIGHT, LEFT_SOFT, DOWN, DOWN);
    NameInputForm form = (NameInputForm) get("nameForm");
    // Cancel returns without the names, OK returns with them.
    for (int type : new int[] {Command.EXIT, Command.OK}) {
      press(RIGHT_SOFT);
      waitForScreen(form);
      form.player1Name.setString(type == Command.OK ? "Ann" : "Zed");
      form.player2Name.setString("Bob");
      // The command is fired on the form directly, as the host would fire it on a soft key.
      onHost(() -> form.commandAction(command(form, type), form));
      waitForScreen(game);
      assertEquals(type == Command.OK ? "Ann" : null, get("playerName1"));
    }
    assertEquals("Bob", get("playerName2"));

    // Two LEFT_SOFT presses lead to the turn screen; KEY5 begins the first player's turn.
    press(LEFT_SOFT, LEFT_SOFT);
    assertEquals(TURN, state());
    paint();
    assertEquals("Ann", get("playerName1"));
    press(KEY5);
    assertEquals(EXPERT, state());
    assertEquals(0, getInt("currentPlayer"));

    onHost(() -> {
      set("timeLeft", 32);
      set("lastTickTime", System.currentTimeMillis() - 1100);
      paint();
      assertEquals(31, getInt("timeLeft"));
      assertEquals(TURN, state());
      assertEquals(1, getInt("currentPlayer"));
      paint();
      press(KEY5);
      assertEquals(EXPERT, state());
      stopClock();
    });

    press(POUND);
    // The hint is charged to the second player, whose count ends one below the first's.
    assertEquals(2, getInt("hintsLeftPlayer1"));
    assertEquals(1, getInt("hintsLeftPlayer2"));
    assertTrue(getInt("hintCol1") >= 0);
    int[] before = cells(board());
    press(KEY9);
    assertEquals(4, getInt("shuffleCount"));
    assertTrue(Arrays.equals(before, cells(board())));
    paint();

    // A link keeps the long shared clock; with no move and no shuffle left the round ends.
    emptyBoard();
    board().setCell(1, 1, 3);
    board().setCell(2, 1, 3);
    board().setCell(5, 5, 4);
    // (7,7) fits only because this board is 9 by 8; the single 4 and 6 leave no pair once the 3s
    // are gone.
    board().setCell(7, 7, 6);
    set("shuffleCount", 0);
    set("timeLeft", 3000);
    onHost(() -> {
      select(1, 1);
      select(2, 1);
      assertEquals(3000, getInt("timeLeft"));
      assertEquals(GAME_OVER, state());
      // The game-over screen gives way to name entry on the next frame.
      paint();
      assertEquals(NAME_ENTRY, state());
    });
  }

  @Test
  public void otherVersionKeepsTheTwoPlayerClockAndEndsARoundWithNoMoveLeft() throws Exception {
    ConnectLineCanvas other = otherVersion(true);
    onHost(() -> {
      set(other, "mode", (byte) 2);
      set(other, "screenState", MENU);
      // Forced into the menu with mode 2, LEFT_SOFT then KEY5 starts its game.
      other.handleKey(LEFT_SOFT);
      other.handleKey(KEY5);
      assertEquals(EXPERT, getInt(other, "screenState"));
      ConnectLineCanvas board = (ConnectLineCanvas) get(other, "board");
      for (int r = 1; r <= 9; r++) {
        for (int c = 1; c <= 8; c++) {
          board.setCell(r, c, -1);
        }
      }
      board.setCell(1, 1, 3);
      board.setCell(2, 1, 3);
      board.setCell(5, 5, 4);
      board.setCell(7, 7, 6);
      set(other, "shuffleLeft", 0);
      set(other, "timeLeft", 3000);
      set(other, "selCol", 1);
      set(other, "selRow", 1);
      set(other, "cursorCol", 2);
      set(other, "cursorRow", 1);
      other.handleKey(KEY5);
      assertEquals(-1, board.getCell(1, 1));
      assertEquals(3000, getInt(other, "timeLeft"));
      assertEquals(GAME_OVER, getInt(other, "screenState"));
    });
  }

  @Test
  public void otherVersionMergesSavesWithTheStoredTableAndItsFormConfirmsNames() throws Exception {
    ConnectLineCanvas other = null;
    // Two rounds, 350 then 250; the loop stops once the score drops to 150.
    for (int score = 350; score > 200; score -= 100) {
      // The first save is on a fresh store, the second in a next run on the same store.
      other = otherVersion(score == 350);
      set(other, "score", score);
      set(other, "screenState", NAME_ENTRY);
      other.handleKey(LEFT_SOFT);
      assertEquals(RANKING, getInt(other, "screenState"));
    }
    assertTrue(Arrays.asList((String[]) get(other, "recordScores")).containsAll(
        Arrays.asList("350(普通)", "250(普通)")));

    // other is reassigned in the loop, so the lambda below needs this effectively final copy.
    ConnectLineCanvas nextRun = other;
    PlayerNameForm form = (PlayerNameForm) get(other, "nameForm");
    form.player1NameField.setString("Ann");
    onHost(() -> form.commandAction(command(form, Command.OK), form));
    waitForScreen(nextRun);
    assertEquals("Ann", nextRun.player1Name);
  }

  @Test
  public void hintShuffleAndSoundKeysInPlay() throws Exception {
    toMenu().start(0);
    press(POUND);
    assertEquals(5, getInt("hintCount"));
    LinkGameCanvas board = board();
    // The hint fields are 0-based, hence the +1 for tryConnect.
    assertTrue(board.tryConnect(getInt("hintCol1") + 1, getInt("hintRow1") + 1,
        getInt("hintCol2") + 1, getInt("hintRow2") + 1, false) > 0);
    paint();

    int[] before = cells(board);
    press(KEY9);
    assertEquals(3, getInt("shuffleCount"));
    int[] after = cells(board);
    // A shuffle must move tiles but keep the same ones, so the sorted cells must match.
    assertFalse(Arrays.equals(before, after));
    Arrays.sort(before);
    Arrays.sort(after);
    assertTrue(Arrays.equals(before, after));
    assertTrue(board.findAvailablePair() > 0);

    press(STAR);
    assertEquals(1, getInt("soundSetting"));
    press(STAR);
    assertEquals(0, getInt("soundSetting"));
  }

  @Test
  public void pauseResumesOrLeavesForTheMenu() throws Exception {
    toMenu().start(0);
    press(LEFT_SOFT);
    assertEquals(PAUSE, state());
    paint();
    press(RIGHT_SOFT);
    assertEquals(NORMAL, state());
    press(LEFT_SOFT, LEFT_SOFT);
    assertEquals(MENU, state());
    paint();
  }

  @Test
  public void runningOutOfTimeLeadsToNameEntryAndTheSavedScoreIsRanked() throws Exception {
    toMenu().start(0);
    set("totalScore", 150);
    onHost(() -> {
      set("timeLeft", 1);
      set("lastTickTime", System.currentTimeMillis() - 1000);
      paint();
      assertEquals(GAME_OVER, state());
      paint();
      assertEquals(NAME_ENTRY, state());
    });
    press(DOWN);
    press(RIGHT, UP);
    press(LEFT, LEFT, UP);
    paint();
    assertEquals("XVWWY", new String((byte[]) get("nameBytes")));
    press(LEFT_SOFT);
    assertEquals(RANKING, state());
    paint();
    String[] names = (String[]) get("rankNames");
    String[] scores = (String[]) get("rankScores");
    // The record store is fresh for this run, so the four scores above 150 come from the game
    // itself, and 150 ranks fifth with the typed name.
    assertEquals(Arrays.asList("500 (普通)", "400 (普通)", "300 (普通)", "200 (普通)", "150 (普通)"),
        Arrays.asList(scores));
    assertEquals("XVWWY", names[4]);

    // A new LinkGameCanvas reads the table back, so the saved entry must have reached the record
    // store.
    LinkGameCanvas nextRun = new LinkGameCanvas(midlet);
    assertEquals("XVWWY", ((String[]) get(nextRun, "rankNames"))[4]);
    assertEquals("150 (普通)", ((String[]) get(nextRun, "rankScores"))[4]);
  }

  @Test
  public void clearingBoardsLeadsThroughTheLevelsToTheWinScreen() throws Exception {
    toMenu().start(0);
    for (int level = 1; level <= 6; level++) {
      assertEquals(level, getInt("level"));
      emptyBoard();
      board().setCell(1, 1, 3);
      board().setCell(2, 1, 3);
      select(1, 1);
      select(2, 1);
      // Levels 1 to 5 end on the next-level screen with a full 30-tile deal; the sixth leads to
      // the win screen.
      if (level < 6) {
        assertEquals(NEXT_LEVEL, state());
        assertEquals(30, board().countTiles());
        paint();
        press(KEY5);
        assertEquals(NORMAL, state());
        paint();
      }
    }
    assertEquals(WIN, state());
    paint();
    press(LEFT_SOFT);
    assertEquals(NAME_ENTRY, state());
    paint();
  }

  @Test
  public void hostPauseFreezesTheScreenUntilItIsShownAgain() throws Exception {
    toMenu().start(0);
    midlet.pauseApp();
    // pauseApp is called from the test thread and must take the game out of normal play; a key and
    // a frame while paused must not error, and showNotify brings play back.
    assertNotEquals(NORMAL, state());
    press(LEFT_SOFT);
    paint();
    game.showNotify();
    assertEquals(NORMAL, state());
  }

  @Test
  public void exitItemDestroysTheMidlet() throws Exception {
    toMenu().press(LEFT, LEFT_SOFT);
    // A destroyed MIDlet has no context left in MIDletBridge.
    assertNull(MIDletBridge.getMIDletContext(midlet));
    assertTrue((Boolean) get("stopRequested"));
  }

  private static int[] cells(LinkGameCanvas board) {
    int w = getInt(board, "gridWidth");
    int[] cells = new int[w * getInt(board, "gridHeight")];
    for (int i = 0; i < cells.length; i++) {
      // Row-major, the same order in which findAvailablePair numbers its cells.
      cells[i] = board.getCell(i % w + 1, i / w + 1);
    }
    return cells;
  }

  /**
   * The other version's game screen, as its MIDlet would make it; with fresh, on an empty store
   * (this game screen has seeded the shared store name in its own format).
   */
  private ConnectLineCanvas otherVersion(boolean fresh) throws Exception {
    if (fresh) {
      // Deleting only when fresh lets the second call find the table the first call saved.
      RecordStore.deleteRecordStore("RedLarK");
    }
    return new ConnectLineCanvas(midlet);
  }

  private void waitForScreen(Displayable screen) throws InterruptedException {
    // Polls for up to about a second.
    for (int i = 0; i < 50 && midlet.display.getCurrent() != screen; i++) {
      Thread.sleep(20);
    }
    assertSame(screen, midlet.display.getCurrent());
  }

  /** The form's command of the given type. */
  static Command command(Displayable form, int type) throws Exception {
    // getCommands is not public on Displayable, so it is reached by reflection; the first command
    // of the given type is returned.
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    for (Object c : (Vector<?>) getCommands.invoke(form)) {
      if (((Command) c).getCommandType() == type) {
        return (Command) c;
      }
    }
    throw new AssertionError("no command of type " + type);
  }
}
