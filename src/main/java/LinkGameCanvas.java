/*
 * Runs a tile-matching puzzle game on a full-screen MIDP canvas. The instance built with the
 * midlet drives screens, input, timing and drawing. A second instance, built with the grid-size
 * constructor and held in boardModel, stores the tile grid and answers whether two tiles can be
 * linked. keyPressed changes gameState and the play data, while the run thread requests repaints;
 * paint draws the screen for the current state and, in play, also advances the clock through
 * updateTimer. A successful link is written into the grid as path marks by tryConnect and painted
 * once through serviceRepaints, then the grid is cleared and the level's packing rule applies; the
 * board is reshuffled, or the round ends, when no pair is left. Rankings live in a record store of
 * five "name$score" records, read and sorted at start-up and rewritten after a name is entered.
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

public class LinkGameCanvas extends FullCanvas implements Runnable {
	/**
	 * Progress marker written just before steps that may throw. The catch blocks of paint and
	 * keyPressed put it into errorText, so the error screen tells which drawing or parsing step
	 * failed.
	 */
	private int errorStep;
	/**
	 * Set by loadRankings to the index of "(" minus one in the two score strings being compared.
	 * Shown only in the key-handler error text.
	 */
	int scoreDigitsA, scoreDigitsB;
	/**
	 * Top-left offset of the scrolling next-level background. drawScrollingBackground moves both
	 * by the same step and resets them together.
	 */
	int bgOffsetY, bgOffsetX;
	/**
	 * The run loop exits once this is true. stopThread sets it, and starting a game clears it
	 * before startThread is called.
	 */
	private boolean stopRequested;
	/**
	 * Distance of the burst copies from the cell centre. drawHitEffect adds one per call, and
	 * paint resets it once it passes 20.
	 */
	byte hitEffectRadius = 0;
	/**
	 * 0 plays the link click and shows 开 in settings; 1 keeps quiet. The star key flips it with
	 * XOR 1, so it stays 0 or 1.
	 */
	byte soundSetting;
	/**
	 * decorSetting picks the play-screen animation (0 clouds, 1 stars). optionRow is the settings
	 * row being edited. blinkPhase flips on every settings paint so that the edited value blinks.
	 */
	byte decorSetting, optionRow, blinkPhase;
	/**
	 * 1 while the burst around the last removed tile is playing. It is set at random on a
	 * successful link and cleared when the radius passes 20.
	 */
	byte showHitEffect;
	/**
	 * Screen states are arbitrary distinct ints compared in the switches of keyPressed and paint.
	 * pauseGame also uses 345667 as a parked state that no switch handles.
	 */
	final int settingsState = -33;
	/**
	 * Indexed by gameMode: 0 normal, 1 expert, 2 two players.
	 */
	String modeNames[] = { "普通模式", "专家模式", "双人模式" };
	/**
	 * The order must match the menuSelection branches in keyPressed: 0 start, 1 mode, 2 settings,
	 * 3 help, 4 ranking, 5 about, 6 exit.
	 */
	String menuItems[] = { " 开       始", " 模       式", " 设       置",
			" 帮       助", " 爬  行  榜", " 关       于", " 退       出" };
	/**
	 * Counts painted play frames. drawHitEffect takes frameCount % 9 to choose which burst pattern
	 * to draw.
	 */
	long frameCount;
	/**
	 * Advanced only by the play paint when stars are on. Star frames step on the calls where it is
	 * even.
	 */
	int starTick; // 星星动画计数

	/**
	 * Current frame, 0 to 2, of each star. Stars 0 to 2 use the big images and stars 3 to 5 the
	 * small ones.
	 */
	byte[] starFrames = new byte[6];
	Image[] blastImages, cloudImages;
	Image[] bigStarImages, smallStarImages;
	/**
	 * x and y of each star. An x of 0 marks a star that is waiting to be respawned at a random
	 * spot.
	 */
	int starPositions[][] = new int[6][2];
	/**
	 * Same scheme for the three clouds. Cloud 0 uses the big image and moves 1 px per frame; the
	 * others use the small image and move 2 px.
	 */
	int cloudPositions[][] = new int[3][2];
	boolean dirty;
	boolean boardReady;
	/**
	 * 1-based cells of the last linked pair. They centre the blast images on both cells and the
	 * burst effect on the first.
	 */
	int lastX1, lastX2, lastY1, lastY2;
	/**
	 * Counts down 2, 1, 0 over three play frames after a link, showing blastImages[0], [1] and
	 * [2]. Nothing is drawn once it drops below 0.
	 */
	byte blastTimer;
	// 声音
	byte[] soundData = { 0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x09, 0x16,
			(byte) 0x92, (byte) 0xB0, 0x20, (byte) 0xC0, 0x00 };
	/**
	 * Click played on each successful link while soundSetting is 0.
	 */
	private Sound clickSound = new Sound(soundData, 1);
	Random random = new Random();
	/**
	 * Frames left to show the bonus-hint banner in two-player mode. Each play paint shows it once
	 * and takes one off.
	 */
	byte bonusTimer;
	/**
	 * Only 0 or 1. updateTimer flips it each time a two-player turn ends, and it picks whose score
	 * and hints change.
	 */
	private byte currentPlayer; // the current player of DIY mode
	byte hintsLeftPlayer1, hintsLeftPlayer2; // the remaining helps of each
												// player in DIY mode
	int scorePlayer1, scorePlayer2; // the game scores in DIY mode
	Image backImageDual;// the background picture of DIY mode
	/**
	 * Separate screen for typing the two player names. The constructor links it back to this
	 * canvas and the midlet.
	 */
	private NameInputForm nameForm = new NameInputForm();
	String playerName1, playerName2; // player names in DIY mode

	/**
	 * Screen shown between two-player turns. It is also the first screen of a two-player game.
	 */
	private final int turnState = 342;
	/**
	 * Frame counters for the blinking arrow on the first rules page and for the alternating win
	 * images.
	 */
	private int helpBlinkTick;
	private int winBlinkTick;
	private boolean inited = false; 

	/**
	 * gameMode: 0 normal, 1 expert, 2 two players, chosen on the mode screen. It selects the
	 * images, colours, clock and scoring.
	 */
	private byte gameMode, extraByte;
	private Image rightArrowImage;
	private Image leftArrowImage;
	private Image confirmImage;
	/**
	 * Captured once, when the canvas is created, from the canvas size.
	 */
	private final int screenWidth = getWidth();
	private final int screenHeight = getHeight();
	private byte rulesPage; // the page number of game rules which have two
							// pages
	private final int emptyValue = 0;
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
	/**
	 * Shows errorText after an exception in run or keyPressed. The catch in paint draws the same
	 * kind of text directly.
	 */
	private final int errorState = 100;
	private final int modeSelectState = 543;

	/**
	 * Text for the error screen: a letter naming where it failed ("r", "K" or "p"), then state or
	 * step values, then the exception.
	 */
	private String errorText;
	private int debugValue;
	private Image dayBackground = null;// 日间背景图片引用
	private Image menuBarImage = null;// 菜单背景条引用
	private Image[] backgroundImages;
	private int gameState;
	private int menuSelection;
	private int frameDelay = 60; // 动画延迟
	private Thread gameThread;
	private int introStep;
	private Image sloganImage;

	private Image logoImage;

	private Image spareImage = null;

	private Image gameOverImage = null;

	private Image winImage1 = null;

	private Image winImage2 = null;

	/**
	 * Five ranking rows, kept sorted by score after loadRankings and saveRankings. rankScores
	 * holds strings like "500 (普通)", and the number is parsed back from the text before " (".
	 */
	private String[] rankNames = { "Anon", "Anon", "Anon", "Anon", "Anon" };
	/**
	 * Single letters cut from nameBytes on each name-entry paint.
	 */
	private String nameChar1 = new String("W"), nameChar2 = new String("W"),
			nameChar3 = new String("W"), nameChar4 = new String("W"),
			nameChar5 = new String("W");
	/**
	 * The five editable name characters. Each cycles through A to Z and a space.
	 */
	private byte[] nameBytes = { 'W', 'W', 'W', 'W', 'Z' };

	private String[] rankScores = { "500 (普通)", "400 (普通)", "300 (普通)",
			"200 (普通)", "100 (普通)" };
	/**
	 * Opened and closed inside loadRankings and saveRankings. It is not held open between calls.
	 */
	private RecordStore recordStore = null;
	/**
	 * Index, 0 to 4, of the name character being edited.
	 */
	private int nameCursor;
	private Image backImageExpert = null;
	/**
	 * Set to 1 by pauseGame so that showNotify knows to call resumeGame. savedState keeps the
	 * state to return to.
	 */
	private int pauseFlag;
	private int savedState;
	private static final long currentMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Time of the last clock tick. updateTimer takes one unit off timeLeft whenever enough time
	 * has passed since then.
	 */
	private long lastTickTime;
	/**
	 * Static images shared by all instances. The main-menu key handler sets them to null, and
	 * loadImages reloads them for the chosen mode.
	 */
	public static Image backImage;
	public static Image timeBarImage;
	public static Image timeBarImage2;
	private GameMIDlet midlet;

	/**
	 * Cursor cell, 1-based like getCell. It wraps at the board edges.
	 */
	private int cursorCol = 0;
	private int cursorRow = 0;
	/**
	 * First selected cell, 1-based, or -1 when nothing is selected.
	 */
	private int selectedCol;
	private int selectedRow;
	/**
	 * Hint pair as 0-based cells decoded by showHint, or -1 when no hint is shown.
	 */
	private int hintCol1;
	private int hintCol2;
	private int hintRow1;
	private int hintRow2;
	/**
	 * Cell size in pixels, set per game type from cellWidths and cellHeights.
	 */
	public int cellHeight;
	public int cellWidth;
	private int colCount;
	private int rowCount;
	public int introTimer;
	/**
	 * Left margin of the board in pixels; boardTop is the top margin. Both also set the size of
	 * the border lines drawn for paths that run round the board.
	 */
	private int cellPadding;
	private int boardTop;
	private int lineWidth;
	private int lineColor; // 线的颜色
	private int blackColor; // 黑色
	private int redColor; // 红
	private int greenColor; // 绿
	private int whiteColor; // 白色
	private int selectColor; // 选择的颜色
	/**
	 * Current level. It is also the rule number passed to applyGravity, and reaching 7 means the
	 * game is won.
	 */
	public int level;

	/**
	 * Score in the one-player modes. The two-player mode uses scorePlayer1 and scorePlayer2
	 * instead.
	 */
	private int totalScore;
	private int timeLeft; // 游戏剩余的时间
	/**
	 * Board layout index: 0 is the small board and 1 the large one. Two-player games use 1.
	 */
	public int gameType;
	/**
	 * One image per tile kind, cut from the background strip. Released at round end and recreated
	 * on demand in paint.
	 */
	public Image[] cellImages;

	/**
	 * Number of tile kinds for the game type. It is also passed to the board as its colour count.
	 */
	public int tileCount;
	public Image helpIcon; // 提示
	public Image newRowImage; // 重排提示

	/**
	 * Second instance of this class, made with the grid constructor. Only its grid, path marks and
	 * scores are used.
	 */
	private LinkGameCanvas boardModel;
	/**
	 * tileCounts, rowCounts and colCounts are indexed by gameType. Type 0 gives a 6 x 5 board of
	 * 30 cells and 20 kinds; type 1 gives a 9 x 8 board of 72 cells and 27 kinds.
	 */
	private int tileCounts[] = { 20, 27 };// 每种游戏类型的方块数量。
	private int cellWidths[] = { 19, 13, 19 };// 每种游戏类型每个游戏格的宽度
	private int cellHeights[] = { 19, 13, 19 };// 每种游戏类型每个游戏格的高度
	private int rowCounts[] = { 5, 8 };// 每种游戏类型游戏的行数
	private int colCounts[] = { 6, 9 };// 每种游戏类型游戏的列数
	/**
	 * grid[x][y], 0-based column then row. Values 0 and up are tile kinds, -1 is empty, -10 to -15
	 * are path marks set by tryConnect, and values below -1000 are edge tiles whose path leaves
	 * the board.
	 */
	private int[][] grid;
	private int gridHeight;
	private int gridWidth;
	/**
	 * Number of tile kinds the board is filled with; initBoard takes it as the modulus for kinds.
	 */
	private int colorCount;

	/**
	 * Points returned by tryConnect for a straight link, one bend and two bends.
	 */
	private int straightLinkScore;
	private int oneTurnLinkScore;
	private int twoTurnLinkScore;
	/**
	 * Path marks written into the grid by tryConnect and compared in paint through boardModel.
	 */
	public int verticalLinkMark;
	public int horizontalLinkMark;
	/**
	 * Added when an edge tile is encoded, and added back by paint when it decodes one.
	 */
	public int edgeTileOffset;
	public int cornerMarkLeftDown;
	public int cornerMarkLeftUp;
	public int cornerMarkRightDown;
	public int cornerMarkRightUp;
	private int undoLimit;
	/**
	 * Left margin and top offset of the board in pixels, per game type.
	 */
	private int[] boardPaddings = { 7, 6, 2};
	private int[] boardTopOffsets = { 27, 22, 2 };
	/**
	 * Colour of the time bar, indexed by gameMode.
	 */
	private int[] barColors = { 0x00AC0202, 0x00030E9F, 0x00FFA200, };
	private int accentColor;
	private int timeLimit;
	private int shuffleCount; //重排次数
	private int hintCount;// 提示次数
	/**
	 * Index 2 is the two-player clock. At the tick rates in updateTimer, 201 units last about 50 s
	 * and 451 units about 291 s, and 3100 one-second units make 100 turns of 31.
	 */
	private int[] timeLimits = {201,451,3100}; // 每种游戏类型的时间上限

	/**
	 * Builds the game screen. It starts in the logo state, sets the drawing defaults and loads the
	 * ranking table from the record store, so the table is ready before any game.
	 */
	public LinkGameCanvas(GameMIDlet midlet) {

		try {
			this.midlet = midlet;			
		} catch (Exception e) {
		}

		// The name form needs both links to switch back to this canvas.
		nameForm.midlet = midlet;
		nameForm.gameScreen = this;
		gameState = logoState;
		cursorCol = 1;
		cursorRow = 1;
		selectedCol = -1;
		selectedRow = -1;
		hintCol1 = -1;
		hintCol2 = -1;
		hintRow1 = -1;
		hintRow2 = -1;
		cellHeight = 19;
		cellWidth = 19;
		introTimer = 35;
		cellPadding = 2;
		boardTop = 2;
		undoLimit = 100;
		lineWidth = 2;
		lineColor = 0x00FF3232; // 线的颜色
		blackColor = 0x00000000; // 黑色
		redColor = 0x00FF0000; // 红
		greenColor = 0x0000FF00; // 绿
		whiteColor = 0x00FFFFFF; // 白色
		selectColor = 0x002200FF; // 选择的颜色
		level = 1;
		accentColor = 0x007777FF;
		timeLimit = 100;
		shuffleCount = 4; // 重排次数
		hintCount = 6;// 提示次数
		gameType = 0;
		loadRankings();
	}

	/**
	 * Builds a board-only instance. The path marks and scores are set before initBoard, because
	 * initBoard repeats until findAvailablePair sees a tryConnect result above 0; with zero scores
	 * it would shuffle forever. An odd cell count leaves grid null, since tiles are dealt in
	 * pairs.
	 */
	public LinkGameCanvas(int gridWidth_,int gridHeight_,int _colorCount) {
		nameForm.gameScreen = this;
		this.gridHeight = 0;
		this.gridWidth = 0;
		this.colorCount = 0;
		straightLinkScore = 10;
		oneTurnLinkScore = 20;
		twoTurnLinkScore = 50;
		verticalLinkMark = -10;
		horizontalLinkMark = -11;
		edgeTileOffset = -10;
		cornerMarkLeftDown = -12;
		cornerMarkLeftUp = -13;
		cornerMarkRightDown = -14;
		cornerMarkRightUp = -15;
		if ((gridHeight_ * gridWidth_) % 2 == 0) {
			this.gridHeight = gridHeight_;
			this.gridWidth = gridWidth_;
			this.colorCount = _colorCount;
			initBoard(this.gridWidth, this.gridHeight);
		}
	}

	/**
	 * Configures sizes and counters for game type 0 or 1 and deals a new board. It must run before
	 * loadImages and createBoardImages, because it allocates cellImages for them. It also resets
	 * the cursor, selection, hint, level, score, shuffles and hints.
	 */
	public void setGameType(int _type) {
		this.gameType = _type;
		this.cellWidth = cellWidths[this.gameType];
		this.cellHeight = cellHeights[this.gameType];
		this.colCount = colCounts[this.gameType];
		this.rowCount = rowCounts[this.gameType];
		this.cellPadding = boardPaddings[this.gameType];
		this.boardTop = boardTopOffsets[this.gameType];
		this.tileCount =tileCounts[this.gameType];
		cellImages =new Image[tileCount];
		this.cursorCol = 1;
		this.cursorRow = 1;
		this.selectedCol = -1;
		this.selectedRow = -1;
		this.hintCol1 = -1;
		this.hintCol2 = -1;
		this.hintRow1 = -1;
		this.hintRow2 = -1;

		// Drops the old grid before the board instance is replaced.
		if (boardModel != null) {
			boardModel.releaseGrid();
			boardModel = null;
		}
		boardModel = new LinkGameCanvas(this.colCount,this.rowCount,
				this.tileCount);
		this.level = 1; // 设置为游戏关数
		this.totalScore = 0;
		this.shuffleCount = 4;
		this.hintCount = 6;
		this.timeLeft = timeLimits[gameType];
		// The two-player clock starts from timeLimits[2] whatever the board type.
		if (gameMode == 2) {
			this.timeLeft = timeLimits[2];
		}
	}

	public void releaseGrid() {
		grid = null;
	}

	// 是不是在格式当中
	public int getCell(int x, int y) {
		// x is the 1-based column and y the 1-based row. Anything outside the board returns -1,
		// which is the same value as an empty cell.
		if (x > gridWidth || x < 1 || y > gridHeight || y < 1)
			return -1;
		return grid[x - 1][y - 1];
	}

	// 返回1为成功，返回0为不成功
	public int setCell(int x, int y, int aValue) {
		// Positions off the board are ignored. Others map to grid[x - 1][y - 1].
		if (x > gridWidth || x < 1 || y > gridHeight || y < 1)
			return 0;
		grid[x - 1][y - 1] = aValue;
		return 1;
	}

	// 使用“洗牌程序”重排(随即交换)
	public void shuffleGrid() {
		// Path marks are cleared first, so only tiles and -1 are moved. Then every cell is swapped
		// with a randomly chosen one, which keeps the count of each kind, and so the pairs,
		// unchanged.
		int xTmp;
		int yTmp;
		int cellTmp;
		Random random = new Random();
		normalizeGrid();
		for (int x = 0; x < gridWidth; x++)
			for (int y = 0; y < gridHeight; y++) {
				xTmp = Math.abs(random.nextInt()) % gridWidth;
				yTmp = Math.abs(random.nextInt()) % gridHeight;
				cellTmp = grid[x][y];
				grid[x][y] = grid[xTmp][yTmp];
				grid[xTmp][yTmp] = cellTmp;
			}
	}

	// 把小于-1的格子值重置为-1
	public void normalizeGrid() {
		// Turns path marks and edge-encoded values back into empty cells. The run sums in
		// tryConnect need every free cell to be exactly -1.
		for (int x = 0; x < gridWidth; x++)
			for (int y = 0; y < gridHeight; y++) {
				if (grid[x][y] < -1) {
					grid[x][y] = -1;
				}
			}
	}

	// 测试两个方形的连接
	// 返回0为没有连接
	// 返回>0为已连接
	public int tryConnect(int x1, int y1, int x2, int y2,
			boolean removeIfConnect) {
		// Tests whether the tiles at 1-based (x1, y1) and (x2, y2) can be joined by at most three
		// straight segments through empty cells, which may also run just outside the board. It
		// returns 10, 20 or 50 for zero, one or two bends, and 0 otherwise. With removeIfConnect
		// it writes the path as marks but leaves the two tiles for the caller to clear. A run of k
		// cells is free when its sum is -k: with only -1 and non-negative values present, one tile
		// lifts the sum above -k.
		--x1;
		--y1;
		--x2;
		--y2;
		if (x1 == x2 && y1 == y2)
			return 0;// 第一点等于第二点
		if ((x1 < 0) || (x1 > gridWidth - 1) || (y1 < 0)
				|| (y1 > gridHeight - 1))
			return 0;
		if ((x2 < 0) || (x2 > gridWidth - 1) || (y2 < 0)
				|| (y2 > gridHeight - 1))
			return 0;
		// Different kinds, or an empty or marked end cell, can never link.
		if (grid[x1][y1] != grid[x2][y2])
			return 0;
		if (grid[x1][y1] < 0 || grid[x2][y2] < 0)
			return 0;

		// 垂直
		if (x1 == x2) {
			// Same column: the cells strictly between the two ends must all be empty. For example,
			// rows 1 and 4 need the cells at rows 2 and 3 to sum to -2; adjacent tiles have an
			// empty run and link at once.
			int iTmp;
			if (y1 > y2) {
				iTmp = y1;
				y1 = y2;
				y2 = iTmp;
			}

			iTmp = 0;
			for (int i = y1 + 1; i < y2; i++) {
				iTmp += grid[x1][i];
			}
			if (-iTmp == (y2 - y1 - 1)) {
				// 已连接，需要清除
				if (removeIfConnect)
					for (int i = y1 + 1; i < y2; i++) {
						grid[x1][i] = verticalLinkMark;
					}
				return straightLinkScore;
			}
		}

		//对比上下
		if (y1 == y2) { 
			// Same row, same test along x.
			int iTmp;
			if (x1 > x2) {
				iTmp = x1;
				x1 = x2;
				x2 = iTmp;
			}

			iTmp = 0;
			for (int i = x1 + 1; i < x2; i++) {
				iTmp += grid[i][y1];
			}
			if (-iTmp == (x2 - x1 - 1)) {
				// 已连接，需要清除
				if (removeIfConnect)
					for (int i = x1 + 1; i < x2; i++) {
						grid[i][y1] = horizontalLinkMark;
					}
				return straightLinkScore;
			}
		}

		// 检查水平和垂直方向是否两点相连接
		int iTmp = 0;

		// One bend. The ends are swapped so that x1 <= x2, then the two L-shapes with corner (x2,
		// y1) or (x1, y2) are tried. The corner is inside the counted run, so it must be empty
		// too; from (0,0) to (2,2) via (2,0), the run is (1,0), (2,0), (2,1), which is 3 cells and
		// matches (2-0)+(2-0)-1.
		if (x1 > x2) {
			int iTmp2 = x1;
			x1 = x2;
			x2 = iTmp2;

			iTmp2 = y1;
			y1 = y2;
			y2 = iTmp2;
		}

		// y1 < y2 means the second end lies lower on the screen, since row 0 is at the top.
		if (y1 < y2) {
			// 检查直角同x1 y2
			for (int i = x1 + 1; i <= x2; i++) {
				iTmp += grid[i][y1];
			}
			for (int i = y1 + 1; i < y2; i++) {
				iTmp += grid[x2][i];
			}
			if (-iTmp == ((x2 - x1) + (y2 - y1) - 1)) {
				// 已连接，需要清除
				if (removeIfConnect) {
					for (int i = x1 + 1; i <= x2; i++) {
						grid[i][y1] = horizontalLinkMark;
					}
					for (int i = y1 + 1; i < y2; i++) {
						grid[x2][i] = verticalLinkMark;
					}
					// The corner at (x2, y1) joins a line from the left with one going down, which
					// is how paint draws cornerMarkLeftDown.
					grid[x2][y1] = cornerMarkLeftDown; // 转角
				}
				return oneTurnLinkScore;
			}

			// 检查直角象限同 x2 y1
			iTmp = 0;
			for (int i = x1; i < x2; i++) {
				iTmp += grid[i][y2];
			}
			for (int i = y1 + 1; i < y2; i++) {
				iTmp += grid[x1][i];
			}
			if (-iTmp == ((x2 - x1) + (y2 - y1) - 1)) {
				// 已连接，需要清除
				if (removeIfConnect) {
					for (int i = x1; i < x2; i++) {
						grid[i][y2] = horizontalLinkMark;
					}
					for (int i = y1 + 1; i < y2; i++) {
						grid[x1][i] = verticalLinkMark;
					}
					grid[x1][y2] = cornerMarkRightUp; // 转角
				}
				return oneTurnLinkScore;
			}
		} else {
			// 检查直角象限同 x1 y2
			iTmp = 0;
			// Here the right end lies on the same row or above. The corners therefore get the
			// up-facing and down-facing marks in mirrored form.
			for (int i = x1 + 1; i <= x2; i++) {
				iTmp += grid[i][y1];
			}
			for (int i = y2 + 1; i < y1; i++) {
				iTmp += grid[x2][i];
			}
			if (-iTmp == ((x2 - x1) + (y1 - y2) - 1)) {
				// 已连接，需要清除
				if (removeIfConnect) {
					for (int i = x1 + 1; i <= x2; i++) {
						grid[i][y1] = horizontalLinkMark;
					}
					for (int i = y2 + 1; i < y1; i++) {
						grid[x2][i] = verticalLinkMark;
					}
					grid[x2][y1] = cornerMarkLeftUp; // 转角
				}
				return oneTurnLinkScore;
			}

			// 检查直角象限同 x2 y1
			iTmp = 0;
			for (int i = x1; i < x2; i++) {
				iTmp += grid[i][y2];
			}
			for (int i = y2 + 1; i < y1; i++) {
				iTmp += grid[x1][i];
			}
			if (-iTmp == ((x2 - x1) + (y1 - y2) - 1)) {
				// 已连接，需要清除
				if (removeIfConnect) {
					for (int i = x1; i < x2; i++) {
						grid[i][y2] = horizontalLinkMark;
					}
					for (int i = y2 + 1; i < y1; i++) {
						grid[x1][i] = verticalLinkMark;
					}
					grid[x1][y2] = cornerMarkRightDown; // 转角
				}
				return oneTurnLinkScore;
			}
		}

		// 从 x1,y1 开始
		// 搜索水平轴垂直线后，在同一垂直线上检查x2，y2是否在
		int tmpX;
		// Two bends through a column tmpX. Columns are tried outward from x1, nearest first,
		// skipping any that fall off the board. A column qualifies when its span between the two
		// rows, corners included, is empty and both horizontal legs to it are empty.
		int tmpYTop;
		int tmpYBottom;

		if (y1 > y2) {
			tmpYTop = y2;
			tmpYBottom = y1;
		} else {
			tmpYTop = y1;
			tmpYBottom = y2;
		}
		tmpX = x1;
		iTmp = 0;
		// iTmp steps 1, -1, 2, -2, ...: negating flips the side, and adding 1 on the positive side
		// moves one column further out. The loop ends once |iTmp| reaches gridWidth.
		while (Math.abs(iTmp) < gridWidth) {
			iTmp = -iTmp;
			if (iTmp >= 0)
				iTmp++;
			tmpX = x1 + iTmp;
			if (tmpX >= gridWidth || tmpX < 0)
				continue;

			int iTmp2 = 0;
			// The span includes both end rows, because the corners (tmpX, y1) and (tmpX, y2) must
			// be free.
			for (int j = tmpYTop; j <= tmpYBottom; j++) {
				iTmp2 += grid[tmpX][j];
			}
			if (-iTmp2 != tmpYBottom - tmpYTop + 1) {
				continue;
			}

			// 检查水平线X的连接
			iTmp2 = 0;
			// Leg from x1 to tmpX. It leaves out the tile at x1 and includes the corner at tmpX.
			if (x1 > tmpX) {
				for (int j = tmpX; j < x1; j++)
					iTmp2 += grid[j][y1];
			} else {
				for (int j = x1 + 1; j <= tmpX; j++)
					iTmp2 += grid[j][y1];
			}
			if (-iTmp2 != Math.abs(x1 - tmpX))
				continue;

			// 检查水平线x2的连接

			iTmp2 = 0;
			if (x2 > tmpX) {
				for (int j = tmpX; j < x2; j++) {
					iTmp2 += grid[j][y2];
				}
			} else {
				for (int j = x2 + 1; j <= tmpX; j++) {
					iTmp2 += grid[j][y2];
				}
			}
			if (-iTmp2 != Math.abs(x2 - tmpX))
				continue;
			// 开始连接，如果需要删除
			if (removeIfConnect) {
				if (x1 > tmpX)
					for (int j = tmpX; j < x1; j++)
						grid[j][y1] = horizontalLinkMark; // x轴线
				else
					for (int j = x1 + 1; j <= tmpX; j++)
						grid[j][y1] = horizontalLinkMark; // x轴线

				if (x2 > tmpX)
					for (int j = tmpX; j < x2; j++)
						grid[j][y2] = horizontalLinkMark; // x轴线
				else
					for (int j = x2 + 1; j <= tmpX; j++)
						grid[j][y2] = horizontalLinkMark; // x轴线

				// Each corner mark depends on which side of the end tmpX lies and on whether y1 is
				// above y2.
				if (x1 > tmpX) {
					if (y1 < y2)
						grid[tmpX][y1] = cornerMarkRightDown;
					else
						grid[tmpX][y1] = cornerMarkRightUp;
				} else {
					if (y1 < y2)
						grid[tmpX][y1] = cornerMarkLeftDown;
					else
						grid[tmpX][y1] = cornerMarkLeftUp;
				}

				if (x2 > tmpX) {
					if (y1 < y2)
						grid[tmpX][y2] = cornerMarkRightUp;
					else
						grid[tmpX][y2] = cornerMarkRightDown;
				} else {
					if (y1 < y2)
						grid[tmpX][y2] = cornerMarkLeftUp;
					else
						grid[tmpX][y2] = cornerMarkLeftDown;

				}
				// 在同一垂直线上连接x1 y1 x2 y2
				for (int j = tmpYTop + 1; j < tmpYBottom; j++) {
					grid[tmpX][j] = verticalLinkMark;
				}
			}
			return twoTurnLinkScore;
		}

		// 检查是否矩形的左角可达
		iTmp = 0;
		// Two bends round the left margin. Both rows must be empty from column 0 up to each tile.
		// A tile in column 0 has its own cell encoded as -v + edgeTileOffset + horizontalLinkMark
		// * 100, so kind 5 becomes -5 - 10 - 1100 = -1115; this keeps the kind for drawing while
		// paint still sees a horizontal mark at the edge.
		for (int j = 0; j < x1; j++) {
			iTmp += grid[j][y1];
		}
		if (-iTmp == x1) {
			iTmp = 0;
			for (int j = 0; j < x2; j++) {
				iTmp += grid[j][y2];
			}
			if (-iTmp == x2) {
				// 连接矩形左，如果需要删除
				if (removeIfConnect) {
					for (int j = 0; j < x1; j++) {
						grid[j][y1] = horizontalLinkMark;
					}
					if (x1 == 0) { // 如果有到屏幕的边缘
						grid[0][y1] = -(grid[0][y1]) + edgeTileOffset
								+ horizontalLinkMark * 100;
					}

					for (int j = 0; j < x2; j++) {
						grid[j][y2] = horizontalLinkMark;
					}
					if (x2 == 0) { // 如果连接到屏幕边缘
						grid[0][y2] = -(grid[0][y2]) + edgeTileOffset
								+ horizontalLinkMark * 100;
					}
				}
				return twoTurnLinkScore;
			}
		}

		// 检查右边矩形
		iTmp = 0;
		// Same test round the right margin, with both rows empty from each tile to the last
		// column.
		for (int j = x1 + 1; j < gridWidth; j++) {
			iTmp += grid[j][y1];
		}
		if (-iTmp == gridWidth - x1 - 1) {
			iTmp = 0;
			for (int j = x2 + 1; j < gridWidth; j++) {
				iTmp += grid[j][y2];
			}
			if (-iTmp == gridWidth - x2 - 1) {
				// 连接矩形右边，如果需要删除
				if (removeIfConnect) {
					for (int j = x1 + 1; j < gridWidth; j++) {
						grid[j][y1] = horizontalLinkMark;
					}
					if (x1 == gridWidth - 1) { // 连接到屏幕边缘
						grid[x1][y1] = -(grid[x1][y1]) + edgeTileOffset
								+ horizontalLinkMark * 100;
					}

					for (int j = x2 + 1; j < gridWidth; j++) {
						grid[j][y2] = horizontalLinkMark;
					}
					if (x2 == gridWidth - 1) { // 连接到屏幕边缘
						grid[x2][y2] = -(grid[x2][y2]) + edgeTileOffset
								+ horizontalLinkMark * 100;
					}
				}
				return twoTurnLinkScore;
			}
		}

		// 从X1，Y1到x2，y2同一水平线
		int tmpY;
		// Two bends through a row tmpY, searched outward from y1 like the column search. It is
		// tried only after both column detours and both side margins have failed, so a column path
		// always wins when one exists.
		int tmpXLeft;
		int tmpXRight;
		if (x1 > x2) {
			tmpXLeft = x2;
			tmpXRight = x1;
		} else {
			tmpXLeft = x1;
			tmpXRight = x2;
		}

		tmpY = y1;
		iTmp = 0;
		// iTmp again steps 1, -1, 2, -2, ... so that rows nearer to y1 are tried first.
		while (Math.abs(iTmp) < gridHeight) {
			iTmp = -iTmp;
			if (iTmp >= 0)
				iTmp++;
			tmpY = y1 + iTmp;
			if (tmpY >= gridHeight || tmpY < 0)
				continue;

			int iTmp2 = 0;
			for (int j = tmpXLeft; j <= tmpXRight; j++) {
				iTmp2 += grid[j][tmpY];
			}
			if (-iTmp2 != tmpXRight - tmpXLeft + 1) {
				continue;
			}

			// 水平线 y1的检查连接
			iTmp2 = 0;
			if (y1 > tmpY) {
				for (int j = tmpY; j < y1; j++) {
					iTmp2 += grid[x1][j];
				}
			} else {
				for (int j = y1 + 1; j <= tmpY; j++) {
					iTmp2 += grid[x1][j];
				}
			}
			if (-iTmp2 != Math.abs(y1 - tmpY))
				continue;

			// 水平线y2的检查连接

			iTmp2 = 0;
			if (y2 > tmpY) {
				for (int j = tmpY; j < y2; j++) {
					iTmp2 += grid[x2][j];
				}
			} else {
				for (int j = y2 + 1; j <= tmpY; j++) {
					iTmp2 += grid[x2][j];
				}
			}
			if (-iTmp2 != Math.abs(y2 - tmpY))
				continue;
			// 连接 如果需要删除
			if (removeIfConnect) {
				if (y1 > tmpY)
					for (int j = tmpY; j < y1; j++)
						grid[x1][j] = verticalLinkMark; // x轴线
				else
					for (int j = y1 + 1; j <= tmpY; j++)
						grid[x1][j] = verticalLinkMark; // x轴线

				if (y2 > tmpY)
					for (int j = tmpY; j < y2; j++)
						grid[x2][j] = verticalLinkMark; // x轴线
				else
					for (int j = y2 + 1; j <= tmpY; j++)
						grid[x2][j] = verticalLinkMark; // x轴线

				if (y1 > tmpY) {
					if (x1 < x2)
						grid[x1][tmpY] = cornerMarkRightDown;
					else
						grid[x1][tmpY] = cornerMarkLeftDown;
				} else {
					if (x1 < x2)
						grid[x1][tmpY] = cornerMarkRightUp;
					else
						grid[x1][tmpY] = cornerMarkLeftUp;

				}

				if (y2 > tmpY) {
					if (x1 < x2)
						grid[x2][tmpY] = cornerMarkLeftDown;
					else
						grid[x2][tmpY] = cornerMarkRightDown;
				} else {
					if (x1 < x2)
						grid[x2][tmpY] = cornerMarkLeftUp;
					else
						grid[x2][tmpY] = cornerMarkRightUp;

				}
				// 在同一垂直线连接x1，y1.x2,y2
				for (int j = tmpXLeft + 1; j < tmpXRight; j++) {
					grid[j][tmpY] = horizontalLinkMark;
				}
			}
			return twoTurnLinkScore;
		}

		// 检查是否上矩形
		iTmp = 0;
		// Round the top margin: both columns must be empty above each tile.
		for (int j = 0; j < y1; j++) {
			iTmp += grid[x1][j];
		}
		if (-iTmp == y1) {
			iTmp = 0;
			for (int j = 0; j < y2; j++) {
				iTmp += grid[x2][j];
			}
			if (-iTmp == y2) {
				// 连接连接上矩形，如果需要删除
				if (removeIfConnect) {
					for (int j = 0; j < y1; j++) {
						grid[x1][j] = verticalLinkMark;
					}
					if (y1 == 0) { // 连接到屏幕边缘
						// Horizontal edge encoding is -v-10-1000, so tile 5 becomes -1015.
						// Dividing by 100 gives -10, which matches verticalLinkMark for the
						// border drawing in paint.
						grid[x1][y1] = -(grid[x1][y1]) + edgeTileOffset
								+ verticalLinkMark * 100;
					}

					for (int j = 0; j < y2; j++) {
						grid[x2][j] = verticalLinkMark;
					}
					if (y2 == 0) { // 连接到屏幕边缘
						grid[x2][y2] = -(grid[x2][y2]) + edgeTileOffset
								+ verticalLinkMark * 100;
					}
				}
				return twoTurnLinkScore;
			}
		}

		// 检查下矩形
		iTmp = 0;
		// Round the bottom margin. This is the last test, so its failure returns 0.
		for (int j = y1 + 1; j < gridHeight; j++) {
			iTmp += grid[x1][j];
		}
		if (-iTmp == gridHeight - y1 - 1) {
			iTmp = 0;
			for (int j = y2 + 1; j < gridHeight; j++) {
				iTmp += grid[x2][j];
			}
			if (-iTmp == gridHeight - y2 - 1) {
				// 连接下矩形，如果需要删除
				if (removeIfConnect) {
					for (int j = y1 + 1; j < gridHeight; j++) {
						grid[x1][j] = verticalLinkMark;
					}
					if (y1 == gridHeight - 1) { // 连接到屏幕边缘
						grid[x1][y1] = -(grid[x1][y1]) + edgeTileOffset
								+ verticalLinkMark * 100;
					}

					for (int j = y2 + 1; j < gridHeight; j++) {
						grid[x2][j] = verticalLinkMark;
					}
					if (y2 == gridHeight - 1) { // 连接到屏幕边缘
						grid[x2][y2] = -(grid[x2][y2]) + edgeTileOffset
								+ verticalLinkMark * 100;
					}
				}
				return twoTurnLinkScore;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Deals the board in pairs. Cells are visited column by column, and every two consecutive
	 * cells get the same kind, computed on the first of them. On a 6 x 5 board, (0,0) and (0,1)
	 * both get ((0*6+0)/2) % 20 = 0, and (0,2) and (0,3) get 1; a pair may span two columns, as
	 * (0,4) and (1,0) do. The grid is then shuffled until at least one pair can be linked.
	 */
	public void initBoard(int xNum, int yNum) {
		this.gridWidth = xNum;
		this.gridHeight = yNum;
		grid = new int[gridWidth][gridHeight];
		int pointer = 0;
		int item = 0;
		for (int x = 0; x < gridWidth; x++)
			for (int y = 0; y < gridHeight; y++) {
				pointer = 1 - pointer;
				if (pointer == 1)
					item = ((x * gridWidth + y) / 2) % colorCount;
				grid[x][y] = item;
			}
		do {
			shuffleGrid();
		} while (findAvailablePair() == 0);
	}

	/**
	 * Searches cells in row-major order with m before n, turning an index into x = index %
	 * gridWidth + 1 and y = index / gridWidth + 1. It returns the first linkable pair as m * 1000
	 * + n, or 0 when there is none. Since n > m >= 0, a pair never encodes as 0, and n stays below
	 * 1000 on these boards; on width 6, m = 7 and n = 20 give 7020.
	 */
	public int findAvailablePair() {
		for (int m = 0; m < gridWidth * gridHeight; m++)
			for (int n = m + 1; n < gridWidth * gridHeight; n++) {
				if (tryConnect((m % gridWidth) + 1, (m / gridWidth) + 1,
						(n % gridWidth) + 1, (n / gridWidth) + 1, false) > 0)
					return m * 1000 + n;
			}
		return 0;
	}

	/**
	 * Counts tile cells, meaning values 0 or more. A result of 0 means the level is cleared.
	 */
	public int countTiles() {
		int i = 0;
		for (int x = 0; x < gridWidth; x++)
			for (int y = 0; y < gridHeight; y++) {
				if (grid[x][y] >= 0)
					i++;
			}
		return i;
	}

	/**
	 * Each empty cell is closed by shifting the cells above it down one and putting -1 at the top.
	 * Every column ends with its tiles at the bottom, in their old order. Scanning from the top
	 * works because the cells moved down have already been checked.
	 */
	private void packTilesDown() {
		for (int x = 0; x < gridWidth; x++)
			for (int y = 0; y < gridHeight; y++) {
				if (grid[x][y] < 0) {
					for (int k = y; k > 0; k--) {
						grid[x][k] = grid[x][k - 1];
					}
					grid[x][0] = -1;
				}
			}
	}

	/**
	 * The left columns (x < gridWidth / 2) pack down as in packTilesDown; the right columns are
	 * scanned from the bottom and pack toward row 0. On width 9 the left part is columns 0 to 3.
	 */
	private void packLeftHalfDownRightHalfUp() {
		for (int x = 0; x < gridWidth / 2; x++)
			for (int y = 0; y < gridHeight; y++) {
				if (grid[x][y] < 0) {
					for (int k = y; k > 0; k--) {
						grid[x][k] = grid[x][k - 1];
					}
					grid[x][0] = -1;
				}
			}
		for (int x = gridWidth / 2; x < gridWidth; x++)
			for (int y = gridHeight - 1; y >= 0; y--) {
				if (grid[x][y] < 0) {
					for (int k = y; k < gridHeight - 1; k++) {
						grid[x][k] = grid[x][k + 1];
					}
					grid[x][gridHeight - 1] = -1;
				}
			}
	}

	/**
	 * Each row packs toward column 0. An empty cell is closed by shifting the cells to its right
	 * one step left, with -1 put in the last column. Scanning from the right keeps the moved cells
	 * already checked.
	 */
	private void packTilesLeft() {
		for (int y = 0; y < gridHeight; y++)
			for (int x = gridWidth - 1; x >= 0; x--) {
				if (grid[x][y] < 0) {
					for (int k = x; k < gridWidth - 1; k++) {
						grid[k][y] = grid[k + 1][y];
					}
					grid[gridWidth - 1][y] = -1;
				}
			}
	}

	/**
	 * Rows above gridHeight / 2 pack toward column 0, and the rest pack toward the last column.
	 * With 5 rows, rows 0 and 1 go left and rows 2 to 4 go right.
	 */
	private void packTopHalfLeftBottomHalfRight() {
		for (int y = 0; y < gridHeight / 2; y++)
			for (int x = gridWidth - 1; x >= 0; x--) {
				if (grid[x][y] < 0) {
					for (int k = x; k < gridWidth - 1; k++) {
						grid[k][y] = grid[k + 1][y];
					}
					grid[gridWidth - 1][y] = -1;
				}
			}
		for (int y = gridHeight / 2; y < gridHeight; y++)
			for (int x = 0; x < gridWidth; x++) {
				if (grid[x][y] < 0) {
					for (int k = x; k > 0; k--) {
						grid[k][y] = grid[k - 1][y];
					}
					grid[0][y] = -1;
				}
			}
	}

	/**
	 * Each column is split at gridHeight / 2. The upper part packs up to row 0 and the lower part
	 * down to the last row, which opens a gap in the middle. With 8 rows, rows 0 to 3 pack up and
	 * 4 to 7 pack down; no tile crosses the split.
	 */
	private void packTilesToTopAndBottom() {
		for (int x = 0; x < gridWidth; x++) {
			for (int y = gridHeight / 2 - 1; y >= 0; y--) {
				if (grid[x][y] < 0) {
					for (int k = y; k < gridHeight / 2 - 1; k++) {
						grid[x][k] = grid[x][k + 1];
					}
					grid[x][gridHeight / 2 - 1] = -1;
				}
			}
			for (int y = gridHeight / 2; y < gridHeight; y++) {
				if (grid[x][y] < 0) {
					for (int k = y; k > gridHeight / 2; k--) {
						grid[x][k] = grid[x][k - 1];
					}
					grid[x][gridHeight / 2] = -1;
				}
			}
		}
	}

	/**
	 * Same split on each row at gridWidth / 2. The left part packs to column 0 and the right part
	 * to the last column.
	 */
	private void packTilesToLeftAndRight() {
		for (int y = 0; y < gridHeight; y++) {
			for (int x = gridWidth / 2 - 1; x >= 0; x--) {
				if (grid[x][y] < 0) {
					for (int k = x; k < gridWidth / 2 - 1; k++) {
						grid[k][y] = grid[k + 1][y];
					}
					grid[gridWidth / 2 - 1][y] = -1;
				}
			}
			for (int x = gridWidth / 2; x < gridWidth; x++) {
				if (grid[x][y] < 0) {
					for (int k = x; k > gridWidth / 2; k--) {
						grid[k][y] = grid[k - 1][y];
					}
					grid[gridWidth / 2][y] = -1;
				}
			}
		}
	}

	/**
	 * The opposite of packTilesToTopAndBottom. The upper part packs down toward row gridHeight / 2
	 * - 1 and the lower part up toward row gridHeight / 2, closing the gaps at the centre.
	 */
	private void packTilesToMiddleRows() {
		for (int x = 0; x < gridWidth; x++) {
			for (int y = 0; y <= gridHeight / 2 - 1; y++) {
				if (grid[x][y] < 0) {
					for (int k = y; k > 0; k--) {
						grid[x][k] = grid[x][k - 1];
					}
					grid[x][0] = -1;
				}
			}
			for (int y = gridHeight - 1; y >= gridHeight / 2; y--) {
				if (grid[x][y] < 0) {
					for (int k = y; k < gridHeight - 1; k++) {
						grid[x][k] = grid[x][k + 1];
					}
					grid[x][gridHeight - 1] = -1;
				}
			}
		}
	}

	/**
	 * Column version: the left part packs right toward column gridWidth / 2 - 1, and the right
	 * part packs left toward gridWidth / 2.
	 */
	private void packTilesToMiddleColumns() {
		for (int y = 0; y < gridHeight; y++) {
			for (int x = 0; x <= gridWidth / 2 - 1; x++) {
				if (grid[x][y] < 0) {
					for (int k = x; k > 0; k--) {
						grid[k][y] = grid[k - 1][y];
					}
					grid[0][y] = -1;
				}
			}
			for (int x = gridWidth - 1; x >= gridWidth / 2; x--) {
				if (grid[x][y] < 0) {
					for (int k = x; k < gridWidth - 1; k++) {
						grid[k][y] = grid[k + 1][y];
					}
					grid[gridWidth - 1][y] = -1;
				}
			}
		}
	}

	/**
	 * Maps the level number to a packing rule, applied after each removal and reshuffle. Level 1
	 * keeps tiles in place, and numbers above 11 do nothing. Levels 10 and 11 run two passes, the
	 * second working on the result of the first.
	 */
	public void applyGravity(int levelType) {
		switch (levelType) {
		case 1:
			return;
		case 2:
			packTilesDown();
			break;
		case 3:
			packTilesLeft();
			break;
		case 4:
			packTilesToTopAndBottom();
			break;
		case 5:
			packTilesToLeftAndRight();
			break;
		case 6:
			packTilesToMiddleRows();
			break;
		case 7:
			packTilesToMiddleColumns();
			break;
		case 8:
			packTopHalfLeftBottomHalfRight();
			break;
		case 9:
			packLeftHalfDownRightHalfUp();
			break;
		case 10:
			packTilesToTopAndBottom();
			packTilesToLeftAndRight();
			break;
		case 11:
			packTilesToMiddleRows();
			packTilesToMiddleColumns();
			break;
		default:
			break;
		}
	}


	/**
	 * Loads the play images for the current gameMode, so gameMode must be set first;
	 * createBoardImages then reads backgroundImages. The loop makes up to five passes, and each
	 * pass loads only what is still null: an exception ends that pass, and the next pass retries
	 * from the first image that is still missing.
	 */
	private void loadImages() {
		this.introStep = 0;
		// 游戏主要图片
		for (int i = 0; i <= 4; i++) {
			try {
				if (blastImages == null) {
					blastImages = new Image[3];
					blastImages[0] = Image.createImage("/blast1.png");
					blastImages[1] = Image.createImage("/blast2.png");
					blastImages[2] = Image.createImage("/blast3.png");
				}
				if (cloudImages == null) {
					cloudImages = new Image[2];
					cloudImages[0] = Image.createImage("/bigCloud.png");
					cloudImages[1] = Image.createImage("/smallCloud.png");
				}
				if (bigStarImages == null) {
					bigStarImages = new Image[3];
					bigStarImages[0] = Image.createImage("/bigStar1.png");
					bigStarImages[1] = Image.createImage("/bigStar2.png");
					bigStarImages[2] = bigStarImages[1];
				}
				if (smallStarImages == null) {
					smallStarImages = new Image[3];
					smallStarImages[0] = Image.createImage("/smallStar1.png");
					smallStarImages[1] = Image.createImage("/smallStar2.png");
					smallStarImages[2] = smallStarImages[1];
				}
				// The time bar, background and tile strip depend on gameMode; the images for other
				// modes stay null.
				if(timeBarImage == null && gameMode == 0) {
					timeBarImage = Image.createImage("/TimeBar.png");
				}
				if(timeBarImage2 == null && gameMode != 0) {
					timeBarImage2 = Image.createImage("/TimeBar2.png");
				}
				if(backImage == null && gameMode == 0) {
					backImage = Image.createImage("/backImage.png");
				}
				if(helpIcon == null) {
					helpIcon = Image.createImage("/CPUhelp.png");
				}
				if(newRowImage==null) {
					newRowImage = Image.createImage("/NewRow.png");
				}
				if (backImageExpert==null&& gameMode== 1) {
					backImageExpert = Image.createImage("/backImage2.png");
				}
				if (backImageDual==null&&gameMode== 2) {		
					backImageDual = Image.createImage("/backImage3.png");
				}	
			} catch (Exception exception) {
				exception.printStackTrace();			
			}

		}
		// Only the tile strip for this mode is loaded: slot 0 from /background1.png for normal
		// mode, otherwise slot 1 from /background2.png. The slot equals the gameType set in
		// keyPressed, which createBoardImages uses as its index.
		backgroundImages = new Image[2];
		int j;
		if (gameMode == 0) {
			j = 0;
		} else {
			j = 1;
		}
		try {
			StringBuffer var = new StringBuffer("/background");
			var.append(j+1);
			var.append(".png");
			backgroundImages[j] = Image.createImage(var.toString());
		} catch (Exception exception) {
			exception.printStackTrace();			
		}
	}

	/**
	 * 线程控制方法: 启动线程.
	 */
	public final void startThread() {
		// One game loop at a time: the loop started with the game screen keeps running.
		if (gameThread != null && gameThread.isAlive()) {
			return;
		}
		gameThread = new Thread(this);
		gameThread.start();
	}


	/**
	 * 线程控制方法: 停止线程.
	 */
	private final void stopThread() {
		// The loop sees the flag on its next pass and ends after finishing its current frame.
		stopRequested = true; // 通知线程退出
		gameThread = null; // 释放线程引用
	}

	/**
	 * Frame loop. In the splash state it loads the menu decoration images and moves on to the main
	 * menu. In every state it requests a repaint and then sleeps frameDelay minus the time the
	 * request took. Any exception ends the loop and shows the error screen, with text starting "r"
	 * plus the state.
	 */
	public void run() {
		long t0 = 0, t1 = 0;

		try {
			while (!stopRequested) {

				switch (gameState) {
				// Loaded here as well as in loadImages, because the main menu draws clouds and
				// stars before any game has started.
				case splashState:
					repaint();
					serviceRepaints();

					// the cloud images
					if (cloudImages == null) {
						cloudImages = new Image[2];
						cloudImages[0] = Image.createImage("/bigCloud.png");
						cloudImages[1] = Image.createImage("/smallCloud.png");
					}
					// the big star images
					if (bigStarImages == null) {
						bigStarImages = new Image[3];
						bigStarImages[0] = Image.createImage("/bigStar1.png");
						bigStarImages[1] = Image.createImage("/bigStar2.png");
						bigStarImages[2] = bigStarImages[1];
					}
					// the small star images
					if (smallStarImages == null) {
						smallStarImages = new Image[3];
						smallStarImages[0] = Image
								.createImage("/smallStar1.png");
						smallStarImages[1] = Image
								.createImage("/smallStar2.png");
						smallStarImages[2] = smallStarImages[1];
					}
					gameState = mainMenuState;
					break;
				default:
					break;
				}

				t0 = currentMillis();
				repaint();
				t1 = currentMillis();
				if (t1 - t0 < frameDelay) {

					Thread.sleep(frameDelay - (t1 - t0));
				}

			}

		} catch (Exception _ex) {
			System.out.println("__" + stopRequested);
			errorText = "r" + gameState + _ex.toString();
			gameState = errorState;
			System.out.println("Runnable is Exception:" + _ex.getMessage());
			repaint();
			_ex.printStackTrace();			
		}
	}

	/**
	 * Called from paint on each play frame, so the clock runs only while the play screen is
	 * painted. It ticks every 250 ms on the small board, every 645 ms on the large one and every
	 * second in two-player mode, at most one unit per call.
	 */
	public void updateTimer() {
		if(stopRequested) return;
		switch(gameType) {
		case 0: 
			if(currentMillis() - lastTickTime >= 250) {
				timeLeft--;
				lastTickTime = currentMillis();
			}
			break;
		case 1:
			if(gameMode != 2 ) {
				if(currentMillis() - lastTickTime >= 645) {
					timeLeft--;
					lastTickTime = currentMillis();
				}
			} else {

				if(currentMillis() - lastTickTime >= 1000) {
					timeLeft--;
					lastTickTime = currentMillis();
				}
			}
			break;
		default:
			break;
		}

		// Outside two-player mode, a clock at 0 ends the round. In two-player mode the turn passes
		// at each multiple of 31: from 3100, key 5 on the turn screen gives 3099, and 30 ticks
		// later 3069 = 99 * 31 ends that turn.
		if(timeLeft <= 0 && gameMode != 2) {
			gameState = gameOverState;
			endRound();		
		} else if (gameType == 1 && timeLeft%31 == 0 
				&& gameMode == 2){	
			currentPlayer = (byte) (currentPlayer ^ 0x01);
			gameState = turnState;	
		}
	}


	/**
	 * Frees the tile images at the end of a round; paint recreates them if the board is drawn
	 * again.
	 */
	public void endRound() {
		releaseCellImages();
	}

	/**
	 * Nulls each tile image and then the array, so cellImages must not be null on entry.
	 */
	public void releaseCellImages() {
		for(int i = 1; i <= tileCount; i++){
			cellImages[i-1] = null;
		}
		cellImages = null;
	}

	/**
	 * Runs when the board is cleared. It adds one shuffle and one hint, deals a fresh board of the
	 * same size, refills the clock and shows the next-level screen. Clearing level 6 makes level
	 * 7, which shows the win screen instead and drops the backgrounds.
	 */
	private void nextLevel() {

		if(level>=7) {
			releaseCellImages();
			if(gameType < 2) {
				gameState = mainMenuState;
			}
		}
		gameState=nextLevelState;
		level++;
		shuffleCount++;
		hintCount++;
		boardModel.initBoard(colCount, rowCount);
		timeLeft=timeLimits[gameType];
		if(gameMode == 2 ) {
			timeLeft =timeLimits[2];
		}
		if (level == 7) {
			gameState=winState;
			backImage =null;
			backImageExpert =null;
			backImageDual =null;
			endRound();
		}
	}

	// 寻找可连接的一对方块作为提示
	private void showHint() {
		// Decodes findAvailablePair's m * 1000 + n into 0-based column and row, using colCount as
		// the board width. For example, 7020 on width 6 gives (1,1) and (2,3). When no pair is
		// found the old hint stays.
		int match;
		match =boardModel.findAvailablePair();// 寻找匹配的砖块
		if (match > 0) {
			hintCol1 = match / 1000 % colCount;
			hintRow1 = match / 1000 / colCount;
			hintCol2 = match % 1000 % colCount;
			hintRow2 = match % 1000 / colCount;
		}
	}

	/**
	 * Held direction keys repeat the move by passing the same raw code to keyPressed again. Other
	 * held keys are ignored.
	 */
	protected void keyRepeated(int key) {
		int action = getGameAction(key);
		switch (action) {
		case Canvas.LEFT:
		case Canvas.RIGHT:
		case Canvas.UP:
		case Canvas.DOWN:
			keyPressed(key);
		}
	}

	/**
	 * Handles one key for the current state. Raw FullCanvas codes are used next to the number
	 * keys: -1 to -4 are up, down, left and right, and -6 and -7 are the left and right soft keys.
	 * Any exception moves to the error screen with "K", errorStep and the last ranking indices.
	 */
	public void keyPressed(int keyCode) {
		try {
			switch (gameState) {
			case settingsState:
				// Up and down choose the row. Left and right then toggle that row's value between
				// 0 and 1, wrapping either way.
				if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
					optionRow = 0;
				} else if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
					optionRow = 1;
				}
				if (optionRow == 0) {
					if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
						soundSetting--;
						if (soundSetting < 0) {
							soundSetting = 1;
						}
					}
					if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
						soundSetting++;
						if (soundSetting > 1) {
							soundSetting = 0;
						}
					}
				} else if (optionRow == 1) {
					if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
						decorSetting--;
						if (decorSetting < 0) {
							decorSetting = 1;
						}
					}
					if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
						decorSetting++;
						if (decorSetting > 1) {
							decorSetting = 0;
						}
					}
				}
				// The right soft key returns to the menu with the first item selected.
				if (keyCode == -7) {
					menuSelection = 0;
					gameState = mainMenuState;
				}
				break;

			case mainMenuState:
				// Any key on the menu drops the play images and calls gc, so the memory of a
				// finished game is freed before another starts.
				if(timeBarImage != null) {
					timeBarImage=null;
				}
				if(timeBarImage2 != null) {
					timeBarImage2=null;
				}
				if(backImage != null) {
					backImage=null;
				}
				if(helpIcon != null) {
					helpIcon=null;
				}
				if(newRowImage != null) {
					newRowImage=null;
				}
				if(backImageExpert != null) {
					backImageExpert=null;
				}
				if(backImageDual!= null) {
					backImageDual=null;
				}
				backgroundImages=null;			
				System.gc();	
				switch (keyCode) {
				case -10:
				case -6:
					// The order matters. setGameType sizes the board and allocates cellImages,
					// loadImages fetches the mode's images, and createBoardImages cuts the tiles
					// from them. startThread starts a loop only if none is running. The menu
					// images are dropped because paint reloads them on return.
					if (menuSelection == 0) {						
						switch (gameMode) {
						case 0:
							gameType = 0;
							setGameType(gameType);
							loadImages();
							createBoardImages(gameType);
							
							gameState = playStateNormal;
							stopRequested = false;
							startThread();
							
							dayBackground = null;
							menuBarImage = null;
							rightArrowImage = null;					
							leftArrowImage = null;
							confirmImage = null;
							
							System.gc();
							break;
						case 1:
							gameType = 1;
							setGameType(gameType);
							loadImages();
							createBoardImages(gameType);

							gameState = playStateExpert;
							stopRequested = false;
							startThread();
							
							dayBackground = null;
							menuBarImage = null;
							rightArrowImage = null;					
							leftArrowImage = null;
							confirmImage = null;
							
							System.gc();
							break;
						case 2:							
							// Two-player games reset both scores, give each player two hints and
							// use the large board. Play starts on the turn screen for player 0.
							currentPlayer = 0;
							hintsLeftPlayer1 = 2;
							hintsLeftPlayer2 = 2;
							scorePlayer1 = 0;
							scorePlayer2 = 0;
							gameType = 1;
							setGameType(gameType);
							loadImages();
							createBoardImages(gameType);
							gameState = turnState;
							stopRequested = false;
							startThread(); 
							dayBackground = null;
							menuBarImage = null;
							rightArrowImage = null;					
							leftArrowImage = null;
							confirmImage = null;
							System.gc();
							break;
						default:
							break;	
						}


					}else if (menuSelection == 1) {
						gameState = modeSelectState;
					} else if (menuSelection == 2) {
						gameState = settingsState;
					} else if (menuSelection == 3) {
						gameState = rulesState;
					} else if (menuSelection == 4) {
						gameState = rankingState;
					} else if (menuSelection == 5) {
						gameState = aboutState;
					} else if (menuSelection == 6) {
						stopThread();
						midlet.destroyApp(true);
					}
					break;
				// Left and right cycle through the seven menu items, wrapping at both ends.
				case Canvas.KEY_NUM4:
				case -3:
					menuSelection--;
					if (menuSelection < 0) {
						menuSelection = menuItems.length - 1;
					}
					break;
				case Canvas.KEY_NUM6:
				case -4:
					menuSelection++;
					if (menuSelection > menuItems.length - 1) {
						menuSelection = 0;
					}
					break;
				default:
					break;
				}
				break;

			case playStateNormal:
			case playStateExpert:
				switch (keyCode) {
				// The left soft key pauses. The clock stops, because updateTimer runs only in the
				// play paint.
				case -6:
					gameState = pauseState;
					break;
				case Canvas.KEY_STAR:
					soundSetting = (byte)(soundSetting^ 1);
					break;
				case Canvas.KEY_POUND:
					// One-player modes spend hintCount; two-player mode spends the current
					// player's own count. A hint is spent on each press while the count is above
					// 0.
					if (gameMode != 2) {
						if(hintCount >0) {
							showHint();
							hintCount--;
						}
					} else {				
						switch (currentPlayer){ 
						case 0: 
							if (hintsLeftPlayer1 > 0) {
								showHint();	
								hintsLeftPlayer1--;
							}
							break;
						case 1: 
							if (hintsLeftPlayer2 > 0) {
								showHint();								
								hintsLeftPlayer2--;
							}
							break;
						default:
							break;
						}
					}
					repaint();
					break;
				case Canvas.KEY_NUM9:
					// Shuffles until a link exists, then reapplies the level's packing, because
					// the shuffle scatters tiles over the whole board. Two-player mode has no
					// shuffles.
					if (gameMode != 2 && shuffleCount > 0) {
						do {
							boardModel.shuffleGrid();							
						} while (boardModel.findAvailablePair() == 0);
						shuffleCount--;
						boardModel.applyGravity(level);						
					}
					repaint();
					break;
				default:
					break;
				}

				// Second switch, for movement and selection. The 1-based cursor wraps at the board
				// edges; for example, left from column 1 goes to colCount.
				switch (keyCode) {
				case Canvas.KEY_NUM2:
				case -1:
					cursorRow--;
					if (cursorRow < 1) {
						cursorRow = rowCount;
					}
					repaint();
					break;
				case Canvas.KEY_NUM6:
				case -4:
					cursorCol++;
					if (cursorCol > colCount) {
						cursorCol = 1;
					}
					repaint();  
					break;
				case Canvas.KEY_NUM4:
				case -3:
					cursorCol--;
					if (cursorCol < 1) {
						cursorCol = colCount;
					}
					repaint();
					break;
				case Canvas.KEY_NUM8:
				case -2:
					cursorRow++;
					if (cursorRow > rowCount) {
						cursorRow = 1;
					}
					repaint();
					break;
				case Canvas.KEY_NUM5:
					// Empty cells, and any other negative value, can't be selected.
					if (boardModel.getCell(cursorCol, cursorRow) < 0)
						break;
					// Pressing 5 again on the selected cell deselects it.
					if (selectedCol == cursorCol && selectedRow == cursorRow) {
						selectedCol = -1;
						selectedRow = -1;
					} else if (selectedCol >= 0 && selectedRow >= 0) {
						int score;
						// Passing true makes tryConnect write the path marks. A failed try clears
						// the selection rather than selecting the new cell.
						if ((score = boardModel.tryConnect(cursorCol, cursorRow,
								selectedCol, selectedRow, true)) <= 0) {
							// 连接条件不符合，换个格子
							selectedCol = -1;
							selectedRow = -1;
						} else {// 已连接
							// random.nextInt() % 3 lies between -2 and 2, so about one link in
							// three starts the burst.
							if ((random.nextInt()%3)==0) {
								showHitEffect=1;
							}
							
							lastX1 = cursorCol;
							lastX2 = selectedCol;
							lastY1 = cursorRow;
							lastY2 = selectedRow;		

							// Three frames of blast images follow, counted down in paint.
							blastTimer = 2;
							if(soundSetting==0) {
								clickSound.play(1);
							}
							if (gameMode != 2) {
								totalScore = (totalScore + score);
							} else {
								System.out.println("player_shift ="+currentPlayer);
								if (currentPlayer == 0) {
									scorePlayer1 += score;
									// A remainder of 2 comes from about one value in ten, since
									// negative numbers give negative remainders. A hit grants an
									// extra hint and shows the banner for two frames.
									if ((random.nextInt()%5)==2) {
										System.out.println("11111");
										hintsLeftPlayer1++;
										bonusTimer = 2;
									}
								} else if (currentPlayer== 1) {
									scorePlayer2 += score;
									if ((random.nextInt()%5)==2		) {
										System.out.println("2222");
										hintsLeftPlayer2++;
										bonusTimer = 2;				
									}
								}
							}

							// Painting now, while the path marks and both tiles are still in the
							// grid, shows the link line for one frame; the ends and marks are
							// cleared straight after.
							repaint();
							serviceRepaints();
							boardModel.setCell(cursorCol, cursorRow, -1);
							boardModel.setCell(selectedCol, selectedRow, -1);							
							// Hints are 0-based and the cursor is 1-based, hence the + 1. The hint
							// is dropped once either hinted tile is removed.
							if((cursorCol == hintCol1 + 1 && cursorRow == hintRow1 + 1) 
									|| (cursorCol == hintCol2 + 1 && cursorRow == hintRow2 + 1)
									|| (selectedCol == hintCol1 + 1 && selectedRow == hintRow1 + 1) 
									|| (selectedCol == hintCol2 + 1 && selectedRow == hintRow2 + 1)
									) {
								hintCol1 = -1;
								hintRow1 = -1;
								hintCol2 = -1;
								hintRow2 = -1;
							}
							selectedCol = -1; // 设置为空
							selectedRow = -1;					
							// Marks must be cleared before findAvailablePair, whose sum tests need
							// every free cell to be -1.
							boardModel.normalizeGrid();
							// 如果不是双人模式
							if (gameMode != 2) {
								// Each link adds 10 clock units outside two-player mode: 2.5 s on
								// the small board and about 6.5 s on the large one.
								timeLeft = timeLeft+10;
							}
							// The time bonus is capped at the mode's full time. The two-player
							// clock gets no bonus and keeps its own longer limit.
							if(gameMode != 2 && timeLeft > timeLimits[gameType]) {
								timeLeft = timeLimits[gameType];	
							}
							// 方块全部消除后进入下一关
							if (boardModel.countTiles() == 0) {
								nextLevel();
							}
							// If nextLevel just ran, the packing rule uses the new level on the
							// fresh board.
							boardModel.applyGravity(level);
							// A board with no linkable pair is shuffled if shuffles remain;
							// otherwise the round ends.
							if (boardModel.findAvailablePair() == 0) {
								if (shuffleCount > 0) {
									do {
										boardModel.shuffleGrid();
									} while (boardModel.findAvailablePair() == 0);
									shuffleCount--;
									boardModel.applyGravity(level);
								} else { // 结束回合
									gameState = gameOverState;
									endRound();
								}
							}
							
							repaint();
						}
					} else {// 记录第一次选择的方块
						selectedCol = cursorCol;
						selectedRow = cursorRow;
					}
					repaint();
					break;
				default:
					break;
				}
				break;

			case rulesState:
				if (keyCode == -7) { //右软键
					menuSelection = 0;
					gameState = mainMenuState;
					System.gc();
				} else if (keyCode == -2) {
					// 往下翻页
					rulesPage = 1;
				} else if (keyCode == -1) {
					// 往上翻页
					rulesPage = 0;
				}
				break;

			case logoState:
				// Any key skips ahead: before step 15 it jumps to step 14, where the first logo is
				// shown, and otherwise to step 28, which ends the intro.
				if(introStep < 15) {
					introStep = 14;
				} else
					introStep = 28;
				break;

			case aboutState:
				if (keyCode == -7) {
					menuSelection = 0;
					gameState = mainMenuState;
				}
				break;
			case pauseState:
				// The right soft key resumes the play state for gameType. Two-player games, which
				// use gameType 1, resume in playStateExpert.
				if (keyCode == -7) {
					switch (gameType) { 
					case 0: 
						gameState = playStateNormal;	
						break;
					case 1: 
						gameState = playStateExpert;	
						break;
					default:
						break;
					}
				}
				if (keyCode == -6) {
					gameState = mainMenuState;
				}
				break;
			case winState:
				if (keyCode == -6) {
					gameState = nameEntryState;
					winImage1 =null;
					winImage2 =null;
					System.gc();
				}
				break;
			case rankingState:
				if (keyCode == -7) {
					gameState = mainMenuState;
					menuSelection = 0;
				}
				break;
			case nameEntryState:
				if (gameMode != 2) {	
					// Left and right move the cursor over the five characters, wrapping at both
					// ends.
					if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
						if (nameCursor == 0) {
							nameCursor = nameBytes.length - 1;
						} else {
							nameCursor--;
						}
					}
					if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
						if (nameCursor == nameBytes.length - 1) {
							nameCursor = 0;
						} else {
							nameCursor++;
						}
					}
					// Up steps a letter backwards from Z to A, then to a space, then to Z again;
					// down goes from A to Z, then space, then A. For example, up on 'A' gives ' ',
					// and up again gives 'Z'.
					if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
						// 修改当前游标
						if (nameBytes[nameCursor] == 'A') {
							nameBytes[nameCursor] = ' ';
						} else if (nameBytes[nameCursor] == ' ') {
							nameBytes[nameCursor] = 'Z';
						} else {
							nameBytes[nameCursor]--;
						}
					}
					if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
						// 修改当前游标
						if (nameBytes[nameCursor] == 'Z') {
							nameBytes[nameCursor] = ' ';
						} else if (nameBytes[nameCursor] == ' ') {
							nameBytes[nameCursor] = 'A';
						} else {
							nameBytes[nameCursor]++;
						}
					}
					// Saving rewrites the record store. The reload then re-reads and re-sorts it
					// before the table is shown.
					if (keyCode == -6) {
						saveRankings();
						loadRankings();
						gameState = rankingState;
						menuSelection = 0;
					}
					if (keyCode == -7) {
						gameState = mainMenuState;
						menuSelection = 0;
					}
				} else {
					if (keyCode == -6) {
						gameState = mainMenuState;
						menuSelection = 0;
					}
				}
				break;
			case nextLevelState:
				if (keyCode == Canvas.KEY_NUM5) {
					switch (gameType) { 
					case 0: 
						gameState = playStateNormal;	
						break;
					case 1: 
						gameState = playStateExpert;	
						break;
					default:
						break;
					}
				}				
				break;
			case turnState:
				// Continuing a turn takes one clock unit off at once, so timeLeft is no longer a
				// multiple of 31 and updateTimer does not end the turn again. Resetting
				// lastTickTime starts the next second from now.
				if (keyCode == Canvas.KEY_NUM5) {
					gameState = playStateExpert;
					timeLeft--;
					lastTickTime = currentMillis();
				}
				break;
			case modeSelectState:
				// Down and up cycle gameMode through 0, 1 and 2, wrapping. The left soft key
				// confirms and returns to the menu; the right soft key opens the name form, but
				// only in two-player mode.
				if (keyCode == -2) { //每次模式增加
					gameMode=(byte)(gameMode+1);
					if (gameMode > 2) gameMode = 0;
				} else if (keyCode == -1) {
					gameMode=(byte)(gameMode-1);
					if (gameMode < 0) gameMode = 2;					
				} else if (keyCode == -6) {	//左软键
					menuSelection = 0;
					gameState = mainMenuState;
					System.gc();
				} else if (keyCode == -7) {
					if (gameMode ==2) {
						midlet.display.setCurrent(null);
						midlet.display.setCurrent(nameForm);
					}					
				} 
				break;
			default:
				break;

			}

		} catch (Exception e) {
			errorText ="K"+errorStep+","+scoreDigitsA+","+scoreDigitsB+ e.toString();
			gameState = errorState;
			repaint();
			e.printStackTrace();
		}
	}


	/**
	 * Returns null when the resource can't be read, so callers that draw the result depend on the
	 * file being present.
	 */
	private final Image loadImage(String fileName) {

		Image loadedImage = null;
		try {

			loadedImage = Image.createImage(fileName);
		} catch (IOException e) {
			System.out
			.println("createImage is Exception:" + e.getMessage());
			loadedImage = null;
		}
		return loadedImage;
	}

	/**
	 * Cuts one transparent (cellWidth - 2) x (cellHeight - 2) image per tile kind from the strip
	 * for gameType, by drawing the strip shifted left; tile k - 1 shows slice k. With 19-pixel
	 * cells the slices are 17 px wide, and tile 2 is drawn with the strip at x = -34.
	 */
	private void createBoardImages(int gameType) {
		try {
		for (int k = 1; k <= tileCount; k++) {
			cellImages[k-1] = DirectUtils.createImage(cellWidth - 2, cellHeight - 2, 0x0);
			cellImages[k-1].getGraphics().drawImage(backgroundImages[gameType],(1-k)*(cellWidth - 2), 0, Graphics.TOP | Graphics.LEFT);
		}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Draws the screen for gameState. In the play state it also advances the clock and the
	 * animations, so they move at the paint rate. An exception shows text starting with "p", the
	 * state, errorStep and debugValue; the board loop updates the last two before each drawing
	 * step.
	 */
	public void paint(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);		
		try {
			// the title font
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			switch (gameState) {
			case settingsState:// 设置画面
				// The sleep slows the blink of the edited value, which flips on every paint.
				Thread.sleep(50L);
				g.setColor(0x00F0E058); // 设置前景颜色
				// 清除背景
				g.fillRect(0, 0, screenWidth, screenHeight);
				// 设置字体颜色
				g.setColor(0x005A1098);
				g.drawString("音效：", 20, 20, Graphics.TOP | Graphics.LEFT);
				g.drawString("点饰：", 20, 50, Graphics.TOP | Graphics.LEFT);
				// 设置字体
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED,
						Font.SIZE_SMALL));
				// 设置音效
				if (optionRow == 0) { //选择第一行
					// Only the edited row blinks: it is drawn on every other paint, while the
					// other row is always drawn.
					blinkPhase = (byte) (blinkPhase ^ 0x01);
					if (blinkPhase == 0) {
						if (soundSetting == 0)
							g.drawString("开", 60, 20, Graphics.TOP
									| Graphics.LEFT);
						else if (soundSetting == 1)
							g.drawString("关", 60, 20, Graphics.TOP
									| Graphics.LEFT);
					}
					if (decorSetting == 0)
						g.drawString("云朵", 60, 50, Graphics.TOP | Graphics.LEFT);
					else if (decorSetting == 1)
						g.drawString("星星", 60, 50, Graphics.TOP
								| Graphics.LEFT);
				} else if (optionRow == 1) { // 选择第二行
					blinkPhase = (byte) (blinkPhase ^ 0x01);
					if (blinkPhase == 0) {
						if (decorSetting == 0)
							g.drawString("云朵", 60, 50, Graphics.TOP
									| Graphics.LEFT);
						else if (decorSetting == 1)
							g.drawString("星星", 60, 50, Graphics.TOP
									| Graphics.LEFT);
					}
					if (soundSetting == 0)
						g.drawString("开", 60, 20, Graphics.TOP | Graphics.LEFT);
					else if (soundSetting == 1)
						g.drawString("关", 60, 20, Graphics.TOP | Graphics.LEFT);
				}
				// 右软键提示
				g.setColor(0x00FFFFFF);
				g.drawString("返回", screenWidth - 2, screenHeight - 2,
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 0:
				if (dayBackground == null) {
					dayBackground = loadImage("/bgday.png");
				}
				g.drawImage(dayBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			case mainMenuState:
				if (dayBackground == null) {
					dayBackground = loadImage("/bgday.png");
				}
				if (dayBackground != null) {
					g.drawImage(dayBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				if (menuBarImage == null) 
					menuBarImage = loadImage("/menubar.png");				
				if(rightArrowImage == null)
					rightArrowImage = loadImage("/arrow2.png") ;
				if(leftArrowImage == null) 
					leftArrowImage = loadImage("/arrow1.png");
				if(confirmImage == null)
					confirmImage = loadImage("/confirm.png");

				// The arrows sit 3 px beyond each end of the centred menu bar.
				g.drawImage(menuBarImage,
						(screenWidth >> 1),
						(screenHeight - 2),
						Graphics.BOTTOM
						| Graphics.HCENTER);
				g.drawImage(leftArrowImage,
						(screenWidth >> 1) - (menuBarImage.getWidth() >> 1) - 3, 
						(screenHeight - 3), Graphics.BOTTOM
						| Graphics.RIGHT);
				g.drawImage(rightArrowImage,
						(screenWidth >> 1) + (menuBarImage.getWidth() >> 1) + 3,
						(screenHeight - 3), Graphics.BOTTOM
						| Graphics.LEFT);
				g.drawImage(confirmImage, 2, 
						screenHeight - 2, 
						Graphics.BOTTOM |Graphics.LEFT );
				g.setColor(0xFF, 0xFF, 0xFF);
				// The selected item is drawn twice, 1 px apart, to look bold.
				g.drawString(
						menuItems[menuSelection],
						37,
						113,
						Graphics.TOP
						| Graphics.LEFT);
				g.drawString(
						menuItems[menuSelection],
						38,
						113,
						Graphics.TOP
						| Graphics.LEFT);
				drawClouds(g);
				drawStars(g);
				break;
			case playStateNormal:
			case playStateExpert:
				// The background sways. On the small board it is drawn whole when timeLeft % 4 is
				// 0 and as two copies 16 px to each side when it is 2, with no background drawn on
				// odd values. The large board alternates on every clock unit.
				if (gameType == 0) {
					if (timeLeft % 4 == 0) {
						g.drawImage(backImage ,0,0 ,0);
					} else if (timeLeft % 4 == 2) {
						g.drawImage(backImage ,-16,0 ,0);
						g.drawImage(backImage ,16,0 ,0);					
					} 
				} else if (gameType == 1) {
					if (gameMode == 1) {
						if (timeLeft %2==0) {
							g.drawImage(backImageExpert ,0,0 ,0);
						} else if (timeLeft %2==1) {
							g.drawImage(backImageExpert ,-16,0 ,0);
							g.drawImage(backImageExpert ,16,0 ,0);
						}
					}
					if (gameMode == 2) {
						if (timeLeft %2==0) {
							g.drawImage(backImageDual ,0,0 ,0);
						} else if (timeLeft %2==1) {
							g.drawImage(backImageDual ,-16,0 ,0);
							g.drawImage(backImageDual ,16,0 ,0);
						}
					}
				}
				g.setColor(200, 20, 20);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_PLAIN, Font.SIZE_SMALL));
				if (gameMode != 2) {				
					g.drawString("得分", 33, 13, Graphics.BOTTOM |
							Graphics.LEFT );
					g.drawString(totalScore+"", 58, 13, Graphics.BOTTOM
							| Graphics.LEFT );
				} else {
					switch (currentPlayer){ 
					case 0: 
						g.drawString("得分", 35, 13, Graphics.BOTTOM |
								Graphics.LEFT );
						g.drawString(scorePlayer1+"", 61, 13, Graphics.BOTTOM
								| Graphics.LEFT );
						break;
					case 1: 
						g.drawString("得分", 35, 13, Graphics.BOTTOM |
								Graphics.LEFT );
						g.drawString(scorePlayer2+"", 61, 13, Graphics.BOTTOM
								| Graphics.LEFT );
						break;
					default:
						break;
					}
				}
				g.setColor(0x00000000);			
				g.drawString("第"+level+"关", 2, 13, Graphics.BOTTOM |
						Graphics.LEFT );

				if (gameType == 0) {
					g.drawImage(timeBarImage, 26, 14, Graphics.TOP | Graphics.LEFT);
				} else if (gameType == 1) {
					if (gameMode==1) {						
						g.drawImage(timeBarImage2, 3, 14, Graphics.TOP | Graphics.LEFT);				
					} 
				}
				// Counts of 100 or more are shown as 99.
				if (gameMode != 2) {	

					g.drawImage(newRowImage, 85, 13, Graphics.BOTTOM |
							Graphics.LEFT );
					g.setColor(0x00, 0x00, 0x00);
					if (shuffleCount < 100) {
						g.drawString(shuffleCount+"", 97, 13, Graphics.BOTTOM |
								Graphics.LEFT );
					} else {
						g.drawString("99", 93, 5, Graphics.TOP | Graphics.LEFT );
					}
					g.drawImage(helpIcon, 107, 13, Graphics.BOTTOM |
							Graphics.LEFT );
					if (hintCount < 100) {
						g.drawString(hintCount +"", 122, 13, Graphics.BOTTOM |
								Graphics.LEFT );
					} else {
						g.drawString("99", 110, 5, Graphics.TOP | Graphics.LEFT );
					}
				} else {
					// Two-player mode shows the seconds left in the turn, timeLeft % 31 padded to
					// two digits; for example, 3075 gives "06".
					String leftScore = (timeLeft % 31 < 10)  ? "0" + timeLeft % 31: "" + timeLeft % 31;
					g.drawString(leftScore, 83, 13, Graphics.BOTTOM | Graphics.LEFT );
					g.drawImage(helpIcon, 102, 13, Graphics.BOTTOM | Graphics.LEFT );
					String hintScore = (currentPlayer== 0) ? hintsLeftPlayer1 + ""
							: hintsLeftPlayer2 + "";
					g.drawString(hintScore, 117, 13, Graphics.BOTTOM | Graphics.LEFT );
				}	

				// Flags for each side of the board that a path round it has started. The first
				// marked cell on a side opens a border line, each following cell continues it, and
				// the second marked cell closes it. Rows are walked in order inside each column,
				// so the left and right flags follow one column, and the top and bottom flags
				// follow the columns in order.
				boolean prevLeft = false;
				boolean prevTop = false;
				boolean prevRight = false;
				boolean prevBottom = false;
				// Each cell first draws any border line, then its tile, then its path mark.
				for (int xi = 0; xi < colCount; xi++) {
					for (int yi = 0; yi < rowCount; yi++) {
						// 连接边框处理
						int inLinkValue = boardModel.getCell(xi + 1, yi + 1); // 当前
						if (xi == 0){
							if (prevLeft) {
								// A cell belongs to a side path either as a plain mark crossing
								// the edge or as an edge-encoded tile whose value / 100 equals the
								// mark; for example, -1115 / 100 = -11. Tiles and plain marks
								// divide to 0.
								if ((inLinkValue == boardModel.horizontalLinkMark)
										|| ((inLinkValue / 100) == boardModel.horizontalLinkMark)) {
									prevLeft = false;
									errorStep = 900;	
									debugValue =inLinkValue;
									g.setColor(lineColor);
									g.fillRect(0,
											yi * cellHeight + boardTop,
											lineWidth, cellHeight / 2);
									g.fillRect(0,
											yi * cellHeight + boardTop
											+ cellHeight / 2 - 1,
											cellPadding - 1, lineWidth);
								} else {
									errorStep = 901;	
									debugValue =inLinkValue;
									g.setColor(lineColor);
									g.fillRect(0,
											yi * cellHeight + boardTop,
											lineWidth, cellHeight - 1);
								}
							} else {
								if ((inLinkValue == boardModel.horizontalLinkMark)
										|| ((inLinkValue / 100) == boardModel.horizontalLinkMark)) {
									errorStep = 902;	
									debugValue =inLinkValue;
									prevLeft = true;
									g.setColor(lineColor);
									g.fillRect(0,
											yi * cellHeight + boardTop
											+ cellHeight / 2 - 1, lineWidth,
											cellHeight / 2);
									g.fillRect(0,
											yi * cellHeight + boardTop
											+ cellHeight / 2 - 1,
											cellPadding - 1, lineWidth);
								}
							}
						}
						if (xi == colCount - 1) {
							if (prevRight) {
								if ((inLinkValue == boardModel.horizontalLinkMark)
										|| ((inLinkValue / 100) == boardModel.horizontalLinkMark)) {
									errorStep = 903;	
									debugValue =inLinkValue;
									prevRight = false;
									g.setColor(lineColor);
									g.fillRect((colCount) * cellWidth
											+ (cellPadding * 2 - 4), yi
											* cellHeight + boardTop, lineWidth,
											cellHeight / 2);
									g.fillRect((colCount) * cellWidth + cellPadding,
											yi * cellHeight + boardTop
											+ cellHeight / 2 - 1,
											cellPadding - 1, lineWidth);

								} else {
									errorStep = 904;	
									debugValue =inLinkValue;
									g.setColor(lineColor);
									g.fillRect((colCount) * cellWidth
											+ (cellPadding * 2 - 4), yi
											* cellHeight + boardTop, lineWidth,
											cellHeight - 1);
								}
							} else {
								if ((inLinkValue == boardModel.horizontalLinkMark)
										|| ((inLinkValue / 100) == boardModel.horizontalLinkMark)) {
									errorStep = 905;	
									debugValue =inLinkValue;
									prevRight = true;
									g.setColor(lineColor);
									g.fillRect((colCount) * cellWidth
											+ (cellPadding * 2 - 4), yi
											* cellHeight + boardTop
											+ cellHeight / 2 - 1, lineWidth,
											cellHeight / 2);
									g.fillRect(
											(colCount) * cellWidth
											+ cellPadding,
											yi * cellHeight + boardTop
											+ cellHeight / 2 - 1,
											cellPadding - 1, lineWidth);
								}
							}
						}
						if ((yi == 0)) {
							if (prevTop) {
								if ((inLinkValue == boardModel.verticalLinkMark)
										|| ((inLinkValue / 100) == boardModel.verticalLinkMark)) {
									errorStep = 906;	
									debugValue =inLinkValue;
									prevTop = false;
									g.setColor(lineColor);
									g.fillRect(xi * cellWidth + cellPadding,
											0, cellWidth / 2, lineWidth);
									g.fillRect(xi * cellWidth + cellPadding
											+ cellWidth / 2 - 1, 0, lineWidth,
											boardTop - 1);
								} else {
									errorStep = 907;	
									debugValue =inLinkValue;
									g.setColor(lineColor);
									g.fillRect(xi * cellWidth + cellPadding
											, 0, cellWidth - 1, lineWidth);
								}
							} else {
								if ( (inLinkValue == boardModel.verticalLinkMark)
										|| ((inLinkValue / 100) == boardModel.verticalLinkMark)) {
									errorStep = 908;
									debugValue =inLinkValue;
									prevTop = true;
									g.setColor(lineColor);
									g.fillRect(xi * cellWidth + cellPadding
											+ cellWidth / 2 - 1, 0, lineWidth,
											boardTop - 1);
									g.fillRect(xi * cellWidth + cellPadding
											+ cellWidth / 2 - 1, 0,
											cellWidth / 2, lineWidth);
								} 
							}
						}

						if (yi == rowCount - 1) {
							if (prevBottom) {
								if ((inLinkValue == boardModel.verticalLinkMark)
										|| ((inLinkValue / 100) == boardModel.verticalLinkMark)) {
									errorStep = 909;	
									debugValue =inLinkValue;
									prevBottom = false;
									g.setColor(lineColor);
									g.fillRect(xi * cellWidth + cellPadding,
											(rowCount) * cellHeight
											+ (boardTop * 2) - 4,
											cellWidth / 2, lineWidth);
									g.fillRect(xi * cellWidth + cellPadding
											+ cellWidth / 2 - 1,
											(rowCount) * cellHeight + boardTop,
											lineWidth, boardTop - 1);
								} else {
									errorStep = 910;	
									debugValue =inLinkValue;
									g.setColor(lineColor);
									g.fillRect(xi * cellWidth + cellPadding,
											(rowCount) * cellHeight
											+ (boardTop * 2) - 4,
											cellWidth - 1, lineWidth);

								}
							} else {
								if ((inLinkValue == boardModel.verticalLinkMark)
										|| ((inLinkValue / 100) == boardModel.verticalLinkMark)) {
									errorStep = 911;	
									debugValue =inLinkValue;
									prevBottom = true;
									g.setColor(lineColor);
									g.fillRect(xi * cellWidth + cellPadding
											+ cellWidth / 2 - 1,
											(rowCount) * cellHeight + boardTop,
											lineWidth, boardTop - 1);
									g.fillRect(xi * cellWidth + cellPadding
											+ cellWidth / 2 - 1,
											(rowCount) * cellHeight
											+ (boardTop * 2) - 4,
											cellWidth / 2, lineWidth);
								}
							}
						}
						// Edge-encoded tiles are decoded back to their kind: -1115 gives 1115 %
						// 100 - 10 = 5. This holds for kinds below 90, which the tile counts keep.
						if (inLinkValue < (boardModel.edgeTileOffset) * 100) {
							errorStep = 912;	
							debugValue =inLinkValue;
							inLinkValue = (-inLinkValue) % 100
									+ boardModel.edgeTileOffset;
						}

						// Only values 0 to tileCount - 1 are tiles; -1 and path marks skip this
						// part.
						if (inLinkValue >= 0 && inLinkValue < tileCount) {
							errorStep = 800;	
							debugValue =inLinkValue;
							// 画提示方块
							if ((hintCol1 == xi && hintRow1 == yi)
									|| (hintCol2 == xi && hintRow2 == yi)) {
								// Hint tiles get a double frame in selectColor instead of the
								// tinted fill.
								errorStep = 914;	
								debugValue =inLinkValue;
								g.setColor(selectColor);
								// Tile images are recreated on demand after a round has released
								// them.
								if (cellImages ==null) {
									cellImages = new Image[tileCount];
								}
								if (cellImages[inLinkValue] == null) {
									createCellImage(gameType,inLinkValue);
								}
								g.drawImage(cellImages[inLinkValue], xi * cellWidth + cellPadding + 1, yi
										* cellHeight + boardTop + 1, Graphics.TOP|Graphics.LEFT);
								// 绘制提示框
								g.drawRect(xi * cellWidth + cellPadding, yi
										* cellHeight + boardTop, cellWidth - 2,
										cellHeight - 2);
								g.drawRect(xi * cellWidth + cellPadding + 1, yi
										* cellHeight + boardTop + 1,
										cellWidth - 3, cellHeight - 3);

							} else {
								errorStep = 913;	
								debugValue =inLinkValue;
								g.setColor(whiteColor);
								// 透明度 半透明
								if (gameMode == 0) {
									// A semi-transparent tint (alpha 0x88) goes behind the tile,
									// in a colour for each gameMode, set through DirectGraphics.
									dg.setARGBColor(0x88FF0000); 
								} else if (gameMode == 1) {
									dg.setARGBColor(0x884650D9);	
								} else if (gameMode == 2) {
									dg.setARGBColor(0x88FFEE62);	
								}
								g.fillRect(xi * cellWidth + cellPadding + 1, yi
										* cellHeight + boardTop + 1, cellWidth ,
										cellHeight );

								if (cellImages ==null) {
									cellImages = new Image[tileCount];
								}
								if (cellImages[inLinkValue] == null) {
									createCellImage(gameType,inLinkValue);
								}
								g.drawImage(cellImages[inLinkValue], xi * cellWidth + cellPadding + 1, yi
										* cellHeight + boardTop + 1, Graphics.TOP|Graphics.LEFT);
								g.drawRect(xi * cellWidth + cellPadding, yi
										* cellHeight + boardTop, cellWidth, cellHeight);								
							}							
						}

						// Marks are -10 to -15, all at or below verticalLinkMark. Each corner
						// draws two half segments meeting at the cell centre, named for the sides
						// they reach.
						if (inLinkValue <= boardModel.verticalLinkMark) {
							// 画连接线
							g.setColor(lineColor);
							if (inLinkValue == boardModel.verticalLinkMark) {
								errorStep = 915;	
								debugValue =inLinkValue;
								g.fillRect(xi * cellWidth + cellPadding
										+ cellWidth / 2 - 1, yi * cellHeight
										+ boardTop, lineWidth, cellHeight - 1);
							}
							if (inLinkValue == boardModel.horizontalLinkMark) {
								errorStep = 916;	
								debugValue =inLinkValue;
								g.fillRect(xi * cellWidth + cellPadding, yi
										* cellHeight + boardTop + cellHeight
										/ 2 - 1, cellWidth - 1, lineWidth);
							}
							if (inLinkValue == boardModel.cornerMarkLeftDown) {
								errorStep = 917;	
								debugValue =inLinkValue;
								g.fillRect(xi * cellWidth + cellPadding, yi
										* cellHeight + boardTop + cellHeight
										/ 2 - 1, cellWidth / 2, lineWidth);
								g.fillRect(xi * cellWidth + cellPadding
										+ cellWidth / 2 - 1, yi * cellHeight
										+ boardTop + cellHeight / 2 - 1,
										lineWidth, cellHeight / 2);
							}
							if (inLinkValue == boardModel.cornerMarkLeftUp) {
								errorStep = 918;	
								debugValue =inLinkValue;
								g.fillRect(xi * cellWidth + cellPadding, yi
										* cellHeight + boardTop + cellHeight
										/ 2 - 1, cellWidth / 2, lineWidth);
								g.fillRect(xi * cellWidth + cellPadding
										+ cellWidth / 2 - 1, yi * cellHeight
										+ boardTop, lineWidth, cellHeight / 2);
							}
							if (inLinkValue == boardModel.cornerMarkRightDown) {
								errorStep = 919;	
								debugValue =inLinkValue;
								g.fillRect(xi * cellWidth + cellPadding
										+ cellWidth / 2 - 1, yi * cellHeight
										+ boardTop + cellHeight / 2 - 1,
										cellWidth / 2, lineWidth);
								g.fillRect(xi * cellWidth + cellPadding
										+ cellWidth / 2 - 1, yi * cellHeight
										+ boardTop + cellHeight / 2 - 1,
										lineWidth, cellHeight / 2);
							}
							if (inLinkValue == boardModel.cornerMarkRightUp) {
								errorStep = 920;	
								debugValue =inLinkValue;
								g.fillRect(xi * cellWidth + cellPadding
										+ cellWidth / 2 - 1, yi * cellHeight
										+ boardTop + cellHeight / 2 - 1,
										cellWidth / 2, lineWidth);
								g.fillRect(xi * cellWidth + cellPadding
										+ cellWidth / 2 - 1, yi * cellHeight
										+ boardTop, lineWidth, cellHeight / 2);
							}
						}
					}
				}

				// color is active current cell
				if (gameMode!= 0) {
					g.setColor(0x00FF0000);
				} else {
					g.setColor(0x00419CD7);
				}
				// Drawn twice, 1 px apart, for a two-pixel cursor frame.
				g.drawRect((cursorCol - 1) * cellWidth -1 
						+ cellPadding + 2, 
						(cursorRow - 1) * cellHeight -1
						+ boardTop +1, 
						cellWidth -1 -2, 
						cellHeight -1 -1);
				g.drawRect((cursorCol - 1) * cellWidth 
						+ cellPadding + 2, 
						(cursorRow - 1) * cellHeight 
						+ boardTop +1, 
						cellWidth -1 
						-2, 
						cellHeight -1 -1);
				g.setColor(0,255,0);
				// The selection frame in green. With no selection (-1) it lands at a negative
				// offset, such as (-2) * 19 + 1 + 7 = -30, which is off the screen.
				g.drawRect((selectedCol - 1) * cellWidth + 1 + cellPadding,
						(selectedRow - 1) * cellHeight + 1 + boardTop,
						cellWidth - 3, cellHeight - 3);
				g.drawRect((selectedCol - 1) * cellWidth + cellPadding,
						(selectedRow - 1) * cellHeight + boardTop,
						cellWidth - 3, cellHeight - 3);

				// draw time bar
				
				g.setColor(barColors[gameMode]);
				// The bar fills in proportion to the time left: the image width minus 7, times
				// timeLeft, divided by timeLimits[gameType]. Multiplying first keeps integer
				// precision. Two-player mode draws no bar.
				if (gameMode == 0) {
					g.fillRect(
							30,
							16,
							((timeBarImage.getWidth() - 7) *timeLeft) / timeLimits[gameType],
							4);
				} else if (gameMode == 1) {	
					g.fillRect(7,
							16,
							(timeBarImage2.getWidth() - 6) *timeLeft / timeLimits[gameType], 4);
				}
				// The clock advances here, once per play paint. It may change gameState for the
				// next frame.
				updateTimer();
				// 画消除时的爆炸
				if (blastTimer >= 0) {
					// blastTimer values 2, 1 and 0 select images 0, 1 and 2, one per frame, at
					// both removed cells.
					g.drawImage(blastImages[2-blastTimer], (lastX1 - 1)
							* cellWidth + 1 + cellPadding + (cellWidth >> 1),
							(lastY1 -1) * cellHeight + 1 + boardTop + (cellHeight >> 1),
							Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(blastImages[2-blastTimer], (lastX2 - 1) * cellWidth + 1
							+ cellPadding + (cellWidth >> 1),
							(lastY2 -1)* cellHeight + 1 + boardTop + (cellHeight >> 1),
							Graphics.VCENTER | Graphics.HCENTER);
					blastTimer--;
				}
				// 画背景动画
				if(decorSetting==1) { 
					// starTick is advanced only here, pacing the star frames on the play screen.
					starTick++;
					drawStars(g);
				} else if (decorSetting==0) {
					drawClouds(g);
				}
				// 画爆炸动画 
				if(showHitEffect==1) {	
					drawHitEffect(g);
					// hitEffectRadius grows by one each frame. It is reset after 20 frames.
					if(hitEffectRadius>20) {						
						hitEffectRadius=0;
						showHitEffect=0;
					} 
				}
				// The banner is drawn on a box 2 px wider than the text, centred on the screen.
				if (bonusTimer > 0) {
					String bonusString="中奖：提示点数+1点！";
					int bonusStringWidth = Font.getFont(
							Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							Font.SIZE_SMALL).stringWidth(bonusString);
					g.setColor(200,50,0); // 提示框
					g.fillRect((screenWidth>>1) - (bonusStringWidth >> 1) - 2, 39, bonusStringWidth + 2, 14);					
					bonusTimer--;
					g.setColor(20,255,20); //提示
					g.drawString(bonusString,
							(screenWidth>>1),
							40, Graphics.TOP
							| Graphics.HCENTER);
				}
				frameCount++;
				break;
			case errorState:
				g.setColor(0xFF, 0xFF, 0xFF);
				// The error screen uses a fixed 128 x 128 area.
				g.fillRect(0, 0, 128, 128);
				g.setColor(0x00, 0x00, 0x00);
				g.drawString(errorText, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			case splashState:
				break;
			case logoState:
				// introStep advances once per paint, so the intro's timing follows the frame rate.
				drawIntroAnimation(g, introStep);
				introStep = introStep + 1;
				break;
			case rulesState:
				// 第一页说明
				g.setColor(0x00F0E058); // 设置前景颜色
				g.fillRect(0, 0, screenWidth, screenHeight);
				if (rulesPage == 0) {
					g.setColor(0x005A1098);// 设置字体颜色
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
					g.drawString("规则：",10,2, Graphics.TOP |Graphics.LEFT);// 显示“规则：”									
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					// 备注规则说明
					g.drawString("选择形状相同的两个", 10, 17,Graphics.TOP
							| Graphics.LEFT);
					g.drawString("连线即可消除之，但", 10, 32,Graphics.TOP
							| Graphics.LEFT);
					g.drawString("连线不能穿过其他的", 10, 47,Graphics.TOP
							| Graphics.LEFT);
					g.drawString("方块，且连线最多有", 10, 62,Graphics.TOP
							| Graphics.LEFT);
					g.drawString("两折。三种模式各有", 10, 77, Graphics.TOP
							| Graphics.LEFT);
					g.drawString("6关。", 10, 92, Graphics.TOP
							| Graphics.LEFT);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
					g.drawString("操作：", 10, 107,  Graphics.TOP
							| Graphics.LEFT); // 显示“操作：”
					g.setColor(0x00FFFFFF);
					g.drawString("返回", screenWidth - 2, screenHeight - 2,
							Graphics.BOTTOM | Graphics.RIGHT);
					// A small down arrow under the first rules page, made of three shrinking lines
					// and shown on every third paint.
					if (helpBlinkTick % 3 == 0) {
						g.drawLine((screenWidth >> 1) - 2, screenHeight - 4, (screenWidth >> 1) + 2, screenHeight - 4);
						g.drawLine((screenWidth >> 1) - 1, screenHeight - 3,
								(screenWidth >> 1) + 1, screenHeight - 3);
						g.drawLine((screenWidth >> 1), screenHeight - 2,
								(screenWidth >> 1), screenHeight - 2);
					}
					helpBlinkTick++;

				} else if (rulesPage == 1) {
					// 第二页说明
					g.setColor(0x005A1098);// 设置字体颜色
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.drawString("方向键移动选择框，", 10, 4, Graphics.TOP
							| Graphics.LEFT);
					g.drawString("5键确定，再按5取消", 10, 18, Graphics.TOP
							| Graphics.LEFT);
					g.drawString("该选择。", 10, 32, Graphics.TOP
							| Graphics.LEFT);
					g.drawString("按#键获得提示，普", 10, 46,  Graphics.TOP
							| Graphics.LEFT);
					g.drawString("通、专家分别有3和6", 10, 60,  Graphics.TOP
							| Graphics.LEFT);
					g.drawString("次提示。", 10, 74, Graphics.TOP
							| Graphics.LEFT);
					g.drawString("9键重新排列。*键开", 10, 88, Graphics.TOP
							| Graphics.LEFT);
					g.drawString("关音效", 10, 102, Graphics.TOP
							| Graphics.LEFT);
					
					g.setColor(0x00FFFFFF);
					g.drawString("返回", screenWidth - 2, screenHeight - 2,
							Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
			case aboutState:
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				// 背景颜色
				g.setColor(0x00F0E058);
				g.fillRect(0, 0, screenWidth, screenHeight);

				g.setColor(255, 255, 255);
				// 信息内容
				g.drawString("发行商网站：", 6, 42, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("客服电话与Email：", 6, 73, Graphics.TOP
						| Graphics.LEFT);
				// 信息字体颜色
				g.setColor(0x005A1098);
				// 信息内容
				g.drawString("示例无线代理发行", 4, 18, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("http://www.publisher.example", 4, 54, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("000-00000000", 4, 85, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("service@publisher.example", 4, 97, Graphics.TOP
						| Graphics.LEFT);

				g.setColor(0x00FFFFFF);
				g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);

				break;
			case pauseState:
				if (gameType == 0) {
					g.drawImage(backImage ,0,0 ,Graphics.TOP |Graphics.LEFT);
				} else if (gameType == 1) {
					if (gameMode==1) {
						g.drawImage(backImageExpert ,0,0 ,Graphics.TOP |Graphics.LEFT);				
					} 
					if (gameMode==2) {
						g.drawImage(backImageDual ,0,0 ,Graphics.TOP |Graphics.LEFT);				
					} 

				}
				
				g.setColor(255, 0, 0);
				g.drawString("暂  停 ... ", screenWidth >> 1, 25, Graphics.TOP | Graphics.HCENTER);
				g.setColor(50, 80, 80);
				g.drawString("继续", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawString("主菜单", 1, 127, Graphics.BOTTOM | Graphics.LEFT);		
				break;
			case turnState:
				// Opaque fill in the turn colour, set through DirectGraphics.
				dg.setARGBColor(0xFFDB69D7);
				// 背景颜色
				g.fillRect(0, 0, screenWidth, screenHeight);

				g.setColor(0x00991100);
				// Names left unset by the name form fall back to 玩家1 and 玩家2.
				if (playerName1 == null || playerName1 == "") {
					playerName1 = "玩家1";
				}
				if (playerName2 == null || playerName2 == "") {
					playerName2 = "玩家2";
				}
				g.drawString("轮到"+((currentPlayer == 0) ? playerName1: playerName2) +"了，", 
						20, 40, Graphics.TOP | Graphics.LEFT);
				g.drawString("请按5键继续游戏 ", 20, 70, Graphics.TOP | Graphics.LEFT);
				break;
			case winState:
				if (winImage1 == null) {
					winImage1 = loadImage("/win1.png");
				}
				if (winImage2 == null) {
					winImage2 = loadImage("/win2.png");
				}
				if (winBlinkTick % 4==0) {
					g.drawImage(winImage1, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else if (winBlinkTick % 4==2) {
					g.drawImage(winImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				winBlinkTick++;
				g.setColor(0x999999);
				if (gameMode!=2) { 
					g.drawString("左软键保存", 2, screenHeight - 2, Graphics.BOTTOM
							| Graphics.LEFT);
				} else {
					g.drawString("左软键查分", 2, screenHeight - 2, Graphics.BOTTOM
							| Graphics.LEFT);
				} 
				break;
			case gameOverState:
				// Shown for a single paint: the image is dropped and the state moves to name entry
				// at once.
				if (gameOverImage ==null) {
					gameOverImage = loadImage("/over.png");
				}
				g.drawImage(gameOverImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
				gameOverImage = null;
				System.gc();
				gameState = nameEntryState;
				break;

			case nameEntryState:
				// Rows sit at multiples of an eighth of (128 - font height). With a 16 px font the
				// eighth is 14, which puts the score at y 42 and the name at y 70.
				if (gameMode!=2) {
					g.setColor(0x000000);
					g.fillRect(0, 0, 176, 208);
					// 获得当前字体
					Font currentFont = Font.getDefaultFont();
					// 获得当前字体的像素长度
					int strWidth = currentFont.stringWidth("输入姓名");
					g.setClip(0, 0, 128, 128);
					g.setColor(0xFAC156);
					String name = new String(nameBytes);

					g.drawString("本次得分 " + totalScore, 10,
							((128 - currentFont.getHeight()) >> 3) * 3,
							Graphics.TOP | Graphics.LEFT);
					g.drawString("输入姓名 ", 10,
							((128 - currentFont.getHeight()) >> 3) * 5,
							Graphics.TOP | Graphics.LEFT);
					// Each letter is drawn 10 px after the previous one, following the label. The
					// cursor frame below uses the same 10 px step.
					nameChar1 = name.substring(0, 1);
					g.drawString(nameChar1, 15 + strWidth, ((128 - currentFont
							.getHeight()) >> 3) * 5, Graphics.TOP
							| Graphics.LEFT);
					nameChar2 = name.substring(1, 2);
					g.drawString(nameChar2, 25 + strWidth, ((128 - currentFont
							.getHeight()) >> 3) * 5, Graphics.TOP
							| Graphics.LEFT);
					nameChar3 = name.substring(2, 3);
					g.drawString(nameChar3, 35 + strWidth, ((128 - currentFont
							.getHeight()) >> 3) * 5, Graphics.TOP
							| Graphics.LEFT);
					nameChar4 = name.substring(3, 4);
					g.drawString(nameChar4, 45 + strWidth, ((128 - currentFont
							.getHeight()) >> 3) * 5, Graphics.TOP
							| Graphics.LEFT);
					nameChar5 = name.substring(4);
					g.drawString(nameChar5, 55 + strWidth, ((128 - currentFont
							.getHeight()) >> 3) * 5, Graphics.TOP
							| Graphics.LEFT);
					// "128 - width >> 1" parses as (128 - width) >> 1, because minus binds tighter
					// than shift. Both lines use the width of the same text, so they start at the
					// same x.
					g.drawString("左软键保存记录", 128
							- currentFont.stringWidth("按左软键保存记录") >> 1,
							((128 - currentFont.getHeight()) >> 3) * 7,
							Graphics.TOP | Graphics.LEFT);
					g.drawString("右软键回主菜单", 128
							- currentFont.stringWidth("按左软键保存记录") >> 1,
							((128 - currentFont.getHeight()) >> 3) * 8,
							Graphics.TOP | Graphics.LEFT);
					// 设置字体颜色为白色
					g.setColor(0xFFFFFF);
					// 绘制矩形
					g.drawRect(15 + strWidth + 10 * nameCursor - 2,
							((128 - currentFont.getHeight()) >> 3) * 5 - 2, 10,
							currentFont.getHeight() + 1);
				}else {
					g.setColor(255, 20, 20);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(200, 200, 150);
					g.drawString(""+playerName1+"得分： "+scorePlayer1, 20, 40, Graphics.TOP
							| Graphics.LEFT);
					g.drawString(""+playerName2+"得分： "+ scorePlayer2, 20, 60, Graphics.TOP
							| Graphics.LEFT);

					g.drawString("确定", 2, screenHeight - 2, Graphics.BOTTOM
							| Graphics.LEFT);
				}

				break;
			case rankingState:
				g.setColor(0x00F0E058); // 背景颜色
				g.fillRect(0, 0, screenWidth, screenHeight);
				// 设置字体颜色
				g.setColor(0x005A1098);

				g.drawString("姓名", 8, 5, Graphics.TOP | Graphics.LEFT);
				g.drawString("分数", 68, 5, Graphics.TOP | Graphics.LEFT);

				g.drawString(rankNames[0], 8, 20, Graphics.TOP | Graphics.LEFT);
				g.drawString(""+ rankScores[0], 68, 20, Graphics.TOP
						| Graphics.LEFT);

				g.drawString(rankNames[1], 8, 40, Graphics.TOP | Graphics.LEFT);
				g.drawString(""+ rankScores[1], 68, 40, Graphics.TOP
						| Graphics.LEFT);

				g.drawString(rankNames[2], 8, 60, Graphics.TOP | Graphics.LEFT);
				g.drawString(""+ rankScores[2], 68, 60, Graphics.TOP
						| Graphics.LEFT);

				g.drawString(rankNames[3], 8, 80, Graphics.TOP | Graphics.LEFT);
				g.drawString("" + rankScores[3], 68, 80, Graphics.TOP
						| Graphics.LEFT);

				g.drawString(rankNames[4], 8, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("" + rankScores[4], 68, 100, Graphics.TOP
						| Graphics.LEFT);

				g.setColor(0x00FFFFFF);
				g.drawString("返回", 127, 127, Graphics.BOTTOM | Graphics.RIGHT);

				break;
			case modeSelectState:
				g.setColor(0x00F0E058); // 背景颜色
				g.fillRect(0, 0, screenWidth, screenHeight);
				// 设置字体颜色
				g.setColor(0x005A1098);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
						Font.SIZE_SMALL));	
				g.drawString(modeNames[0], 40, 20, Graphics.TOP | Graphics.LEFT);		
				g.drawString(modeNames[1], 40, 38, Graphics.TOP | Graphics.LEFT);		
				g.drawString(modeNames[2], 40, 56, Graphics.TOP | Graphics.LEFT);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL));
				g.setColor(255, 255, 255);
				// The chosen mode is redrawn in white twice, 1 px apart, then underlined and
				// marked by the arrow, 18 px per row from y 20. The arrow image is the one the
				// main-menu paint loaded.
				g.drawString(modeNames[gameMode], 40, 20 + 18 * gameMode + 1, 
						Graphics.TOP | Graphics.LEFT);
				g.drawString(modeNames[gameMode], 41, 20 + 18 * gameMode + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x005A1098);
				g.drawLine(40,  20 + 18 * gameMode + 14, 88, 20 + 18 * gameMode + 14);		
				g.drawImage(rightArrowImage, 20, 20 + 18 * gameMode, Graphics.TOP | Graphics.LEFT);
				g.setColor(255, 255, 255);
				g.drawString("确定", 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
				if (gameMode ==2) {
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.drawString("编辑姓名", screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
			case nextLevelState:
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, screenWidth, screenHeight);

				if (gameMode ==0) {
					// The next-level screen scrolls the mode's background diagonally, one pixel
					// per frame.
					drawScrollingBackground(g, 1,backImage);
				}  else if (gameMode ==1) {
					drawScrollingBackground(g, 1,backImageExpert);
				} else if (gameMode ==2) {
					drawScrollingBackground(g, 1, backImageDual);
				}
				g.setColor(0, 0, 0);
				g.drawString("按5键进入下一关", 20, 40, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
			}// end switch
		} catch (Exception e) {
			errorText = "p" + gameState + "." + errorStep + "." + debugValue + e.toString();
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 128, 128);
			g.setColor(0, 0, 0);
			g.drawString(errorText, 0, 0,
					Graphics.TOP | Graphics.LEFT);
			System.out.println("paint ::" + e.toString() + "gameState=" + gameState);
			e.printStackTrace();
		}
	}

	/**
	 * 函数：初始化排行数据的数据库
	 * 
	 */
	private void initRecordStore() {
		// Writes the five default rows as UTF strings "name$score" with addRecord. On a fresh
		// store this gives them ids 1 to 5, which loadRankings reads back.
		try {
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			for (int i = 0; i < 5; i++) {
				// 把要保存到记录中的信息放入 byteArrayOutputStream中
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				byte[] buffer = null;
				dos.writeUTF(rankNames[i] + "$"
						+ String.valueOf(rankScores[i]));
				buffer = baos.toByteArray();
				recordStore.addRecord(buffer, 0, buffer.length);
			}
			// 关闭流，删除临时对象
			baos.close();
			dos.close();
		} catch (Exception e) {
			System.out.println("initRecordStore" + e);
		}
	}

	/**
	 * 函数：加载排行数据
	 * 
	 */
	private void loadRankings() {
		// Opens the store, creating it with its default rows when empty, and reads records 1 to 5.
		// Each string is split at "$" into name and score text, and the store is closed in
		// finally. The rows are then sorted by score, highest first, by swapping any pair found
		// out of order.
		try {
			recordStore = RecordStore.openRecordStore("RedLarK", true);

			if (recordStore.getNumRecords() == 0) {
				initRecordStore();
			}
			// 开启输入流进行排行数据的读取
			ByteArrayInputStream byteArrayInputStream = null;
			DataInputStream dis = null;
			// Record ids 1 to 5 hold the five rows of the table.
			for (int i = 1; i <= 5; i++) {
				byteArrayInputStream = new ByteArrayInputStream(recordStore
						.getRecord(i));
				dis = new DataInputStream(byteArrayInputStream);
				// 读取排行数据的姓名和分数
				rankNames[i - 1] = dis.readUTF();
				rankNames[i - 1] = rankNames[i - 1].trim();
				//分数
				try {
					errorStep=3;
					// The score is the text after "$" and the name the text before it.
					rankScores[i - 1] = rankNames[i - 1].substring(rankNames[i - 1]
							.indexOf("$") + 1);
					rankNames[i - 1] = rankNames[i - 1].substring(0,
							rankNames[i - 1].indexOf("$"));
					rankNames[i - 1] = rankNames[i - 1].trim();
					errorStep=4;
				} catch (Exception e) {				
					e.printStackTrace();
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}

		String tempName = "";
		// 排序规则，分数由高到低
		for (int i = 0; i < 5; i++) {
			for (int j = i +1; j < 5; j++) {
				errorStep=5;
				scoreDigitsA = rankScores[i].indexOf("(") -1;
				scoreDigitsB =rankScores[j].indexOf("(") -1;
				// Scores are compared as the number before " (": in "300 (普通)", indexOf("(") is 4,
				// so substring(0, 3) gives "300".
				if (Integer.parseInt(rankScores[i].substring(0,
						rankScores[i].indexOf("(") -1)) < 
						Integer.parseInt(rankScores[j].substring(
								0, rankScores[j].indexOf("(") -1))) {	
					errorStep=6;
					tempName = rankScores[i];
					rankScores[i] = rankScores[j];
					rankScores[j] = tempName;
					tempName = rankNames[i];
					rankNames[i] = rankNames[j];
					rankNames[j] = tempName;
				}

			}
		}

	}

	/**
	 * 函数：保存排行数据
	 * 
	 */
	private void saveRankings() {
		// The new entry always takes the fifth row, the lowest after loadRankings sorted the
		// table. The table is then re-sorted and written back over records 1 to 5. A score of 0 is
		// stored as "00 (...)", which still parses as 0. Only modes 0 and 1 write a score text
		// here.
		String tempName = "";
		rankNames[4] = new String(nameBytes);
		// 更新分数
		if (gameMode == 0) {
			if (totalScore == 0)
				rankScores[4] = "0" +totalScore + " (普通)";
			else
				rankScores[4] = totalScore 
				+ " (普通)";
		}
		if (gameMode == 1) {
			if (totalScore == 0)
				rankScores[4] = "0" + totalScore + " (专家)";
			else
				rankScores[4] = totalScore 
				+ " (专家)";
		}
		// 排行
		for (int i = 0; i < 5; i++) {
			for (int j = i + 1; j < 5; j++) {
				errorStep=1;
				if (Integer.parseInt(rankScores[i].substring(0,
						rankScores[i].indexOf("(") -1)) < 
						Integer.parseInt(rankScores[j].substring(
								0, rankScores[j].indexOf("(") -1))) {	
					errorStep=2;
					tempName = rankScores[i];
					rankScores[i] = rankScores[j];
					rankScores[j] = tempName;
					tempName = rankNames[i];
					rankNames[i] = rankNames[j];
					rankNames[j] = tempName;
				}

			}
		}

		try {
			recordStore = RecordStore.openRecordStore("RedLarK", true);
			// 把要保存到记录中的信息放入ByteArrayOutputStream中，然后再放入record中
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;
			byte[] buffer = null;
			for (int i = 1; i <= 5; i++) {
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				dos.writeUTF(rankNames[i - 1] + "$"
						+ String.valueOf(rankScores[i - 1]));
				buffer = baos.toByteArray();
				// setRecord needs records 1 to 5 to exist; loadRankings creates them at start-up.
				recordStore.setRecord(i, buffer, 0, buffer.length);
			}
			// 关闭流，删除临时对象
			baos.close();
		} catch (Exception e) {
			System.out.println("ERROR" + e.getMessage());			
			e.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * pauseGame
	 * 
	 */
	public void pauseGame() {
		// Parks the listed states in 345667, a value no switch in keyPressed or paint handles, so
		// keys do nothing and no screen is drawn while parked. savedState remembers where to
		// return. Other states, such as settings or the turn screen, keep running.
		pauseFlag = 1;
		if (gameState == aboutState || gameState == rulesState
				|| gameState == logoState || gameState == mainMenuState
				|| gameState == splashState || gameState == 0 
				|| gameState == gameOverState || gameState == nextLevelState 
				|| gameState == winState || gameState == pauseState 
				|| gameState == nameEntryState || gameState == rankingState 
				|| gameState == playStateNormal || gameState == playStateExpert) {
			pauseFlag = 1;
			savedState = gameState;
			gameState = 345667;
		}
	}

	/**
	 * Called by the platform when the canvas is shown again. It resumes only after pauseGame has
	 * run.
	 */
	public void showNotify() {
		if (pauseFlag == 1)
			resumeGame();
	}

	/**
	 * 暂停后的恢复游戏
	 * 
	 */
	public void resumeGame() {
		// States that pauseGame did not park are left as they are.
		pauseFlag = 0;
		if (gameState == 345667) {
			gameState = savedState;
		}
	}

	/**
	 * Reads the resource with a single read() into a 10956-byte buffer and passes the whole buffer
	 * to Sound. Returns null on any failure.
	 */
	private Sound loadSound(final String filename) {
		Sound s = null;
		try {
			byte[] data;
			InputStream is = this.getClass().getResourceAsStream(filename);
			data = new byte[10956];
			is.read(data);
			System.out.println(data);
			is.close();
			s = new Sound(data, 1);
			data = null;
			is = null;
		} catch (Exception e) {
			System.out.println("createMusic Error!");
		}
		return s;
	}

	/**
	 * A cloud with x == 0 is waiting. Each frame it draws random x and y below 3 * screenWidth: if
	 * x falls inside the screen it becomes 1, so the cloud enters at the left edge, and if y also
	 * falls inside, the cloud shows. Otherwise x goes back to 0 and it tries again next frame.
	 * Visible clouds drift right and wait again once past the right edge.
	 */
	void drawClouds(Graphics g) {
		for (byte i = 0; i < cloudPositions.length; i++) {
			if (cloudPositions[i][0] == 0) {
				for (byte j = 0; j < cloudPositions[i].length; j++) {
					cloudPositions[i][j] = Math.abs(random.nextInt())
					% (screenWidth * 3); 
					if (cloudPositions[i][0] > 0
							&& cloudPositions[i][0] < screenWidth)
						cloudPositions[i][0] = 1;
					if (cloudPositions[i][0] >= screenWidth
							|| cloudPositions[i][1] >= screenHeight
							|| cloudPositions[i][1] == 0)
						cloudPositions[i][0] = 0;
				}
			}
		}
		for (byte i = 0; i < cloudPositions.length; i++) {
			if (cloudPositions[i][0] < screenWidth
					&& cloudPositions[i][0] > 0
					&& cloudPositions[i][1] < screenHeight
					&& cloudPositions[i][1] > 0) {
				if (i == 0) {
					g.drawImage(cloudImages[0], cloudPositions[i][0],
							cloudPositions[i][1], Graphics.TOP
							| Graphics.LEFT);
					cloudPositions[i][0]++;
				} else {
					g.drawImage(cloudImages[1], cloudPositions[i][0],
							cloudPositions[i][1], Graphics.TOP
							| Graphics.LEFT);
					cloudPositions[i][0] += 2;
				}
				if (cloudPositions[i][0] >= screenWidth) {
					cloudPositions[i][0] = 0;
				}

			}
		}
	}

	/**
	 * Stars respawn like clouds, from random coordinates below 2 * screenWidth kept only when they
	 * land on screen, but they don't move. Each star shows frames 0, 1 and 2 of its image set,
	 * stepping when starTick is even. After the last frame it goes back to x == 0 and respawns
	 * elsewhere. Frame 2 is the same image as frame 1.
	 */
	void drawStars(Graphics g) {
		for (byte i = 0; i < starPositions.length; i++) {
			if (starPositions[i][0] == 0) {
				for (byte j = 0; j < starPositions[i].length; j++) {
					starPositions[i][j] = Math.abs(random.nextInt()) 
					% (screenWidth * 2);
					if (starPositions[i][0] >= screenWidth
							|| starPositions[i][1] >= screenHeight
							|| starPositions[i][1] == 0)
						starPositions[i][0] = 0;
				}
			}
		}
		for (byte i = 0; i < starPositions.length; i++) {
			if (starPositions[i][0] < screenWidth
					&& starPositions[i][0] > 0
					&& starPositions[i][1] < screenHeight
					&& starPositions[i][1] > 0) {
				if (i < 3) {					
						g.drawImage(bigStarImages[starFrames[i]],
								starPositions[i][0], starPositions[i][1],
								Graphics.VCENTER | Graphics.HCENTER);
				} else {
					
						g.drawImage(smallStarImages[starFrames[i]],
								starPositions[i][0], starPositions[i][1],
								Graphics.VCENTER | Graphics.HCENTER);
				}
				if (starTick % 2 == 0) {
					starFrames[i]++;
					if (starFrames[i] > 2) {
						starFrames[i] = 0;
						starPositions[i][0] = 0;
					}
				}
			}
		}
	}
	
	//六角星爆炸效果
	void drawHexBlastA(Image _item, Graphics g, int _diff, int x, int y) {
		// Four copies at distance _diff around (x, y), using 866/1000 for cos 30° and _diff >> 1
		// for sin 30°. Compared with the left, up, right, down points of drawCrossBlast, these
		// points are turned by 60°.
		g.drawImage(_item, x - (_diff >> 1),
				y - ((_diff * 866) / 1000), Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x + ((_diff * 866) / 1000),
				y - (_diff >> 1), Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x + (_diff >> 1),
				y + (_diff * 866)/1000, Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x - (_diff * 866) / 1000,
				y + (_diff >> 1), Graphics.VCENTER |Graphics.HCENTER);
	}
	 
	//六角星爆炸
	void drawHexBlastB(Image _item, Graphics g, int _diff, int x, int y) {
		// The same four-point pattern, turned by 30° from the cross.
		g.drawImage(_item, x - ((_diff * 866) / 1000),
				y - (_diff >> 1), Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x + (_diff >> 1),
				y - ((_diff * 866) / 1000), Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x + (_diff * 866)/1000,
				y + (_diff >> 1), Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x - (_diff >> 1),
				y + (_diff * 866)/1000, Graphics.VCENTER |Graphics.HCENTER);
	} 
	
	//十字星爆炸
	//Cross star
	void drawCrossBlast(Image _item, Graphics g, int _diff, int x, int y) {
		// Four copies straight left, up, right and down at distance _diff.
		g.drawImage(_item, x - _diff, y, Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x, y - _diff, Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x + _diff, y, Graphics.VCENTER |Graphics.HCENTER);
		g.drawImage(_item, x, y + _diff, Graphics.VCENTER |Graphics.HCENTER);
	}

	//连击特效包含三种
	void drawHitEffect(Graphics g) {	
		// Cycles the pattern every three frames through 0°, 30° and 60° via frameCount % 9,
		// centred on the first removed cell. The radius grows by one per call through the
		// post-increment.
		if (frameCount%9<3) {
			drawCrossBlast(bigStarImages[1],g,hitEffectRadius++,(lastX1 - 1)
					* cellWidth + 1 + cellPadding + (cellWidth >> 1),
					(lastY1 -1) * cellHeight + 1 + boardTop + (cellHeight >> 1));
		}else if (frameCount%9<6){	
			drawHexBlastB(bigStarImages[1],g,hitEffectRadius++,(lastX1 - 1)
					* cellWidth + 1 + cellPadding + (cellWidth >> 1),
					(lastY1 -1) * cellHeight + 1 + boardTop + (cellHeight >> 1));
		}else { 
			drawHexBlastA(bigStarImages[1],g,hitEffectRadius++,(lastX1 - 1)
					* cellWidth + 1 + cellPadding + (cellWidth >> 1),
					(lastY1 -1) * cellHeight + 1 + boardTop + (cellHeight >> 1));
		}
	}

	/**
	 * Steps of the intro: step 0 loads two images and shows nothing of the slogan, since the clip
	 * is 0 px wide. Steps 1 to 11 reveal the slogan 10 px wider each step, 12 to 19 show the logo
	 * and slogan, 20 swaps in the second logo, 21 to 27 show it centred, and later steps hand over
	 * to the splash state. Below step 28 the screen is first cleared to white.
	 */
	void drawIntroAnimation(Graphics g, int state) {
		if (introStep < 28) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		if (state == 0) {
			logoImage = loadImage("/monternet.png");
			sloganImage = loadImage("/slogan.png");
			g.setClip(4, 87, state * 10, 20);
			g.drawImage(sloganImage, 4, 87, Graphics.TOP | Graphics.LEFT);
		} else if (state < 12) {
			g.setClip(4, 87, state * 10, 20);
			g.drawImage(sloganImage, 4, 87, Graphics.TOP | Graphics.LEFT);
		} else if (state < 20) {
			g.drawImage(logoImage, 4, 4, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sloganImage, 4, 87, Graphics.TOP | Graphics.LEFT);
		} else if (state == 20) {
			sloganImage = null;
			logoImage = loadImage("/sinalogo.png");
		} else if (state < 28) {
			g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1,
					Graphics.VCENTER | Graphics.HCENTER);
		} else {
			gameState = splashState;
			logoImage = null;
		}
	}

	/**
	 * Draws four copies of the image in a 2 x 2 block whose corner moves dy px up and left per
	 * call. When x reaches exactly -96, both offsets restart at 0; with dy 1, as it is called, one
	 * cycle takes 96 frames.
	 */
	void drawScrollingBackground(Graphics g, int dy, Image backImage) {
		if (bgOffsetX == -96) {
			bgOffsetX = 0;
			bgOffsetY = 0;
		}
		g.drawImage(backImage, bgOffsetX -= dy,bgOffsetY -= dy ,Graphics.TOP | Graphics.LEFT);
		g.drawImage(backImage, bgOffsetX + screenWidth,bgOffsetY ,Graphics.TOP | Graphics.LEFT);
		g.drawImage(backImage, bgOffsetX + screenWidth,bgOffsetY + screenHeight,Graphics.TOP | Graphics.LEFT);
		g.drawImage(backImage, bgOffsetX ,bgOffsetY + screenHeight,Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * 产生游戏格
	 * 
	 * 方格
	 */
	private void createCellImage(int imgType,int cellIndex) {
		// Single-tile version of createBoardImages, used by paint for a missing kind. The offset
		// (1 - (cellIndex + 1)) * (cellWidth - 2) picks the same slice; kind 2 with 19-pixel cells
		// is drawn at -34. Image.createImage(w, h) gives a mutable image that starts white rather
		// than transparent.
		try {
			cellImages[cellIndex] = Image.createImage(cellWidth - 2, cellHeight - 2);
			cellImages[cellIndex].getGraphics().drawImage(backgroundImages[imgType], (1 - (cellIndex + 1)) * (cellWidth - 2), 0, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
}
