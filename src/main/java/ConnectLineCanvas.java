/*
 * Runs a tile-linking puzzle on a full-screen canvas. A game thread takes at most one buffered key
 * per frame, passes it to handleKey, then repaints synchronously; paint draws the current screen
 * and also moves animations and the play clock forward. screenState picks the screen in run,
 * handleKey and paint alike, and screens change by assigning it. A second instance of this class,
 * built by the three-argument constructor and held in board, owns the cell grid: the outer
 * instance calls its tryConnect, findPair, shuffleBoard and applyGravity and reads its cells to
 * draw them. Cells hold -1 for empty, 0 and up for tile types, and values below -1 for the route
 * marks tryConnect writes, which removeMarkers clears after each match. High scores live in a
 * record store as name$score strings that loadRecords reads and saveRecords rewrites after
 * sorting.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas of the tile-connecting game. A second instance, built with the
 * board constructor, holds the cells of the current board.
 */
public class ConnectLineCanvas extends FullCanvas implements Runnable {
    long startTime;
    boolean paused;
    boolean boardDirty;
    /**
     * Offsets of the diagonal scroll in drawScrollingBackground. Both fall by the speed on each
     * call and are reset together once scrollX reaches -96.
     */
    int scrollY;
    int scrollX;
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Spread in pixels of the hit-effect stars. It starts at 10, so the first burst grows from 10
     * and later bursts from 0, one pixel per frame until it passes 20.
     */
    byte hitEffectRadius = 10;
    /**
     * 0 plays the match sound and 1 mutes it. The settings screen and the star key both flip it
     * between these two values.
     */
    byte soundOff;
    /**
     * 0 shows drifting clouds and 1 twinkling stars over the play screen. It is set from the
     * second row of the settings screen.
     */
    byte decorSetting;
    /**
     * Which settings row the left and right keys change: 0 is the sound row and 1 the decoration
     * row.
     */
    byte settingsRow;
    /**
     * Flipped on every settings frame. The selected row's value is drawn only while it is 0, which
     * makes that value blink.
     */
    byte blinkToggle;
    /**
     * 1 while the star burst plays after a match. It is set on about one match in three and
     * cleared once hitEffectRadius passes 20.
     */
    byte showHitEffect;
    /**
     * The screen ids here and below are distinct ints that run, handleKey and paint switch on.
     * Their values carry no order.
     */
    final int settingsState = -33;
    /**
     * Labels for mode 0, 1 and 2, indexed by mode on the mode-select screen.
     */
    String[] modeNames;
    /**
     * Seven labels. menuIndex 0 to 6 picks the one drawn and the action taken on select.
     */
    String[] mainMenuItems;
    /**
     * Counts play-screen frames. drawHitEffect takes it modulo 9 to choose the star pattern.
     */
    long frameCounter;
    /**
     * Raised once per play frame while stars are the decoration. Star frames advance only on
     * frames where it is even.
     */
    int starTick;
    /**
     * Animation frame, 0 to 2, of each of the six stars. Past 2 the star is removed and its slot
     * seeded again.
     */
    byte[] starFrames;
    /**
     * Three frames of the match explosion, indexed by 2 - blastTimer.
     */
    Image[] blastImages;
    /**
     * Index 0 is drawn for cloud 0, and index 1 for clouds 1 and 2.
     */
    Image[] cloudImages;
    /**
     * Stars 0 to 2 use these and stars 3 to 5 the small set. Slot 2 repeats slot 1, so a star
     * shows its second image for two steps. drawHitEffect also uses slot 1.
     */
    Image[] bigStarImages;
    Image[] smallStarImages;
    /**
     * x and y of six stars. An x of 0 marks an idle slot that drawStars seeds again.
     */
    int[][] starPositions;
    /**
     * x and y of three clouds. An x of 0 marks an idle slot.
     */
    int[][] cloudPositions;
    boolean scoreSaved;
    boolean gameOverFlag;
    /**
     * The cursor and selection cells of the last match, 1-based, as screen column and row. They
     * are kept so the blast and the burst can be drawn on those cells after the tiles are gone.
     */
    int lastX1;
    int lastX2;
    int lastY1;
    int lastY2;
    /**
     * Set to 2 right after a match and lowered once per play frame. A blast frame is drawn while
     * it is 0 or more, so -1 means idle.
     */
    byte blastTimer;
    byte[] soundData;
    /**
     * Played once for each successful match unless soundOff is 1.
     */
    private Sound clickSound;
    /**
     * Drives the chance effects and the cloud and star positions. shuffleBoard uses a Random of
     * its own.
     */
    Random random;
    /**
     * Frames left to show the extra-hint banner in two-player mode. It is set to 2 when a match
     * wins a hint.
     */
    byte bonusTimer;
    /**
     * Hints left for each player in mode 2. Both start at 2, and a lucky match adds one to the
     * player who made it.
     */
    byte hintsLeftPlayer1;
    byte hintsLeftPlayer2;
    /**
     * Scores of the two players in mode 2. The single-player score is kept in score.
     */
    int scoreP1;
    int scoreP2;
    /**
     * Play background for mode 2. backImage serves mode 0 and backImage2 mode 1.
     */
    Image backImage3;
    /**
     * Form for entering the two player names. The mode-select screen opens it in mode 2.
     */
    private PlayerNameForm nameForm;
    /**
     * The turn screen puts a default label in place of a null name.
     */
    String player1Name;
    String player2Name;
    /**
     * Screen shown between two-player turns. Key 5 leaves it for the expert play screen.
     */
    private final int turnState = 342;
    /**
     * 0 or 1, the player whose turn it is in mode 2. updateTimer flips it every 31 clock ticks.
     */
    private byte currentPlayer;
    private int spareInt;
    /**
     * Counts win-screen frames. The two win images take turns on winFrame % 4 of 0 and 2.
     */
    private int winFrame;
    private boolean inputLocked;
    /**
     * 0, 1 or 2 as picked on the mode-select screen. It chooses gameType, images, colours, the
     * hint rules, and whether the clock can end the game.
     */
    private byte mode;
    private byte unusedFlag;
    /**
     * Menu images that paint loads on demand and that a game start releases.
     */
    private Image arrowRight;
    private Image arrowLeft;
    private Image confirmImage;
    /**
     * Read once in the constructor.
     */
    private final int screenWidth;
    private final int screenHeight;
    /**
     * paint draws the rules screen only when this is 0.
     */
    private byte helpPage;
    private final int valueZero;
    private final int mainMenuState = 5;
    private final int playStateNormal = 10;
    private final int playStateExpert = 15;
    private final int gameOverState = 20;
    private final int rulesState = 25;
    private final int logoState = 30;
    private final int splashState = 35;
    private final int aboutState = 40;
    private final int pauseState = 45;
    private final int winState = 50;
    private final int rankingState = 55;
    private final int nameEntryState = 60;
    private final int nextLevelState = 65;
    private final int errorState = 100;
    private final int modeSelectState = 543;
    /**
     * Set by the catch blocks of run, handleKey and paint. Each writes its own prefix (r, er: or
     * p), then the screen id, debug values and the exception text.
     */
    private String errorText;
    /**
     * The last step reached in paint, handleKey or the record code, so errorText can tell where an
     * exception struck. debugValue holds the cell that paint was drawing at that moment.
     */
    private int debugStep;
    private int debugValue;
    /**
     * The active screen. It starts at logoState.
     */
    private int screenState;
    /**
     * 0 to 6, wrapping at both ends. It is reset to 0 whenever a screen goes back to the menu.
     */
    private int menuIndex;
    /**
     * Menu backdrop that paint loads on demand and a game start releases.
     */
    private Image dayBackground;
    private Image menuBar;
    /**
     * Two slots. loadImages fills slot 0 in mode 0 and slot 1 otherwise, with the strip that tile
     * images are cut from.
     */
    private Image[] backgroundImages;
    /**
     * Target frame length in ms. run sleeps for whatever part of it a frame didn't use.
     */
    private int frameDelay;
    private Thread gameThread;
    /**
     * Checked at the top of every pass of the run loop and by updateTimer. Once true, the loop
     * ends after the current frame.
     */
    private boolean stopRequested;
    /**
     * Step of the title sequence. paint raises it by one per frame, and drawTitleAnim switches on
     * it, with 28 and above ending the intro.
     */
    private int introStep;
    private Image sloganImage;
    private Image logoImage;
    private Image spareImage;
    private Image overImage;
    private Image winImageA;
    private Image winImageB;
    /**
     * Five leaderboard rows, parallel to recordScores and sorted together with them, highest score
     * first.
     */
    private String[] recordNames;
    /**
     * The five letters of playerName, cut out by paint for drawing one by one.
     */
    private String nameChar1;
    private String nameChar2;
    private String nameChar3;
    private String nameChar4;
    private String nameChar5;
    /**
     * Five ASCII bytes edited on the name-entry screen. Each is a letter from A to Z or a space.
     */
    private byte[] playerName;
    /**
     * Strings of digits followed by a bracketed mode label. Both sorts parse only the digits
     * before the first '('.
     */
    private String[] recordScores;
    /**
     * 0 to 4, the letter of playerName being edited, wrapping at both ends.
     */
    private int nameCursor;
    /**
     * Opened and closed within each load and each save.
     */
    private RecordStore recordStore;
    private Image backImage2;
    /**
     * 1 from pauseGame until resumeGame. showNotify resumes only while it is set.
     */
    private int pausedFlag;
    /**
     * Screen to return to after a pause. pauseGame stores it here and parks screenState at 345667,
     * a value that no case draws or handles.
     */
    private int pausedState;
    /**
     * Time of the last clock tick. updateTimer counts a new tick once enough ms have passed since
     * it.
     */
    private long lastTickTime;
    /**
     * These images are static, so every instance shares them. handleKey drops them on the menu,
     * and loadImages loads them again for the chosen mode.
     */
    public static Image backImage;
    public static Image timeBarImage;
    public static Image timeBarImage2;
    /**
     * 1-based cursor position, handed to the board as (row, col) = (cursorCol, cursorRow).
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * 1-based selected cell, or -10 in both when nothing is selected. -10 also puts the green
     * selection box well off screen.
     */
    private int selCol;
    private int selRow;
    /**
     * 0-based screen column and row of the two hinted cells, or -1 when no hint is shown. paint
     * compares them to its loop indices, and -1 matches none.
     */
    private int hintCol1;
    private int hintCol2;
    private int hintRow1;
    private int hintRow2;
    /**
     * Per-gameType tables. handleKey only passes 0 or 1 to setGameType, so it reads their first
     * two entries.
     */
    private int[] tileHeights;
    private int[] tileWidths;
    private int[] rowCounts;
    private int[] colCounts;
    /**
     * Pixel size of one board cell. Tile images are 2 px smaller each way, which leaves a 1 px
     * frame around them.
     */
    public int tileHeight;
    public int tileWidth;
    /**
     * Screen rows and columns of the board: 5 and 6 in gameType 0, and 8 and 9 in gameType 1.
     */
    private int rowCount;
    private int colCount;
    /**
     * Number of tile types per gameType. It is passed to the board as its colour count.
     */
    private int[] tileCounts;
    public int tileCount;
    public int tileSize;
    /**
     * Pixel offsets of the board's top-left corner. They are also the widths of the margins where
     * routes that leave the board are drawn.
     */
    private int[] boardLefts;
    private int[] boardTops;
    private int boardLeft;
    private int boardTop;
    private int reservedLength;
    /**
     * Thickness in pixels of route strokes.
     */
    private int lineWidth;
    /**
     * Colour of route strokes.
     */
    private int connectColor;
    private int unusedB;
    private int deadColor;
    private int okColor;
    private int cellColor;
    /**
     * Frame colour of hinted tiles.
     */
    private int hintColor;
    /**
     * Fill of the time bar, indexed by mode.
     */
    private int[] timeBarColors;
    private byte[] levelTimesBytes;
    private byte[] unusedBytes1;
    private byte[] unusedBytes2;
    private byte[] unusedBytes3;
    private byte[] unusedBytes4;
    /**
     * 1 to 7. It is also passed to applyGravity as the packing mode, so level 1 leaves tiles where
     * they are and each later level packs them another way.
     */
    public int level;
    private int score;
    private int shadowColor;
    private GameMIDlet midlet;
    private int spareFor;
    /**
     * Shuffles left. It starts at 4, and each level adds one. Key 9 spends one, and so does the
     * automatic shuffle when no pair is left.
     */
    private int shuffleLeft;
    /**
     * Single-player hints left. It starts at 6, one more per level.
     */
    private int hintLeft;
    /**
     * Clock in ticks. updateTimer lowers it, and a match adds 10 outside mode 2.
     */
    private int timeLeft;
    /**
     * Full clock for gameType 0 and 1, and for mode 2 at index 2.
     */
    private int[] levelTimes;
    /**
     * 0 for the small board used by mode 0, and 1 for the large board used by modes 1 and 2.
     */
    public int gameType;
    /**
     * One image per tile type, cut from the background strip. paint rebuilds entries that are
     * missing.
     */
    public Image[] tileImages;
    public Image cpuHelpImage;
    public Image newRowImage;
    /**
     * The grid instance made by setGameType. Every cell access of the play screens goes through
     * it.
     */
    private ConnectLineCanvas board;
    /**
     * cells[row][col], 0-based. -1 is empty, 0 to colorCount - 1 is a tile type, and anything
     * below -1 is a route mark or a folded edge tile.
     */
    private int[][] cells;
    private int boardCols;
    private int boardRows;
    /**
     * Number of tile types. initBoard cycles its values modulo it.
     */
    private int colorCount;
    /**
     * Points for a link with no, one or two turns: 10, 20 and 50, set in the board constructor.
     */
    private int straightScore;
    private int oneTurnScore;
    private int twoTurnScore;
    // Path markers written into the cells of a connected pair's route
    public int verticalLinkMark;
    public int horizontalLinkMark;
    public int edgeTileOffset;
    public int cornerMarkLeftDown;
    public int cornerMarkLeftUp;
    public int cornerMarkRightDown;
    public int cornerMarkRightUp;
    /**
     * Latest key from keyPressed, waiting for the game thread. A second press before the next
     * frame replaces the first.
     */
    int pendingKey;
    boolean keyPending;

    /**
     * Builds the game screen in the logo state with default settings and a five-row default
     * leaderboard, and keeps the midlet for exiting and for the name form.
     */
    public ConnectLineCanvas(GameMIDlet midlet) {
        this.modeNames = new String[]{"\u666e\u901a\u6a21\u5f0f", "\u4e13\u5bb6\u6a21\u5f0f", "\u53cc\u4eba\u6a21\u5f0f"};
        this.mainMenuItems = new String[]{"\u5f00       \u59cb", "\u6a21       \u5f0f", "\u8bbe       \u7f6e", "\u5e2e       \u52a9", "\u722c  \u884c  \u699c", "\u5173       \u4e8e", "\u9000       \u51fa"};
        this.starFrames = new byte[6];
        this.starPositions = new int[6][2];
        this.cloudPositions = new int[3][2];
        this.soundData = new byte[]{2, 74, 58, 64, 4, 0, 9, 22, -110, -80, 32, -64, 0};
        this.clickSound = new Sound(this.soundData, 1);
        this.random = new Random();
        this.nameForm = new PlayerNameForm();
        this.inputLocked = false;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.valueZero = 0;
        this.dayBackground = null;
        this.menuBar = null;
        this.frameDelay = 90;
        this.stopRequested = false;
        this.spareImage = null;
        this.overImage = null;
        this.winImageA = null;
        this.winImageB = null;
        // initRecordStore writes these defaults when the store is empty.
        this.recordNames = new String[]{"Lino", "Lino", "Lino", "Lino", "Lino"};
        this.nameChar1 = "W";
        this.nameChar2 = "W";
        this.nameChar3 = "W";
        this.nameChar4 = "W";
        this.nameChar5 = "W";
        // Starting letters of the name-entry screen, as ASCII bytes.
        this.playerName = new byte[]{'W', 'W', 'W', 'W', 'Z'};
        this.recordScores = new String[]{"500(\u666e\u901a)", "400(\u666e\u901a)", "300(\u666e\u901a)", "200(\u666e\u901a)", "100(\u666e\u901a)"};
        this.recordStore = null;
        this.backImage2 = null;
        // Indexed by gameType: tiles of 19 or 13 px, 5 or 8 screen rows, 6 or 9 screen columns,
        // and 20 or 27 tile types.
        this.tileHeights = new int[]{19, 13, 19};
        this.tileWidths = new int[]{19, 13, 19};
        this.rowCounts = new int[]{5, 8};
        this.colCounts = new int[]{6, 9};
        this.tileCounts = new int[]{20, 27};
        this.boardLefts = new int[]{31, 29, 13};
        this.boardTops = new int[]{52, 52, 52};
        this.timeBarColors = new int[]{0xac0202, 0x030e9f, 0xffa200};
        // Clock lengths in ticks: 201 at 250 ms, 451 at 645 ms, and 3100 at 1000 ms for mode 2.
        // 3100 is 100 turns of 31 ticks.
        this.levelTimes = new int[]{201, 451, 3100};
        this.nameForm.midlet = midlet;
        this.nameForm.gameScreen = this;
        // The first screen is the logo intro.
        this.screenState = logoState;
        this.cursorCol = 1;
        this.cursorRow = 1;
        // -10 in both means no selection.
        this.selCol = -10;
        this.selRow = -10;
        this.hintCol1 = -1;
        this.hintCol2 = -1;
        this.hintRow1 = -1;
        this.hintRow2 = -1;
        this.tileHeight = 19;
        this.tileWidth = 19;
        this.tileSize = 35;
        this.boardLeft = 2;
        this.boardTop = 2;
        this.reservedLength = 100;
        this.lineWidth = 2;
        this.connectColor = 0xff3232;
        this.unusedB = 0;
        this.deadColor = 0xff0000;
        this.okColor = 0x00ff00;
        this.cellColor = 0xffffff;
        this.hintColor = 0x2200ff;
        this.level = 1;
        this.shadowColor = 0x7777ff;
        this.spareFor = 100;
        this.shuffleLeft = 4;
        this.hintLeft = 6;
        this.gameType = 0;
        try {
            this.midlet = midlet;
        } catch (Exception e1) {
        }
        // The stored table is read (and seeded when empty) once, so a save merges with it.
        this.loadRecords();
    }

    /**
     * Builds a grid-only instance. It repeats the plain field setup of the first constructor,
     * skips the midlet and the record store, then sets the link scores and route marks and builds
     * the grid.
     */
    public ConnectLineCanvas(int rows, int cols, int colors) {
        this.modeNames = new String[]{"\u666e\u901a\u6a21\u5f0f", "\u4e13\u5bb6\u6a21\u5f0f", "\u53cc\u4eba\u6a21\u5f0f"};
        this.mainMenuItems = new String[]{"\u5f00       \u59cb", "\u6a21       \u5f0f", "\u8bbe       \u7f6e", "\u5e2e       \u52a9", "\u722c  \u884c  \u699c", "\u5173       \u4e8e", "\u9000       \u51fa"};
        this.starFrames = new byte[6];
        this.starPositions = new int[6][2];
        this.cloudPositions = new int[3][2];
        this.soundData = new byte[]{2, 74, 58, 64, 4, 0, 9, 22, -110, -80, 32, -64, 0};
        this.clickSound = new Sound(this.soundData, 1);
        this.random = new Random();
        this.nameForm = new PlayerNameForm();
        this.inputLocked = false;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.valueZero = 0;
        this.dayBackground = null;
        this.menuBar = null;
        this.frameDelay = 90;
        this.stopRequested = false;
        this.spareImage = null;
        this.overImage = null;
        this.winImageA = null;
        this.winImageB = null;
        this.recordNames = new String[]{"Lino", "Lino", "Lino", "Lino", "Lino"};
        this.nameChar1 = "W";
        this.nameChar2 = "W";
        this.nameChar3 = "W";
        this.nameChar4 = "W";
        this.nameChar5 = "W";
        this.playerName = new byte[]{'W', 'W', 'W', 'W', 'Z'};
        this.recordScores = new String[]{"500(\u666e\u901a)", "400(\u666e\u901a)", "300(\u666e\u901a)", "200(\u666e\u901a)", "100(\u666e\u901a)"};
        this.recordStore = null;
        this.backImage2 = null;
        this.tileHeights = new int[]{19, 13, 19};
        this.tileWidths = new int[]{19, 13, 19};
        this.rowCounts = new int[]{5, 8};
        this.colCounts = new int[]{6, 9};
        this.tileCounts = new int[]{20, 27};
        this.boardLefts = new int[]{31, 29, 13};
        this.boardTops = new int[]{52, 52, 52};
        this.timeBarColors = new int[]{0xac0202, 0x030e9f, 0xffa200};
        this.levelTimes = new int[]{201, 451, 3100};
        this.nameForm.gameScreen = this;
        this.boardCols = 0;
        this.boardRows = 0;
        this.colorCount = 0;
        // Longer routes with more turns are worth more: 10, 20, then 50.
        this.straightScore = 10;
        this.oneTurnScore = 20;
        this.twoTurnScore = 50;
        // Every marker is below -1, so removeMarkers clears it and the tile tests (0 and up) skip
        // it. edgeTileOffset has the same value, -10, as verticalLinkMark.
        this.verticalLinkMark = -10;
        this.horizontalLinkMark = -11;
        this.edgeTileOffset = -10;
        this.cornerMarkLeftDown = -12;
        this.cornerMarkLeftUp = -13;
        this.cornerMarkRightDown = -14;
        this.cornerMarkRightUp = -15;
        // Cells are built only when rows * cols is even, because initBoard lays tiles in pairs.
        // Otherwise cells stays null. setGameType asks for 6x5 and 9x8.
        if (cols * rows % 2 == 0) {
            this.boardCols = cols;
            this.boardRows = rows;
            this.colorCount = colors;
            this.initBoard(this.boardRows, this.boardCols);
        }
    }

    /**
     * gameType indexes the two-entry tables rowCounts, colCounts and tileCounts, so
     * only 0 and 1 are valid. 0 gives 19x19 tiles and a 6 by 5 board of 20 tile types drawn from
     * (31, 52). 1 gives 13x13 tiles and a 9 by 8 board of 27 types drawn from (29, 52).
     */
    public void setGameType(int gameType) {
        this.gameType = gameType;
        this.tileWidth = this.tileWidths[this.gameType];
        this.tileHeight = this.tileHeights[this.gameType];
        this.colCount = this.colCounts[this.gameType];
        this.rowCount = this.rowCounts[this.gameType];
        this.boardLeft = this.boardLefts[this.gameType];
        this.boardTop = this.boardTops[this.gameType];
        this.tileCount = this.tileCounts[this.gameType];
        // A fresh, empty array sized for this type. buildTileImages fills it after loadImages has
        // loaded the strip.
        this.tileImages = new Image[this.tileCount];
        this.cursorCol = 1;
        this.cursorRow = 1;
        this.selCol = -10;
        this.selRow = -10;
        this.hintCol1 = -1;
        this.hintCol2 = -1;
        this.hintRow1 = -1;
        this.hintRow2 = -1;
        // A board left over from an earlier game is emptied and replaced.
        if (this.board != null) {
            this.board.clearBoard();
            this.board = null;
        }
        // The board's rows are colCount and its columns rowCount. On screen its rows run
        // across, so cursorCol walks board rows and cursorRow walks board columns.
        this.board = new ConnectLineCanvas(this.colCount, this.rowCount, this.tileCount);
        // A new game starts at level 1 with 4 shuffles, 6 hints and the score at 0.
        this.level = 1;
        this.score = 0;
        this.shuffleLeft = 4;
        this.hintLeft = 6;
        // Mode 2 also plays with gameType 1, but it gets the two-player clock instead.
        this.timeLeft = this.levelTimes[gameType];
        if (this.mode == 2) {
            this.timeLeft = this.levelTimes[2];
        }
    }

    /**
     * Drops the grid so it can be collected. initBoard makes a new one.
     */
    public void clearBoard() {
        this.cells = null;
    }

    /**
     * Takes 1-based indices. Anything outside 1 to boardRows and 1 to boardCols reads as -1, the
     * same value as an empty cell, so callers need no bounds check.
     */
    public int getCell(int row, int col) {
        if (row > this.boardRows || row < 1 || col > this.boardCols || col < 1) {
            return -1;
        }
        return this.cells[row - 1][col - 1];
    }

    /**
     * Takes 1-based indices. It returns 1 after writing, or 0 without writing when the position is
     * off the board.
     */
    public int setCell(int row, int col, int value) {
        if (row > this.boardRows || row < 1 || col > this.boardCols || col < 1) {
            return 0;
        }
        this.cells[row - 1][col - 1] = value;
        return 1;
    }

    /**
     * Swaps each cell, empty ones included, with a randomly chosen cell, so tiles and holes are
     * both scattered. The set of values on the board stays the same, and only their places change.
     */
    public void shuffleBoard() {
        Random rnd = new Random();
        // Marks are cleared first, so only tiles and -1 get moved around.
        this.removeMarkers();
        for (int r = 0; r < this.boardRows; ++r) {
            for (int c = 0; c < this.boardCols; ++c) {
                // The partner may be the cell itself, which then stays in place.
                int r2 = Math.abs(rnd.nextInt()) % this.boardRows;
                int c2 = Math.abs(rnd.nextInt()) % this.boardCols;
                int tmp = this.cells[r][c];
                this.cells[r][c] = this.cells[r2][c2];
                this.cells[r2][c2] = tmp;
            }
        }
    }

    /**
     * Turns every value below -1 back into -1. Folded edge tiles also lie below -1, but they only
     * ever belong to the pair just linked, which handleKey empties anyway.
     */
    public void removeMarkers() {
        for (int r = 0; r < this.boardRows; ++r) {
            for (int c = 0; c < this.boardCols; ++c) {
                if (this.cells[r][c] < -1) {
                    this.cells[r][c] = -1;
                }
            }
        }
    }

    /**
     * Returns the score of a link with no, one or two turns between the two cells,
     * or 0 if they can't be linked. With apply set, the route is marked in the cells.
     */
    public int tryConnect(int row1, int col1, int row2, int col2, boolean apply) {
        int swap;
        // The inputs are 1-based. From here on every index is 0-based.
        --row1;
        --col1;
        --row2;
        --col2;
        // A cell can't link with itself.
        if (row1 == row2 && col1 == col2) {
            return 0;
        }
        if (row1 < 0 || row1 > this.boardRows - 1 || col1 < 0 || col1 > this.boardCols - 1 || row2 < 0 || row2 > this.boardRows - 1 || col2 < 0 || col2 > this.boardCols - 1) {
            return 0;
        }
        // Only equal values link. Two empty cells are equal at -1, so the sign test below is what
        // rules them out.
        if (this.cells[row1][col1] != this.cells[row2][col2]) {
            return 0;
        }
        if (this.cells[row1][col1] < 0 || this.cells[row2][col2] < 0) {
            return 0;
        }
        // Straight link along one row. Route cells are summed instead of tested one by one. With
        // no marks on the board every cell is -1 or a tile of 0 and up, so n cells sum to -n only
        // when all of them are empty. Example: three cells holding -1, 4 and -1 sum to 2, not -3.
        if (row1 == row2) {
            if (col1 > col2) {
                swap = col1;
                col1 = col2;
                col2 = swap;
            }
            int sum = 0;
            for (int k = col1 + 1; k < col2; ++k) {
                sum += this.cells[row1][k];
            }
            // Adjacent cells in a row have nothing between them. Their sum is 0, which equals col2
            // - col1 - 1 = 0, so they link.
            if (- sum == col2 - col1 - 1) {
                if (apply) {
                    // verticalLinkMark is laid along a run of the second index. paint draws it as a
                    // vertical stroke, because the screen x axis follows the first index.
                    for (int k = col1 + 1; k < col2; ++k) {
                        this.cells[row1][k] = this.verticalLinkMark;
                    }
                }
                return this.straightScore;
            }
        }
        // A straight link down one column, counted the same way as the row case, and marked with
        // horizontalLinkMark.
        if (col1 == col2) {
            if (row1 > row2) {
                swap = row1;
                row1 = row2;
                row2 = swap;
            }
            int sum = 0;
            for (int k = row1 + 1; k < row2; ++k) {
                sum += this.cells[k][col1];
            }
            if (- sum == row2 - row1 - 1) {
                if (apply) {
                    for (int k = row1 + 1; k < row2; ++k) {
                        this.cells[k][col1] = this.horizontalLinkMark;
                    }
                }
                return this.straightScore;
            }
        }
        // One-turn links. The cells are ordered so that row1 <= row2. Two L shapes are tried, one
        // turning at (row2, col1) and one at (row1, col2).
        int sum = 0;
        if (row1 > row2) {
            swap = row1;
            row1 = row2;
            row2 = swap;
            swap = col1;
            col1 = col2;
            col2 = swap;
        }
        // Second cell to the right. The first L runs along col1 from row1 + 1 down to row2, corner
        // included, then along row2 up to col2. Example: (0, 0) to (2, 3) sums (1, 0), (2, 0), (2,
        // 1) and (2, 2), four cells, and 2 - 0 + 3 - 0 - 1 = 4.
        if (col1 < col2) {
            for (int k = row1 + 1; k <= row2; ++k) {
                sum += this.cells[k][col1];
            }
            for (int k = col1 + 1; k < col2; ++k) {
                sum += this.cells[row2][k];
            }
            if (- sum == row2 - row1 + col2 - col1 - 1) {
                if (apply) {
                    for (int k = row1 + 1; k <= row2; ++k) {
                        this.cells[k][col1] = this.horizontalLinkMark;
                    }
                    for (int k = col1 + 1; k < col2; ++k) {
                        this.cells[row2][k] = this.verticalLinkMark;
                    }
                    this.cells[row2][col1] = this.cornerMarkLeftDown;
                }
                return this.oneTurnScore;
            }
            // Second L: along col2 from row1 to row2 - 1, so the corner (row1, col2) is in the
            // sum, then along row1 between the two columns.
            int sum2 = 0;
            for (int k = row1; k < row2; ++k) {
                sum2 += this.cells[k][col2];
            }
            for (int k = col1 + 1; k < col2; ++k) {
                sum2 += this.cells[row1][k];
            }
            if (- sum2 == row2 - row1 + col2 - col1 - 1) {
                if (apply) {
                    for (int k = row1; k < row2; ++k) {
                        this.cells[k][col2] = this.horizontalLinkMark;
                    }
                    for (int k = col1 + 1; k < col2; ++k) {
                        this.cells[row1][k] = this.verticalLinkMark;
                    }
                    // The corner cell gets its own mark over the leg mark written just before.
                    this.cells[row1][col2] = this.cornerMarkRightUp;
                }
                return this.oneTurnScore;
            }
        } else {
            // Second cell to the left. The same two L shapes are tried, mirrored, with the row
            // segment running from col2 + 1 to col1 - 1.
            for (int k = row1 + 1; k <= row2; ++k) {
                sum += this.cells[k][col1];
            }
            for (int k = col2 + 1; k < col1; ++k) {
                sum += this.cells[row2][k];
            }
            if (- sum == row2 - row1 + col1 - col2 - 1) {
                if (apply) {
                    for (int k = row1 + 1; k <= row2; ++k) {
                        this.cells[k][col1] = this.horizontalLinkMark;
                    }
                    for (int k = col2 + 1; k < col1; ++k) {
                        this.cells[row2][k] = this.verticalLinkMark;
                    }
                    this.cells[row2][col1] = this.cornerMarkLeftUp;
                }
                return this.oneTurnScore;
            }
            int sum2 = 0;
            for (int k = row1; k < row2; ++k) {
                sum2 += this.cells[k][col2];
            }
            for (int k = col2 + 1; k < col1; ++k) {
                sum2 += this.cells[row1][k];
            }
            if (- sum2 == row2 - row1 + col1 - col2 - 1) {
                if (apply) {
                    for (int k = row1; k < row2; ++k) {
                        this.cells[k][col2] = this.horizontalLinkMark;
                    }
                    for (int k = col2 + 1; k < col1; ++k) {
                        this.cells[row1][k] = this.verticalLinkMark;
                    }
                    this.cells[row1][col2] = this.cornerMarkRightDown;
                }
                return this.oneTurnScore;
            }
        }
        // minIndex and maxIndex hold the smaller and the larger column for the middle-row search.
        int minIndex;
        int maxIndex;
        if (col1 > col2) {
            minIndex = col2;
            maxIndex = col1;
        } else {
            minIndex = col1;
            maxIndex = col2;
        }
        // step goes 1, -1, 2, -2 and so on, so middle rows are tried nearest first, after and then
        // before row1. Step 0 never comes up, because a middle row can't be the first cell's own
        // row. Example: with 6 rows and row1 = 4 the order is 5, 3, 2, 1, 0.
        int step = 0;
        // Try middle rows alternately below and above the first cell
        while (Math.abs(step) < this.boardRows) {
            int midRow;
            step = 0 - step;
            if (step >= 0) {
                ++step;
            }
            // A middle row off the board is skipped, but it still uses up its step.
            if ((midRow = row1 + step) >= this.boardRows || midRow < 0) continue;
            int sum3 = 0;
            // The middle row must be free across the whole span, both end columns included. So
            // maxIndex - minIndex + 1 cells must each hold -1.
            for (int k = minIndex; k <= maxIndex; ++k) {
                sum3 += this.cells[midRow][k];
            }
            // The span includes both end columns, so a middle row equal to row2 fails here: (row2,
            // col2) holds a tile, not -1.
            if (- sum3 != maxIndex - minIndex + 1) continue;
            int sum4 = 0;
            // Leg from the first cell to the middle row. The middle-row end is included and the
            // tile's own cell left out, so |row1 - midRow| cells must be empty.
            if (row1 > midRow) {
                for (int k = midRow; k < row1; ++k) {
                    sum4 += this.cells[k][col1];
                }
            } else {
                for (int k = row1 + 1; k <= midRow; ++k) {
                    sum4 += this.cells[k][col1];
                }
            }
            if (- sum4 != Math.abs(row1 - midRow)) continue;
            int sum5 = 0;
            // The same leg test for the second cell.
            if (row2 > midRow) {
                for (int k = midRow; k < row2; ++k) {
                    sum5 += this.cells[k][col2];
                }
            } else {
                for (int k = row2 + 1; k <= midRow; ++k) {
                    sum5 += this.cells[k][col2];
                }
            }
            if (- sum5 != Math.abs(row2 - midRow)) continue;
            // Only the inner part of the middle row gets verticalLinkMark. Its two ends get corner
            // marks, picked by which way each leg runs.
            if (apply) {
                if (row1 > midRow) {
                    for (int k = midRow; k < row1; ++k) {
                        this.cells[k][col1] = this.horizontalLinkMark;
                    }
                    if (col1 < col2) {
                        this.cells[midRow][col1] = this.cornerMarkRightDown;
                    } else {
                        this.cells[midRow][col1] = this.cornerMarkRightUp;
                    }
                } else {
                    for (int k = row1 + 1; k <= midRow; ++k) {
                        this.cells[k][col1] = this.horizontalLinkMark;
                    }
                    if (col1 < col2) {
                        this.cells[midRow][col1] = this.cornerMarkLeftDown;
                    } else {
                        this.cells[midRow][col1] = this.cornerMarkLeftUp;
                    }
                }
                if (row2 > midRow) {
                    for (int k = midRow; k < row2; ++k) {
                        this.cells[k][col2] = this.horizontalLinkMark;
                    }
                    if (col1 < col2) {
                        this.cells[midRow][col2] = this.cornerMarkRightUp;
                    } else {
                        this.cells[midRow][col2] = this.cornerMarkRightDown;
                    }
                } else {
                    for (int k = row2 + 1; k <= midRow; ++k) {
                        this.cells[k][col2] = this.horizontalLinkMark;
                    }
                    if (col1 < col2) {
                        this.cells[midRow][col2] = this.cornerMarkLeftUp;
                    } else {
                        this.cells[midRow][col2] = this.cornerMarkLeftDown;
                    }
                }
                for (int k = minIndex + 1; k < maxIndex; ++k) {
                    this.cells[midRow][k] = this.verticalLinkMark;
                }
            }
            return this.twoTurnScore;
        }
        // Routes through the margin before row 0. Each tile must see only empty cells up to index
        // 0, and the margin lies outside the grid, so it needs no test. A tile already on row 0
        // has no cells to test and passes, because an empty sum is 0.
        int sum6 = 0;
        for (int k = 0; k < row1; ++k) {
            sum6 += this.cells[k][col1];
        }
        if (- sum6 == row1) {
            int sum7 = 0;
            for (int k = 0; k < row2; ++k) {
                sum7 += this.cells[k][col2];
            }
            if (- sum7 == row2) {
                if (apply) {
                    for (int k = 0; k < row1; ++k) {
                        this.cells[k][col1] = this.horizontalLinkMark;
                    }
                    // A tile already on row 0 has no cell between it and the margin, so the route
                    // marker is folded into the tile's own cell as -value + edgeTileOffset +
                    // horizontalLinkMark * 100. With tile 7 that is -7 - 10 - 1100 = -1117. paint
                    // sees -1117 / 100 == -11 == horizontalLinkMark and draws the margin line. It
                    // then recovers the tile as 1117 % 100 - 10 = 7. This round trip holds only for
                    // tile values below 90.
                    if (row1 == 0) {
                        this.cells[0][col1] = - this.cells[0][col1] + this.edgeTileOffset + this.horizontalLinkMark * 100;
                    }
                    for (int k = 0; k < row2; ++k) {
                        this.cells[k][col2] = this.horizontalLinkMark;
                    }
                    if (row2 == 0) {
                        this.cells[0][col2] = - this.cells[0][col2] + this.edgeTileOffset + this.horizontalLinkMark * 100;
                    }
                }
                return this.twoTurnScore;
            }
        }
        // The same through the margin after the last row, where boardRows - row - 1 cells lie
        // beyond each tile.
        int sum8 = 0;
        for (int k = row1 + 1; k < this.boardRows; ++k) {
            sum8 += this.cells[k][col1];
        }
        if (- sum8 == this.boardRows - row1 - 1) {
            int sum9 = 0;
            for (int k = row2 + 1; k < this.boardRows; ++k) {
                sum9 += this.cells[k][col2];
            }
            if (- sum9 == this.boardRows - row2 - 1) {
                if (apply) {
                    for (int k = row1 + 1; k < this.boardRows; ++k) {
                        this.cells[k][col1] = this.horizontalLinkMark;
                    }
                    // Folded as in the row-0 case, for a tile already on the last row.
                    if (row1 == this.boardRows - 1) {
                        this.cells[row1][col1] = - this.cells[row1][col1] + this.edgeTileOffset + this.horizontalLinkMark * 100;
                    }
                    for (int k = row2 + 1; k < this.boardRows; ++k) {
                        this.cells[k][col2] = this.horizontalLinkMark;
                    }
                    if (row2 == this.boardRows - 1) {
                        this.cells[row2][col2] = - this.cells[row2][col2] + this.edgeTileOffset + this.horizontalLinkMark * 100;
                    }
                }
                return this.twoTurnScore;
            }
        }
        // minIndex and maxIndex now hold the smaller and the larger row for the middle-column
        // search.
        if (row1 > row2) {
            minIndex = row2;
            maxIndex = row1;
        } else {
            minIndex = row1;
            maxIndex = row2;
        }
        // Middle columns are tried in the same nearest-first order as the rows above, after and
        // then before col1.
        int step2 = 0;
        // Try middle columns alternately right and left of the first cell
        while (Math.abs(step2) < this.boardCols) {
            int midCol;
            step2 = 0 - step2;
            if (step2 >= 0) {
                ++step2;
            }
            if ((midCol = col1 + step2) >= this.boardCols || midCol < 0) continue;
            int sum10 = 0;
            // The middle column must be free from minIndex to maxIndex inclusive, the rows of both
            // tiles included.
            for (int k = minIndex; k <= maxIndex; ++k) {
                sum10 += this.cells[k][midCol];
            }
            if (- sum10 != maxIndex - minIndex + 1) continue;
            // Leg along row1 from the first cell to the middle column, with the midCol end
            // included.
            int sum11 = 0;
            if (col1 > midCol) {
                for (int k = midCol; k < col1; ++k) {
                    sum11 += this.cells[row1][k];
                }
            } else {
                for (int k = col1 + 1; k <= midCol; ++k) {
                    sum11 += this.cells[row1][k];
                }
            }
            if (- sum11 != Math.abs(col1 - midCol)) continue;
            int sum12 = 0;
            if (col2 > midCol) {
                for (int k = midCol; k < col2; ++k) {
                    sum12 += this.cells[row2][k];
                }
            } else {
                for (int k = col2 + 1; k <= midCol; ++k) {
                    sum12 += this.cells[row2][k];
                }
            }
            if (- sum12 != Math.abs(col2 - midCol)) continue;
            // Here the legs run along rows and get verticalLinkMark, the inner middle column gets
            // horizontalLinkMark, and the two bends get corner marks.
            if (apply) {
                if (col1 > midCol) {
                    for (int k = midCol; k < col1; ++k) {
                        this.cells[row1][k] = this.verticalLinkMark;
                    }
                    if (row1 < row2) {
                        this.cells[row1][midCol] = this.cornerMarkRightDown;
                    } else {
                        this.cells[row1][midCol] = this.cornerMarkLeftDown;
                    }
                } else {
                    for (int k = col1 + 1; k <= midCol; ++k) {
                        this.cells[row1][k] = this.verticalLinkMark;
                    }
                    if (row1 < row2) {
                        this.cells[row1][midCol] = this.cornerMarkRightUp;
                    } else {
                        this.cells[row1][midCol] = this.cornerMarkLeftUp;
                    }
                }
                if (col2 > midCol) {
                    for (int k = midCol; k < col2; ++k) {
                        this.cells[row2][k] = this.verticalLinkMark;
                    }
                    if (row1 < row2) {
                        this.cells[row2][midCol] = this.cornerMarkLeftDown;
                    } else {
                        this.cells[row2][midCol] = this.cornerMarkRightDown;
                    }
                } else {
                    for (int k = col2 + 1; k <= midCol; ++k) {
                        this.cells[row2][k] = this.verticalLinkMark;
                    }
                    if (row1 < row2) {
                        this.cells[row2][midCol] = this.cornerMarkLeftUp;
                    } else {
                        this.cells[row2][midCol] = this.cornerMarkRightUp;
                    }
                }
                for (int k = minIndex + 1; k < maxIndex; ++k) {
                    this.cells[k][midCol] = this.horizontalLinkMark;
                }
            }
            return this.twoTurnScore;
        }
        // A route through the margin before column 0. Edge tiles on column 0 are folded with
        // verticalLinkMark * 100, so paint's cell / 100 test matches verticalLinkMark. Example:
        // tile 3 gives -3 - 10 - 1000 = -1013, and -1013 / 100 is -10.
        int sum13 = 0;
        for (int k = 0; k < col1; ++k) {
            sum13 += this.cells[row1][k];
        }
        // Each tile needs every cell between it and column 0 to be empty. A tile on column 0
        // passes with an empty sum.
        if (- sum13 == col1) {
            int sum14 = 0;
            for (int k = 0; k < col2; ++k) {
                sum14 += this.cells[row2][k];
            }
            if (- sum14 == col2) {
                if (apply) {
                    for (int k = 0; k < col1; ++k) {
                        this.cells[row1][k] = this.verticalLinkMark;
                    }
                    if (col1 == 0) {
                        this.cells[row1][0] = - this.cells[row1][0] + this.edgeTileOffset + this.verticalLinkMark * 100;
                    }
                    for (int k = 0; k < col2; ++k) {
                        this.cells[row2][k] = this.verticalLinkMark;
                    }
                    if (col2 == 0) {
                        this.cells[row2][0] = - this.cells[row2][0] + this.edgeTileOffset + this.verticalLinkMark * 100;
                    }
                }
                return this.twoTurnScore;
            }
        }
        // Last try: the margin after the last column. If either leg fails here, the search ends
        // with 0.
        int sum15 = 0;
        for (int k = col1 + 1; k < this.boardCols; ++k) {
            sum15 += this.cells[row1][k];
        }
        if (- sum15 != this.boardCols - col1 - 1) {
            return 0;
        }
        int sum16 = 0;
        for (int k = col2 + 1; k < this.boardCols; ++k) {
            sum16 += this.cells[row2][k];
        }
        if (- sum16 != this.boardCols - col2 - 1) {
            return 0;
        }
        if (apply) {
            for (int k = col1 + 1; k < this.boardCols; ++k) {
                this.cells[row1][k] = this.verticalLinkMark;
            }
            // Folded with verticalLinkMark * 100, as in the column-0 case.
            if (col1 == this.boardCols - 1) {
                this.cells[row1][col1] = - this.cells[row1][col1] + this.edgeTileOffset + this.verticalLinkMark * 100;
            }
            for (int k = col2 + 1; k < this.boardCols; ++k) {
                this.cells[row2][k] = this.verticalLinkMark;
            }
            if (col2 == this.boardCols - 1) {
                this.cells[row2][col2] = - this.cells[row2][col2] + this.edgeTileOffset + this.verticalLinkMark * 100;
            }
        }
        return this.twoTurnScore;
    }

    /**
     * Sizes the grid and writes each tile value into two consecutive cells in row-major order, so
     * every value appears an even number of times. It then shuffles until at least one pair links.
     */
    public void initBoard(int rows, int cols) {
        this.boardRows = rows;
        this.boardCols = cols;
        this.cells = new int[this.boardRows][this.boardCols];
        int parity = 0;
        int value = 0;
        for (int r = 0; r < this.boardRows; ++r) {
            for (int c = 0; c < this.boardCols; ++c) {
                // parity is 1 on the first cell of each pair and 0 on the second. It carries over
                // row ends, so with an odd column count a pair wraps from the last cell of one row
                // to the first cell of the next.
                parity = 1 - parity;
                if (parity == 1) {
                    // The value is worked out on the first cell and reused on the second. Example
                    // with 6 rows, 5 columns and 20 types: (0, 0) and (0, 1) get 0, (0, 2) and (0,
                    // 3) get 1, and (0, 4) and (1, 0) get 2.
                    value = (r * this.boardRows + c) / 2 % this.colorCount;
                }
                this.cells[r][c] = value;
            }
        }
        // Shuffle first, then keep shuffling while no pair links, so a new grid opens with a legal
        // move.
        do {
            this.shuffleBoard();
        } while (this.findPair() == 0);
    }

    /** Returns the first linkable pair as index1 * 1000 + index2, or 0 if there is none. */
    public int findPair() {
        // Walks the cells in column-major order, with i % boardRows as row and i / boardRows as
        // column, and tests each later cell against each earlier one without marking. i * 1000 + j
        // is at least 1 because j > i >= 0, which keeps 0 free to mean no pair. Example with 6
        // rows: i = 7 is row 1, column 1.
        for (int i = 0; i < this.boardRows * this.boardCols; ++i) {
            for (int j = i + 1; j < this.boardRows * this.boardCols; ++j) {
                if (this.tryConnect(i % this.boardRows + 1, i / this.boardRows + 1, j % this.boardRows + 1, j / this.boardRows + 1, false) <= 0) continue;
                return i * 1000 + j;
            }
        }
        return 0;
    }

    /**
     * Counts cells holding a tile, that is 0 and up. A count of 0 means the level is cleared.
     */
    public int countRemaining() {
        int count = 0;
        for (int r = 0; r < this.boardRows; ++r) {
            for (int c = 0; c < this.boardCols; ++c) {
                if (this.cells[r][c] < 0) continue;
                ++count;
            }
        }
        return count;
    }

    /**
     * Slides tiles along each row toward the last column, the screen bottom. Columns are scanned
     * in increasing order, and each empty cell is closed by shifting the cells before it one step
     * on and putting -1 at column 0. Example: [4, -1, -1] becomes [-1, 4, -1] and then [-1, -1,
     * 4].
     */
    private void packTilesDown() {
        for (int r = 0; r < this.boardRows; ++r) {
            for (int c = 0; c < this.boardCols; ++c) {
                if (this.cells[r][c] < 0) {
                    for (int k = c; k > 0; --k) {
                        this.cells[r][k] = this.cells[r][k - 1];
                    }
                    this.cells[r][0] = -1;
                }
            }
        }
    }

    /**
     * Splits at row boardRows / 2. Earlier rows pack toward the last column (screen down) and the
     * rest toward column 0 (screen up). With 6 rows that is rows 0 to 2 and rows 3 to 5.
     */
    private void packLeftHalfDownRightHalfUp() {
        for (int r = 0; r < this.boardRows / 2; ++r) {
            for (int c = 0; c < this.boardCols; ++c) {
                if (this.cells[r][c] < 0) {
                    for (int k = c; k > 0; --k) {
                        this.cells[r][k] = this.cells[r][k - 1];
                    }
                    this.cells[r][0] = -1;
                }
            }
        }
        // Scanning back from the last column, each hole is closed by pulling later cells one step
        // toward column 0 and putting -1 at the end.
        for (int r = this.boardRows / 2; r < this.boardRows; ++r) {
            for (int c = this.boardCols - 1; c >= 0; --c) {
                if (this.cells[r][c] < 0) {
                    for (int k = c; k < this.boardCols - 1; ++k) {
                        this.cells[r][k] = this.cells[r][k + 1];
                    }
                    this.cells[r][this.boardCols - 1] = -1;
                }
            }
        }
    }

    /**
     * Slides tiles in each column toward row 0, the screen's left edge. Rows are scanned from the
     * last back, and each hole is closed by pulling later cells one step toward row 0. Example:
     * [-1, -1, 5] becomes [-1, 5, -1] and then [5, -1, -1].
     */
    private void packTilesLeft() {
        for (int c = 0; c < this.boardCols; ++c) {
            for (int r = this.boardRows - 1; r >= 0; --r) {
                if (this.cells[r][c] < 0) {
                    for (int k = r; k < this.boardRows - 1; ++k) {
                        this.cells[k][c] = this.cells[k + 1][c];
                    }
                    this.cells[this.boardRows - 1][c] = -1;
                }
            }
        }
    }

    /**
     * Columns before boardCols / 2, the upper screen rows, pack toward row 0 on the left. The rest
     * pack toward the last row on the right. With 5 columns the split is 0 to 1 and 2 to 4.
     */
    private void packTopHalfLeftBottomHalfRight() {
        for (int c = 0; c < this.boardCols / 2; ++c) {
            for (int r = this.boardRows - 1; r >= 0; --r) {
                if (this.cells[r][c] < 0) {
                    for (int k = r; k < this.boardRows - 1; ++k) {
                        this.cells[k][c] = this.cells[k + 1][c];
                    }
                    this.cells[this.boardRows - 1][c] = -1;
                }
            }
        }
        for (int c = this.boardCols / 2; c < this.boardCols; ++c) {
            for (int r = 0; r < this.boardRows; ++r) {
                if (this.cells[r][c] < 0) {
                    for (int k = r; k > 0; --k) {
                        this.cells[k][c] = this.cells[k - 1][c];
                    }
                    this.cells[0][c] = -1;
                }
            }
        }
    }

    /**
     * Each row splits at boardCols / 2. The first half packs toward column 0 and the second toward
     * the last column, so tiles gather at the screen's top and bottom. Holes stay inside their own
     * half, since the -1 goes to the half's inner end.
     */
    private void packTilesToTopAndBottom() {
        for (int r = 0; r < this.boardRows; ++r) {
            for (int c = this.boardCols / 2 - 1; c >= 0; --c) {
                if (this.cells[r][c] < 0) {
                    // Shifting stops at boardCols / 2 - 1, so no tile crosses into the other half.
                    for (int k = c; k < this.boardCols / 2 - 1; ++k) {
                        this.cells[r][k] = this.cells[r][k + 1];
                    }
                    this.cells[r][this.boardCols / 2 - 1] = -1;
                }
            }
            for (int c = this.boardCols / 2; c < this.boardCols; ++c) {
                if (this.cells[r][c] < 0) {
                    for (int k = c; k > this.boardCols / 2; --k) {
                        this.cells[r][k] = this.cells[r][k - 1];
                    }
                    this.cells[r][this.boardCols / 2] = -1;
                }
            }
        }
    }

    /**
     * Like packTilesToTopAndBottom but along columns. Rows before boardRows / 2 pack toward row 0
     * (screen left), and the rest toward the last row (screen right).
     */
    private void packTilesToLeftAndRight() {
        for (int c = 0; c < this.boardCols; ++c) {
            for (int r = this.boardRows / 2 - 1; r >= 0; --r) {
                if (this.cells[r][c] < 0) {
                    for (int k = r; k < this.boardRows / 2 - 1; ++k) {
                        this.cells[k][c] = this.cells[k + 1][c];
                    }
                    this.cells[this.boardRows / 2 - 1][c] = -1;
                }
            }
            for (int r = this.boardRows / 2; r < this.boardRows; ++r) {
                if (this.cells[r][c] < 0) {
                    for (int k = r; k > this.boardRows / 2; --k) {
                        this.cells[k][c] = this.cells[k - 1][c];
                    }
                    this.cells[this.boardRows / 2][c] = -1;
                }
            }
        }
    }

    /**
     * Each half of a row packs toward the split at boardCols / 2. Tiles gather in the middle
     * screen rows, and holes move to the top and bottom edges. With an odd column count the middle
     * column belongs to the second half.
     */
    private void packTilesToMiddleRows() {
        for (int r = 0; r < this.boardRows; ++r) {
            for (int c = 0; c <= this.boardCols / 2 - 1; ++c) {
                if (this.cells[r][c] < 0) {
                    for (int k = c; k > 0; --k) {
                        this.cells[r][k] = this.cells[r][k - 1];
                    }
                    this.cells[r][0] = -1;
                }
            }
            for (int c = this.boardCols - 1; c >= this.boardCols / 2; --c) {
                if (this.cells[r][c] < 0) {
                    for (int k = c; k < this.boardCols - 1; ++k) {
                        this.cells[r][k] = this.cells[r][k + 1];
                    }
                    this.cells[r][this.boardCols - 1] = -1;
                }
            }
        }
    }

    /**
     * Each half of a column packs toward the split at boardRows / 2, gathering tiles in the middle
     * screen columns.
     */
    private void packTilesToMiddleColumns() {
        for (int c = 0; c < this.boardCols; ++c) {
            for (int r = 0; r <= this.boardRows / 2 - 1; ++r) {
                if (this.cells[r][c] < 0) {
                    for (int k = r; k > 0; --k) {
                        this.cells[k][c] = this.cells[k - 1][c];
                    }
                    this.cells[0][c] = -1;
                }
            }
            for (int r = this.boardRows - 1; r >= this.boardRows / 2; --r) {
                if (this.cells[r][c] < 0) {
                    for (int k = r; k < this.boardRows - 1; ++k) {
                        this.cells[k][c] = this.cells[k + 1][c];
                    }
                    this.cells[this.boardRows - 1][c] = -1;
                }
            }
        }
    }

    /**
     * Packs tiles in a layout picked by mode, which callers pass as level. 1 leaves the board as
     * it is, 2 to 9 use one packing each, 10 and 11 chain two, and any other value does nothing.
     * The packers treat every negative value as a hole.
     */
    public void applyGravity(int mode) {
        switch (mode) {
            case 1: {
                return;
            }
            case 2: {
                this.packTilesDown();
                break;
            }
            case 3: {
                this.packTilesLeft();
                break;
            }
            case 4: {
                this.packTilesToTopAndBottom();
                break;
            }
            case 5: {
                this.packTilesToLeftAndRight();
                break;
            }
            case 6: {
                this.packTilesToMiddleRows();
                break;
            }
            case 7: {
                this.packTilesToMiddleColumns();
                break;
            }
            case 8: {
                this.packTopHalfLeftBottomHalfRight();
                break;
            }
            case 9: {
                this.packLeftHalfDownRightHalfUp();
                break;
            }
            // Top-and-bottom followed by left-and-right drives the tiles toward the four corners.
            case 10: {
                this.packTilesToTopAndBottom();
                this.packTilesToLeftAndRight();
                break;
            }
            // Both middle packings together pull the tiles toward the centre.
            case 11: {
                this.packTilesToMiddleRows();
                this.packTilesToMiddleColumns();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Loads the play images for the current mode into fields that are still null, then the tile
     * strip into backgroundImages. The body runs five times. Each pass skips what earlier passes
     * loaded, so a load that threw gets another try, and anything still failing stays null after
     * its trace is printed.
     */
    private void loadImages() {
        System.out.println(this.screenWidth + "," + this.screenHeight);
        this.introStep = 0;
        int i = 0;
        while (i <= 4) {
            try {
                if (this.blastImages == null) {
                    this.blastImages = new Image[3];
                    this.blastImages[0] = Image.createImage("/blast1.png");
                    this.blastImages[1] = Image.createImage("/blast2.png");
                    this.blastImages[2] = Image.createImage("/blast3.png");
                }
                if (this.cloudImages == null) {
                    this.cloudImages = new Image[2];
                    this.cloudImages[0] = Image.createImage("/bigCloud.png");
                    this.cloudImages[1] = Image.createImage("/smallCloud.png");
                }
                if (this.bigStarImages == null) {
                    this.bigStarImages = new Image[3];
                    this.bigStarImages[0] = Image.createImage("/bigStar1.png");
                    this.bigStarImages[1] = Image.createImage("/bigStar2.png");
                    this.bigStarImages[2] = this.bigStarImages[1];
                }
                if (this.smallStarImages == null) {
                    this.smallStarImages = new Image[3];
                    this.smallStarImages[0] = Image.createImage("/smallStar1.png");
                    this.smallStarImages[1] = Image.createImage("/smallStar2.png");
                    this.smallStarImages[2] = this.smallStarImages[1];
                }
                // Mode 0 uses the first time bar and backImage. Modes 1 and 2 use the second bar,
                // with backImage2 or backImage3.
                if (timeBarImage == null && this.mode == 0) {
                    timeBarImage = Image.createImage("/TimeBar.png");
                }
                if (timeBarImage2 == null && this.mode != 0) {
                    timeBarImage2 = Image.createImage("/TimeBar2.png");
                }
                if (backImage == null && this.mode == 0) {
                    backImage = Image.createImage("/backImage.png");
                }
                if (this.cpuHelpImage == null) {
                    this.cpuHelpImage = Image.createImage("/CPUhelp.png");
                }
                if (this.newRowImage == null) {
                    this.newRowImage = Image.createImage("/NewRow.png");
                }
                if (this.backImage2 == null && this.mode == 1) {
                    this.backImage2 = Image.createImage("/backImage2.png");
                }
                if (this.backImage3 == null && this.mode == 2) {
                    this.backImage3 = Image.createImage("/backImage3.png");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ++i;
        }
        // A new array replaces any earlier one, and only the slot for this mode gets filled.
        this.backgroundImages = new Image[2];
        int idx = this.mode == 0 ? 0 : 1;
        try {
            // The path is /background1.png for mode 0 and /background2.png otherwise.
            StringBuffer buffer = new StringBuffer("/background");
            buffer.append(idx + 1);
            buffer.append(".png");
            this.backgroundImages[idx] = Image.createImage(buffer.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts the loop in run. stopThread ends it through stopRequested.
     */
    public final void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Only sets the flag. run leaves its loop at the next check, after the current frame is done.
     */
    private final void stopThread() {
        this.stopRequested = true;
        this.gameThread = null;
    }

    private static final long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Runs on the UI thread and only records the key, which run takes on the game thread. It is
     * synchronized with the read in run, so the code and the flag change together.
     */
    public synchronized void keyPressed(int keyCode) {
        this.pendingKey = keyCode;
        this.keyPending = true;
    }

    /**
     * Frame loop of about frameDelay ms: a state step for the splash screen, at most one buffered
     * key, a synchronous repaint, then sleep for the rest of the frame. Any exception ends the
     * loop, because the catch sits outside it, and switches to the error screen.
     */
    public void run() {
        long frameStart = 0L;
        long frameEnd = 0L;
        try {
            while (!this.stopRequested) {
                switch (this.screenState) {
                    // The splash screen paints once, loads the decoration images still missing,
                    // then goes straight on to the main menu.
                    case splashState: {
                        this.repaint();
                        this.serviceRepaints();
                        if (this.cloudImages == null) {
                            this.cloudImages = new Image[2];
                            this.cloudImages[0] = Image.createImage("/bigCloud.png");
                            this.cloudImages[1] = Image.createImage("/smallCloud.png");
                        }
                        if (this.bigStarImages == null) {
                            this.bigStarImages = new Image[3];
                            this.bigStarImages[0] = Image.createImage("/bigStar1.png");
                            this.bigStarImages[1] = Image.createImage("/bigStar2.png");
                            this.bigStarImages[2] = this.bigStarImages[1];
                        }
                        if (this.smallStarImages == null) {
                            this.smallStarImages = new Image[3];
                            this.smallStarImages[0] = Image.createImage("/smallStar1.png");
                            this.smallStarImages[1] = Image.createImage("/smallStar2.png");
                            this.smallStarImages[2] = this.smallStarImages[1];
                        }
                        this.screenState = mainMenuState;
                        this.boardDirty = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                frameStart = ConnectLineCanvas.currentTime();
                if (this.keyPending) {
                    // Keys are handled before painting, so a frame already shows their effect.
                    // The key is taken and cleared together, so a press during handleKey waits
                    // for the next frame, and a failing key isn't retried on every frame.
                    int key;
                    synchronized (this) {
                        key = this.pendingKey;
                        this.keyPending = false;
                    }
                    this.handleKey(key);
                }
                this.repaint();
                this.serviceRepaints();
                frameEnd = ConnectLineCanvas.currentTime();
                // Example: a frame that took 30 ms sleeps 60 more, for 90 ms in all. A frame of 90
                // ms or more doesn't sleep.
                if (frameEnd - frameStart < this.frameDelay) {
                    Thread.sleep(this.frameDelay - (frameEnd - frameStart));
                }
            }
        }
        catch (Exception e1) {
            // The loop has ended here. The repaint below shows errorText.
            System.out.println("__" + this.stopRequested);
            this.errorText = "r" + this.screenState + e1.toString();
            this.screenState = errorState;
            System.out.println("Runnable is Exception:" + e1.getMessage());
            this.repaint();
            e1.printStackTrace();
        }
    }

    /**
     * Called from paint on every frame of the play screens, so the clock only runs while the board
     * is drawn. A tick needs 250 ms in gameType 0, 645 ms in gameType 1, and 1000 ms in
     * two-player mode. Example: 201 ticks at 250 ms last about 50 s.
     */
    public void updateTimer() {
        // Once the thread has been told to stop, the clock freezes.
        if (this.stopRequested) {
            return;
        }
        switch (this.gameType) {
            case 0: {
                // lastTickTime is taken again after the decrement, so a late frame costs at most
                // one tick and never catches up on missed ones.
                if (ConnectLineCanvas.currentTime() - this.lastTickTime >= 250L) {
                    --this.timeLeft;
                    this.lastTickTime = ConnectLineCanvas.currentTime();
                }
                break;
            }
            case 1: {
                if (this.mode != 2) {
                    if (ConnectLineCanvas.currentTime() - this.lastTickTime >= 645L) {
                        --this.timeLeft;
                        this.lastTickTime = ConnectLineCanvas.currentTime();
                    }
                    break;
                }
                if (ConnectLineCanvas.currentTime() - this.lastTickTime >= 1000L) {
                    --this.timeLeft;
                    this.lastTickTime = ConnectLineCanvas.currentTime();
                }
                break;
            }
            default: {
                break;
            }
        }
        // Outside mode 2 an empty clock ends the game. In mode 2 the clock can't end the game.
        if (this.timeLeft <= 0 && this.mode != 2) {
            this.screenState = gameOverState;
            this.gameOver();
        } else if (this.gameType == 1 && this.timeLeft % 31 == 0 && this.mode == 2) {
            // Two-player mode: hand the turn over every 31 ticks
            this.currentPlayer = (byte) (this.currentPlayer ^ 1);
            // The turn screen lowers timeLeft by one when it is left. That moves it off the
            // multiple of 31, so this branch doesn't fire again on the next frame.
            this.screenState = turnState;
        }
    }

    /**
     * Ends a game by releasing the tile images. The callers set the screen themselves.
     */
    public void gameOver() {
        this.clearTileImages();
    }

    /**
     * Nulls each of the tileCount entries and then the array. paint builds missing tiles again if
     * the board is drawn later.
     */
    public void clearTileImages() {
        for (int i = 1; i <= this.tileCount; ++i) {
            this.tileImages[i - 1] = null;
        }
        this.tileImages = null;
    }

    /**
     * Moves on after a cleared board: one more level, shuffle and hint, a new grid and a full
     * clock, then the next-level screen. Reaching level 7 shows the win screen instead and frees
     * the play images, so six levels are played.
     */
    private void nextLevel() {
        if (this.level >= 7) {
            this.clearTileImages();
            if (this.gameType < 2) {
                this.screenState = mainMenuState;
            }
        }
        this.screenState = nextLevelState;
        ++this.level;
        ++this.shuffleLeft;
        ++this.hintLeft;
        // The board was made with (colCount, rowCount), so this keeps its shape.
        this.board.initBoard(this.colCount, this.rowCount);
        this.timeLeft = this.levelTimes[this.gameType];
        if (this.mode == 2) {
            this.timeLeft = this.levelTimes[2];
        }
        if (this.level == 7) {
            this.screenState = winState;
            ConnectLineCanvas.backImage = null;
            this.backImage2 = null;
            this.backImage3 = null;
            this.gameOver();
        }
    }

    /**
     * Asks the board for any linkable pair and shows it. When there is none, the hint fields stay
     * as they were.
     */
    private void findHint() {
        int found = this.board.findPair();
        if (found > 0) {
            // Unpacks findPair using colCount, which is the board's row count, into 0-based
            // screen positions: (hintCol1, hintRow1) for the first cell and (hintCol2,
            // hintRow2) for the second. Example: colCount 6 and result 7012 give (1, 1) and (0,
            // 2).
            this.hintCol1 = found / 1000 % this.colCount;
            this.hintRow1 = found / 1000 / this.colCount;
            this.hintCol2 = found % 1000 % this.colCount;
            this.hintRow2 = found % 1000 / this.colCount;
        }
    }

    /**
     * Acts on one key for the current screen and may change screenState. Raw codes -1 to -4 are
     * paired with keys 2, 8, 4 and 6 for up, down, left and right, and -6 and -7 serve as the left
     * and right soft keys. An exception switches to the error screen with errorText.
     */
    public void handleKey(int keyCode) {
        try {
            switch (this.screenState) {
                case settingsState: {
                    // Up and down pick the row. Left and right step its value through 0 and 1,
                    // wrapping, so either key flips it.
                    if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                        this.settingsRow = 0;
                    } else if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                        this.settingsRow = 1;
                    }
                    if (this.settingsRow == 0) {
                        if ((keyCode == Canvas.KEY_NUM4 || keyCode == -3) && --this.soundOff < 0) {
                            this.soundOff = 1;
                        }
                        if ((keyCode == Canvas.KEY_NUM6 || keyCode == -4) && ++this.soundOff > 1) {
                            this.soundOff = 0;
                        }
                    } else if (this.settingsRow == 1) {
                        if ((keyCode == Canvas.KEY_NUM4 || keyCode == -3) && --this.decorSetting < 0) {
                            this.decorSetting = 1;
                        }
                        if ((keyCode == Canvas.KEY_NUM6 || keyCode == -4) && ++this.decorSetting > 1) {
                            this.decorSetting = 0;
                        }
                    }
                    // The right soft key leaves the settings for the menu.
                    if (keyCode == -7) {
                        this.menuIndex = 0;
                        this.screenState = mainMenuState;
                    }
                    break;
                }
                case mainMenuState: {
                    // Any key on the menu frees the play images and the tile strip. loadImages and
                    // buildTileImages bring them back when a game starts.
                    if (ConnectLineCanvas.timeBarImage != null) {
                        ConnectLineCanvas.timeBarImage = null;
                    }
                    if (ConnectLineCanvas.timeBarImage2 != null) {
                        ConnectLineCanvas.timeBarImage2 = null;
                    }
                    if (ConnectLineCanvas.backImage != null) {
                        ConnectLineCanvas.backImage = null;
                    }
                    if (this.cpuHelpImage != null) {
                        this.cpuHelpImage = null;
                    }
                    if (this.newRowImage != null) {
                        this.newRowImage = null;
                    }
                    if (this.backImage2 != null) {
                        this.backImage2 = null;
                    }
                    if (this.backImage3 != null) {
                        this.backImage3 = null;
                    }
                    this.backgroundImages = null;
                    System.gc();
                    switch (keyCode) {
                        // -10 and the left soft key both select the current menu item.
                        case -10:
                        case -6: {
                            if (this.menuIndex == 0) {
                                this.boardDirty = false;
                                switch (this.mode) {
                                    case 0: {
                                        this.gameType = 0;
                                        // The order matters. setGameType sizes tileImages and the
                                        // tile size, loadImages fills backgroundImages, and
                                        // buildTileImages then cuts the tiles out of it.
                                        this.setGameType(this.gameType);
                                        this.loadImages();
                                        this.buildTileImages(this.gameType);
                                        this.screenState = playStateNormal;
                                        // Menu images aren't needed while playing. paint loads
                                        // them again when the menu comes back.
                                        this.dayBackground = null;
                                        this.menuBar = null;
                                        this.arrowRight = null;
                                        this.arrowLeft = null;
                                        this.confirmImage = null;
                                        System.gc();
                                        break;
                                    }
                                    case 1: {
                                        this.gameType = 1;
                                        this.setGameType(this.gameType);
                                        this.loadImages();
                                        this.buildTileImages(this.gameType);
                                        this.screenState = playStateExpert;
                                        this.dayBackground = null;
                                        this.menuBar = null;
                                        this.arrowRight = null;
                                        this.arrowLeft = null;
                                        this.confirmImage = null;
                                        System.gc();
                                        break;
                                    }
                                    // Mode 2 resets both players' hints and scores and opens on
                                    // the turn screen instead of the board.
                                    case 2: {
                                        this.currentPlayer = 0;
                                        this.hintsLeftPlayer1 = 2;
                                        this.hintsLeftPlayer2 = 2;
                                        this.scoreP1 = 0;
                                        this.scoreP2 = 0;
                                        this.gameType = 1;
                                        this.setGameType(this.gameType);
                                        this.loadImages();
                                        this.buildTileImages(this.gameType);
                                        this.screenState = turnState;
                                        this.dayBackground = null;
                                        this.menuBar = null;
                                        this.arrowRight = null;
                                        this.arrowLeft = null;
                                        this.confirmImage = null;
                                        System.gc();
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                break;
                            }
                            if (this.menuIndex == 1) {
                                this.screenState = modeSelectState;
                                break;
                            }
                            if (this.menuIndex == 2) {
                                this.screenState = settingsState;
                                break;
                            }
                            if (this.menuIndex == 3) {
                                this.screenState = rulesState;
                                break;
                            }
                            if (this.menuIndex == 4) {
                                this.screenState = rankingState;
                                break;
                            }
                            if (this.menuIndex == 5) {
                                this.screenState = aboutState;
                                break;
                            }
                            if (this.menuIndex == 6) {
                                // Exit: the loop is told to stop before the application is
                                // destroyed.
                                this.stopThread();
                                this.midlet.destroyApp(true);
                            }
                            break;
                        }
                        case -4:
                        case Canvas.KEY_NUM6: {
                            // Seven items, 0 to 6, wrapping at both ends.
                            ++this.menuIndex;
                            if (this.menuIndex > 6) {
                                this.menuIndex = 0;
                            }
                            break;
                        }
                        case -3:
                        case Canvas.KEY_NUM4: {
                            --this.menuIndex;
                            if (this.menuIndex < 0) {
                                this.menuIndex = 6;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case playStateNormal:
                case playStateExpert: {
                    // Two switches on the same key. The first handles pause, hint, sound and
                    // shuffle, and the second moves the cursor and selects. No key appears in
                    // both.
                    switch (keyCode) {
                        case -6: {
                            // The left soft key pauses. The pause screen doesn't call updateTimer,
                            // so the clock stops with it.
                            this.screenState = pauseState;
                            break;
                        }
                        case Canvas.KEY_POUND: {
                            // Outside two-player mode hints come out of hintLeft. In two-player
                            // mode each player spends hintsLeftPlayer1 or hintsLeftPlayer2 instead.
                            if (this.mode != 2) {
                                if (this.hintLeft > 0) {
                                    this.findHint();
                                    --this.hintLeft;
                                }
                                break;
                            }
                            switch (this.currentPlayer) {
                                case 0: {
                                    if (this.hintsLeftPlayer1 > 0) {
                                        this.findHint();
                                        --this.hintsLeftPlayer1;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (this.hintsLeftPlayer2 > 0) {
                                        this.findHint();
                                        --this.hintsLeftPlayer2;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case Canvas.KEY_STAR: {
                            // Flips sound between on and off.
                            this.soundOff = (byte) (this.soundOff ^ 1);
                            break;
                        }
                        case Canvas.KEY_NUM9: {
                            // Not offered in mode 2. shuffleBoard also moves tiles into holes, so
                            // gravity then packs the board again for the current level.
                            if (this.mode != 2 && this.shuffleLeft > 0) {
                                do {
                                    this.board.shuffleBoard();
                                } while (this.board.findPair() == 0);
                                --this.shuffleLeft;
                                this.board.applyGravity(this.level);
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    switch (keyCode) {
                        case -4:
                        case Canvas.KEY_NUM6: {
                            ++this.cursorCol;
                            // cursorCol runs from 1 to colCount and cursorRow from 1 to
                            // rowCount, both wrapping. Both stay 1-based to match getCell and
                            // tryConnect.
                            if (this.cursorCol > this.colCount) {
                                this.cursorCol = 1;
                            }
                            break;
                        }
                        case -3:
                        case Canvas.KEY_NUM4: {
                            --this.cursorCol;
                            if (this.cursorCol < 1) {
                                this.cursorCol = this.colCount;
                            }
                            break;
                        }
                        case -2:
                        case Canvas.KEY_NUM8: {
                            ++this.cursorRow;
                            if (this.cursorRow > this.rowCount) {
                                this.cursorRow = 1;
                            }
                            break;
                        }
                        case -1:
                        case Canvas.KEY_NUM2: {
                            --this.cursorRow;
                            if (this.cursorRow < 1) {
                                this.cursorRow = this.rowCount;
                            }
                            break;
                        }
                        case Canvas.KEY_NUM5: {
                            // Key 5 acts only on a cell holding a tile. On the selected cell it
                            // clears the selection, on another tile it tries a link, and with
                            // nothing selected it selects.
                            if (this.board.getCell(this.cursorCol, this.cursorRow) >= 0) {
                                if (this.selCol == this.cursorCol && this.selRow == this.cursorRow) {
                                    this.selCol = -10;
                                    this.selRow = -10;
                                } else if (this.selCol >= 0 && this.selRow >= 0) {
                                    // apply is true, so on success the board now holds the route
                                    // marks that the repaint below draws.
                                    int points = this.board.tryConnect(this.cursorCol, this.cursorRow, this.selCol, this.selRow, true);
                                    if (points > 0) {
                                        // nextInt() % 3 keeps the sign of the dividend, so it is 0
                                        // for about one value in three, and that starts the star
                                        // burst.
                                        if (this.random.nextInt() % 3 == 0) {
                                            this.showHitEffect = 1;
                                        }
                                        // The two matched cells are kept for the blast animation.
                                        // blastTimer 2 shows its three frames.
                                        this.lastX1 = this.cursorCol;
                                        this.lastX2 = this.selCol;
                                        this.lastY1 = this.cursorRow;
                                        this.lastY2 = this.selRow;
                                        this.blastTimer = 2;
                                        if (this.soundOff == 0) {
                                            this.clickSound.play(1);
                                        }
                                        if (this.mode != 2) {
                                            this.score += points;
                                        } else {
                                            System.out.println("player_shift =" + this.currentPlayer);
                                            if (this.currentPlayer == 0) {
                                                this.scoreP1 += points;
                                                // % 5 lies in -4 to 4 and equals 2 only for positive
                                                // values, about one draw in ten. Such a match earns
                                                // the current player an extra hint and shows the
                                                // banner.
                                                if (this.random.nextInt() % 5 == 2) {
                                                    System.out.println("11111");
                                                    ++this.hintsLeftPlayer1;
                                                    this.bonusTimer = 2;
                                                }
                                            } else if (this.currentPlayer == 1) {
                                                this.scoreP2 += points;
                                                if (this.random.nextInt() % 5 == 2) {
                                                    System.out.println("2222");
                                                    ++this.hintsLeftPlayer2;
                                                    this.bonusTimer = 2;
                                                }
                                            }
                                        }
                                        // The route marks and both tiles are still on the board,
                                        // so this frame shows the connecting line.
                                        this.repaint();
                                        this.serviceRepaints();
                                        // setCell overwrites the whole value, so a tile folded
                                        // into an edge marker is emptied too.
                                        this.board.setCell(this.cursorCol, this.cursorRow, -1);
                                        this.board.setCell(this.selCol, this.selRow, -1);
                                        // Hint coordinates are 0-based and the cursor 1-based,
                                        // hence the + 1. Matching either hinted cell drops the
                                        // whole hint.
                                        if (this.cursorCol == this.hintCol1 + 1 && this.cursorRow == this.hintRow1 + 1
                                                || this.cursorCol == this.hintCol2 + 1 && this.cursorRow == this.hintRow2 + 1
                                                || this.selCol == this.hintCol1 + 1 && this.selRow == this.hintRow1 + 1
                                                || this.selCol == this.hintCol2 + 1 && this.selRow == this.hintRow2 + 1) {
                                            this.hintCol1 = -1;
                                            this.hintRow1 = -1;
                                            this.hintCol2 = -1;
                                            this.hintRow2 = -1;
                                        }
                                        this.selCol = -10;
                                        this.selRow = -10;
                                        this.board.removeMarkers();
                                        if (this.mode != 2) {
                                            // A match buys 10 ticks, capped at the level's full
                                            // time. The two-player clock keeps its own limit.
                                            this.timeLeft += 10;
                                        }
                                        // Example in gameType 0: 195 ticks left plus 10 makes 205,
                                        // which is capped back to 201.
                                        if (this.mode != 2 && this.timeLeft > this.levelTimes[this.gameType]) {
                                            this.timeLeft = this.levelTimes[this.gameType];
                                        }
                                        // Checked before gravity. A cleared board moves to the
                                        // next level, whose fresh grid has no holes for gravity to
                                        // close.
                                        if (this.board.countRemaining() == 0) {
                                            this.nextLevel();
                                        }
                                        this.board.applyGravity(this.level);
                                        // No linkable pair left: a shuffle is spent if any remain,
                                        // and otherwise the game ends.
                                        if (this.board.findPair() == 0) {
                                            if (this.shuffleLeft > 0) {
                                                do {
                                                    this.board.shuffleBoard();
                                                } while (this.board.findPair() == 0);
                                                --this.shuffleLeft;
                                                this.board.applyGravity(this.level);
                                            } else {
                                                this.screenState = gameOverState;
                                                this.gameOver();
                                            }
                                        }
                                    } else {
                                        // A failed link drops the selection instead of moving it
                                        // to the new tile.
                                        this.selCol = -10;
                                        this.selRow = -10;
                                    }
                                } else {
                                    this.selCol = this.cursorCol;
                                    this.selRow = this.cursorRow;
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case rulesState: {
                    if (keyCode == -7) {
                        this.menuIndex = 0;
                        this.screenState = mainMenuState;
                        System.gc();
                    }
                    break;
                }
                case logoState: {
                    // A key during the first part of the intro jumps to step 14, where the first
                    // logo is shown whole. A later key jumps to 28, which ends the intro.
                    if (this.introStep < 15) {
                        this.introStep = 14;
                        break;
                    }
                    this.introStep = 28;
                    break;
                }
                case aboutState: {
                    if (keyCode == -7) {
                        this.menuIndex = 0;
                        this.screenState = mainMenuState;
                    }
                    break;
                }
                case pauseState: {
                    // The right soft key resumes the play screen for the current gameType, and
                    // the left soft key leaves for the menu.
                    if (keyCode == -7) {
                        // Mode 2 runs with gameType 1, so it also resumes on the expert screen.
                        if (this.gameType == 0) {
                            this.screenState = playStateNormal;
                        } else if (this.gameType == 1) {
                            this.screenState = playStateExpert;
                        }
                    }
                    if (keyCode == -6) {
                        this.screenState = mainMenuState;
                    }
                    break;
                }
                case winState: {
                    if (keyCode == -6) {
                        // Leaving the win screen goes to name entry and frees both win images.
                        this.screenState = nameEntryState;
                        this.winImageA = null;
                        this.winImageB = null;
                        System.gc();
                    }
                    break;
                }
                case rankingState: {
                    if (keyCode == -7) {
                        this.screenState = mainMenuState;
                        this.menuIndex = 0;
                    }
                    break;
                }
                case nameEntryState: {
                    if (this.mode != 2) {
                        if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                            // nameCursor wraps from 0 to 4 and from 4 to 0.
                            if (this.nameCursor == 0) {
                                this.nameCursor = this.playerName.length - 1;
                            } else {
                                --this.nameCursor;
                            }
                        }
                        if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                            if (this.nameCursor == this.playerName.length - 1) {
                                this.nameCursor = 0;
                            } else {
                                ++this.nameCursor;
                            }
                        }
                        if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                            // From a letter, up steps backward: 'A' goes to space, then to
                            // 'Z'. Down steps forward: 'Z' goes to space, then to 'A'.
                            if (this.playerName[this.nameCursor] == 'A') {
                                this.playerName[this.nameCursor] = ' ';
                            } else if (this.playerName[this.nameCursor] == ' ') {
                                this.playerName[this.nameCursor] = 'Z';
                            } else {
                                --this.playerName[this.nameCursor];
                            }
                        }
                        if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                            if (this.playerName[this.nameCursor] == 'Z') {
                                this.playerName[this.nameCursor] = ' ';
                            } else if (this.playerName[this.nameCursor] == ' ') {
                                this.playerName[this.nameCursor] = 'A';
                            } else {
                                ++this.playerName[this.nameCursor];
                            }
                        }
                        if (keyCode == -6) {
                            // saveRecords stores the new score. loadRecords then reads the table
                            // back and sorts it again before the leaderboard shows it.
                            this.saveRecords();
                            this.loadRecords();
                            this.screenState = rankingState;
                            this.menuIndex = 0;
                        }
                        // The right soft key leaves without saving.
                        if (keyCode == -7) {
                            this.screenState = mainMenuState;
                            this.menuIndex = 0;
                        }
                        break;
                    }
                    // In mode 2 this screen only shows both scores, and the left soft key goes
                    // back to the menu without saving.
                    if (keyCode == -6) {
                        this.screenState = mainMenuState;
                        this.menuIndex = 0;
                    }
                    break;
                }
                case nextLevelState: {
                    if (keyCode == Canvas.KEY_NUM5) {
                        if (this.gameType == 0) {
                            this.screenState = playStateNormal;
                        } else if (this.gameType == 1) {
                            this.screenState = playStateExpert;
                            if (this.mode == 2) {
                                // 3100 is 31 * 100, a turn boundary. 3101 % 31 is 1, so
                                // updateTimer doesn't hand the turn over on the first frame.
                                this.timeLeft = this.levelTimes[2] + 1;
                            }
                        }
                    }
                    break;
                }
                case errorState: {
                    if (keyCode == Canvas.KEY_NUM0) {
                        this.stopThread();
                        this.midlet.destroyApp(true);
                    }
                    // Key 5 leaves the error screen for the expert play screen and lowers the
                    // clock by one, as the turn screen does.
                    if (keyCode == Canvas.KEY_NUM5) {
                        this.screenState = playStateExpert;
                        --this.timeLeft;
                        this.lastTickTime = ConnectLineCanvas.currentTime();
                    }
                    break;
                }
                case turnState: {
                    if (keyCode == Canvas.KEY_NUM5) {
                        // Lowering timeLeft moves it off the multiple of 31 that opened this
                        // screen. Restarting lastTickTime gives the new player a full tick before
                        // the next one.
                        this.screenState = playStateExpert;
                        --this.timeLeft;
                        this.lastTickTime = ConnectLineCanvas.currentTime();
                    }
                    break;
                }
                case modeSelectState: {
                    // Down and up step mode through 0, 1 and 2, wrapping.
                    if (keyCode == -2) {
                        ++this.mode;
                        if (this.mode <= 2) break;
                        this.mode = 0;
                        break;
                    }
                    if (keyCode == -1) {
                        --this.mode;
                        if (this.mode >= 0) break;
                        this.mode = 2;
                        break;
                    }
                    // The left soft key confirms the mode and goes back to the menu.
                    if (keyCode == -6) {
                        this.menuIndex = 0;
                        this.screenState = mainMenuState;
                        System.gc();
                        break;
                    }
                    // In mode 2 the right soft key shows the player-name form in place of this
                    // canvas.
                    if (keyCode != -7 || this.mode != 2) break;
                    this.midlet.display.setCurrent(null);
                    this.midlet.display.setCurrent(this.nameForm);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception e1) {
            this.errorText = "er:" + this.debugStep + "," + this.screenState + e1.toString();
            this.screenState = errorState;
            this.repaint();
            e1.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when the image can't be read.
     */
    private final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        }
        catch (IOException e1) {
            System.out.println("createImage is Exception:" + e1.getMessage());
            return null;
        }
    }

    /**
     * Cuts tile k out of a horizontal strip. Each new image of (tileWidth - 2) by (tileHeight - 2)
     * gets the strip drawn shifted left by (k - 1) times that width. Example in gameType 0: tiles
     * are 17 px wide, so tile 3 (index 2) shows strip x 34 to 50.
     */
    private void buildTileImages(int imgType) {
        try {
            // imgType must name the slot loadImages filled: 0 in mode 0, and 1 otherwise, which
            // matches gameType.
            for (int k = 1; k <= this.tileCount; ++k) {
                // DirectUtils.createImage fills the new image with ARGB 0, which is fully
                // transparent.
                this.tileImages[k - 1] = DirectUtils.createImage(this.tileWidth - 2, this.tileHeight - 2, 0);
                this.tileImages[k - 1].getGraphics().drawImage(this.backgroundImages[imgType], (1 - k) * (this.tileWidth - 2), 0, 0);
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * paint also moves animation and game state forward (introStep, blastTimer, starTick,
     * frameCounter, timer ticks), so each repaint is one frame.
     */
    public void paint(Graphics graphics) {
        int offset;
        // DirectGraphics supplies the ARGB colours for the translucent tile backdrops and the turn
        // screen.
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        try {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            switch (this.screenState) {
                case settingsState: {
                    offset = 50;
                    Thread.sleep(50L);
                    graphics.setColor(0xf0e058);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(0x5a1098);
                    graphics.drawString("音效：", 40, offset, 0);
                    graphics.drawString("点饰：", 40, offset + 30, 0);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
                    // The selected row's value blinks because it is drawn only on frames where
                    // blinkToggle is 0. The other row is drawn on every frame.
                    if (this.settingsRow == 0) {
                        this.blinkToggle = (byte) (this.blinkToggle ^ 1);
                        if (this.blinkToggle == 0) {
                            if (this.soundOff == 0) {
                                graphics.drawString("开", 40 + 40, offset, 0);
                            } else if (this.soundOff == 1) {
                                graphics.drawString("关", 40 + 40, offset, 0);
                            }
                        }
                        if (this.decorSetting == 0) {
                            graphics.drawString("云朵", 40 + 40, offset + 30, 0);
                        } else if (this.decorSetting == 1) {
                            graphics.drawString("星星", 40 + 40, offset + 30, 0);
                        }
                    } else if (this.settingsRow == 1) {
                        this.blinkToggle = (byte) (this.blinkToggle ^ 1);
                        if (this.blinkToggle == 0) {
                            if (this.decorSetting == 0) {
                                graphics.drawString("云朵", 40 + 40, offset + 30, 0);
                            } else if (this.decorSetting == 1) {
                                graphics.drawString("星星", 40 + 40, offset + 30, 0);
                            }
                        }
                        if (this.soundOff == 0) {
                            graphics.drawString("开", 40 + 40, offset, 0);
                        } else if (this.soundOff == 1) {
                            graphics.drawString("关", 40 + 40, offset, 0);
                        }
                    }
                    graphics.setColor(0xffffff);
                    graphics.drawString("返回", this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
                // Screen id 0 only draws the day background. handleKey has no case for it.
                case 0: {
                    if (this.dayBackground == null) {
                        this.dayBackground = this.loadImage("/bgday.png");
                    }
                    graphics.drawImage(this.dayBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case mainMenuState: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // Images are loaded here on demand and released when a game starts.
                    if (this.dayBackground == null) {
                        this.dayBackground = this.loadImage("/bgday.png");
                    }
                    if (this.dayBackground != null) {
                        graphics.drawImage(this.dayBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.menuBar == null) {
                        this.menuBar = this.loadImage("/menubar.png");
                    }
                    if (this.arrowRight == null) {
                        this.arrowRight = this.loadImage("/arrow2.png");
                    }
                    if (this.arrowLeft == null) {
                        this.arrowLeft = this.loadImage("/arrow1.png");
                    }
                    if (this.confirmImage == null) {
                        this.confirmImage = this.loadImage("/confirm.png");
                    }
                    // The arrows sit 3 px outside the menu bar's ends.
                    graphics.drawImage(this.menuBar, this.screenWidth >> 1, this.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(this.arrowLeft, (this.screenWidth >> 1) - (this.menuBar.getWidth() >> 1) - 3, this.screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawImage(this.arrowRight, (this.screenWidth >> 1) + (this.menuBar.getWidth() >> 1) + 3, this.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawImage(this.confirmImage, 2, this.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.setColor(255, 255, 255);
                    // The label is drawn twice, 1 px apart, to make it thicker.
                    graphics.drawString(this.mainMenuItems[this.menuIndex], this.screenWidth >> 1, this.screenHeight - 16, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(this.mainMenuItems[this.menuIndex], (this.screenWidth >> 1) + 1, this.screenHeight - 16, Graphics.TOP | Graphics.HCENTER);
                    this.drawClouds(graphics);
                    this.drawStars(graphics);
                    break;
                }
                case playStateNormal:
                case playStateExpert: {
                    offset = 10;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    if (this.gameType == 0) {
                        // With gameType 0 the background jumps every two ticks. With gameType 1
                        // it jumps on every tick.
                        if (this.timeLeft % 4 < 2) {
                            graphics.drawImage(ConnectLineCanvas.backImage, 0, 0, 0);
                        } else {
                            graphics.drawImage(ConnectLineCanvas.backImage, -16, 0, 0);
                            graphics.drawImage(ConnectLineCanvas.backImage, 16, 0, 0);
                        }
                    } else if (this.gameType == 1) {
                        if (this.mode == 1) {
                            if (this.timeLeft % 2 == 0) {
                                graphics.drawImage(this.backImage2, 0, 0, 0);
                            } else if (this.timeLeft % 2 == 1) {
                                graphics.drawImage(this.backImage2, -16, 0, 0);
                                graphics.drawImage(this.backImage2, 16, 0, 0);
                            }
                        }
                        if (this.mode == 2) {
                            if (this.timeLeft % 2 == 0) {
                                graphics.drawImage(this.backImage3, 0, 0, 0);
                            } else if (this.timeLeft % 2 == 1) {
                                graphics.drawImage(this.backImage3, -16, 0, 0);
                                graphics.drawImage(this.backImage3, 16, 0, 0);
                            }
                        }
                    }
                    // Header: score, level and time bar, then the shuffle and hint counts, or in
                    // mode 2 the turn countdown and the current player's hints.
                    graphics.setColor(200, 20, 20);
                    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    if (this.mode != 2) {
                        graphics.drawString("\u5f97\u5206", 63, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.drawString("" + this.score, 88, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        switch (this.currentPlayer) {
                            case 0: {
                                graphics.drawString("\u5f97\u5206", 65, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                                graphics.drawString("" + this.scoreP1, 91, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            }
                            case 1: {
                                graphics.drawString("\u5f97\u5206", 65, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                                graphics.drawString("" + this.scoreP2, 91, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    graphics.setColor(0);
                    graphics.drawString("\u7b2c" + this.level + "\u5173", 17, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                    if (this.gameType == 0) {
                        graphics.drawImage(ConnectLineCanvas.timeBarImage, 41, 14 + offset + 2, Graphics.TOP | Graphics.LEFT);
                    } else if (this.gameType == 1 && this.mode == 1) {
                        graphics.drawImage(ConnectLineCanvas.timeBarImage2, 18, 14 + offset + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    if (this.mode != 2) {
                        graphics.drawImage(this.newRowImage, 115, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.setColor(0, 0, 0);
                        if (this.shuffleLeft < 100) {
                            graphics.drawString(Integer.toString(this.shuffleLeft), 127, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            graphics.drawString("99", 93, 5, 0);
                        }
                        graphics.drawImage(this.cpuHelpImage, 137, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                        if (this.hintLeft < 100) {
                            graphics.drawString(Integer.toString(this.hintLeft), 152, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                            graphics.drawString("99", 110, 5, 0);
                        }
                    } else {
                        // Mode 2 shows the ticks left in this turn as two digits. Example: 3099 %
                        // 31 is 30, and 3074 % 31 is 5, shown as 05.
                        graphics.drawString("" + (this.timeLeft % 31 >= 10 ? "" : "0") + this.timeLeft % 31, 113, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.drawImage(this.cpuHelpImage, 132, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                        graphics.drawString("" + (this.currentPlayer == 0 ? this.hintsLeftPlayer1 : this.hintsLeftPlayer2) + "", 147, 13 + offset, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // Each flag is set while a margin route on that edge has been entered and not
                    // yet left. They start at 0 on every frame.
                    int prevLeft = 0;
                    int prevRight = 0;
                    int prevTop = 0;
                    int prevBottom = 0;
                    // col is the board's row index and the screen x. row is the board's column
                    // index and the screen y.
                    for (int col = 0; col < this.colCount; ++col) {
                        for (int row = 0; row < this.rowCount; ++row) {
                            int cell = this.board.getCell(col + 1, row + 1);
                            // Route segments that leave the board are drawn in the margins
                            if (col == 0) {
                                // prevLeft is set at the first marked cell of a route that leaves
                                // on the left, and cleared at the second. While it is set, each
                                // cell between gets a full vertical stroke in the margin, joining
                                // the two exits. The other three edges work the same way.
                                if (prevLeft != 0) {
                                    if (cell == this.board.horizontalLinkMark || cell / 100 == this.board.horizontalLinkMark) {
                                        prevLeft = 0;
                                        this.debugStep = 900;
                                        this.debugValue = cell;
                                        graphics.setColor(this.connectColor);
                                        // Second exit: the top half of the vertical stroke, plus
                                        // the stub out to the margin at the cell's centre.
                                        graphics.fillRect(0, row * this.tileHeight + this.boardTop, this.lineWidth, this.tileHeight / 2);
                                        graphics.fillRect(0, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.boardLeft - 1, this.lineWidth);
                                    } else {
                                        this.debugStep = 901;
                                        this.debugValue = cell;
                                        graphics.setColor(this.connectColor);
                                        // Cells between the two exits get a full-height stroke.
                                        graphics.fillRect(0, row * this.tileHeight + this.boardTop, this.lineWidth, this.tileHeight - 1);
                                    }
                                } else if (cell == this.board.horizontalLinkMark || cell / 100 == this.board.horizontalLinkMark) {
                                    this.debugStep = 902;
                                    this.debugValue = cell;
                                    prevLeft = 1;
                                    graphics.setColor(this.connectColor);
                                    // First exit: the lower half of the stroke from the cell's
                                    // centre, plus the stub.
                                    graphics.fillRect(0, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.lineWidth, this.tileHeight / 2);
                                    graphics.fillRect(0, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.boardLeft - 1, this.lineWidth);
                                }
                            }
                            // The right margin lies beyond colCount columns of tileWidth.
                            if (col == this.colCount - 1) {
                                if (prevRight != 0) {
                                    if (cell == this.board.horizontalLinkMark || cell / 100 == this.board.horizontalLinkMark) {
                                        this.debugStep = 903;
                                        this.debugValue = cell;
                                        prevRight = 0;
                                        graphics.setColor(this.connectColor);
                                        // x = colCount * tileWidth + boardLeft * 2 - 4 puts the
                                        // stroke inside the right margin. Example in gameType 0: 6
                                        // * 19 + 62 - 4 = 172.
                                        graphics.fillRect(this.colCount * this.tileWidth + this.boardLeft * 2 - 4, row * this.tileHeight + this.boardTop, this.lineWidth, this.tileHeight / 2);
                                        graphics.fillRect(this.colCount * this.tileWidth + this.boardLeft, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.boardLeft - 1, this.lineWidth);
                                    } else {
                                        this.debugStep = 904;
                                        this.debugValue = cell;
                                        graphics.setColor(this.connectColor);
                                        graphics.fillRect(this.colCount * this.tileWidth + this.boardLeft * 2 - 4, row * this.tileHeight + this.boardTop, this.lineWidth, this.tileHeight - 1);
                                    }
                                } else if (cell == this.board.horizontalLinkMark || cell / 100 == this.board.horizontalLinkMark) {
                                    this.debugStep = 905;
                                    this.debugValue = cell;
                                    prevRight = 1;
                                    graphics.setColor(this.connectColor);
                                    graphics.fillRect(this.colCount * this.tileWidth + this.boardLeft * 2 - 4, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.lineWidth, this.tileHeight / 2);
                                    graphics.fillRect(this.colCount * this.tileWidth + this.boardLeft, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.boardLeft - 1, this.lineWidth);
                                }
                            }
                            // verticalLinkMark on row 0 means a route leaving over the top edge.
                            if (row == 0) {
                                if (prevTop != 0) {
                                    if (cell == this.board.verticalLinkMark || cell / 100 == this.board.verticalLinkMark) {
                                        this.debugStep = 906;
                                        this.debugValue = cell;
                                        prevTop = 0;
                                        graphics.setColor(this.connectColor);
                                        // The stub runs up from y 0 to boardTop - 1, across the
                                        // whole top margin.
                                        graphics.fillRect(col * this.tileWidth + this.boardLeft, 0, this.tileWidth / 2, this.lineWidth);
                                        graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, 0, this.lineWidth, this.boardTop - 1);
                                    } else {
                                        this.debugStep = 907;
                                        this.debugValue = cell;
                                        graphics.setColor(this.connectColor);
                                        graphics.fillRect(col * this.tileWidth + this.boardLeft, 0, this.tileWidth - 1, this.lineWidth);
                                    }
                                } else if (cell == this.board.verticalLinkMark || cell / 100 == this.board.verticalLinkMark) {
                                    this.debugStep = 908;
                                    this.debugValue = cell;
                                    prevTop = 1;
                                    graphics.setColor(this.connectColor);
                                    graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, 0, this.lineWidth, this.boardTop - 1);
                                    graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, 0, this.tileWidth / 2, this.lineWidth);
                                }
                            }
                            // The bottom margin lies below rowCount rows of tileHeight.
                            if (row == this.rowCount - 1) {
                                if (prevBottom != 0) {
                                    if (cell == this.board.verticalLinkMark || cell / 100 == this.board.verticalLinkMark) {
                                        this.debugStep = 909;
                                        this.debugValue = cell;
                                        prevBottom = 0;
                                        graphics.setColor(this.connectColor);
                                        // y = tileHeight * rowCount + boardTop * 2 - 4. In
                                        // gameType 0 that is 19 * 5 + 104 - 4 = 195.
                                        graphics.fillRect(col * this.tileWidth + this.boardLeft, this.tileHeight * this.rowCount + this.boardTop * 2 - 4, this.tileWidth / 2, this.lineWidth);
                                        graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, this.tileHeight * this.rowCount + this.boardTop, this.lineWidth, this.boardTop - 1);
                                    } else {
                                        this.debugStep = 910;
                                        this.debugValue = cell;
                                        graphics.setColor(this.connectColor);
                                        graphics.fillRect(col * this.tileWidth + this.boardLeft, this.tileHeight * this.rowCount + this.boardTop * 2 - 4, this.tileWidth - 1, this.lineWidth);
                                    }
                                } else if (cell == this.board.verticalLinkMark || cell / 100 == this.board.verticalLinkMark) {
                                    this.debugStep = 911;
                                    this.debugValue = cell;
                                    prevBottom = 1;
                                    graphics.setColor(this.connectColor);
                                    graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, this.tileHeight * this.rowCount + this.boardTop, this.lineWidth, this.boardTop - 1);
                                    graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, this.tileHeight * this.rowCount + this.boardTop * 2 - 4, this.tileWidth / 2, this.lineWidth);
                                }
                            }
                            // Edge cells carry their tile value mixed into the route marker
                            if (cell < this.board.edgeTileOffset * 100) {
                                this.debugStep = 912;
                                this.debugValue = cell;
                                // Example: -1013 gives 1013 % 100 - 10 = 3, the tile the cell
                                // held.
                                cell = -cell % 100 + this.board.edgeTileOffset;
                            }
                            // Only real tiles are drawn here. -1 and the route marks fall through.
                            if (cell >= 0 && cell < this.tileCount) {
                                this.debugStep = 800;
                                this.debugValue = cell;
                                // Hinted tiles get a double frame in hintColor instead of the
                                // translucent backdrop.
                                if (this.hintCol1 == col && this.hintRow1 == row || this.hintCol2 == col && this.hintRow2 == row) {
                                    this.debugStep = 914;
                                    this.debugValue = cell;
                                    graphics.setColor(this.hintColor);
                                    // gameOver may have nulled tileImages. The array and any
                                    // missing entry are rebuilt from backgroundImages.
                                    if (this.tileImages == null) {
                                        this.tileImages = new Image[this.tileCount];
                                    }
                                    if (this.tileImages[cell] == null) {
                                        this.buildTileImage(this.gameType, cell);
                                    }
                                    graphics.drawImage(this.tileImages[cell], col * this.tileWidth + this.boardLeft + 1, row * this.tileHeight + this.boardTop + 1, 0);
                                    graphics.drawRect(col * this.tileWidth + this.boardLeft, row * this.tileHeight + this.boardTop, this.tileWidth - 2, this.tileHeight - 2);
                                    graphics.drawRect(col * this.tileWidth + this.boardLeft + 1, row * this.tileHeight + this.boardTop + 1, this.tileWidth - 3, this.tileHeight - 3);
                                } else {
                                    this.debugStep = 913;
                                    this.debugValue = cell;
                                    graphics.setColor(this.cellColor);
                                    // Translucent backdrop, alpha 0x88, with a colour per mode.
                                    // setARGBColor replaces the colour set just before.
                                    if (this.mode == 0) {
                                        dg.setARGBColor(0x88ff0000);
                                    } else if (this.mode == 1) {
                                        dg.setARGBColor(0x884650d9);
                                    } else if (this.mode == 2) {
                                        dg.setARGBColor(0x88ffee62);
                                    }
                                    graphics.fillRect(col * this.tileWidth + this.boardLeft + 1, row * this.tileHeight + this.boardTop + 1, this.tileWidth, this.tileHeight);
                                    if (this.tileImages == null) {
                                        this.tileImages = new Image[this.tileCount];
                                    }
                                    if (this.tileImages[cell] == null) {
                                        this.buildTileImage(this.gameType, cell);
                                    }
                                    graphics.drawImage(this.tileImages[cell], col * this.tileWidth + this.boardLeft + 1, row * this.tileHeight + this.boardTop + 1, 0);
                                    graphics.drawRect(col * this.tileWidth + this.boardLeft, row * this.tileHeight + this.boardTop, this.tileWidth, this.tileHeight);
                                }
                            }
                            // Tiles and empty cells are done. Only values of verticalLinkMark and
                            // below go on to the route strokes.
                            if (cell > this.board.verticalLinkMark) continue;
                            graphics.setColor(this.connectColor);
                            if (cell == this.board.verticalLinkMark) {
                                this.debugStep = 915;
                                this.debugValue = cell;
                                graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, row * this.tileHeight + this.boardTop, this.lineWidth, this.tileHeight - 1);
                            }
                            if (cell == this.board.horizontalLinkMark) {
                                this.debugStep = 916;
                                this.debugValue = cell;
                                graphics.fillRect(col * this.tileWidth + this.boardLeft, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.tileWidth - 1, this.lineWidth);
                            }
                            // Each corner mark joins the two halves its name gives. Left is the
                            // smaller first index, and down is the larger second index.
                            if (cell == this.board.cornerMarkLeftDown) {
                                this.debugStep = 917;
                                this.debugValue = cell;
                                graphics.fillRect(col * this.tileWidth + this.boardLeft, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.tileWidth / 2, this.lineWidth);
                                graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.lineWidth, this.tileHeight / 2);
                            }
                            if (cell == this.board.cornerMarkLeftUp) {
                                this.debugStep = 918;
                                this.debugValue = cell;
                                graphics.fillRect(col * this.tileWidth + this.boardLeft, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.tileWidth / 2, this.lineWidth);
                                graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, row * this.tileHeight + this.boardTop, this.lineWidth, this.tileHeight / 2);
                            }
                            if (cell == this.board.cornerMarkRightDown) {
                                this.debugStep = 919;
                                this.debugValue = cell;
                                graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.tileWidth / 2, this.lineWidth);
                                graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.lineWidth, this.tileHeight / 2);
                            }
                            if (cell != this.board.cornerMarkRightUp) continue;
                            this.debugStep = 920;
                            this.debugValue = cell;
                            graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, row * this.tileHeight + this.boardTop + this.tileHeight / 2 - 1, this.tileWidth / 2, this.lineWidth);
                            graphics.fillRect(col * this.tileWidth + this.boardLeft + this.tileWidth / 2 - 1, row * this.tileHeight + this.boardTop, this.lineWidth, this.tileHeight / 2);
                        }
                    }
                    // Cursor: two rectangles 1 px apart, blue in mode 0 and red otherwise.
                    if (this.mode != 0) {
                        graphics.setColor(0xff0000);
                    } else {
                        graphics.setColor(0x419cd7);
                    }
                    graphics.drawRect((this.cursorCol - 1) * this.tileWidth - 1 + this.boardLeft + 2, (this.cursorRow - 1) * this.tileHeight - 1 + this.boardTop + 1, this.tileWidth - 1 - 2, this.tileHeight - 1 - 1);
                    graphics.drawRect((this.cursorCol - 1) * this.tileWidth + this.boardLeft + 2, (this.cursorRow - 1) * this.tileHeight + this.boardTop + 1, this.tileWidth - 1 - 2, this.tileHeight - 1 - 1);
                    // Selection box. With selCol and selRow at -10 it lands far off screen, for
                    // example x = -11 * 19 + 31 = -178 in gameType 0, so no test for an empty
                    // selection is needed.
                    graphics.setColor(0, 255, 0);
                    graphics.drawRect((this.selCol - 1) * this.tileWidth + 1 + this.boardLeft, (this.selRow - 1) * this.tileHeight + 1 + this.boardTop, this.tileWidth - 3, this.tileHeight - 3);
                    graphics.drawRect((this.selCol - 1) * this.tileWidth + this.boardLeft, (this.selRow - 1) * this.tileHeight + this.boardTop, this.tileWidth - 3, this.tileHeight - 3);
                    graphics.setColor(this.timeBarColors[this.mode]);
                    // Bar length is the share of the clock left, multiplied before dividing so
                    // integer division doesn't drop it to 0. If the image is 87 px wide, the fill
                    // range is 80 px, and 100 of 201 ticks give 80 * 100 / 201 = 39 px.
                    if (this.mode == 0) {
                        graphics.fillRect(45, 16 + offset + 2, (ConnectLineCanvas.timeBarImage.getWidth() - 7) * this.timeLeft / this.levelTimes[this.gameType], 4);
                    } else if (this.mode == 1) {
                        graphics.fillRect(22, 16 + offset + 2, (ConnectLineCanvas.timeBarImage2.getWidth() - 6) * this.timeLeft / this.levelTimes[this.gameType], 4);
                    }
                    // The clock is advanced only from here, so it stands still on every other
                    // screen.
                    this.updateTimer();
                    // blastTimer counts 2, 1, 0 and picks blast frames 0, 1, 2. At -1 nothing more
                    // is drawn.
                    if (this.blastTimer >= 0) {
                        // Centre of each matched cell: (index - 1) * tile size + 1 + board offset
                        // + half a tile.
                        graphics.drawImage(this.blastImages[2 - this.blastTimer], (this.lastX1 - 1) * this.tileWidth + 1 + this.boardLeft + (this.tileWidth >> 1), (this.lastY1 - 1) * this.tileHeight + 1 + this.boardTop + (this.tileHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(this.blastImages[2 - this.blastTimer], (this.lastX2 - 1) * this.tileWidth + 1 + this.boardLeft + (this.tileWidth >> 1), (this.lastY2 - 1) * this.tileHeight + 1 + this.boardTop + (this.tileHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                        --this.blastTimer;
                    }
                    // Stars advance on even starTick, and starTick rises only here.
                    if (this.decorSetting == 1) {
                        ++this.starTick;
                        this.drawStars(graphics);
                    } else if (this.decorSetting == 0) {
                        this.drawClouds(graphics);
                    }
                    if (this.showHitEffect == 1) {
                        this.drawHitEffect(graphics);
                        // hitEffectRadius grows by one each frame as the spread of the stars. Past
                        // 20 the effect stops, and it restarts from 0 next time.
                        if (this.hitEffectRadius > 20) {
                            this.hitEffectRadius = 0;
                            this.showHitEffect = 0;
                        }
                    }
                    // Shown for two frames after a match earns a hint.
                    if (this.bonusTimer > 0) {
                        int strWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("\u4e2d\u5956\uff1a\u63d0\u793a\u70b9\u6570+1\u70b9\uff01");
                        graphics.setColor(200, 50, 0);
                        graphics.fillRect((this.screenWidth >> 1) - (strWidth >> 1) - 2, 39, strWidth + 2, 14);
                        --this.bonusTimer;
                        graphics.setColor(20, 255, 20);
                        graphics.drawString("\u4e2d\u5956\uff1a\u63d0\u793a\u70b9\u6570+1\u70b9\uff01", this.screenWidth >> 1, 40, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.setColor(50, 80, 80);
                    graphics.drawString("\u6682\u505c", 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    // Feeds the pattern choice in drawHitEffect.
                    ++this.frameCounter;
                    break;
                }
                // Draws the play background without any tiles, so the board is hidden while
                // paused.
                case pauseState: {
                    if (this.gameType == 0) {
                        graphics.drawImage(ConnectLineCanvas.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    } else if (this.gameType == 1) {
                        if (this.mode == 1) {
                            graphics.drawImage(this.backImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
                        }
                        if (this.mode == 2) {
                            graphics.drawImage(this.backImage3, 0, 0, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("\u6682  \u505c ... ", this.screenWidth >> 1, 65, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(50, 80, 80);
                    graphics.drawString("\u7ee7\u7eed", this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawString("\u4e3b\u83dc\u5355", 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
                // Next-level screen: the backdrop scrolls diagonally at 1 px per frame.
                case nextLevelState: {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    if (this.mode == 0) {
                        this.drawScrollingBackground(graphics, 1, ConnectLineCanvas.backImage);
                    } else if (this.mode == 1) {
                        this.drawScrollingBackground(graphics, 1, this.backImage2);
                    } else if (this.mode == 2) {
                        this.drawScrollingBackground(graphics, 1, this.backImage3);
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("\u63095\u952e\u8fdb\u5165\u4e0b\u4e00\u5173", 20, 40, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                // A static information screen. The right soft key goes back.
                case aboutState: {
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(0xf0e058);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u53d1\u884c\u5546\u7f51\u7ad9\uff1a", 6, 42, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("\u5ba2\u670d\u7535\u8bdd\u4e0eEmail\uff1a", 6, 73, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0x5a1098);
                    graphics.drawString("\u661f\u6cb3\u6e38\u620f\u4ee3\u7406\u53d1\u884c", 4, 18, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("http://mbox.publisher.example", 4, 54, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("010-55501234", 4, 85, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("support@publisher.example", 4, 97, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u8fd4\u56de", this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
                case rulesState: {
                    graphics.setColor(0xf0e058);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    int lineGap = 15;
                    if (this.helpPage == 0) {
                        graphics.setColor(0x5a1098);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
                        graphics.setColor(0xff1111);
                        graphics.drawString("\u89c4\u5219\uff1a", 10, 2 + lineGap * 0, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0x5a1098);
                        graphics.drawString("\u9009\u62e9\u5f62\u72b6\u76f8\u540c\u7684\u4e24\u4e2a\u8fde\u7ebf\u5373\u53ef", 10, 2 + lineGap * 1, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u6d88\u9664\u4e4b\uff0c\u4f46\u8fde\u7ebf\u4e0d\u80fd\u7a7f\u8fc7\u5176\u4ed6", 10, 2 + lineGap * 2, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u7684\u65b9\u5757\uff0c\u4e14\u8fde\u7ebf\u6700\u591a\u6709\u4e24\u6298\u3002", 10, 2 + lineGap * 3, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u4e09\u79cd\u6a21\u5f0f\u5404\u67096\u5173\u3002", 10, 2 + lineGap * 4, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xff1111);
                        graphics.drawString("\u64cd\u4f5c\uff1a", 10, 2 + lineGap * 6, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0x5a1098);
                        graphics.drawString("\u65b9\u5411\u952e\uff1a\u79fb\u52a8\u9009\u62e9\u6846\u3002", 10, 2 + lineGap * 7, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("5\u952e\uff1a\u786e\u5b9a\u6240\u9009\uff0c\u518d\u6309\u5373\u53ef\u53d6\u6d88\u3002", 10, 2 + lineGap * 8, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("#\u952e\uff1a\u83b7\u5f97\u63d0\u793a\uff0c\u666e\u901a\u3001\u4e13\u5bb6\u5206", 10, 2 + lineGap * 9, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u522b\u67093\u548c6\u6b21\u63d0\u793a\u3002", 10, 2 + lineGap * 10, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("9\u952e\uff1a\u91cd\u65b0\u6392\u5217\u3002", 10, 2 + lineGap * 11, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("*\u952e\uff1a\u5f00\u5173\u97f3\u6548\u3002", 10, 2 + lineGap * 12, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                        graphics.drawString("\u8fd4\u56de", this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    break;
                }
                // Shows the game-over picture for one frame and moves to name entry within the
                // same paint. The image is released right away.
                case gameOverState: {
                    if (this.overImage == null) {
                        this.overImage = this.loadImage("/over.png");
                    }
                    graphics.drawImage(this.overImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    this.overImage = null;
                    System.gc();
                    this.screenState = nameEntryState;
                    break;
                }
                // The intro moves one step per painted frame.
                case logoState: {
                    this.drawTitleAnim(graphics, this.introStep);
                    ++this.introStep;
                    break;
                }
                case winState: {
                    if (this.winImageA == null) {
                        this.winImageA = this.loadImage("/win1.png");
                    }
                    if (this.winImageB == null) {
                        this.winImageB = this.loadImage("/win2.png");
                    }
                    // winFrame % 4 of 0 and 2 alternate the two images. Frames 1 and 3 draw no
                    // image.
                    if (this.winFrame % 4 == 0) {
                        graphics.drawImage(this.winImageA, 0, 0, Graphics.TOP | Graphics.LEFT);
                    } else if (this.winFrame % 4 == 2) {
                        graphics.drawImage(this.winImageB, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    ++this.winFrame;
                    graphics.setColor(0x999999);
                    if (this.mode != 2) {
                        graphics.drawString("\u5de6\u8f6f\u952e\u4fdd\u5b58", 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    }
                    graphics.drawString("\u5de6\u8f6f\u952e\u67e5\u5206", 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
                // Five rows, 20 px apart, from the sorted record arrays.
                case rankingState: {
                    graphics.setColor(0xf0e058);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(0x5a1098);
                    graphics.drawString("姓名", 8, 5, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("分数", 68, 5, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.recordNames[0], 8, 20, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("" + this.recordScores[0], 68, 20, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.recordNames[1], 8, 40, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("" + this.recordScores[1], 68, 40, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.recordNames[2], 8, 60, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("" + this.recordScores[2], 68, 60, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.recordNames[3], 8, 80, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("" + this.recordScores[3], 68, 80, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.recordNames[4], 8, 100, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("" + this.recordScores[4], 68, 100, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u8fd4\u56de", this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
                // Single-player name entry on a 128 by 128 area. Rows sit at multiples of (128 -
                // font height) >> 3, since subtraction binds tighter than the shift. With a 16 px
                // font that is 14, giving y 42, 70, 98 and 112.
                case nameEntryState: {
                    if (this.mode != 2) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 208);
                        Font fnt = Font.getDefaultFont();
                        int chgap = fnt.stringWidth("\u8f93\u5165\u59d3\u540d");
                        graphics.setClip(0, 0, 128, 128);
                        graphics.setColor(0xfac156);
                        String namePartials = new String(this.playerName);
                        graphics.drawString("\u672c\u6b21\u5f97\u5206 " + this.score, 10, (128 - fnt.getHeight() >> 3) * 3, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u8f93\u5165\u59d3\u540d ", 10, (128 - fnt.getHeight() >> 3) * 5, Graphics.TOP | Graphics.LEFT);
                        // The letters are drawn one by one, 10 px apart from 15 + chgap, so the
                        // cursor box below steps 10 px per nameCursor.
                        this.nameChar1 = namePartials.substring(0, 1);
                        graphics.drawString(this.nameChar1, 15 + chgap, (128 - fnt.getHeight() >> 3) * 5, Graphics.TOP | Graphics.LEFT);
                        this.nameChar2 = namePartials.substring(1, 2);
                        graphics.drawString(this.nameChar2, 25 + chgap, (128 - fnt.getHeight() >> 3) * 5, Graphics.TOP | Graphics.LEFT);
                        this.nameChar3 = namePartials.substring(2, 3);
                        graphics.drawString(this.nameChar3, 35 + chgap, (128 - fnt.getHeight() >> 3) * 5, Graphics.TOP | Graphics.LEFT);
                        this.nameChar4 = namePartials.substring(3, 4);
                        graphics.drawString(this.nameChar4, 45 + chgap, (128 - fnt.getHeight() >> 3) * 5, Graphics.TOP | Graphics.LEFT);
                        this.nameChar5 = namePartials.substring(4);
                        graphics.drawString(this.nameChar5, 55 + chgap, (128 - fnt.getHeight() >> 3) * 5, Graphics.TOP | Graphics.LEFT);
                        // Both hints are centred by the width of the same reference text, as (128
                        // - width) >> 1.
                        graphics.drawString("\u5de6\u8f6f\u952e\u4fdd\u5b58\u8bb0\u5f55", 128 - fnt.stringWidth("\u6309\u5de6\u8f6f\u952e\u4fdd\u5b58\u8bb0\u5f55") >> 1, (128 - fnt.getHeight() >> 3) * 7, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("\u53f3\u8f6f\u952e\u56de\u4e3b\u83dc\u5355", 128 - fnt.stringWidth("\u6309\u5de6\u8f6f\u952e\u4fdd\u5b58\u8bb0\u5f55") >> 1, (128 - fnt.getHeight() >> 3) * 8, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                        graphics.drawRect(15 + chgap + 10 * this.nameCursor - 2, (128 - fnt.getHeight() >> 3) * 5 - 2, 10, fnt.getHeight() + 1);
                        break;
                    }
                    // Mode 2: both players' names and scores.
                    graphics.setColor(255, 20, 20);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(200, 200, 150);
                    graphics.drawString("" + this.player1Name + "\u5f97\u5206\uff1a " + this.scoreP1, 20, 40, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("" + this.player2Name + "\u5f97\u5206\uff1a " + this.scoreP2, 20, 60, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("\u786e\u5b9a", 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
                // Prints errorText on one line at the top.
                case errorState: {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(this.errorText, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case modeSelectState: {
                    // offset holds an x here: the left edge that centres the first mode name.
                    offset = (this.screenWidth - this.smallFont.stringWidth(this.modeNames[0])) >> 1;
                    int startY = 40;
                    graphics.setColor(0xf0e058);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(0x5a1098);
                    graphics.setFont(this.smallFont);
                    graphics.drawString(this.modeNames[0], offset, startY + 0, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.modeNames[1], offset, startY + 20, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.modeNames[2], offset, startY + 40, Graphics.TOP | Graphics.LEFT);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(0xffffff);
                    // The selected name is redrawn in white twice, 1 px apart, with a 48 px
                    // underline and the arrow 20 px to its left.
                    graphics.drawString(this.modeNames[this.mode], offset, startY + 20 * this.mode + 1, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.modeNames[this.mode], offset + 1, startY + 20 * this.mode + 1, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0x5a1098);
                    graphics.drawLine(offset, startY + 20 * this.mode + 14, offset + 48, startY + 20 * this.mode + 14);
                    graphics.drawImage(this.arrowRight, offset - 20, startY + 20 * this.mode, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u786e\u5b9a", 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    if (this.mode != 2) break;
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.drawString("\u7f16\u8f91\u59d3\u540d", this.screenWidth - 2, this.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
                // Turn screen. A missing name gets a fixed label, and key 5 starts the turn.
                case turnState: {
                    dg.setARGBColor(0xffdb69d7);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(0x991100);
                    if (this.player1Name == null || this.player1Name == "") {
                        this.player1Name = "\u73a9\u5bb61";
                    }
                    if (this.player2Name == null || this.player2Name == "") {
                        this.player2Name = "\u73a9\u5bb62";
                    }
                    graphics.drawString("\u8f6e\u5230" + (this.currentPlayer == 0 ? this.player1Name : this.player2Name) + "\u4e86\uff0c", 20, 40, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("\u8bf7\u63095\u952e\u7ee7\u7eed\u6e38\u620f ", 20, 70, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception e1) {
            // Same format as the other catch blocks, plus the step and cell value that paint had
            // reached.
            this.errorText = "p" + this.screenState + "." + this.debugStep + "." + this.debugValue + e1.toString();
            this.screenState = errorState;
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(0, 0, 0);
            e1.printStackTrace();
        }
    }

    /**
     * Seeds an empty store with the five default rows as records 1 to 5. Each record is one
     * writeUTF string of the name, '$' and the score.
     */
    private void initRecordStore() {
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        try {
            int i = 0;
            while (i < 5) {
                byteOut = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(byteOut);
                // '$' separates name and score. loadRecords splits at its first occurrence.
                dataOut.writeUTF(this.recordNames[i] + "$" + String.valueOf(this.recordScores[i]));
                byte[] recBytes = byteOut.toByteArray();
                this.recordStore.addRecord(recBytes, 0, recBytes.length);
                ++i;
            }
            byteOut.close();
            dataOut.close();
        }
        catch (Exception e1) {
            System.out.println("initRecordStore" + e1);
        }
    }

    /**
     * Opens the store, creating it if needed, and seeds it when it is empty. It reads records 1 to
     * 4 into slots 0 to 3, then sorts all five slots by score, highest first. Slot 4 keeps what
     * memory holds, which after a save is the entry that sorted last.
     */
    private void loadRecords() {
        this.debugStep = 4;
        try {
            this.recordStore = RecordStore.openRecordStore("RedLarK", true);
            if (this.recordStore.getNumRecords() == 0) {
                this.initRecordStore();
            }
            ByteArrayInputStream byteIn = null;
            DataInputStream dataIn = null;
            int j = 1;
            while (j < 5) {
                // Record ids of a new store start at 1, so record j fills slot j - 1.
                byteIn = new ByteArrayInputStream(this.recordStore.getRecord(j));
                dataIn = new DataInputStream(byteIn);
                this.recordNames[j - 1] = dataIn.readUTF();
                this.recordNames[j - 1] = this.recordNames[j - 1].trim();
                try {
                    // The score text is what follows the first '$', and the name is what comes
                    // before it, trimmed.
                    this.recordScores[j - 1] = this.recordNames[j - 1].substring(this.recordNames[j - 1].indexOf("$") + 1);
                    this.recordNames[j - 1] = this.recordNames[j - 1].substring(0, this.recordNames[j - 1].indexOf("$"));
                    this.recordNames[j - 1] = this.recordNames[j - 1].trim();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                ++j;
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        finally {
            // The close runs even after a failed read, and a close that throws is ignored.
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception e1) {
            }
        }
        this.debugStep = 5;
        // Exchange sort. Each slot i is compared with every later slot and swapped, name included,
        // when the later score is higher. Only the digits before the first '(' count, so 500 beats
        // 400 whatever the label.
        int i = 0;
        while (i < 5) {
            int j2 = i + 1;
            while (j2 < 5) {
                System.out.println(this.recordScores[i].indexOf("(") + ",");
                if (Integer.parseInt(this.recordScores[i].substring(0, this.recordScores[i].indexOf("("))) < Integer.parseInt(this.recordScores[j2].substring(0, this.recordScores[j2].indexOf("(")))) {
                    String tempScoreStr = this.recordScores[i];
                    this.recordScores[i] = this.recordScores[j2];
                    this.recordScores[j2] = tempScoreStr;
                    String tempNameStr = this.recordNames[i];
                    this.recordNames[i] = this.recordNames[j2];
                    this.recordNames[j2] = tempNameStr;
                }
                ++j2;
            }
            ++i;
        }
        this.debugStep = 6;
    }

    /**
     * Puts the finished game into slot 4, sorts the five slots as loadRecords does, and writes
     * slots 0 to 3 back over records 1 to 4. Whatever ends up in slot 4 after the sort isn't
     * stored, so a score below all four stored ones is dropped.
     */
    private void saveRecords() throws Exception {
        this.debugStep = 1;
        try {
            this.recordNames[4] = new String(this.playerName);
            // Modes 0 and 1 get different bracketed labels. Name entry calls this only outside
            // mode 2.
            if (this.mode == 0) {
                if (this.score == 0) {
                    // Zero is written as 00, which parseInt still reads as 0.
                    this.recordScores[4] = "0" + this.score + "(\u666e\u901a)";
                } else {
                    this.recordScores[4] = this.score + "(\u666e\u901a)";
                }
            }
            if (this.mode == 1) {
                if (this.score == 0) {
                    this.recordScores[4] = "0" + this.score + "(\u4e13\u5bb6)";
                } else {
                    this.recordScores[4] = this.score + "(\u4e13\u5bb6)";
                }
            }
            int i = 0;
            while (i < 5) {
                int j = i + 1;
                while (j < 5) {
                    System.out.println(Integer.parseInt(this.recordScores[i].substring(0, this.recordScores[i].indexOf("("))) + "," + Integer.parseInt(this.recordScores[j].substring(0, this.recordScores[j].indexOf("("))));
                    if (Integer.parseInt(this.recordScores[i].substring(0, this.recordScores[i].indexOf("("))) < Integer.parseInt(this.recordScores[j].substring(0, this.recordScores[j].indexOf("(")))) {
                        String tempValueStr = this.recordScores[i];
                        this.recordScores[i] = this.recordScores[j];
                        this.recordScores[j] = tempValueStr;
                        String tempNameStr = this.recordNames[i];
                        this.recordNames[i] = this.recordNames[j];
                        this.recordNames[j] = tempNameStr;
                    }
                    ++j;
                }
                ++i;
            }
            this.debugStep = 2;
            this.recordStore = RecordStore.openRecordStore("RedLarK", true);
            ByteArrayOutputStream byteOut = null;
            DataOutputStream dataOut = null;
            byte[] recBytes = null;
            int i2 = 1;
            while (i2 < 5) {
                byteOut = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(byteOut);
                dataOut.writeUTF(this.recordNames[i2 - 1] + "$" + String.valueOf(this.recordScores[i2 - 1]));
                recBytes = byteOut.toByteArray();
                // setRecord rewrites existing ids, so the store must already hold records 1 to 4,
                // which the load at construction makes sure of.
                this.recordStore.setRecord(i2, recBytes, 0, recBytes.length);
                ++i2;
            }
            this.debugStep = 3;
            byteOut.close();
        }
        catch (Exception e1) {
            System.out.println("SaveRMSError:" + e1.getMessage());
            e1.printStackTrace();
        }
        finally {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception e1) {
            }
        }
    }

    /**
     * On the listed screens, stores the screen and parks screenState at 345667. No case of
     * handleKey or paint matches that value, so nothing is drawn, no key acts and the play clock
     * stops. Other screens keep running, though pausedFlag is set in both cases.
     */
    public void pauseGame() {
        this.pausedFlag = 1;
        if (this.screenState != aboutState && this.screenState != rulesState && this.screenState != logoState && this.screenState != mainMenuState && this.screenState != splashState && this.screenState != 0 && this.screenState != gameOverState && this.screenState != nextLevelState && this.screenState != winState && this.screenState != pauseState && this.screenState != nameEntryState && this.screenState != rankingState && this.screenState != playStateNormal && this.screenState != playStateExpert) {
            return;
        }
        this.pausedFlag = 1;
        this.pausedState = this.screenState;
        this.screenState = 345667;
    }

    /**
     * Canvas callback when the screen becomes visible again. It resumes only after a pause.
     */
    public void showNotify() {
        if (this.pausedFlag == 1) {
            this.resumeGame();
        }
    }

    /**
     * Puts the screen back only if it is still parked, so a state change made in between wins.
     */
    public void resumeGame() {
        this.pausedFlag = 0;
        if (this.screenState == 345667) {
            this.screenState = this.pausedState;
        }
    }

    /**
     * Reads up to 10956 bytes of a resource with a single read and wraps them in a Sound. It
     * returns null on any failure.
     */
    private Sound loadSound(String path) {
        Sound sound = null;
        try {
            byte[] buf = null;
            InputStream resourceStream = this.getClass().getResourceAsStream(path);
            buf = new byte[10956];
            resourceStream.read(buf);
            System.out.println(buf);
            resourceStream.close();
            resourceStream = null;
            sound = new Sound(buf, 1);
            buf = null;
            return sound;
        }
        catch (Exception e1) {
            System.out.println("createMusic Error!");
            return null;
        }
    }

    /**
     * Keeps up to three clouds drifting right. An idle slot (x 0) gets random values below three
     * screen widths. An x inside the screen becomes 1, so a cloud enters at the left edge, and any
     * draw off screen or with y 0 leaves the slot idle for this frame. A cloud that reaches the
     * right edge goes idle again.
     */
    void drawClouds(Graphics graphics) {
        int i = 0;
        while (i < this.cloudPositions.length) {
            if (this.cloudPositions[i][0] == 0) {
                for (int j = 0; j < this.cloudPositions[i].length; ++j) {
                    this.cloudPositions[i][j] = Math.abs(this.random.nextInt()) % (this.screenWidth * 3);
                    if (this.cloudPositions[i][0] > 0 && this.cloudPositions[i][0] < this.screenWidth) {
                        this.cloudPositions[i][0] = 1;
                    }
                    if (this.cloudPositions[i][0] >= this.screenWidth || this.cloudPositions[i][1] >= this.screenHeight || this.cloudPositions[i][1] == 0) {
                        this.cloudPositions[i][0] = 0;
                    }
                }
            }
            ++i;
        }
        i = 0;
        while (i < this.cloudPositions.length) {
            if (this.cloudPositions[i][0] < this.screenWidth && this.cloudPositions[i][0] > 0 && this.cloudPositions[i][1] < this.screenHeight && this.cloudPositions[i][1] > 0) {
                // Cloud 0 is the big one and moves 1 px per frame. The small ones move 2.
                if (i == 0) {
                    graphics.drawImage(this.cloudImages[0], this.cloudPositions[i][0], this.cloudPositions[i][1], Graphics.TOP | Graphics.LEFT);
                    ++this.cloudPositions[i][0];
                } else {
                    graphics.drawImage(this.cloudImages[1], this.cloudPositions[i][0], this.cloudPositions[i][1], Graphics.TOP | Graphics.LEFT);
                    this.cloudPositions[i][0] = this.cloudPositions[i][0] + 2;
                }
                if (this.cloudPositions[i][0] >= this.screenWidth) {
                    this.cloudPositions[i][0] = 0;
                }
            }
            ++i;
        }
    }

    /**
     * Shows up to six short-lived stars at random places. An idle slot gets random coordinates
     * below two screen widths and stays idle unless both land on screen. Each star then plays
     * frames 0 to 2 and disappears.
     */
    void drawStars(Graphics graphics) {
        int i = 0;
        while (i < this.starPositions.length) {
            if (this.starPositions[i][0] == 0) {
                for (int j = 0; j < this.starPositions[i].length; ++j) {
                    this.starPositions[i][j] = Math.abs(this.random.nextInt()) % (this.screenWidth * 2);
                    if (this.starPositions[i][0] >= this.screenWidth || this.starPositions[i][1] >= this.screenHeight || this.starPositions[i][1] == 0) {
                        this.starPositions[i][0] = 0;
                    }
                }
            }
            ++i;
        }
        i = 0;
        while (i < this.starPositions.length) {
            if (this.starPositions[i][0] < this.screenWidth && this.starPositions[i][0] > 0 && this.starPositions[i][1] < this.screenHeight && this.starPositions[i][1] > 0) {
                // Stars 0 to 2 are big and 3 to 5 small.
                if (i < 3) {
                    graphics.drawImage(this.bigStarImages[this.starFrames[i]], this.starPositions[i][0], this.starPositions[i][1], Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    graphics.drawImage(this.smallStarImages[this.starFrames[i]], this.starPositions[i][0], this.starPositions[i][1], Graphics.VCENTER | Graphics.HCENTER);
                }
                // Frames advance on even starTick. After frame 2 the star is removed and its slot
                // drawn again. The third image is the second one repeated.
                if (this.starTick % 2 == 0) {
                    ++this.starFrames[i];
                    if (this.starFrames[i] > 2) {
                        this.starFrames[i] = 0;
                        this.starPositions[i][0] = 0;
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Places four copies at radius size, 90 degrees apart, turned 60 degrees from the axes. size *
     * 866 / 1000 is size times cos 30 degrees in integer arithmetic. Example with size 10: offsets
     * (-5, -8), (8, -5), (5, 8) and (-8, 5).
     */
    void drawRotatedUp(Image img, Graphics g, int size, int cx, int cy) {
        g.drawImage(img, cx - (size >> 1), cy - (size * 866 / 1000), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx + (size * 866 / 1000), cy - (size >> 1), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx + (size >> 1), cy + (size * 866 / 1000), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx - (size * 866 / 1000), cy + (size >> 1), Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * The set turned 30 degrees from the axes. For size 10 the offsets are (-8, -5), (5, -8), (8,
     * 5) and (-5, 8).
     */
    void drawRotatedDown(Image img, Graphics g, int size, int cx, int cy) {
        g.drawImage(img, cx - (size * 866 / 1000), cy - (size >> 1), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx + (size >> 1), cy - (size * 866 / 1000), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx + (size * 866 / 1000), cy + (size >> 1), Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx - (size >> 1), cy + (size * 866 / 1000), Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Four copies straight left, up, right and down, at distance size.
     */
    void drawCross(Image img, Graphics g, int size, int cx, int cy) {
        g.drawImage(img, cx - size, cy, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx, cy - size, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx + size, cy, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(img, cx, cy + size, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Spins four stars around the first matched cell's centre. frameCounter % 9 picks the cross
     * for 0 to 2, the 30-degree set for 3 to 5 and the 60-degree set for 6 to 8, so the burst
     * turns 30 degrees every three frames while hitEffectRadius grows by one per call.
     */
    void drawHitEffect(Graphics g) {
        if (this.frameCounter % 9L < 3L) {
            this.drawCross(this.bigStarImages[1], g, this.hitEffectRadius++, (this.lastX1 - 1) * this.tileWidth + 1 + this.boardLeft + (this.tileWidth >> 1), (this.lastY1 - 1) * this.tileHeight + 1 + this.boardTop + (this.tileHeight >> 1));
        } else if (this.frameCounter % 9L < 6L) {
            this.drawRotatedDown(this.bigStarImages[1], g, this.hitEffectRadius++, (this.lastX1 - 1) * this.tileWidth + 1 + this.boardLeft + (this.tileWidth >> 1), (this.lastY1 - 1) * this.tileHeight + 1 + this.boardTop + (this.tileHeight >> 1));
        } else {
            this.drawRotatedUp(this.bigStarImages[1], g, this.hitEffectRadius++, (this.lastX1 - 1) * this.tileWidth + 1 + this.boardLeft + (this.tileWidth >> 1), (this.lastY1 - 1) * this.tileHeight + 1 + this.boardTop + (this.tileHeight >> 1));
        }
    }

    /**
     * Title sequence by step: 0 loads the two images, 1 to 11 reveal the slogan through a clip 10
     * px wider each step, 12 to 19 show logo and slogan, 20 swaps in the second logo, 21 to 27
     * show it centred, and 28 and above move on to the splash screen.
     */
    void drawTitleAnim(Graphics graphics, int step) {
        // The white fill stops from step 28 on.
        if (this.introStep < 28) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        if (step == 0) {
            this.logoImage = this.loadImage("/monternet.png");
            this.sloganImage = this.loadImage("/slogan.png");
            // At step 0 the clip is 0 px wide, so none of the slogan shows yet.
            graphics.setClip(this.screenWidth - this.sloganImage.getWidth() >> 1, 107, step * 10, 20);
            graphics.drawImage(this.sloganImage, this.screenWidth - this.sloganImage.getWidth() >> 1, 87, Graphics.TOP | Graphics.LEFT);
        } else if (step < 12) {
            // Example: step 5 shows the first 50 px of the slogan.
            graphics.setClip(this.screenWidth - this.sloganImage.getWidth() >> 1, 107, step * 10, 20);
            graphics.drawImage(this.sloganImage, this.screenWidth - this.sloganImage.getWidth() >> 1, 107, Graphics.TOP | Graphics.LEFT);
        } else if (step < 20) {
            graphics.drawImage(this.logoImage, this.screenWidth - this.sloganImage.getWidth() >> 1, 24, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.sloganImage, this.screenWidth - this.sloganImage.getWidth() >> 1, 107, Graphics.TOP | Graphics.LEFT);
        } else if (step == 20) {
            this.sloganImage = null;
            this.logoImage = this.loadImage("/sinalogo.png");
        } else if (step < 28) {
            graphics.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            this.screenState = splashState;
            this.logoImage = null;
        }
    }

    /**
     * Draws bg four times, offset by the screen size less 16 px, and moves the whole set up and
     * left by speed on each call. The offsets restart when scrollX reaches exactly -96, so at
     * speed 1 one cycle takes 96 frames.
     */
    void drawScrollingBackground(Graphics graphics, int speed, Image bg) {
        if (this.scrollX == -96) {
            this.scrollX = 0;
            this.scrollY = 0;
        }
        // The compound assignments move the offsets before the first copy is drawn.
        graphics.drawImage(bg, this.scrollX -= speed, this.scrollY -= speed, 0);
        graphics.drawImage(bg, this.scrollX + this.screenWidth - 16, this.scrollY, 0);
        graphics.drawImage(bg, this.scrollX + this.screenWidth - 16, this.scrollY + this.screenHeight - 16, 0);
        graphics.drawImage(bg, this.scrollX, this.scrollY + this.screenHeight - 16, 0);
    }

    /**
     * Rebuilds one tile on demand from the same strip as buildTileImages. index is 0-based, and
     * the + 1 makes the offset match tile k there. Image.createImage gives a mutable image that
     * MIDP fills with white, whereas the bulk builder starts from a transparent one.
     */
    private void buildTileImage(int imgType, int index) {
        try {
            index += 1;
            this.tileImages[index - 1] = Image.createImage(this.tileWidth - 2, this.tileHeight - 2);
            this.tileImages[index - 1].getGraphics().drawImage(this.backgroundImages[imgType], (1 - index) * (this.tileWidth - 2), 0, 0);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
