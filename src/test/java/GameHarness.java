/*
 * Starts the game in MicroEmulator's headless host and gives tests a player's controls. Key
 * presses and frames run on the host's event thread through onHost, and the game's private fields
 * are read and written by reflection. toMenu, start and select chain key presses into moves
 * between screens, while availablePair decodes the model's pair encoding into cells. JUnit makes a
 * new instance for each test, so every test gets its own host run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator's headless host and drives its screen as a player would. */
class GameHarness {
  /**
   * Raw key codes handed straight to keyPressed; KEY5, KEY9, POUND and STAR equal MIDP's
   * Canvas.KEY_NUM5, KEY_NUM9, KEY_POUND and KEY_STAR.
   */
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
  static final int KEY5 = 53, KEY9 = 57, POUND = 35, STAR = 42;
  /**
   * Values the tests expect in the game's gameState field for each screen.
   */
  static final int MENU = 5, NORMAL = 10, EXPERT = 15, GAME_OVER = 20, PAUSE = 45, WIN = 50;
  static final int RANKING = 55, NAME_ENTRY = 60, NEXT_LEVEL = 65, TURN = 342, MODE_SELECT = 543;

  final GameMIDlet midlet;
  final LinkGameCanvas game;
  private final Graphics screen;

  /** A fresh run of the MIDlet, with a record store of its own. */
  GameHarness() throws Exception {
    // An in-memory record store keeps each run apart; the system class loader makes the MIDlet's
    // classes the same ones the test is compiled against, so the cast below works.
    Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "128", "128",
        "--appclassloader", "system", "GameMIDlet"});
    midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    game = midlet.gameScreen;
    screen = Image.createImage(128, 128).getGraphics();
  }

  /** A step the test hands to the host's event thread, where the host paints and keys. */
  interface Step {
    void run() throws Exception;
  }

  /**
   * Runs the step on the host's event thread, as the host runs key presses and paints, so that
   * none of the host's own frames falls in the middle of it.
   */
  void onHost(Step step) throws Exception {
    // A step already on the event thread, as when start or paint runs inside another onHost step,
    // must run inline: queueing it would wait on the very thread that has to run it.
    if (Thread.currentThread().getName().equals("event-thread")) {
      step.run();
      return;
    }
    // The throwable is carried back to the test thread, so an assertion failing inside the step
    // fails the test.
    Throwable[] failure = new Throwable[1];
    CountDownLatch done = new CountDownLatch(1);
    midlet.display.callSerially(() -> {
      try {
        step.run();
      } catch (Throwable t) {
        failure[0] = t;
      } finally {
        done.countDown();
      }
    });
    assertTrue("host event thread", done.await(10, TimeUnit.SECONDS));
    if (failure[0] instanceof Exception) {
      throw (Exception) failure[0];
    } else if (failure[0] != null) {
      throw (Error) failure[0];
    }
  }

  /** One frame; a drawing error fails the test. */
  void paint() throws Exception {
    onHost(() -> game.paint(screen));
    assertNull("error screen", get("errorText"));
  }

  void press(int... keys) throws Exception {
    onHost(() -> {
      for (int key : keys) {
        game.keyPressed(key);
      }
    });
    assertNull("error screen", get("errorText"));
  }

  int state() {
    return getInt("gameState");
  }

  /** Waits for the intro's first frame, then skips the intro with a key until the main menu. */
  GameHarness toMenu() throws Exception {
    // At most 250 polls of 20 ms, about five seconds; KEY5 is pressed on any poll in state 30 once
    // introStep has moved.
    for (int i = 0; i < 250 && state() != MENU; i++) {
      if (state() == 30 && getInt("introStep") > 0) {
        press(KEY5);
      }
      Thread.sleep(20);
    }
    assertEquals(MENU, state());
    return this;
  }

  void waitForState(int wanted) throws InterruptedException {
    for (int i = 0; i < 250 && state() != wanted; i++) {
      Thread.sleep(20);
    }
    assertEquals(wanted, state());
  }

  /** From the main menu: picks a mode on the mode select screen, then starts it. */
  GameHarness start(int mode) throws Exception {
    // Expects the menu on its first item: RIGHT then LEFT_SOFT opens mode select, the DOWN presses
    // pick the row, and two LEFT_SOFT presses start it.
    press(RIGHT, LEFT_SOFT);
    for (int i = 0; i < mode; i++) {
      press(DOWN);
    }
    press(LEFT_SOFT, LEFT_SOFT);
    return this;
  }

  LinkGameCanvas board() {
    return (LinkGameCanvas) get("boardModel");
  }

  /** Moves the cursor with the arrow keys to the 1-based cell and presses 5 on it. */
  void select(int col, int row) throws Exception {
    // Only RIGHT and DOWN are pressed, so a cell left of or above the cursor is reached only if
    // the cursor wraps; the loops have no bound.
    while (getInt("cursorCol") != col) {
      press(RIGHT);
    }
    while (getInt("cursorRow") != row) {
      press(DOWN);
    }
    press(KEY5);
  }

  /** The pair findAvailablePair reports, as 1-based {col1, row1, col2, row2}. */
  int[] availablePair() {
    LinkGameCanvas board = board();
    int pair = board.findAvailablePair();
    int width = getInt(board, "gridWidth");
    // Indices are 0-based and row-major: 7019 on a 6-wide board gives m = 7 at column 2, row 2 and
    // n = 19 at column 2, row 4.
    int m = pair / 1000, n = pair % 1000;
    return new int[] {m % width + 1, m / width + 1, n % width + 1, n / width + 1};
  }

  void emptyBoard() throws Exception {
    // Cleared on the event thread, so no frame draws a half-cleared board.
    onHost(() -> {
      LinkGameCanvas board = board();
      for (int x = 1; x <= getInt(board, "gridWidth"); x++) {
        for (int y = 1; y <= getInt(board, "gridHeight"); y++) {
          board.setCell(x, y, -1);
        }
      }
    });
  }

  /** Stops the play clock, so that the host's own frames take no time off while a test runs. */
  void stopClock() {
    set("lastTickTime", Long.MAX_VALUE / 2);
  }

  Object get(String name) {
    return get(game, name);
  }

  int getInt(String name) {
    return getInt(game, name);
  }

  void set(String name, Object value) {
    set(game, name, value);
  }

  static int getInt(Object target, String name) {
    return ((Number) get(target, name)).intValue();
  }

  static Object get(Object target, String name) {
    try {
      return field(target, name).get(target);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static void set(Object target, String name, Object value) {
    try {
      field(target, name).set(target, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static Field field(Object target, String name) throws NoSuchFieldException {
    // getDeclaredField finds only fields declared in the target's own class, not inherited ones.
    Field f = target.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }
}
