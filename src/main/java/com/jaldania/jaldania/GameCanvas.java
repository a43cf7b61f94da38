/*
 * Drives a ball game's whole user interface on one full-screen MIDP canvas. A thread started in
 * the constructor repeatedly drains a 20-slot key queue, which the key callbacks fill, into the
 * shared keyState value. It then handles that value for the active page, advances the page's
 * timers or loading step, repaints and sleeps for up to 50 ms. Pages are named by screenId plus
 * subScreen: loadScreenImages resets a target page's counters and loads or frees its images, and
 * changeScreen switches to it while keeping the page being left in previousSubScreen, which back
 * keys and post-loading routing read. Loading is spread over ticks, one loadStep each, that free
 * the old page's images, load the next ones and step BallGame's setup before the match, which
 * BallGame updates and renders. Story, stage and cup progress, the player's level and skills sit
 * in static fields, many of them public.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Built only through getInstance. run() makes the page changes that follow input and per-tick
 * updates; paint also changes pages when a splash timer runs out, and the key callbacks only queue
 * events or clear the pause.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Input waiting for the active page, decoded by run() from the queue. 0 means nothing. A
     * positive single bit is a pressed key: 4 up or '2', 8 down or '8', 1 left or '4', 2 right or
     * '6', 16 fire or '5', and other bits for the remaining digits, * and #. The complement of
     * that bit marks its release, so fire gives 16 and then ~16 = -17. 4096 and 8192 come from the
     * soft-key codes 101 and 100. Handlers reset it to 0 after acting, so each press counts once
     * unless a handler leaves it set on purpose.
     */
    public static int keyState;
    // queued key events: event type (0 pressed, 1 released, 2 repeated, 3 soft key) and key code
    private static int[] keyTypes = new int[20];
    /**
     * Paired with keyTypes slot by slot; a slot is free while its type is -1. Both arrays start
     * zero-filled, so the first pass of run() reads twenty type-0 events with code 0, which map to
     * bit 0 and leave keyState at 0, and then frees every slot. Until that pass queueKey finds no
     * free slot and drops events, as it does whenever all twenty are pending.
     */
    private static int[] keyCodes = new int[20];
    /**
     * Layout is computed from these fixed values and not from the size the device reports. The
     * constructor derives centerX and centerY (120 and 160) from them, and several coordinate
     * tables below are written for this 240 by 320 frame.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int centerX = 0;
    public static int centerY = 0;
    /**
     * Active page. screenId picks the family: 0 to 2 splash images, 4 a sound choice, 5 the intro,
     * 6 the first loading, 7 the menus and 16 the game. subScreen picks the page within 7 or 16,
     * and the same number can name different pages under each, for example 29, 30 and 31. Both are
     * -1 until the constructor selects the splash.
     */
    private static int screenId = -1;
    private static int subScreen = -1;
    /**
     * subScreen as it was before the latest changeScreen. Pages reached from more than one place
     * (options, help, the confirmations, loading) read it to decide where back or completion
     * leads. A changeScreen to the page already shown overwrites it with that same page.
     */
    private static int previousSubScreen = -1;
    /**
     * Counts paint calls on screens 0 to 2. After 70 paints, paint moves to the next screen and
     * zeroes the count, so each splash lasts 70 repaints.
     */
    private int splashTimer = 0;
    /**
     * ARGB copies of images whose alpha byte is rewritten step by step to fade them:
     * introTitlePixels for the title card, sceneFadePixels for one parade image and titlePixels
     * for the title. They are filled at loading step 3 and dropped when the intro is left.
     */
    private int[] introTitlePixels;
    private int[] sceneFadePixels;
    private int[] titlePixels;
    /**
     * Shared fade level, 0 to 255, written into pixel buffers. The intro, the reward hero, the cup
     * victory banner and the title keyframes all reuse it, so each user sets its own start value
     * before fading.
     */
    private int fadeAlpha = 0;
    /**
     * Intro-only effects: the two entries are the lightning and flashing sprites, and batSprite
     * and introBallSprite follow keyframes set per sceneStep in run(). All are created at loading
     * step 2 and nulled when the intro ends.
     */
    private Sprite[] effectSprites;
    /**
     * Lightning for the pre-match versus sequence; loadHeroImages creates it and releaseHeroImages
     * drops it.
     */
    private Sprite lightningSprite;
    private Sprite batSprite;
    private int batX;
    private int batY;
    private Sprite introBallSprite;
    private int introBallX;
    private int introBallY;
    /**
     * Image of the current splash screen. loadScreenImages drops it on every call and sets a new
     * one only for screens 0 to 2; the pause overlay reloads it when it is null.
     */
    private Image splashImage = null;
    /**
     * Four backdrop layers from GameText.menuImagePaths. The intro moves them by script and the
     * top menu draws them at fixed places; they are freed with the other menu images before a
     * match.
     */
    private Image[] cutsceneImages = null;
    private Image optionTextImage = null;
    private Image onOffImage = null;
    private Image optionArrowImage = null;
    /**
     * Twelve images from GameText.npcImagePaths for the intro parade; entry 9 also feeds
     * sceneFadePixels.
     */
    private Image[] npcImages = null;
    /**
     * Eleven heroes indexed by hero id; id 0 is the player. The array and its Hero objects are
     * created once and kept, while each hero's image is loaded and released per page.
     */
    private static Hero[] heroes = null;
    private Image gargoyleImage = null;
    private Image doorImage = null;
    private Image redBrushImage = null;
    private Image blackBrushImage = null;
    private Image pressKeyImage = null;
    private Image doorBackImage = null;
    private Image titleBarImage = null;
    private Image dialogBoxImage = null;
    private Image[] vsImages = null;
    private Image coffinImage = null;
    private Image nameImage = null;
    /**
     * Size of one name in the name strip, which stacks eleven names vertically in hero-id order.
     */
    private int nameWidth = 0;
    private int nameHeight = 0;
    /**
     * Set when the player confirms on an end-image page; once the loop ends, run() makes a
     * platform request before quitting.
     */
    private boolean exitRequested = false;
    private Image titleImage = null;
    private int titleWidth = 0;
    private int titleHeight = 0;
    private Image shadowImage = null;
    private Image menuBackgroundImage = null;
    private Image gameTitleImage = null;
    /**
     * The hero title strip holds eleven frames side by side, one per hero id; drawGameTitle shows
     * a frame by clipping to this width.
     */
    private int gameTitleFrameWidth = 0;
    private int gameTitleHeight = 0;
    private Image puzzleTextImage = null;
    /**
     * puzzleTextImage is a two-by-two grid of stage labels, columns for selected and unselected
     * and rows for unlocked and locked; these halves size one cell.
     */
    private int puzzleTextHalfWidth = 0;
    private int puzzleTextHalfHeight = 0;
    private Image smallMenuTextBoxImage = null;
    private Image familyPortraitImage = null;
    private Image introTitleImage = null;
    private int introTitleWidth;
    private int introTitleHeight;
    /**
     * How many stages the stage list lets the player choose, between 2 and 8. It is also the
     * modulus for cursor moves there.
     */
    static int unlockedStageCount;
    /**
     * Highlighted row of the stage list; it is passed to BallGame.init when that stage is started.
     */
    private static byte selectedLevel;
    private static GameCanvas instance;
    /**
     * Skill ids the player can still cast in this match. loadGameImages builds it from the hero's
     * skill list, and each cast shortens it by one entry.
     */
    private int[] playerSkills;
    /**
     * Map picture and the address strip whose frame doorBackIndex selects; loaded during the first
     * loading and again after leaving a match.
     */
    private Image[] mapImages;
    private Sprite arrowSprite;
    private int mapHeight;
    /**
     * The address strip holds seven stacked frames, one for each doorBackIndex value 0 to 6.
     */
    private int addressFrameHeight;
    private int addressWidth;
    private Image levelNumberImage = null;
    /**
     * levelNumberImage holds ten digits side by side; a level is shown by clipping one cell and
     * shifting the strip left by level times this width.
     */
    private int levelNumberWidth;
    private int levelNumberHeight;
    /**
     * Copy of the battle backdrop with every visible pixel's alpha set to 0x6e, about 43 percent,
     * drawn behind the heroes on both dialogue pages.
     */
    private int[] doorBackPixels;
    /**
     * Shared counter for every loading sequence: each tick performs one step and increments it.
     * Loading pages zero it on entry and again when they finish, and drawLoadingScreen reads it
     * for the bar.
     */
    private int loadStep;
    /**
     * Set by hideNotify. While it is true, run() skips input and updates but still repaints, paint
     * shows only the splash with a blinking prompt, and keyReleased clears it.
     */
    private static boolean paused = false;
    /**
     * Offscreen 160 by 160 image, its Graphics and a pixel copy used to build the growing circle
     * mask of a skill cast. They are created at cast step 3 and dropped after a player cast is
     * applied.
     */
    private Image circleBuffer;
    private Graphics circleGraphics;
    private int circleRadius;
    private int[] circlePixels;
    /**
     * Loop condition of run(); clearing it ends the loop, after which run() quits the MIDlet.
     */
    private boolean running;
    /**
     * Timestamps that pace the loop; see the sleep at the end of run().
     */
    private long lastTickTime = 0L;
    private long currentTickTime = 0L;
    private long frameDelta = 0L;
    /**
     * One flag per story level. countClearedLevels derives all story progress from them, so the
     * story's position is simply the number of true flags.
     */
    public static boolean[] levelCleared;
    /**
     * Story level being played. It is set to the number of cleared levels when the map opens or a
     * map stage is confirmed, and it indexes opponentForLevel, storySpeakers, cursorPositions and
     * the story dialogues.
     */
    private static int currentLevelIndex;
    /**
     * Opponent hero id for each of the ten story levels.
     */
    private int[] opponentForLevel = {4, 10, 1, 7, 3, 5, 8, 10, 9, 2};
    /**
     * Matches needed to clear each story level, indexed by the count of cleared levels; the third
     * level (index 2) needs 3 wins before it counts as cleared.
     */
    public static int[] stageCounts = {1, 2, 3, 3, 3, 3, 4, 4, 5, 5};
    /**
     * Matches already won in the current story level; reset to 0 when a level is cleared or the
     * map opens.
     */
    public static int levelProgress;
    /**
     * Map arrow position for each story level. Each map tick also picks doorBackIndex from the x
     * value, so levels with equal x share a backdrop and an address frame.
     */
    private int[][] cursorPositions = {{126, 226}, {59, 211}, {122, 174}, {193, 151}, {67, 80}, {188, 87},
            {188, 87}, {188, 87}, {118, 123}, {126, 226}};
    /**
     * Set on opening the map and cleared when the match page is prepared or paused; while it is
     * true, the pause menu's resume item opens the map.
     */
    private boolean levelStarted;
    /**
     * Which page the pause menu returns to on resume: 0 battle dialogue, 1 story dialogue, 2
     * match, -1 none. Entering those pages or pausing the match sets it.
     */
    private int pauseOrigin = -1;
    /**
     * Gates drawing of the option label on the options page; the top menu sets it before opening
     * options.
     */
    private boolean showOptionArrow;
    /**
     * x of a single line of text that scrolls left. Pages using it start it just right of the
     * screen and move it 2 px per tick.
     */
    private int scrollX;
    /**
     * Index 0 to 6 used for the story backdrop and the map address frame, set from the arrow's x
     * on the map.
     */
    private int doorBackIndex = 0;
    /**
     * ARGB copy of hero 6's image that fades in on the reward page.
     */
    private int[] rewardHeroPixels;
    /**
     * Becomes true once the reward fade passes 160; confirm is ignored on the reward page until
     * then.
     */
    private boolean skillRevealReady;
    private Image playerSkillTitleImage;
    /**
     * Casts made in the current match. loadGameImages zeroes it, and the cast menu subtracts it
     * from the learned count to size its cursor range.
     */
    public static int skillUseCount;
    /**
     * True from confirming a cast until the match page is prepared again. It blocks cursor moves,
     * cancel and a second confirm on the cast page.
     */
    public static boolean skillConfirmed = false;
    /**
     * Selected entry on the skill info and cast pages.
     */
    private static int skillCursor;
    /**
     * Top-left corners of the eight first-round bracket boxes, filled when the cup page is
     * prepared: slots 0 to 3 on the left half and 4 to 7 on the right, each pair side by side.
     */
    private int[] slotX;
    private int[] slotY;
    /**
     * Position of the player (hero id 0) in slotIds; the cup page's opponent is the other member
     * of that pair.
     */
    public static int zeroSlot;
    /**
     * Cup round counter: 0 before the first match, and 3 or more makes the cup page show the
     * finished bracket. Also reachable through getProgressStep and setProgressStep.
     */
    public static int progressStep;
    /**
     * Slot indices of the winners recorded after round one (four entries) and round two (two
     * entries), -1 until recorded; drawBossCup colours the bracket lines from them.
     */
    public static int[] firstPickSlots;
    public static int[] secondPickSlots;
    /**
     * Copy of the first-round line-up kept for drawing, since slotIds shrinks to the winners after
     * each round.
     */
    public static int[] slotOrder;
    /**
     * Hero ids still in the cup, in bracket order: eight at first, then four, then two, paired as
     * (0,1), (2,3) and so on.
     */
    public static int[] slotIds;
    /**
     * ARGB copy of the victory image, faded in on the finished cup page.
     */
    private int[] victoryPixels;
    // speaker hero per story dialogue line, 0 means the player
    private final int[][] storySpeakers = {{6, 0, 6, 0, 6, 0, 6, 4}, {0, 6, 10, 0, 10}, {0, 10, 6, 1},
            {0, 6, 7, 6, 0, 7}, {0, 6, 0, 3}, {0, 6, 0, 6, 5, 0}, {0, 6, 8, 6, 8}, {2, 0, 6, 2, 6, 2, 6, 10, 0},
            {9, 0, 6, 9}, {0, 6, 2, 6, 2, 0}};
    /**
     * Set when the next story line belongs to a different opponent; the tick then slides the right
     * hero out and back in before the box reopens.
     */
    private boolean speakerSwapPending;
    /**
     * Index of the story line being shown for the current level.
     */
    private int planIndex;
    /**
     * targetHeroId is the opponent who speaks next and currentHeroId the one drawn; they differ
     * while a swap slide is under way, until the sliding hero is offscreen.
     */
    private int targetHeroId = -1;
    private int currentHeroId = -1;
    /**
     * Half of a swap slide in progress: false while sliding out, true while sliding back in.
     */
    private boolean slideReturning;
    /**
     * Hero x positions on the dialogue pages. The left hero is anchored by its bottom-right corner
     * and the right one by its bottom-left corner, so 0 and screenWidth start both offscreen.
     */
    private int leftHeroX;
    private int rightHeroX;
    private int doorBackWidth;
    private int doorBackHeight;
    private int titleBarWidth;
    private int titleBarHeight;
    /**
     * Dialog box size; the image holds two frames stacked vertically, so one frame is half its
     * height.
     */
    public static int dialogBoxWidth;
    public static int dialogBoxHalfHeight;
    /**
     * Step counter of the versus sequence after the dialogue; drawBattleIntro picks its effects by
     * ranges of this value.
     */
    private int battleTick;
    /**
     * Width of the black stripes drawn every 20 px during the versus transition, 0 to 20.
     */
    private int stripeWidth;
    /**
     * Opponent hero id for the next match. It also picks the battle chat, through chatIndex =
     * heroIndex - 1, and the right name and level plates.
     */
    public static int heroIndex;
    /**
     * x of the coffin that slides right at the end of the versus sequence; starts at centerX.
     */
    private int coffinX = 0;
    /**
     * Amount scrollOffset grows per confirm while a dialogue line is unfinished; also passed to
     * Res.drawText as the text step.
     */
    private final int scrollStep;
    /**
     * Scroll position passed to Res.drawText for help, about and dialogue text.
     */
    private int scrollOffset;
    /**
     * Result of the last Res.drawText call for help, about or dialogue text. Input reads it to
     * choose between scrolling further and moving on.
     */
    private boolean textDone;
    /**
     * Frame of the opening dialog box. Below 0 nothing is drawn, 0 and 1 draw a frame; the tick
     * adds one per step and stops at 1.
     */
    private int dialogBoxFrame = -1;
    private boolean dialogBoxOpening = false;
    private boolean sequenceFinished = false;
    /**
     * 2 draws the box mirrored, 3 draws it as stored; the story dialogue picks 2 for player lines.
     */
    private int dialogBoxStyle;
    /**
     * Row of GameText.battleChats for this opponent.
     */
    private int chatIndex;
    /**
     * Which side of the battle chat speaks next, 0 or 1.
     */
    private int turnSide;
    /**
     * Next line index for each side of the battle chat, kept in [side][0].
     */
    private int[][] lineCounts;
    private Image menuTextImage = null;
    private Image pauseMenuTextImage = null;
    private Image moreGameImage;
    private Image victoryImage = null;
    private Image clearanceImage = null;
    private int victoryWidth;
    private int victoryHeight;
    private Image gameOverImage = null;
    private Image skillBackImage = null;
    /**
     * Static tile image and its size for drawTiledRect. loadMenuImages loads it and
     * releaseMenuImages leaves it in place. drawTiledRect divides by tileWidth and tileHeight, so
     * it needs these set first.
     */
    private static Image tileImage = null;
    private Image menuTextBoxImage = null;
    /**
     * Soft-key strip with six frames side by side; softWidth is one frame.
     */
    private static Image softImage = null;
    private static int softWidth;
    private static int softHeight;
    private Image skillTitleImage = null;
    private Image skillNameImage = null;
    private Image cupImage = null;
    private Sprite[] skillSprites;
    /**
     * Size of the cast panel, used to place the arrows and the description strip inside it.
     */
    private int skillBackHeight = 0;
    private int skillBackWidth = 0;
    /**
     * menuTextImage has ten rows and two columns, highlighted on the left and plain on the right;
     * these give one row's height and one column's width.
     */
    private int menuItemHeight = 0;
    private int menuTextHalfWidth = 0;
    /**
     * Same layout for the pause strip, which has five rows.
     */
    private int pauseItemHeight = 0;
    private int pauseTextHalfWidth = 0;
    private static int tileHeight = 0;
    private static int tileWidth = 0;
    /**
     * Cursor shared by the top menu (6 items), the mode list (5) and the pause menu (4).
     * loadScreenImages zeroes it for those pages, and the routing after some matches sets it to 3
     * or 4 so the mode list reopens on the mode just played.
     */
    private int menuCursor = 0;
    private int subCursor = 0;
    /**
     * Back on help or about decrements it and leaves once it drops below 0. Entry sets it to 0, so
     * the first back leaves.
     */
    private int helpPage = 0;
    private int[] spareBuffer = new int[20];
    private Image endImage;
    private static String traceLog = "";
    /**
     * Width of the clip that reveals the mode description. It grows 10 px per tick up to the text
     * width plus 20, and moving the cursor resets it.
     */
    private int textRevealWidth;
    /**
     * Step counter for scripted sequences: the intro, both dialogue pages and the skill cast reset
     * it on entry and advance it at their own rate.
     */
    private int sceneStep = 0;
    /**
     * Tick counter used to divide rates (every third tick for the intro, every second for
     * dialogue), to throttle help scrolling and to blink the paused prompt. It is reset to -1 so
     * its first increment gives 0.
     */
    private static int animTimer = 0;
    /**
     * Intro backdrop rows. Rows 1 to 3 hold x, y and anchor for cutsceneImages[1] to [3], column 4
     * is a per-step drift and row 2's column 5 is the repeat width of the scrolling bottom strip.
     * The tick changes the x values, so the table holds live positions.
     */
    private int[][] introLayout = {{0, 0, 0, 0, 0, 0, 0}, {-46, 0, 20, 52, 1, 288, 320},
            {0, screenHeight, 36, 52, 20, 240, 59}, {-20, 0, 17, 52, 5, 118, 118}};
    /**
     * Intro parade rows [x, y, width, height, step]. x and y are live positions of npcImages,
     * width and height size the fading row 9 image, and step is a per-row index into introOffsets,
     * -1 until that row starts. Row 13 places the title.
     */
    private int[][] sceneLayout = {{screenWidth, 10, 61, 84, -1}, {-88, 150, 88, 115, -1},
            {screenWidth, 40, 107, 130, -1}, {-100, 160, 100, 115, -1},
            {screenWidth, 60, 147, 122, -1}, {-93, 120, 93, 114, -1},
            {screenWidth, 15, 87, 103, -1}, {-84, 170, 84, 116, -1},
            {screenWidth, 40, 127, 174, -1}, {55, 77, 163, 141, -1},
            {screenWidth, 150, 88, 115, -1}, {107, 138, 30, 5, -1}, {-88, 150, 88, 115, -1},
            {screenWidth >> 1, 20, 203, 127, -1}};
    /**
     * Motion scripts for sceneLayout: [row][0] holds ten x deltas and [row][1] ten y deltas, one
     * applied per step while the row's index is 0 to 9. Row 0 starts at x 240 and its deltas sum
     * to -330, so that figure crosses the screen and ends at -90. Row 13's y deltas (50, 30, 20,
     * 10, -15, 12, -7, 4, -1, 0) drop the title 103 px with a small bounce.
     */
    private int[][][] introOffsets = {{{-40, -40, -30, -20, -10, -10, -20, -40, -60, -60}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{60, 30, 26, 9, 8, 10, 20, 40, 56, 80}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{-36, -20, -2, 0, -6, -37, -50, -65, -79, -88}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{68, 43, 20, 5, 0, 5, 23, 39, 58, 110}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{-60, -30, -26, -9, -8, -10, -36, -50, -66, -100}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{60, 30, 19, 9, 5, 10, 20, 40, 56, 90}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{-60, -38, -26, -9, -8, -10, -20, -40, -56, -66}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{60, 30, 26, 9, 8, 10, 20, 40, 56, 66}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{-70, -30, -26, -9, -8, -10, -20, -40, -66, -90}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{60, 30, 26, 9, 8, 10, 20, 40, 56, 80}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{-60, -30, -16, -8, -2, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{60, 30, 26, 9, 8, 10, 20, 40, 56, 80}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{60, 30, 16, 8, 2, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
            {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {50, 30, 20, 10, -15, 12, -7, 4, -1, 0}}};
    /**
     * Positions and anchors of the intro brush strokes and images; loadScreenImages resets them
     * for the intro and run() sets them per sceneStep.
     */
    private int redBrushX;
    private int redBrushY;
    private int redBrushAnchor;
    private int sceneOffsetX;
    private int blackBrushY;
    private int blackBrushAnchor;
    private int sceneImageX;
    private int sceneImageY;
    private int sceneSpriteX;
    private int sceneSpriteY;
    private int gargoyleX;
    private int gargoyleY;
    /**
     * Spinner sprite and panel of the loading page; created on first draw and released whenever a
     * menu or game page is prepared.
     */
    private Sprite rotationSprite;
    private Image loadingBackImage;
    /**
     * Loading tip on screen, chosen at random when a loading page is prepared.
     */
    private int tipIndex;
    /**
     * Level shown for each hero id, drawn with the digit strip. Entry 0 is the player's level,
     * raised by one per cleared story level up to 10; every entry also seeds its Hero when the
     * heroes are first built.
     */
    public static byte[] playerLevels = {1, 2, 3, 4, 4, 5, 6, 7, 8, 8, 9};
    /**
     * True when the device reports key code -6 as the DOWN game action; mapKey then passes -6
     * through as an ordinary key instead of turning it into soft key 100.
     */
    private boolean leftSoftKeyIsDown;

    /**
     * Sets up the canvas, all progress state and shared resources, then starts the game loop on
     * its own thread, with splash screen 2 as the first page.
     */
    private GameCanvas() {
        setFullScreenMode(true);
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        showOptionArrow = true;
        // Sound starts as chosen on IntroCanvas.
        Res.soundOn = IntroCanvas.answerYes;
        scrollStep = 2;
        scrollOffset = 0;
        loadStep = 0;
        // Fresh progress: two selectable stages, a new cup draw, no cleared levels and heroes with
        // no skills.
        unlockedStageCount = 2;
        shuffleSlots();
        resetClearedLevels();
        initHeroes();
        try {
            // getGameAction throws for key codes the device does not know, hence the empty catch;
            // only a device that maps -6 to DOWN sets the flag.
            if (super.getGameAction(-6) == Canvas.DOWN) {
                leftSoftKeyIsDown = true;
            }
        } catch (Exception exception) {
        }
        traceLog = traceLog + "1A";
        Res.loadAll();
        traceLog = traceLog + "2A";
        if (progressStep == 0) {
            shuffleSlots();
        }
        // The first page is splash 2, so screens 0 and 1 are skipped; paint later moves from 2 to
        // loading screen 6.
        loadScreenImages(2, -1);
        changeScreen(2, -1);
        // The thread starts after the first page is set, so run()'s first pass already finds
        // screen 2.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Moves the stage list's selection down one row and unlocks a stage only when the selection
     * reaches the first locked one. With 2 unlocked and row 1 selected, the selection becomes 2
     * and the count 3. The count stops at 8: from row 7 of 8 it would become 9, so it is set back
     * to 8 and the selection to 7.
     */
    public static void unlockNextLevel() {
        if (++selectedLevel >= unlockedStageCount && ++unlockedStageCount > 8) {
            unlockedStageCount = 8;
            selectedLevel = 7;
        }
    }

    /**
     * Lazily builds the single canvas; the first call also starts the game thread through the
     * constructor.
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    private static Image loadImage(String s) {
        return Res.loadImage(s);
    }

    /**
     * Drops references to match-only images so they can be collected; the leaving routes call it
     * at loading step 1, before the menu images come back.
     */
    private void releaseLevelImages() {
        if (menuTextBoxImage != null) {
            menuTextBoxImage = null;
        }
        releasePauseText();
        if (menuBackgroundImage != null) {
            menuBackgroundImage = null;
        }
        skillBackImage = null;
        if (victoryImage != null) {
            victoryImage = null;
        }
        if (clearanceImage != null) {
            clearanceImage = null;
        }
        if (gameOverImage != null) {
            gameOverImage = null;
        }
        if (skillSprites != null) {
            skillSprites = null;
        }
        if (gameTitleImage != null) {
            gameTitleImage = null;
        }
        if (shadowImage != null) {
            shadowImage = null;
        }
        if (skillTitleImage != null) {
            skillTitleImage = null;
        }
    }

    /**
     * Loads the images the match pages need and resets per-match cast state. Each image is loaded
     * only if not already held, so a repeated call loads nothing new.
     */
    private void loadGameImages() {
        if (playerSkills == null) {
            playerSkills = new int[11];
        }
        // Takes the player's learned skills; unlearned slots hold -1.
        playerSkills = heroes[0].getSkills();
        if (menuTextBoxImage == null) {
            menuTextBoxImage = loadImage("/menu/menuTextBox");
        }
        if (gameTitleImage == null) {
            gameTitleImage = loadImage("/hud/gameTitle");
            // Eleven frames side by side, one per hero id.
            gameTitleFrameWidth = gameTitleImage.getWidth() / 11;
            gameTitleHeight = gameTitleImage.getHeight();
        }
        if (menuBackgroundImage == null) {
            menuBackgroundImage = loadImage("/menu/menuBackGround");
            menuBackgroundImage.getHeight();
        }
        if (skillBackImage == null) {
            skillBackImage = loadImage("/skill/skillBack");
            skillBackHeight = skillBackImage.getHeight();
            skillBackWidth = skillBackImage.getWidth();
        }
        if (shadowImage == null) {
            shadowImage = loadImage("/hud/shadow");
        }
        // With nine levels cleared and the last stage of the tenth under way, the win page uses
        // the clearance image instead of the victory image. stageCounts[9] is 5, so this holds
        // when levelProgress is 4.
        if (countClearedLevels() == 9 && levelProgress == stageCounts[countClearedLevels()] - 1) {
            if (clearanceImage == null) {
                clearanceImage = loadImage("/menu/clearance");
            }
        } else if (victoryImage == null) {
            victoryImage = loadImage("/menu/victory");
        }
        if (gameOverImage == null) {
            gameOverImage = loadImage("/menu/gameOver");
        }
        // Cast effects: entry 0 spins on the cast panel, entry 1 plays after the flash.
        if (skillSprites == null) {
            skillSprites = new Sprite[2];
        }
        if (skillSprites[0] == null) {
            skillSprites[0] = new Sprite("/skill/rotation.sprite", "/skill/rotation.png");
            skillSprites[0].markDirty(true);
        }
        if (skillSprites[1] == null) {
            skillSprites[1] = new Sprite("/skill/ray.sprite", "/skill/ray.png");
            skillSprites[1].markDirty(true);
        }
        // Every match starts with no casts used.
        skillUseCount = 0;
    }

    private void releasePauseText() {
        if (pauseMenuTextImage != null) {
            pauseMenuTextImage = null;
        }
    }

    /**
     * Loads the pause strip and the option images. drawPauseMenu calls this every frame, which
     * costs little after the first call because each image loads only when null.
     */
    private void loadPauseImages() {
        if (pauseMenuTextImage == null) {
            pauseMenuTextImage = loadImage("/menu/PauseMenuText_N7370");
            pauseTextHalfWidth = pauseMenuTextImage.getWidth() >> 1;
            // The strip has five rows; the pause menu draws four of them.
            pauseItemHeight = pauseMenuTextImage.getHeight() / 5;
        }
        if (optionTextImage == null) {
            optionTextImage = loadImage("/menu/optionText");
        }
        if (onOffImage == null) {
            onOffImage = loadImage("/menu/onOff");
        }
        if (optionArrowImage == null) {
            optionArrowImage = loadImage("/menu/optionArrow");
        }
    }

    private void releaseMapImages() {
        mapImages = null;
        arrowSprite = null;
    }

    /**
     * Loads the map, the address strip and the arrow sprite once; later calls find them held and
     * return.
     */
    private void loadMapImages() {
        if (mapImages == null) {
            mapImages = new Image[2];
            mapImages[0] = loadImage("/menu/map");
            mapImages[1] = loadImage("/menu/address");
            mapHeight = mapImages[0].getHeight();
            // Seven address frames stacked vertically.
            addressFrameHeight = mapImages[1].getHeight() / 7;
            addressWidth = mapImages[1].getWidth();
        }
        if (arrowSprite == null) {
            arrowSprite = new Sprite("/menu/arrow.sprite", "/menu/arrow.png");
            arrowSprite.markDirty(true);
        }
    }

    /**
     * Frees the dialogue and versus images and the images of the player and the current opponent.
     * heroIndex must still name the last opponent here, since only that hero's image is released
     * besides the player's.
     */
    private void releaseHeroImages() {
        doorImage = null;
        gargoyleImage = null;
        vsImages = null;
        doorBackPixels = null;
        if (titleBarImage != null) {
            titleBarImage = null;
        }
        if (coffinImage != null) {
            coffinImage = null;
        }
        if (lightningSprite != null) {
            lightningSprite = null;
        }
        nameImage = null;
        heroes[0].releaseImage();
        heroes[heroIndex].releaseImage();
    }

    /**
     * Loads everything both dialogue pages and the versus sequence draw: door, gargoyle, names,
     * backdrop and its translucent copy, title bar, dialog box, versus frames, coffin, lightning
     * and two heroes' images.
     */
    private void loadHeroImages() {
        if (doorImage == null) {
            doorImage = loadImage("/menu/door");
        }
        if (gargoyleImage == null) {
            gargoyleImage = loadImage("/menu/gargoyle");
        }
        if (nameImage == null) {
            nameImage = loadImage("/menu/name");
            nameWidth = nameImage.getWidth();
            nameHeight = nameImage.getHeight() / 11;
        }
        // Story matches use the backdrop chosen on the map through doorBackIndex; the other modes
        // pick one of seven at random. The choice applies only when no backdrop is held, and
        // loadMenuImages drops it, so each return to the menus allows a new one.
        if (BallGame.getPlayerType() == 1) {
            if (doorBackImage == null) {
                doorBackImage = Res.loadImage("/menu/doorBack" + doorBackIndex);
                doorBackWidth = doorBackImage.getWidth();
                doorBackHeight = doorBackImage.getHeight();
            }
        } else {
            int backIndex = MathUtil.randomBelow(7);
            if (doorBackImage == null) {
                doorBackImage = Res.loadImage("/menu/doorBack" + backIndex);
                doorBackWidth = doorBackImage.getWidth();
                doorBackHeight = doorBackImage.getHeight();
            }
        }
        // The translucent copy is rebuilt on every call. A fully transparent pixel stays
        // transparent; every other pixel keeps its colour and gets alpha 0x6e.
        doorBackPixels = new int[doorBackWidth * doorBackHeight];
        doorBackImage.getRGB(doorBackPixels, 0, doorBackWidth, 0, 0, doorBackWidth, doorBackHeight);
        for (int i = 0; i < doorBackPixels.length; i++) {
            // (p | 0xffffff) equals 0xffffff only when p's alpha byte is 0, so this selects pixels
            // that are not fully transparent. The same test appears wherever a pixel buffer is
            // faded.
            if ((doorBackPixels[i] | 0xffffff) != 16777215) {
                doorBackPixels[i] = 0x6e000000 | doorBackPixels[i] & 0xffffff;
            }
        }
        if (titleBarImage == null) {
            titleBarImage = Res.loadImage("/menu/titleBar");
            titleBarWidth = titleBarImage.getWidth();
            titleBarHeight = titleBarImage.getHeight();
        }
        if (dialogBoxImage == null) {
            dialogBoxImage = Res.loadImage("/menu/dialogBox");
            dialogBoxWidth = dialogBoxImage.getWidth();
            // Half the image height, because the box has two stacked frames.
            dialogBoxHalfHeight = dialogBoxImage.getHeight() >> 1;
        }
        if (vsImages == null) {
            vsImages = new Image[3];
            for (int i = 0; i < vsImages.length; i++) {
                vsImages[i] = Res.loadImage("/menu/vs" + i);
            }
        }
        if (coffinImage == null) {
            coffinImage = Res.loadImage("/menu/coffin");
        }
        // Loads the player and the current opponent only; heroIndex must be set before this runs.
        heroes[0].loadImage();
        heroes[heroIndex].loadImage();
        if (lightningSprite == null) {
            lightningSprite = new Sprite("/menu/lightning.sprite", "/menu/lightning.png");
        }
    }

    /**
     * Creates the eleven heroes once, then clears every hero's skill list to four -1 entries and
     * resets the player's shown level to 1. Used at start-up and when the player resets saved
     * data.
     */
    private static void initHeroes() {
        if (heroes == null) {
            heroes = new Hero[11];
        }
        for (int i = 0; i < 11; i++) {
            if (heroes[i] == null) {
                // Hero objects survive a reset; only skills and playerLevels[0] are reset below,
                // so an existing hero keeps the level it was built with.
                heroes[i] = new Hero(GameText.npcImagePaths[i], GameText.characterNames[i], playerLevels[i]);
            }
        }
        for (int i = 0; i < 11; i++) {
            Hero hero = heroes[i];
            hero.skills = new int[4];
            for (int k = 0; k < hero.skills.length; k++) {
                hero.skills[k] = -1;
            }
        }
        // The player's shown level starts over at 1.
        playerLevels[0] = 1;
        for (int i = 0; i < 4; i++) {
            heroes[0].skills[i] = -1;
        }
    }

    /**
     * Drops the menu, title and option images before a match loads, then lets Res release its own
     * menu resources. tileImage and softImage are static and stay.
     */
    private void releaseMenuImages() {
        if (cutsceneImages != null) {
            cutsceneImages = null;
        }
        if (titleImage != null) {
            titleImage = null;
        }
        if (familyPortraitImage != null) {
            familyPortraitImage = null;
        }
        if (menuTextImage != null) {
            menuTextImage = null;
        }
        moreGameImage = null;
        if (menuTextBoxImage != null) {
            menuTextBoxImage = null;
        }
        if (menuBackgroundImage != null) {
            menuBackgroundImage = null;
        }
        if (puzzleTextImage != null) {
            puzzleTextImage = null;
        }
        if (shadowImage != null) {
            shadowImage = null;
        }
        if (gameTitleImage != null) {
            gameTitleImage = null;
        }
        if (cupImage != null) {
            cupImage = null;
        }
        optionTextImage = null;
        onOffImage = null;
        optionArrowImage = null;
        Res.release();
    }

    /**
     * Loads every image the menus and the cup page use, skipping any already held. It also drops
     * the backdrop and dialog box, so loadHeroImages picks a fresh backdrop for the next match.
     */
    private void loadMenuImages() {
        if (doorBackImage != null) {
            doorBackImage = null;
        }
        if (dialogBoxImage != null) {
            dialogBoxImage = null;
        }
        if (cutsceneImages == null) {
            cutsceneImages = new Image[4];
        }
        for (int i = 0; i < 4; i++) {
            if (cutsceneImages[i] == null) {
                cutsceneImages[i] = loadImage(GameText.menuImagePaths[i]);
            }
        }
        if (optionTextImage == null) {
            optionTextImage = loadImage("/menu/optionText");
        }
        if (onOffImage == null) {
            onOffImage = loadImage("/menu/onOff");
        }
        if (optionArrowImage == null) {
            optionArrowImage = loadImage("/menu/optionArrow");
        }
        if (tileImage == null) {
            // Tile for drawTiledRect; its size fixes the tile grid.
            tileImage = loadImage("/menu/shadow");
            tileWidth = tileImage.getWidth();
            tileHeight = tileImage.getHeight();
        }
        if (cupImage == null) {
            cupImage = loadImage("/menu/cup");
        }
        if (shadowImage == null) {
            shadowImage = loadImage("/hud/shadow");
        }
        if (puzzleTextImage == null) {
            puzzleTextImage = loadImage("/menu/puzzleText");
            puzzleTextHalfWidth = puzzleTextImage.getWidth() >> 1;
            puzzleTextHalfHeight = puzzleTextImage.getHeight() >> 1;
        }
        if (smallMenuTextBoxImage == null) {
            smallMenuTextBoxImage = loadImage("/menu/smallMenuTextBox");
        }
        if (titleImage == null) {
            titleImage = loadImage("/menu/title");
            titleWidth = titleImage.getWidth();
            titleHeight = titleImage.getHeight();
        }
        if (familyPortraitImage == null) {
            familyPortraitImage = loadImage("/menu/familyPortrait");
        }
        if (menuTextImage == null) {
            menuTextImage = loadImage("/menu/menuText");
            // Ten rows in the menu strip, two columns per row.
            menuItemHeight = menuTextImage.getHeight() / 10;
            menuTextHalfWidth = menuTextImage.getWidth() / 2;
        }
        if (moreGameImage == null) {
            moreGameImage = loadImage("/menu/moregame");
        }
        if (softImage == null) {
            softImage = loadImage("/menu/soft");
            // Six soft-key frames.
            softWidth = softImage.getWidth() / 6;
            softHeight = softImage.getHeight();
        }
        if (menuTextBoxImage == null) {
            menuTextBoxImage = loadImage("/menu/menuTextBox");
        }
        if (menuBackgroundImage == null) {
            menuBackgroundImage = loadImage("/menu/menuBackGround");
            menuBackgroundImage.getHeight();
        }
        // Res then loads its own menu resources.
        Res.loadMenu();
    }

    /**
     * Prepares page (screen, sub) before changeScreen switches to it: frees or loads images and
     * resets the counters and positions that the page's tick and paint start from. It does not
     * change screenId, so callers pair it with changeScreen; calling changeScreen alone resumes a
     * page with its old state.
     */
    private void loadScreenImages(int screen, int sub) {
        // Any earlier splash image is dropped; only screens 0 to 2 set a new one.
        if (splashImage != null) {
            splashImage = null;
        }
        switch (screen) {
            case 0:
                splashImage = loadImage("/monternet");
                break;
            case 1:
                splashImage = loadImage("/sp");
                break;
            case 2:
                splashImage = loadImage("/splash");
                break;
            case 3:
                break;
            // Intro start: scene counter, brush and image positions. animTimer -1 makes the first
            // tick advance the scene at once.
            case 5:
                sceneStep = 0;
                animTimer = -1;
                redBrushX = screenWidth;
                redBrushY = 0;
                redBrushAnchor = 36;
                sceneOffsetX = 0;
                blackBrushY = screenHeight;
                blackBrushAnchor = 20;
                sceneImageX = screenWidth + 20;
                sceneImageY = -20;
                batX = 0;
                batY = screenHeight;
                introBallX = 102;
                introBallY = screenHeight;
                sceneSpriteX = 0;
                sceneSpriteY = 0;
                gargoyleX = -46;
                gargoyleY = screenHeight;
                break;
            // First loading page: only a tip is chosen here; the tick does the loading.
            case 6:
                tipIndex = MathUtil.randomBelow(GameText.tips.length);
                break;
            case 7:
                // Every menu page drops the pause strip and the loading page images.
                releasePauseText();
                releaseLoadingScreen();
                switch (sub) {
                    // Top menu: the cursor starts on the first item and the scrolling text just
                    // past the right edge.
                    case 8:
                        menuCursor = 0;
                        scrollX = screenWidth + 10;
                        break;
                    // Mode list: the description reveal starts from nothing.
                    case 9:
                        menuCursor = 0;
                        textRevealWidth = 0;
                        break;
                    // Match loading from the menus: matchLoaded false keeps the match from drawing
                    // until loading finishes.
                    case 10:
                        tipIndex = MathUtil.randomBelow(GameText.tips.length);
                        BallGame.matchLoaded = false;
                        loadStep = 0;
                        break;
                    case 11:
                        subCursor = 0;
                        break;
                    case 12:
                    // Help and about start at the top with a fresh scroll throttle.
                    case 13:
                        helpPage = 0;
                        animTimer = -1;
                        scrollOffset = 0;
                        break;
                    // Stage list opens on the first stage.
                    case 15:
                        selectedLevel = 0;
                        break;
                    // End pages load a standalone image with Image.createImage; a failure is
                    // printed and the page still opens.
                    case 29:
                    case 30:
                        try {
                            endImage = Image.createImage("/end.png");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                // Game pages also drop the loading page images.
                releaseLoadingScreen();
                switch (sub) {
                    // Map: restart the scrolling text, mark the level as started, reset the stage
                    // count within the level and select the first uncleared level.
                    case 17:
                        scrollX = screenWidth + 10;
                        levelStarted = true;
                        levelProgress = 0;
                        currentLevelIndex = countClearedLevels();
                        break;
                    // Cup page: heroIndex 0 means no opponent chosen yet. The boxes form two
                    // columns per half: with title frame width w, slots 0 and 2 sit at x 5 and
                    // slots 1 and 3 at 25 + w, leaving a 20 px gap, and slots 4 to 7 mirror them
                    // from the right edge.
                    case 18:
                        heroIndex = 0;
                        if (slotX == null) {
                            slotX = new int[8];
                        }
                        if (slotY == null) {
                            slotY = new int[8];
                        }
                        if (gameTitleImage == null) {
                            gameTitleImage = loadImage("/hud/gameTitle");
                            gameTitleFrameWidth = gameTitleImage.getWidth() / 11;
                            gameTitleHeight = gameTitleImage.getHeight();
                        }
                        // Box rows follow the font height; the second row is one title height plus
                        // 10 px lower.
                        slotY[0] = Res.font.getHeight() + 25;
                        slotY[1] = slotY[0];
                        slotY[2] = Res.font.getHeight() + 25 + gameTitleHeight + 10;
                        slotY[3] = slotY[2];
                        slotY[4] = slotY[0];
                        slotY[5] = slotY[0];
                        slotY[6] = slotY[2];
                        slotY[7] = slotY[2];
                        slotX[0] = 5;
                        slotX[1] = 25 + gameTitleFrameWidth;
                        slotX[2] = 5;
                        slotX[3] = 25 + gameTitleFrameWidth;
                        slotX[4] = screenWidth - (gameTitleFrameWidth << 1) - 5 - 20;
                        slotX[5] = screenWidth - gameTitleFrameWidth - 5;
                        slotX[6] = screenWidth - (gameTitleFrameWidth << 1) - 5 - 20;
                        slotX[7] = screenWidth - gameTitleFrameWidth - 5;
                        break;
                    // Battle dialogue: heroes offscreen, box closed and about to open, versus
                    // counters cleared, and the chat starting with side 0's first line.
                    case 19:
                        leftHeroX = 0;
                        rightHeroX = screenWidth;
                        pauseOrigin = 0;
                        scrollOffset = 0;
                        sceneStep = 0;
                        animTimer = -1;
                        dialogBoxFrame = -1;
                        battleTick = 0;
                        stripeWidth = 0;
                        dialogBoxOpening = true;
                        sequenceFinished = false;
                        dialogBoxStyle = 3;
                        // Chat rows are numbered from hero 1, so heroIndex 1 uses row 0.
                        chatIndex = heroIndex - 1;
                        turnSide = 0;
                        lineCounts = new int[2][1];
                        lineCounts[0][0] = 0;
                        lineCounts[1][0] = 0;
                        coffinX = centerX;
                        break;
                    // Match page: frees the dialogue, pause and option images and every hero
                    // image, and resets the cast state for this match.
                    case 20:
                        releaseHeroImages();
                        releasePauseText();
                        optionTextImage = null;
                        onOffImage = null;
                        optionArrowImage = null;
                        for (int i = 0; i < 11; i++) {
                            heroes[i].releaseImage();
                        }
                        levelStarted = false;
                        sceneStep = 0;
                        animTimer = -1;
                        scrollX = screenWidth;
                        skillCursor = 0;
                        skillConfirmed = false;
                        break;
                    // Match loading from a game page, reset like loading page 10.
                    case 21:
                        BallGame.matchLoaded = false;
                        loadStep = 0;
                        break;
                    // Pause menu: its images are loaded and both cursors start at the top.
                    case 22:
                        loadPauseImages();
                        menuCursor = 0;
                        skillCursor = 0;
                        break;
                    // Story dialogue: like the battle dialogue, but the first line's speaker picks
                    // the box style and the opponent drawn first is the level's first opponent
                    // speaker.
                    case 32:
                        sceneStep = 0;
                        animTimer = -1;
                        pauseOrigin = 1;
                        scrollOffset = 0;
                        leftHeroX = 0;
                        rightHeroX = screenWidth;
                        coffinX = centerX;
                        dialogBoxFrame = -1;
                        battleTick = 0;
                        stripeWidth = 0;
                        dialogBoxOpening = true;
                        sequenceFinished = false;
                        slideReturning = false;
                        dialogBoxStyle = storySpeakers[currentLevelIndex][0] == 0 ? 2 : 3;
                        planIndex = 0;
                        // Scans for the first opponent speaker so the right side shows a hero from
                        // the first frame.
                        for (int i = 0; i < storySpeakers[currentLevelIndex].length; i++) {
                            if (storySpeakers[currentLevelIndex][i] != 0) {
                                targetHeroId = storySpeakers[currentLevelIndex][i];
                                currentHeroId = storySpeakers[currentLevelIndex][i];
                                break;
                            }
                        }
                        speakerSwapPending = false;
                        break;
                    // Reward page: loads hero 6's image if needed and builds its ARGB copy at
                    // alpha 1, from which the tick fades it in.
                    case 33:
                        if (playerSkillTitleImage == null) {
                            playerSkillTitleImage = loadImage("/hud/playerSkillTitle");
                        }
                        skillRevealReady = false;
                        if (heroes[6].image == null) {
                            heroes[6].loadImage();
                        }
                        // Alpha 1 rather than 0: a pixel written with alpha 0 would look
                        // transparent to the fade test and never be raised again.
                        fadeAlpha = 1;
                        rewardHeroPixels = new int[heroes[6].image.getWidth() * heroes[6].image.getHeight()];
                        heroes[6].image.getRGB(rewardHeroPixels, 0, heroes[6].image.getWidth(), 0, 0,
                                heroes[6].image.getWidth(), heroes[6].image.getHeight());
                        for (int i = 0; i < rewardHeroPixels.length; i++) {
                            if ((rewardHeroPixels[i] | 0xffffff) != 16777215) {
                                rewardHeroPixels[i] = fadeAlpha << 24 | rewardHeroPixels[i] & 0xffffff;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches the active page without loading anything and remembers the page being left in
     * previousSubScreen. It is static, so code outside run() can switch pages as well.
     */
    public static void changeScreen(int screen, int sub) {
        previousSubScreen = subScreen;
        screenId = screen;
        subScreen = sub;
    }

    /**
     * Draws the active page. Each page saves the clip, draws with its own clips and restores it.
     * Exceptions are printed and the frame is left as drawn so far.
     */
    protected final void paint(Graphics graphics) {
        try {
            graphics.setFont(Res.font);
            // Pause overlay: black screen, centred splash and a blinking press-key prompt.
            // animTimer rises once per paint; the prompt shows for values 9 to 24 and the value
            // then restarts at -1, so it stays hidden for 9 paints and shows for 16.
            if (paused) {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (splashImage == null) {
                    splashImage = loadImage("/splash");
                }
                if (pressKeyImage == null) {
                    pressKeyImage = loadImage("/menu/pressKey");
                }
                if (splashImage != null) {
                    graphics.drawImage(splashImage, centerX, centerY, 3);
                }
                if (++animTimer > 8) {
                    if (animTimer >= 24) {
                        animTimer = -1;
                    }
                    graphics.drawImage(pressKeyImage, centerX, screenHeight - 10, 33);
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            }
            switch (screenId) {
                case 0:
                    // Splash chain: after 70 paints the next screen is prepared and selected, and
                    // that paint draws nothing. Screen 2 leads to the first loading page.
                    if (++splashTimer > 70) {
                        loadScreenImages(1, -1);
                        changeScreen(1, -1);
                        splashTimer = 0;
                        break;
                    }
                    drawSplash(graphics);
                    return;
                case 1:
                    if (++splashTimer > 70) {
                        loadScreenImages(2, -1);
                        changeScreen(2, -1);
                        splashTimer = 0;
                        break;
                    }
                    drawSplash(graphics);
                    return;
                case 2:
                    if (++splashTimer > 70) {
                        loadScreenImages(6, -1);
                        changeScreen(6, -1);
                        splashTimer = 0;
                        break;
                    }
                    drawSplash(graphics);
                    return;
                case 3:
                    return;
                // Sound choice; run() maps the two soft keys to sound off and sound on.
                case 4: {
                    int clipX = graphics.getClipX();
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16772847);
                    graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", centerX, centerY, 17);
                    drawSoftKeys(graphics, 4, 5, 0);
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    return;
                }
                // Intro, indexed by sceneStep, which the tick advances every third tick. Up to
                // step 149 the animated scene is drawn, after that the door and the title.
                case 5: {
                    int clipX = graphics.getClipX();
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    if (sceneStep <= 149) {
                        // Steps 1 to 43: black screen with the title card fading in and out
                        // through introTitlePixels.
                        if (sceneStep > 0 && sceneStep <= 3) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (sceneStep > 3 && sceneStep <= 43) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.drawRGB(introTitlePixels, 0, introTitleWidth, (screenWidth - introTitleWidth) >> 1,
                                    (screenHeight - introTitleHeight) >> 1, introTitleWidth, introTitleHeight, true);
                        } else if (sceneStep > 44 && sceneStep <= 47) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (sceneStep > 47 && sceneStep <= 49) {
                            // Steps 48 to 52 flash brush strokes at keyframe positions set by the
                            // tick; step 50 fills the screen with a solid colour.
                            graphics.drawImage(redBrushImage, redBrushX, redBrushY, redBrushAnchor);
                        } else if (sceneStep > 49 && sceneStep <= 50) {
                            graphics.setColor(11534336);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (sceneStep > 50 && sceneStep <= 75) {
                            graphics.drawImage(cutsceneImages[0], sceneImageX, sceneImageY, 24);
                            if (sceneStep > 50 && sceneStep <= 52) {
                                graphics.drawImage(redBrushImage, redBrushX, redBrushY, redBrushAnchor);
                            } else if (sceneStep > 52 && sceneStep <= 59) {
                                // Steps 53 to 59: the bat flies along keyframes set in run().
                                batSprite.setPosition(batX, batY);
                                batSprite.setSequence(0);
                                batSprite.update();
                                batSprite.paint(graphics);
                                if (sceneStep == 59) {
                                    graphics.drawImage(cutsceneImages[3], sceneSpriteX, sceneSpriteY, 36);
                                }
                            } else if (sceneStep > 59 && sceneStep <= 75) {
                                // Steps 61 to 67: cutsceneImages[3] moves in, the title fades
                                // through titlePixels and the ball rises; step 67 adds the black
                                // brush at the bottom.
                                if (sceneStep > 60 && sceneStep <= 67) {
                                    graphics.drawImage(cutsceneImages[3], sceneSpriteX, sceneSpriteY, 36);
                                    graphics.drawRGB(titlePixels, 0, titleWidth, (screenWidth - titleWidth) >> 1,
                                            screenHeight - titleHeight - 30, titleWidth, titleHeight, true);
                                    if (sceneStep == 67) {
                                        graphics.drawImage(blackBrushImage, 0, blackBrushY, blackBrushAnchor);
                                    }
                                    introBallSprite.setPosition(introBallX, introBallY);
                                    introBallSprite.setSequence(1);
                                    introBallSprite.update();
                                    introBallSprite.paint(graphics);
                                } else if (sceneStep > 67 && sceneStep <= 72) {
                                    // Steps 68 to 72: the black brush wipes up, the screen goes
                                    // black, then the brush returns drawn rotated 180 degrees
                                    // (transform 3) while the gargoyle image rises.
                                    if (sceneStep > 67 && sceneStep <= 68) {
                                        graphics.drawImage(cutsceneImages[3], sceneSpriteX, sceneSpriteY, 36);
                                        graphics.drawImage(blackBrushImage, 0, blackBrushY, blackBrushAnchor);
                                        graphics.setColor(2754306);
                                        graphics.fillRect(0, blackBrushY + blackBrushImage.getHeight(), screenWidth,
                                                screenHeight - blackBrushY - blackBrushImage.getHeight());
                                    } else if (sceneStep > 68 && sceneStep <= 70) {
                                        graphics.setColor(0);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                    } else if (sceneStep > 70 && sceneStep <= 72) {
                                        graphics.drawRegion(blackBrushImage, 0, 0, blackBrushImage.getWidth(),
                                                blackBrushImage.getHeight(), 3, 0, blackBrushY, 36);
                                        graphics.setColor(2754306);
                                        graphics.fillRect(0, 0, screenWidth, blackBrushY - blackBrushImage.getHeight());
                                        graphics.drawImage(cutsceneImages[1], gargoyleX, gargoyleY, introLayout[1][2]);
                                    }
                                    introBallSprite.setPosition(introBallX, introBallY);
                                    introBallSprite.setSequence(0);
                                    introBallSprite.update();
                                    introBallSprite.paint(graphics);
                                } else if (sceneStep > 72 && sceneStep <= 75) {
                                    graphics.drawImage(cutsceneImages[1], gargoyleX, gargoyleY, introLayout[1][2]);
                                }
                            }
                        }
                        // From step 75 the backdrop layers sit at introLayout positions. The
                        // bottom strip is drawn twice, 240 px apart, so moving the pair left and
                        // wrapping at -240 scrolls without a gap.
                        if (sceneStep >= 75) {
                            graphics.drawImage(cutsceneImages[0], 0, 0, 20);
                            graphics.drawImage(cutsceneImages[3], introLayout[3][0], introLayout[3][1], introLayout[3][2]);
                            graphics.drawImage(cutsceneImages[1], introLayout[1][0], introLayout[1][1], introLayout[1][2]);
                            for (int i = 0; i < 2; i++) {
                                graphics.drawImage(cutsceneImages[2], introLayout[2][0] + i * introLayout[2][5],
                                        introLayout[2][1], introLayout[2][2]);
                            }
                        }
                        // The nine parade figures are drawn on every intro frame; rows that have
                        // not started sit offscreen where their table entries begin.
                        for (int i = 0; i < 9; i++) {
                            graphics.drawImage(npcImages[i], sceneLayout[i][0], sceneLayout[i][1], 20);
                        }
                        // From step 132: a fixed image, the row 9 image fading in through
                        // sceneFadePixels, and from step 135 two more figures sliding in.
                        if (sceneStep >= 132) {
                            graphics.drawImage(npcImages[11], sceneLayout[11][0], sceneLayout[11][1], 20);
                            graphics.drawRGB(sceneFadePixels, 0, sceneLayout[9][2], sceneLayout[9][0], sceneLayout[9][1],
                                    sceneLayout[9][2], sceneLayout[9][3], true);
                            if (sceneStep >= 135) {
                                graphics.drawImage(npcImages[10], sceneLayout[12][0], sceneLayout[12][1], 20);
                                graphics.drawImage(npcImages[0], sceneLayout[10][0], sceneLayout[10][1], 20);
                            }
                            if (sceneStep >= 141) {
                                effectSprites[0].setPosition(centerX, centerY);
                                effectSprites[0].setSequence(0);
                                effectSprites[0].update();
                                effectSprites[0].paint(graphics);
                            }
                            // Steps 146 to 149 cover the screen with growing white bands of height
                            // 30, 100 and 180, then fill it completely, bridging to the door
                            // scene.
                            graphics.setColor(16777215);
                            if (sceneStep == 146) {
                                graphics.fillRect(0, centerX - 15, screenWidth, 30);
                            } else if (sceneStep == 147) {
                                graphics.fillRect(0, centerX - 50, screenWidth, 100);
                            } else if (sceneStep == 148) {
                                graphics.fillRect(0, centerX - 90, screenWidth, 180);
                            } else if (sceneStep == 149) {
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    } else if (sceneStep > 149) {
                        // After step 149: door, family portrait and the dropping title, with the
                        // flashing effect at steps 164 to 170.
                        graphics.drawImage(doorImage, 0, 0, 20);
                        graphics.drawImage(familyPortraitImage, centerX, screenHeight, 33);
                        graphics.drawImage(titleImage, sceneLayout[13][0], sceneLayout[13][1], 33);
                        if (sceneStep >= 164 && sceneStep <= 170) {
                            effectSprites[1].setPosition(centerX + 78, centerY - 120);
                            effectSprites[1].setSequence(0);
                            effectSprites[1].update();
                            effectSprites[1].paint(graphics);
                        }
                    }
                    // Up to step 166 a skip soft key is offered. Past 173 the step is set back to
                    // 171 whenever it passes 175, and the prompt is drawn only above 173, so it
                    // blinks.
                    if (sceneStep <= 166) {
                        drawSoftKeys(graphics, 3, -1, 0);
                    } else if (sceneStep > 173) {
                        if (sceneStep > 175) {
                            sceneStep = 171;
                        }
                        if (pressKeyImage == null) {
                            pressKeyImage = loadImage("/menu/pressKey");
                        }
                        graphics.drawImage(pressKeyImage, centerX, screenHeight - 10, 33);
                    }
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    return;
                }
                case 6:
                    drawLoadingScreen(graphics);
                    return;
                case 7:
                    switch (subScreen) {
                        // Top menu: backdrop layers, title, highlight box and six items cut from
                        // the strips.
                        case 8: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.drawImage(cutsceneImages[0], 0, 0, 20);
                            graphics.drawImage(cutsceneImages[3], centerX, 0, 24);
                            graphics.drawImage(cutsceneImages[1], centerX + 10, 0, 17);
                            graphics.drawImage(cutsceneImages[2], centerX, screenHeight, 33);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            graphics.drawImage(titleImage, centerX, 0, 17);
                            // The highlight box sits 4 px above item menuCursor; each item takes
                            // menuItemHeight plus 5 px.
                            graphics.drawImage(menuTextBoxImage, centerX,
                                    titleHeight + 30 - 4 + menuCursor * (menuItemHeight + 5), 17);
                            // Each item is clipped to one strip cell. Item 2 comes from its own
                            // image, and later items use strip rows shifted back by one. Item 3's
                            // clip starts at top + 3(h + 5) while the strip is placed at top + 15
                            // + h, exposing row 2.
                            for (int i = 0; i < 6; i++) {
                                graphics.setClip(centerX - (menuTextHalfWidth >> 1), titleHeight + 30 + i * (menuItemHeight + 5),
                                        menuTextHalfWidth, menuItemHeight);
                                Image itemImage = menuTextImage;
                                int itemOffset = 0;
                                if (i == 2) {
                                    itemImage = moreGameImage;
                                    itemOffset = i * menuItemHeight;
                                } else if (i > 2) {
                                    itemOffset = 1 * menuItemHeight;
                                }
                                // The highlighted item shows the strip's left column; the others
                                // shift the strip left by one column to show the right one.
                                if (i == menuCursor) {
                                    graphics.drawImage(itemImage, centerX - (menuTextHalfWidth >> 1),
                                            titleHeight + 30 + i * 5 + itemOffset, 20);
                                } else {
                                    graphics.drawImage(itemImage, centerX - (menuTextHalfWidth >> 1) - menuTextHalfWidth,
                                            titleHeight + 30 + i * 5 + itemOffset, 20);
                                }
                            }
                            drawSoftKeys(graphics, 0, -1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // Mode list: header with the current mode's name, five items from strip
                        // rows 5 to 9 and a description revealed by a widening clip.
                        case 9: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            int headerHeight = Res.font.getHeight() + 6;
                            int listY = headerHeight + 59;
                            drawHeader(graphics, GameText.modeNames[menuCursor], true);
                            drawTiledRect(graphics, 0, centerY + 75 - 2, screenWidth, Res.font.getHeight() + 6);
                            graphics.drawImage(menuTextBoxImage, centerX, listY - 4 + menuCursor * (menuItemHeight + 5), 17);
                            // The strip is placed five rows above listY, so item k's clip exposes
                            // row k + 5.
                            for (int row = 5; row < 10; row++) {
                                int item = row - 5;
                                graphics.setClip(centerX - (menuTextHalfWidth >> 1), listY + item * (menuItemHeight + 5),
                                        menuTextHalfWidth, menuItemHeight);
                                if (item == menuCursor) {
                                    graphics.drawImage(menuTextImage, centerX - (menuTextHalfWidth >> 1),
                                            listY - 5 * menuItemHeight + item * 5, 20);
                                } else {
                                    graphics.drawImage(menuTextImage, centerX - (menuTextHalfWidth >> 1) - menuTextHalfWidth,
                                            listY - 5 * menuItemHeight + item * 5, 20);
                                }
                            }
                            graphics.setColor(5031887);
                            // The clip starts left of the centred text by half its length in
                            // characters plus 10 px and is textRevealWidth wide, so the
                            // description appears from left to right.
                            graphics.setClip(centerX - (GameText.modeDescriptions[menuCursor].length() >> 1) * Res.charWidth - 10,
                                    centerY + 75, textRevealWidth, Res.font.getHeight() + 1);
                            graphics.drawString(GameText.modeDescriptions[menuCursor], centerX, centerY + 75, 17);
                            drawSoftKeys(graphics, 0, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        case 10:
                            drawLoadingScreen(graphics);
                            break;
                        // Options page: option label and a fixed message scrolling along the
                        // bottom at scrollX.
                        case 11: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            int top = Res.font.getHeight() + 22;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            drawHeader(graphics, "\u6e38\u620f\u9009\u9879", true);
                            drawTiledRect(graphics, 0, centerY + 73, screenWidth, Res.font.getHeight() + 6);
                            if (showOptionArrow) {
                                graphics.setClip(centerX - (centerX >> 1) - 40,
                                        top + 60 + 2 + (optionTextImage.getHeight() >> 1) + 10,
                                        optionTextImage.getWidth() >> 1, optionTextImage.getHeight() >> 1);
                                graphics.drawImage(optionTextImage,
                                        centerX - (centerX >> 1) - (optionTextImage.getWidth() >> 1) - 40,
                                        top + 60 + 2 + (optionTextImage.getHeight() >> 1) + 10
                                                - (optionTextImage.getHeight() >> 1),
                                        20);
                            }
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(5031887);
                            graphics.drawString("\u91cd\u7f6e\u6e38\u620f\u5c06\u5220\u9664\u6240\u6709\u6a21\u5f0f\u4ee5\u53ca\u73a9\u5bb6\u7684\u5b58\u6863\uff01",
                                    scrollX, centerY + 73 + 2, 20);
                            drawSoftKeys(graphics, 0, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // Help page: icons show which scroll directions remain, then Res.drawText
                        // draws from scrollOffset. Its result, stored in textDone, stops further
                        // downward scrolling.
                        case 12: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            int textX = centerX;
                            int top = Res.font.getHeight() + 22;
                            int textColor = 16772847;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            drawHeader(graphics, "\u5e2e\u52a9", true);
                            // The icons use the previous frame's textDone, since this frame's
                            // value comes from the drawText call below.
                            if (!textDone) {
                                if (scrollOffset != 0) {
                                    drawSoftKeyIcon(graphics, 0, textX - softWidth - 5, screenHeight - softHeight - 2);
                                }
                                drawSoftKeyIcon(graphics, 1, textX + 5, screenHeight - softHeight - 2);
                            } else {
                                drawSoftKeyIcon(graphics, 0, textX - softWidth - 5, screenHeight - softHeight - 2);
                            }
                            textDone = Res.drawText(graphics, GameText.helpText, screenWidth - 20, textX, top + 8, 17, textColor, 10918025, 9,
                                    scrollOffset, false);
                            drawSoftKeys(graphics, -1, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // About page, like help, except that the up icon is hidden at the top even
                        // after the end is reached.
                        case 13: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            int textColor = 16772847;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            drawHeader(graphics, "\u5173\u4e8e", true);
                            int textX = centerX;
                            int top = Res.font.getHeight() + 22;
                            if (!textDone) {
                                if (scrollOffset != 0) {
                                    drawSoftKeyIcon(graphics, 0, textX - softWidth - 5, screenHeight - softHeight - 2);
                                }
                                drawSoftKeyIcon(graphics, 1, textX + 5, screenHeight - softHeight - 2);
                            } else if (scrollOffset != 0) {
                                drawSoftKeyIcon(graphics, 0, textX - softWidth - 5, screenHeight - softHeight - 2);
                            }
                            textDone = Res.drawText(graphics, GameText.aboutInfo, screenWidth - 20, textX, top + 8, 17, textColor, 10918025, 9,
                                    scrollOffset, false);
                            drawSoftKeys(graphics, -1, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // Confirmation page; its question depends on the page that opened it, the
                        // top menu's exit item or the options page.
                        case 14: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            if (previousSubScreen == 8) {
                                drawHeader(graphics, "\u9000\u51fa", true);
                                graphics.setColor(16772847);
                                graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f?", centerX, centerY - 30, 17);
                            } else if (previousSubScreen == 11) {
                                drawHeader(graphics, "\u91cd\u7f6e\u6570\u636e", true);
                                graphics.setColor(16772847);
                                graphics.drawString("\u786e\u5b9a\u91cd\u7f6e\u6570\u636e?", centerX, centerY - 30, 17);
                            }
                            drawSoftKeys(graphics, 4, 5, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // Stage list: highlight box behind the selected row, then eight rows from
                        // the label grid. Locked rows show the bottom-right cell and no number,
                        // the selected row the top-left cell, and other unlocked rows the
                        // top-right cell; unlocked rows also get their stage number.
                        case 15: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            int top = Res.font.getHeight() + 38;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            drawHeader(graphics, "\u5173\u5361\u9009\u62e9", true);
                            graphics.drawImage(smallMenuTextBoxImage, centerX,
                                    top + selectedLevel * (puzzleTextHalfHeight + 12) - 3, 17);
                            for (int i = 0; i < 8; i++) {
                                if (i >= unlockedStageCount) {
                                    graphics.setClip(centerX - (puzzleTextHalfWidth >> 1), top + i * (puzzleTextHalfHeight + 12),
                                            puzzleTextHalfWidth, puzzleTextHalfHeight);
                                    graphics.drawImage(puzzleTextImage, centerX - (puzzleTextHalfWidth >> 1) - puzzleTextHalfWidth,
                                            top + i * (puzzleTextHalfHeight + 12) - puzzleTextHalfHeight, 20);
                                } else {
                                    if (i == selectedLevel) {
                                        graphics.setClip(centerX - (puzzleTextHalfWidth >> 1),
                                                top + i * (puzzleTextHalfHeight + 12), puzzleTextHalfWidth, puzzleTextHalfHeight);
                                        graphics.drawImage(puzzleTextImage, centerX - (puzzleTextHalfWidth >> 1),
                                                top + i * (puzzleTextHalfHeight + 12), 20);
                                    } else {
                                        graphics.setClip(centerX - (puzzleTextHalfWidth >> 1),
                                                top + i * (puzzleTextHalfHeight + 12), puzzleTextHalfWidth, puzzleTextHalfHeight);
                                        graphics.drawImage(puzzleTextImage,
                                                centerX - (puzzleTextHalfWidth >> 1) - puzzleTextHalfWidth,
                                                top + i * (puzzleTextHalfHeight + 12), 20);
                                    }
                                    Res.drawNumber(graphics, i + 1, centerX + 5, top + i * (puzzleTextHalfHeight + 12) + 1);
                                }
                            }
                            drawSoftKeys(graphics, 0, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // End image pages: the image over black with two soft keys.
                        case 29:
                        case 30: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(endImage, 0, 0, 0);
                            drawSoftKeys(graphics, 0, 5, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // Confirmation before leaving a match from the pause menu.
                        case 31: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.setColor(16777215);
                            graphics.drawString("\u786e\u5b9a\u8fd4\u56de?", centerX, centerY, 17);
                            drawSoftKeys(graphics, 0, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            return;
                        }
                        default:
                            return;
                    }
                    break;
                case 16:
                    switch (subScreen) {
                        // Map: map image, a fixed message scrolling in the header band, the arrow
                        // on the current level and the address label.
                        case 17: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(1117206);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(mapImages[0], centerX, Res.font.getHeight() + 6, 17);
                            graphics.setColor(5031887);
                            graphics.setClip(0, 0, screenWidth, Res.font.getHeight() + 6);
                            graphics.drawString("\u50f5\u5c38\u738b\u4e3a\u5973\u513f\u9009\u5973\u5a7f\u7684\u6d88\u606f\u5728\u4e09\u754c\u4f20\u904d\u3002\u8272\u800c\u4e0d\u6deb\u3001\u9ad8\u98ce\u4eae\u8282\u7684\u4eba\u7c7b\u5c0f\u5b69\u8def\u98de\u521a\u521a\u6210\u5e74\u3002\u4ed6\u51b3\u5fc3\u53c2\u52a0\u50f5\u5c38\u738b\u7684\u9009\u5a7f\u6bd4\u8d5b\uff0c\u4ed6\u4e0d\u662f\u4e3a\u4e86\u7f8e\u8272\uff0c\u53ea\u662f\u4e3a\u4e86\u5bc2\u5bde......",
                                    scrollX, 2, 20);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            arrowSprite.setPosition(cursorPositions[currentLevelIndex][0], cursorPositions[currentLevelIndex][1]);
                            arrowSprite.setSequence(0);
                            arrowSprite.update();
                            arrowSprite.paint(graphics);
                            // The strip is drawn bottom-right-anchored at y0 + doorBackIndex ×
                            // frame height, so the clip just above y0 shows frame 6 -
                            // doorBackIndex: index 0 shows the last frame and index 6 the first.
                            graphics.setClip(screenWidth - 3 - addressWidth,
                                    Res.font.getHeight() + mapHeight - 8 - addressFrameHeight, addressWidth, addressFrameHeight);
                            graphics.drawImage(mapImages[1], screenWidth - 3,
                                    Res.font.getHeight() + mapHeight - 8 + doorBackIndex * addressFrameHeight, 40);
                            // With all ten levels cleared no confirm key is offered, which matches
                            // run() ignoring confirm on the map then.
                            if (countClearedLevels() == 10) {
                                drawSoftKeys(graphics, -1, -1, 0);
                            } else {
                                drawSoftKeys(graphics, 0, -1, 0);
                            }
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            return;
                        }
                        case 18:
                            drawBossCup(graphics);
                            return;
                        // Battle dialogue: door, gargoyles in both top corners, translucent
                        // backdrop strip, the two heroes, then from step 3 the name and level
                        // plates, the dialog box and text until the chat ends, and after it the
                        // versus sequence.
                        case 19: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(doorImage, centerX, centerY, 3);
                            // Transform 2 mirrors the gargoyle horizontally for the left corner.
                            graphics.drawRegion(gargoyleImage, 0, 0, gargoyleImage.getWidth(), gargoyleImage.getHeight(), 2, 0,
                                    -5, 20);
                            graphics.drawImage(gargoyleImage, screenWidth, -5, 24);
                            // The backdrop copy's bottom edge lies 100 px below centre, the line
                            // the heroes stand on.
                            graphics.drawRGB(doorBackPixels, 0, doorBackWidth, 0, centerY + 100 - doorBackHeight, doorBackWidth,
                                    doorBackHeight, true);
                            // Anchors 40 and 36 put the heroes' bottom corners at leftHeroX and
                            // rightHeroX; after the slide that is 99 and 141, leaving a 42 px gap
                            // between them.
                            heroes[0].draw(graphics, leftHeroX, centerY + 100, 40);
                            heroes[heroIndex].draw(graphics, rightHeroX, centerY + 100, 36);
                            if (sceneStep >= 3) {
                                graphics.drawImage(titleBarImage, centerX, centerY + 100 + 2, 24);
                                graphics.drawRegion(titleBarImage, 0, 0, titleBarWidth, titleBarHeight, 2, centerX + 5,
                                        centerY + 100 + 2, 20);
                                // The left name clip shows frame 0 of the name strip, the player;
                                // the right one shifts the strip up by heroIndex rows.
                                graphics.setClip(centerX - 30 - nameWidth, centerY + 100 + 1, nameWidth, nameHeight);
                                graphics.drawImage(nameImage, centerX - 30, centerY + 100 + 1, 24);
                                graphics.setClip(centerX - 21 - levelNumberWidth, centerY + 100 + 2 + 23, levelNumberWidth,
                                        levelNumberHeight);
                                // With digit width d, placing the strip at x0 - level × d shows
                                // digit 'level' in the clip that starts at x0.
                                graphics.drawImage(levelNumberImage,
                                        centerX - 21 - levelNumberWidth - playerLevels[0] * levelNumberWidth,
                                        centerY + 100 + 2 + 23, 20);
                                graphics.setClip(centerX + 5 + 30, centerY + 100 + 1, nameWidth, nameHeight);
                                graphics.drawImage(nameImage, centerX + 5 + 30, centerY + 100 + 1 - heroIndex * nameHeight, 20);
                                graphics.setClip(centerX + 5 + 21, centerY + 100 + 2 + 23, levelNumberWidth, levelNumberHeight);
                                graphics.drawImage(levelNumberImage,
                                        centerX + 5 + 21 - playerLevels[heroIndex] * levelNumberWidth,
                                        centerY + 100 + 2 + 23, 20);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                // Until the chat ends the box and text are drawn; afterwards the
                                // versus sequence takes their place.
                                if (!sequenceFinished) {
                                    drawDialogFrame(graphics, dialogBoxStyle, dialogBoxFrame);
                                    // lineCounts[turnSide][0] indexes the next line for that side.
                                    // The input handler ends the sequence before the longer side
                                    // runs past its lines.
                                    drawDialogText(graphics,
                                            GameText.battleChats[chatIndex][turnSide][lineCounts[turnSide][0]],
                                            scrollStep, scrollOffset, scrollStep);
                                    drawSoftKeys(graphics, 0, -1, 0);
                                } else {
                                    drawBattleIntro(graphics);
                                }
                            }
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            return;
                        }
                        // Match page, drawn by BallGame only once loading has finished.
                        case 20:
                            if (BallGame.matchLoaded) {
                                BallGame.render(graphics, doorBackImage, dialogBoxImage, gameTitleImage);
                                return;
                            }
                            break;
                        case 21:
                            drawLoadingScreen(graphics);
                            return;
                        case 22:
                            drawPauseMenu(graphics);
                            return;
                        case 25:
                            return;
                        // Win page: the clearance image on the final stage of the last level,
                        // otherwise the victory image.
                        case 26: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            if (countClearedLevels() == 9 && levelProgress == stageCounts[countClearedLevels()] - 1) {
                                graphics.drawImage(clearanceImage, centerX, centerY, 3);
                            } else {
                                graphics.drawImage(victoryImage, centerX, centerY, 33);
                            }
                            drawSoftKeys(graphics, 0, -1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            return;
                        }
                        // Skill info from the pause menu: player card with title frame 0, name and
                        // level, then the description of the skill under skillCursor.
                        case 29: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(1117206);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            drawHeader(graphics, null, false);
                            // Loaded lazily because this page is opened by changeScreen alone.
                            if (skillNameImage == null) {
                                skillNameImage = loadImage("/menu/skillName");
                            }
                            drawGameTitle(graphics, 8, 3, 0);
                            graphics.setClip(61, 3, nameWidth, nameHeight);
                            graphics.drawImage(nameImage, 61 - (nameWidth >> 1), 3, 20);
                            drawTiledRect(graphics, 66, 41, screenWidth - 81, Res.font.getHeight() + 15);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(16762369);
                            graphics.drawString("\u7b49\u7ea7:  " + playerLevels[0]
                                    + "\u7ea7\u50f5\u5c38", 76, 43, 20);
                            graphics.setColor(16772847);
                            graphics.fillRect(61, 105 - Res.font.getHeight() - 8, screenWidth - 71, 5);
                            graphics.drawString("\u6280\u80fd\uff1a", 61, 105, 36);
                            drawTiledRect(graphics, 8, 110, centerX - 20, centerY - 15);
                            // run() clears skillTitleImage every tick on this page, so the title
                            // is reloaded for the current skill on each frame.
                            if (heroes[0].getSkills()[skillCursor] != -1) {
                                if (skillTitleImage == null) {
                                    skillTitleImage = loadImage("/skill/title/"
                                            + GameText.abilityKeys[heroes[0].getSkills()[skillCursor]]);
                                }
                                if (skillTitleImage != null) {
                                    graphics.drawImage(skillTitleImage, screenWidth - 13, 110, 24);
                                }
                                drawSoftKeyIcon(graphics, 2, screenWidth - 25 - skillNameImage.getWidth() - 50,
                                        110 + centerY - 15 - softHeight);
                                // The skill name strip has eight rows, one per skill id, and the
                                // clip shows the row of the selected id.
                                graphics.setClip(146, 110 + centerY - 15 - softHeight, skillNameImage.getWidth(),
                                        skillNameImage.getHeight() / 8);
                                graphics.drawImage(skillNameImage, 146, 110 + centerY - 15 - softHeight
                                        - heroes[0].getSkills()[skillCursor] * (skillNameImage.getHeight() / 8), 20);
                                drawSoftKeyIcon(graphics, 3, screenWidth - 25 - 10, 110 + centerY - 15 - softHeight);
                                Res.drawText(graphics, GameText.abilityDescriptions[heroes[0].getSkills()[skillCursor]],
                                        centerX - 30, 13, 115, 20, 16772847, 2830655, 5, 0, true);
                            } else {
                                Res.drawText(graphics,
                                        "\u76ee\u524d\u8fd8\u4e0d\u4f1a\u4efb\u4f55\u6280\u80fd\uff0c\u8bf7\u7ee7\u7eed\u52aa\u529b\u3002",
                                        centerX - 30, 13, 115, 20, 16772847, 2830655, 5, 0, true);
                            }
                            drawSoftKeys(graphics, -1, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            return;
                        }
                        // Cast page, drawn once the match is loaded. Before confirming it shows
                        // the panel, the selected skill and arrows; after confirming it plays the
                        // cast animation by sceneStep.
                        case 30:
                            if (BallGame.matchLoaded) {
                                int clipX = graphics.getClipX();
                                int clipY = graphics.getClipY();
                                int clipWidth = graphics.getClipWidth();
                                int clipHeight = graphics.getClipHeight();
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                // While the opponent casts, the title follows its pending effect
                                // in the same priority order run() uses when applying it: power,
                                // blindness, red mist, dark.
                                if (skillTitleImage == null) {
                                    if (BallGame.opponentCasting) {
                                        if (BallGame.powerPending) {
                                            skillTitleImage = loadImage("/skill/title/power");
                                        } else if (BallGame.blindnessPending) {
                                            skillTitleImage = loadImage("/skill/title/blindness");
                                        } else if (BallGame.redMistPending) {
                                            skillTitleImage = loadImage("/skill/title/redMist");
                                        } else if (BallGame.darkPending) {
                                            skillTitleImage = loadImage("/skill/title/dark");
                                        }
                                    } else {
                                        skillTitleImage = loadImage("/skill/title/"
                                                + GameText.abilityKeys[playerSkills[skillCursor]]);
                                    }
                                }
                                // Cast timeline, one step per tick: up to step 35 the panel, with
                                // the circle mask from step 28; then two steps of flash; then
                                // black with the ray sprite at steps 38 to 40.
                                if (skillConfirmed) {
                                    if (sceneStep > -1 && sceneStep <= 35) {
                                        graphics.drawImage(skillBackImage, centerX, centerY, 3);
                                    }
                                    if (sceneStep > -1 && sceneStep <= 35) {
                                        skillSprites[0].setPosition(centerX, 123);
                                        skillSprites[0].setSequence(1);
                                        skillSprites[0].update();
                                        skillSprites[0].paint(graphics);
                                        if (BallGame.opponentCasting) {
                                            if (skillTitleImage != null) {
                                                graphics.drawImage(skillTitleImage, centerX, 123, 3);
                                            }
                                        } else if (playerSkills[skillCursor] != -1 && skillTitleImage != null) {
                                            graphics.drawImage(skillTitleImage, centerX, 123, 3);
                                        }
                                        // The 160 px mask is centred horizontally, 43 px from the
                                        // top.
                                        if (sceneStep > 27 && sceneStep <= 35) {
                                            graphics.drawRGB(circlePixels, 0, 160, centerX - 80, 43, 160, 160, true);
                                        }
                                    } else if (sceneStep > 35 && sceneStep <= 37) {
                                        // flash with a coloured border
                                        graphics.setColor(16777215);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        graphics.setColor(16751616);
                                        graphics.fillRect(0, 0, screenWidth, 4);
                                        graphics.fillRect(screenWidth - 4, 0, 4, screenHeight);
                                        graphics.fillRect(0, screenHeight - 4, screenWidth, 4);
                                        graphics.fillRect(0, 0, 4, screenHeight);
                                        graphics.setColor(16770048);
                                        graphics.fillRect(4, 4, screenWidth, 4);
                                        graphics.fillRect(screenWidth - 4 - 4, 4, 4, screenHeight);
                                        graphics.fillRect(4, screenHeight - 4 - 4, screenWidth, 4);
                                        graphics.fillRect(4, 4, 4, screenHeight);
                                    } else if (sceneStep > 37 && sceneStep <= 50) {
                                        graphics.setColor(0);
                                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                                        if (sceneStep > 37 && sceneStep <= 40) {
                                            skillSprites[1].setPosition(centerX, centerY);
                                            skillSprites[1].setSequence(0);
                                            skillSprites[1].update();
                                            skillSprites[1].paint(graphics);
                                        }
                                    }
                                } else {
                                    // Choosing a skill: its name row and the scrolling
                                    // description; arrows appear only when the player has more
                                    // than one skill.
                                    if (skillNameImage == null) {
                                        skillNameImage = loadImage("/menu/skillName");
                                    }
                                    graphics.drawImage(skillBackImage, centerX, centerY, 3);
                                    skillSprites[0].setPosition(centerX, 123);
                                    skillSprites[0].setSequence(0);
                                    skillSprites[0].update();
                                    skillSprites[0].paint(graphics);
                                    if (playerSkills[skillCursor] != -1) {
                                        if (skillTitleImage != null) {
                                            graphics.drawImage(skillTitleImage, centerX, 123, 3);
                                        }
                                        graphics.setClip(centerX - (skillNameImage.getWidth() >> 1), centerY + 60,
                                                skillNameImage.getWidth(), skillNameImage.getHeight() / 8);
                                        graphics.drawImage(skillNameImage, centerX,
                                                centerY + 60 - playerSkills[skillCursor] * (skillNameImage.getHeight() / 8), 17);
                                    }
                                    // The player hero's skill count decides whether cycling is
                                    // possible.
                                    if (heroes[0].getSkillCount() > 1) {
                                        drawSoftKeyIcon(graphics, 2, centerX - (skillBackWidth >> 1) + 11, 111);
                                        drawSoftKeyIcon(graphics, 3, centerX + (skillBackWidth >> 1) - 11 - softWidth, 111);
                                    }
                                    drawTiledRect(graphics, centerX - (skillBackWidth >> 1) + 10,
                                            centerY + (skillBackHeight >> 1) - Res.font.getHeight() - 38, skillBackWidth - 20,
                                            Res.font.getHeight() + 6);
                                    graphics.setClip(centerX - (skillBackWidth >> 1) + 10,
                                            centerY + (skillBackHeight >> 1) - Res.font.getHeight() - 38, skillBackWidth - 20,
                                            Res.font.getHeight() + 6);
                                    graphics.setColor(5031887);
                                    graphics.drawString(GameText.abilityDescriptions[playerSkills[skillCursor]], scrollX,
                                            centerY + (skillBackHeight >> 1) - Res.font.getHeight() - 36, 20);
                                    graphics.setClip(0, 0, screenWidth, screenHeight);
                                    drawSoftKeys(graphics, 0, 1, 1);
                                }
                                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                                return;
                            }
                            break;
                        // Game-over image with a back key; run() leaves through loading page 10.
                        case 31: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(gameOverImage, centerX, centerY, 3);
                            drawSoftKeys(graphics, -1, 1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            break;
                        }
                        // Story dialogue, like the battle dialogue but showing currentHeroId,
                        // which changes during a swap slide, and lines from
                        // GameText.storyDialogues.
                        case 32: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(doorImage, centerX, 0, 17);
                            graphics.drawRegion(gargoyleImage, 0, 0, gargoyleImage.getWidth(), gargoyleImage.getHeight(), 2, 0,
                                    -5, 20);
                            graphics.drawImage(gargoyleImage, screenWidth, -5, 24);
                            graphics.drawRGB(doorBackPixels, 0, doorBackWidth, 0, centerY + 100 - doorBackHeight, doorBackWidth,
                                    doorBackHeight, true);
                            // Speakers can change mid-dialogue, so the shown opponent's image is
                            // loaded on demand.
                            if (heroes[currentHeroId].image == null) {
                                heroes[currentHeroId].loadImage();
                            }
                            heroes[0].draw(graphics, leftHeroX, centerY + 100, 40);
                            heroes[currentHeroId].draw(graphics, rightHeroX, centerY + 100, 36);
                            if (sceneStep >= 3) {
                                graphics.drawImage(titleBarImage, centerX, centerY + 100 + 2, 24);
                                graphics.drawRegion(titleBarImage, 0, 0, titleBarWidth, titleBarHeight, 2, centerX + 5,
                                        centerY + 100 + 2, 20);
                                graphics.setClip(centerX - 30 - nameWidth, centerY + 100 + 1, nameWidth, nameHeight);
                                graphics.drawImage(nameImage, centerX - 30, centerY + 100 + 1, 24);
                                graphics.setClip(centerX - 21 - levelNumberWidth, centerY + 100 + 2 + 23, levelNumberWidth,
                                        levelNumberHeight);
                                graphics.drawImage(levelNumberImage,
                                        centerX - 21 - levelNumberWidth - playerLevels[0] * levelNumberWidth,
                                        centerY + 100 + 2 + 23, 20);
                                graphics.setClip(centerX + 5 + 30, centerY + 100 + 1, nameWidth, nameHeight);
                                graphics.drawImage(nameImage, centerX + 5 + 30, centerY + 100 + 1 - currentHeroId * nameHeight,
                                        20);
                                graphics.setClip(centerX + 5 + 21, centerY + 100 + 2 + 23, levelNumberWidth, levelNumberHeight);
                                graphics.drawImage(levelNumberImage,
                                        centerX + 5 + 21 - playerLevels[currentHeroId] * levelNumberWidth,
                                        centerY + 100 + 2 + 23, 20);
                                graphics.setClip(0, 0, screenWidth, screenHeight);
                                if (!sequenceFinished) {
                                    drawDialogFrame(graphics, dialogBoxStyle, dialogBoxFrame);
                                    drawDialogText(graphics, GameText.storyDialogues[currentLevelIndex][planIndex], scrollStep,
                                            scrollOffset, scrollStep);
                                    drawSoftKeys(graphics, 0, -1, 0);
                                } else {
                                    drawBattleIntro(graphics);
                                }
                            }
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            return;
                        }
                        // Reward page: fading hero 6, the player's new level and the skill gained
                        // at this point of the story.
                        case 33: {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            int top = Res.font.getHeight() + 30;
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(1117206);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            drawHeader(graphics, null, false);
                            graphics.drawRGB(rewardHeroPixels, 0, heroes[6].image.getWidth(),
                                    screenWidth - heroes[6].image.getWidth() - 5, top, heroes[6].image.getWidth(),
                                    heroes[6].image.getHeight(), true);
                            graphics.setColor(16772847);
                            graphics.drawString("\u664b\u7ea7", 18, top, 20);
                            graphics.drawString("\u76ee\u524d\u7b49\u7ea7\u4e3a:  "
                                    + playerLevels[0] + "\u7ea7", 18,
                                    top + Res.font.getHeight() + 30, 20);
                            int skillIndex = 0;
                            int iconIndex = 0;
                            // Cleared counts 1, 3, 5 and 7 award skills 5, 4, 7 and 2, the same
                            // ones run() writes into the player's skills; iconIndex picks one of
                            // the four icon cells of playerSkillTitleImage.
                            if (countClearedLevels() == 1) {
                                skillIndex = 5;
                                iconIndex = 0;
                            } else if (countClearedLevels() == 3) {
                                skillIndex = 4;
                                iconIndex = 1;
                            } else if (countClearedLevels() == 5) {
                                skillIndex = 7;
                                iconIndex = 2;
                            } else if (countClearedLevels() == 7) {
                                skillIndex = 2;
                                iconIndex = 3;
                            }
                            // Without hero 6's image the rows are placed without its height.
                            if (heroes[6].image != null) {
                                drawTiledRect(graphics, 8, top + heroes[6].image.getHeight() + 35, screenWidth - 16,
                                        playerSkillTitleImage.getHeight() + 6);
                            }
                            if (heroes[6].image != null) {
                                graphics.drawString("\u83b7\u5f97\u6280\u80fd\uff1a", 48,
                                        top + heroes[6].image.getHeight() + 37, 20);
                            } else {
                                graphics.drawString("\u83b7\u5f97\u6280\u80fd\uff1a", 48, top + 37, 20);
                            }
                            if (heroes[6].image != null) {
                                graphics.drawString(GameText.abilityNames[skillIndex], 48 + playerSkillTitleImage.getWidth() + 20,
                                        top + heroes[6].image.getHeight() + 37, 20);
                                graphics.setClip(126, top + heroes[6].image.getHeight() + 37,
                                        playerSkillTitleImage.getWidth() / 4, playerSkillTitleImage.getHeight());
                                graphics.drawImage(playerSkillTitleImage,
                                        126 - iconIndex * (playerSkillTitleImage.getWidth() / 4),
                                        top + heroes[6].image.getHeight() + 37, 20);
                            } else {
                                graphics.drawString(GameText.abilityNames[skillIndex], 48 + playerSkillTitleImage.getWidth() + 20,
                                        top + 37, 20);
                                graphics.setClip(126, top + 37, playerSkillTitleImage.getWidth() / 4,
                                        playerSkillTitleImage.getHeight());
                                graphics.drawImage(playerSkillTitleImage,
                                        126 - iconIndex * (playerSkillTitleImage.getWidth() / 4), top + 37, 20);
                            }
                            drawSoftKeys(graphics, 0, -1, 0);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                            return;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected final void showNotify() {}

    /**
     * Called when the canvas is hidden: pauses this loop and BallGame and restarts the overlay
     * blink. Nothing resumes here; the next key release does.
     */
    protected final void hideNotify() {
        paused = true;
        BallGame.paused = true;
        animTimer = -1;
    }

    /**
     * Game loop: while running, drains the key queue into keyState, handles input for the active
     * page, advances its timers and loading steps, repaints and sleeps. When the loop ends, by
     * request or through an exception, it makes the platform request if one was asked for and
     * quits the MIDlet.
     */
    public final void run() {
        try {
            running = true;
            lastTickTime = System.currentTimeMillis();
            while (running) {
                if (!paused) {
                    // Slots are decoded in index order, all in one pass. If a press and, in a
                    // later slot, its release are both waiting, the press sets 16 and the release
                    // turns it into -17 before any handler runs, so handlers see only the release.
                    for (int slot = 0; slot < 20; slot++) {
                        if (keyTypes[slot] != -1) {
                            int code = keyCodes[slot];
                            int type = keyTypes[slot];
                            if (type == 0 || type == 1) {
                                // Digits, * and # pass through; other keys become the digit of
                                // their game action, so the arrow keys and '2', '4', '6', '8', '5'
                                // give the same bits.
                                int key = mapGameAction(code);
                                int keyBit = 0;
                                switch (key) {
                                    case 35:
                                    case 106:
                                        keyBit = 2048;
                                        break;
                                    case 42:
                                    case 117:
                                        keyBit = 16384;
                                        break;
                                    case 48:
                                    case 109:
                                        keyBit = 32;
                                        break;
                                    case 49:
                                    case 114:
                                        keyBit = 128;
                                        break;
                                    case 50:
                                    case 116:
                                        keyBit = 4;
                                        break;
                                    case 51:
                                    case 121:
                                        keyBit = 256;
                                        break;
                                    case 52:
                                    case 102:
                                        keyBit = 1;
                                        break;
                                    case 53:
                                    case 103:
                                        keyBit = 16;
                                        break;
                                    case 54:
                                    case 104:
                                        keyBit = 2;
                                        break;
                                    case 55:
                                    case 118:
                                        keyBit = 512;
                                        break;
                                    case 56:
                                    case 98:
                                        keyBit = 8;
                                        break;
                                    case 57:
                                    case 110:
                                        keyBit = 1024;
                                        break;
                                    default:
                                        break;
                                }
                                // A press is accepted only while nothing is pending, so a second
                                // key pressed while one is held is dropped.
                                if (type == 0) {
                                    if (keyState == 0) {
                                        keyState = keyBit;
                                    }
                                } else if (keyState == keyBit) {
                                    // A release counts only while keyState still holds that key's
                                    // bit, and is stored as the bit's complement, a negative
                                    // number.
                                    keyState = ~keyBit;
                                }
                            }
                            // Soft keys set keyState outright, replacing whatever was pending.
                            if (type == 3) {
                                if (code == 101) {
                                    keyState = 4096;
                                } else if (code == 100) {
                                    keyState = 8192;
                                }
                            }
                            // Frees the slot for queueKey.
                            keyTypes[slot] = -1;
                        }
                    }
                    // Input, dispatched on the active page. Most handlers reset keyState to 0
                    // after acting; the match page and held up or down on help and about leave it
                    // set so the key stays in effect across ticks.
                    input: switch (screenId) {
                        // Sound choice: 4096 turns sound off, 8192 on; either starts the intro.
                        case 4:
                            switch (keyState) {
                                case 4096:
                                    Res.soundOn = false;
                                    loadScreenImages(5, -1);
                                    changeScreen(5, -1);
                                    break;
                                case 8192:
                                    Res.soundOn = true;
                                    loadScreenImages(5, -1);
                                    changeScreen(5, -1);
                                    break;
                                default:
                                    break;
                            }
                            keyState = 0;
                            break;
                        case 5:
                            // Before step 167, fire or 8192 skips to the door scene at step 171.
                            // After that any press (positive keyState, not a release) frees all
                            // intro resources and opens the top menu.
                            if (sceneStep <= 166) {
                                switch (keyState) {
                                    case 16:
                                    case 8192:
                                        sceneStep = 171;
                                        keyState = 0;
                                        break;
                                    default:
                                        break;
                                }
                            } else if (keyState > 0) {
                                if (npcImages != null) {
                                    npcImages = null;
                                }
                                if (effectSprites != null) {
                                    effectSprites = null;
                                }
                                if (doorImage != null) {
                                    doorImage = null;
                                }
                                if (introTitleImage != null) {
                                    introTitleImage = null;
                                }
                                if (redBrushImage != null) {
                                    redBrushImage = null;
                                }
                                if (blackBrushImage != null) {
                                    blackBrushImage = null;
                                }
                                if (batSprite != null) {
                                    batSprite = null;
                                }
                                pressKeyImage = null;
                                if (introBallSprite != null) {
                                    introBallSprite = null;
                                }
                                if (introTitlePixels != null) {
                                    introTitlePixels = null;
                                }
                                if (titlePixels != null) {
                                    titlePixels = null;
                                }
                                if (sceneFadePixels != null) {
                                    sceneFadePixels = null;
                                }
                                // Intro images and pixel buffers are dropped first so their memory
                                // is free for the menus.
                                loadScreenImages(7, 8);
                                changeScreen(7, 8);
                            }
                            keyState = 0;
                            break;
                        case 7:
                            menuInput: switch (subScreen) {
                                case 8:
                                    switch (keyState) {
                                        case 4:
                                            // Adding 6 before taking the remainder keeps the value
                                            // non-negative, so up from item 0 goes to item 5.
                                            menuCursor = (6 + menuCursor - 1) % 6;
                                            break;
                                        case 8:
                                            menuCursor = (6 + menuCursor + 1) % 6;
                                            break;
                                        case 16:
                                        case 8192:
                                            // Items in order: modes, options, end page 29, help,
                                            // about, and the exit confirmation, which learns its
                                            // question from previousSubScreen 8.
                                            switch (menuCursor) {
                                                case 0:
                                                    loadScreenImages(7, 9);
                                                    changeScreen(7, 9);
                                                    break;
                                                case 1:
                                                    showOptionArrow = true;
                                                    loadScreenImages(7, 11);
                                                    changeScreen(7, 11);
                                                    break;
                                                case 2:
                                                    loadScreenImages(7, 29);
                                                    changeScreen(7, 29);
                                                    break;
                                                case 3:
                                                    loadScreenImages(7, 12);
                                                    changeScreen(7, 12);
                                                    break;
                                                case 4:
                                                    loadScreenImages(7, 13);
                                                    changeScreen(7, 13);
                                                    break;
                                                case 5:
                                                    changeScreen(7, 14);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 9:
                                    switch (keyState) {
                                        case 4:
                                            // Moving the cursor restarts the description reveal.
                                            menuCursor = (5 + menuCursor - 1) % 5;
                                            textRevealWidth = 0;
                                            break;
                                        case 8:
                                            menuCursor = (5 + menuCursor + 1) % 5;
                                            textRevealWidth = 0;
                                            break;
                                        case 16:
                                        case 8192:
                                            // Each mode calls BallGame.init with a different
                                            // fourth argument, 0 to 4, the same five values
                                            // getPlayerType is tested for when a match ends.
                                            switch (menuCursor) {
                                                case 0:
                                                    // Random opponent: a drawn 0, the player's id,
                                                    // becomes 1, so the opponent is never the player.
                                                    if ((heroIndex = MathUtil.randomBelow(11)) == 0) {
                                                        heroIndex++;
                                                    }
                                                    BallGame.init(1, 0, 1, 0, 2, heroIndex - 10, heroes[heroIndex].level);
                                                    loadScreenImages(7, 10);
                                                    changeScreen(7, 10);
                                                    break;
                                                case 1:
                                                    // Story: pause images are loaded ahead, and a story
                                                    // with all ten levels cleared starts over.
                                                    loadPauseImages();
                                                    if (countClearedLevels() == 10) {
                                                        resetClearedLevels();
                                                    }
                                                    loadScreenImages(16, 17);
                                                    changeScreen(16, 17);
                                                    break;
                                                case 2:
                                                    loadScreenImages(7, 15);
                                                    changeScreen(7, 15);
                                                    break;
                                                case 3:
                                                    // This mode plays hero 6 and goes from loading
                                                    // straight to the match.
                                                    BallGame.init(1, 0, 1, 3, 3, -4, heroes[6].level);
                                                    loadScreenImages(7, 10);
                                                    changeScreen(7, 10);
                                                    break;
                                                case 4:
                                                    // The cup screen layout is only rebuilt before a cup
                                                    // starts. In the middle of a cup, only the screen is
                                                    // switched back, unless a restart left no layout.
                                                    if (progressStep == 0 || slotX == null) {
                                                        loadScreenImages(16, 18);
                                                    }
                                                    changeScreen(16, 18);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 4096:
                                            loadScreenImages(7, 8);
                                            changeScreen(7, 8);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Every key on the mode list ends with keyState cleared and
                                    // leaves the whole input switch.
                                    keyState = 0;
                                    break input;
                                // Keys are discarded while loading.
                                case 10:
                                    keyState = 0;
                                    break input;
                                case 11:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            changeScreen(7, 14);
                                            break;
                                        case 4096:
                                            // Back returns to the page that opened the options:
                                            // the top menu, directly or after a cancelled
                                            // confirmation, or the pause menu.
                                            switch (previousSubScreen) {
                                                case 8:
                                                case 14:
                                                    changeScreen(7, 8);
                                                    break;
                                                case 22:
                                                    changeScreen(16, 22);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break input;
                                case 12:
                                case 13:
                                    switch (keyState) {
                                        // -9 and -5 are ~8 and ~4, the release values of down and
                                        // up. Releasing stops scrolling, and the labelled break
                                        // reaches the keyState reset after the inner switch.
                                        case -9:
                                            animTimer = -1;
                                            break menuInput;
                                        case -5:
                                            animTimer = -1;
                                            break menuInput;
                                        // Up and down leave keyState set, so holding the key
                                        // scrolls one line every fifth tick until the release
                                        // arrives; scrolling down stops once textDone is true.
                                        case 4:
                                            if (++animTimer % 5 == 0) {
                                                scrollOffset--;
                                                if (scrollOffset < 0) {
                                                    scrollOffset = 0;
                                                }
                                            }
                                            break;
                                        case 8:
                                            if (++animTimer % 5 == 0 && !textDone) {
                                                scrollOffset++;
                                            }
                                            break;
                                        // Back leaves once helpPage drops below 0, returning to
                                        // the top menu or the pause menu.
                                        case 4096:
                                            animTimer = -1;
                                            if (--helpPage < 0) {
                                                switch (previousSubScreen) {
                                                    case 8:
                                                        changeScreen(7, 8);
                                                        break;
                                                    case 22:
                                                        changeScreen(16, 22);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            keyState = 0;
                                            break;
                                        default:
                                            keyState = 0;
                                            break;
                                    }
                                    break input;
                                case 14:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            // Confirming the exit question opens end page 30;
                                            // confirming the options question wipes story
                                            // progress, the cup draw, skills and stage unlocks.
                                            if (previousSubScreen == 8) {
                                                loadScreenImages(7, 30);
                                                changeScreen(7, 30);
                                                break;
                                            }
                                            if (previousSubScreen == 11) {
                                                resetClearedLevels();
                                                shuffleSlots();
                                                initHeroes();
                                                unlockedStageCount = 2;
                                                selectedLevel = 0;
                                                changeScreen(7, 8);
                                            }
                                            break;
                                        case 4096:
                                            if (previousSubScreen == 8) {
                                                changeScreen(7, 8);
                                                break;
                                            }
                                            if (previousSubScreen == 11) {
                                                changeScreen(7, 11);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break input;
                                case 15:
                                    switch (keyState) {
                                        case 4:
                                            // Wraps within the unlocked stages: with 3 unlocked,
                                            // up from 0 gives (3 + 0 - 1) % 3 = 2.
                                            selectedLevel = (byte) ((unlockedStageCount + selectedLevel - 1) % unlockedStageCount);
                                            break;
                                        case 8:
                                            selectedLevel = (byte) ((unlockedStageCount + selectedLevel + 1) % unlockedStageCount);
                                            break;
                                        case 16:
                                        case 8192:
                                            // Starts the chosen stage; loading page 21 then leads
                                            // straight to the match.
                                            BallGame.init(2, 0, selectedLevel, 2, 2, 0, 0);
                                            loadScreenImages(16, 21);
                                            changeScreen(16, 21);
                                            break;
                                        case 4096:
                                            changeScreen(7, 9);
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break input;
                                // End page from the top menu: confirm exits with the platform
                                // request, back returns to the menu.
                                case 29:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            running = false;
                                            exitRequested = true;
                                            break;
                                        case 4096:
                                            changeScreen(7, 8);
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break input;
                                // End page after the exit confirmation: either key ends the loop,
                                // and only confirm also asks for the platform request.
                                case 30:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            running = false;
                                            exitRequested = true;
                                            break;
                                        case 4096:
                                            running = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break input;
                                // Confirm leaves the match through loading page 10; back returns
                                // to the pause menu.
                                case 31:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            loadScreenImages(7, 10);
                                            changeScreen(7, 10);
                                            break;
                                        case 4096:
                                            changeScreen(16, 22);
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break input;
                                default:
                                    break input;
                            }
                            // Reached only from the help and about release cases, which break out
                            // of menuInput rather than input.
                            keyState = 0;
                            break;
                        case 16:
                            switch (subScreen) {
                                case 17:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            // Only while fewer than ten levels are cleared. The
                                            // opponent is fixed per level, and loading page 10,
                                            // seeing previousSubScreen 17, ends in the story
                                            // dialogue.
                                            if ((currentLevelIndex = countClearedLevels()) < 10) {
                                                heroIndex = opponentForLevel[currentLevelIndex];
                                                BallGame.init(1, 0, 1, 1, 2, heroIndex - 10, heroes[heroIndex].level);
                                                loadScreenImages(7, 10);
                                                changeScreen(7, 10);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                case 18:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            if (progressStep < 3) {
                                                // The opponent is the other member of the player's
                                                // pair: for zeroSlot 5 it is slotIds[4], for
                                                // zeroSlot 2 it is slotIds[3].
                                                heroIndex = zeroSlot % 2 == 0 ? slotIds[zeroSlot + 1] : slotIds[zeroSlot - 1];
                                                BallGame.init(1, 0, 1, 4, 2, heroIndex - 10, heroes[heroIndex].level);
                                                loadScreenImages(7, 10);
                                                changeScreen(7, 10);
                                            }
                                            break;
                                        case 4096:
                                            // Leaving a finished cup drops its banner and draws a
                                            // new bracket; leaving mid-cup keeps the bracket for a
                                            // later return.
                                            if (progressStep >= 3) {
                                                victoryImage = null;
                                                victoryPixels = null;
                                                progressStep = 0;
                                                shuffleSlots();
                                            }
                                            changeScreen(7, 9);
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                case 19:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            // While the current line is still being drawn, confirm
                                            // scrolls it. Once it is done, confirm closes and
                                            // reopens the box for the other side's next line.
                                            // Input waits while the box is opening.
                                            if (textDone) {
                                                if (!dialogBoxOpening) {
                                                    dialogBoxFrame = -2;
                                                    animTimer = -1;
                                                    dialogBoxOpening = true;
                                                    if (dialogBoxStyle == 2) {
                                                        dialogBoxStyle = 3;
                                                    } else {
                                                        dialogBoxStyle = 2;
                                                    }
                                                    if (turnSide == 0) {
                                                        lineCounts[0][0]++;
                                                        turnSide = 1;
                                                    } else {
                                                        lineCounts[1][0]++;
                                                        turnSide = 0;
                                                    }
                                                    int longerSide;
                                                    // The side with more lines decides the end, side 1
                                                    // on equal lengths. With two lines each, the counts
                                                    // after each confirm are (1,0), (1,1), (2,1), (2,2),
                                                    // and the fourth confirm ends the chat.
                                                    if (GameText.battleChats[chatIndex][0].length
                                                            - GameText.battleChats[chatIndex][1].length > 0) {
                                                        longerSide = 0;
                                                    } else {
                                                        longerSide = 1;
                                                    }
                                                    if (GameText.battleChats[chatIndex][longerSide].length
                                                            == lineCounts[longerSide][0]) {
                                                        scrollOffset = 0;
                                                        sequenceFinished = true;
                                                    }
                                                }
                                                break;
                                            }
                                            scrollOffset += scrollStep;
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                case 20:
                                    switch (keyState) {
                                        // Only 8192 opens the pause menu from the match; other
                                        // keys stay in keyState for BallGame in the tick below.
                                        case 8192:
                                            BallGame.paused = true;
                                            levelStarted = false;
                                            pauseOrigin = 2;
                                            loadScreenImages(16, 22);
                                            changeScreen(16, 22);
                                            keyState = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 21:
                                    keyState = 0;
                                    break;
                                case 22:
                                    switch (keyState) {
                                        case 4:
                                            menuCursor = (byte) ((4 + menuCursor - 1) % 4);
                                            break;
                                        case 8:
                                            menuCursor = (byte) ((4 + menuCursor + 1) % 4);
                                            break;
                                        case 16:
                                        case 8192:
                                            switch (menuCursor) {
                                                case 0:
                                                    // pauseOrigin records which dialogue screen opened
                                                    // the pause menu, so resume returns there instead of
                                                    // into the match.
                                                    if (pauseOrigin == 0) {
                                                        pauseOrigin = -1;
                                                        changeScreen(16, 19);
                                                        break;
                                                    }
                                                    if (pauseOrigin == 1) {
                                                        pauseOrigin = -1;
                                                        changeScreen(16, 32);
                                                        break;
                                                    }
                                                    if (levelStarted) {
                                                        loadScreenImages(16, 17);
                                                        changeScreen(16, 17);
                                                        break;
                                                    }
                                                    // Resuming the match clears BallGame's charged power
                                                    // and unpauses it before the match page is prepared
                                                    // again.
                                                    BallGame.power = 0;
                                                    BallGame.powerAccum = 0;
                                                    BallGame.paused = false;
                                                    loadScreenImages(16, 20);
                                                    changeScreen(16, 20);
                                                    break;
                                                // Skill info needs the name strip, which may have
                                                // been freed with the dialogue images.
                                                case 1:
                                                    if (nameImage == null) {
                                                        nameImage = loadImage("/menu/name");
                                                        nameWidth = nameImage.getWidth();
                                                        nameHeight = nameImage.getHeight() / 11;
                                                    }
                                                    changeScreen(16, 29);
                                                    break;
                                                // Help and the return confirmation are menu pages
                                                // opened from the game; their back keys return here
                                                // through previousSubScreen 22.
                                                case 2:
                                                    loadScreenImages(7, 12);
                                                    changeScreen(7, 12);
                                                    break;
                                                case 3:
                                                    loadScreenImages(7, 31);
                                                    changeScreen(7, 31);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                case 26:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            if (BallGame.getPlayerType() == 1) {
                                                // Story win: another stage of the same level follows
                                                // unless this win completes the level. For level
                                                // index 2, wins 1 and 2 go back through page 21 and
                                                // the third clears it.
                                                if (++levelProgress != stageCounts[countClearedLevels()]) {
                                                    loadScreenImages(16, 21);
                                                    changeScreen(16, 21);
                                                    break;
                                                }
                                                // Clearing a level marks it, raises the player's
                                                // level up to 10, awards a skill on the 1st, 3rd,
                                                // 5th and 7th cleared level and resets the stage
                                                // count.
                                                levelCleared[currentLevelIndex] = true;
                                                if (playerLevels[0] < 10) {
                                                    playerLevels[0]++;
                                                }
                                                if (countClearedLevels() == 1) {
                                                    heroes[0].skills[0] = 5;
                                                } else if (countClearedLevels() == 3) {
                                                    heroes[0].skills[1] = 4;
                                                } else if (countClearedLevels() == 5) {
                                                    heroes[0].skills[2] = 7;
                                                } else if (countClearedLevels() == 7) {
                                                    heroes[0].skills[3] = 2;
                                                }
                                                levelProgress = 0;
                                            }
                                            // Non-story wins and cleared levels leave through
                                            // loading page 10, which sees previousSubScreen 26.
                                            loadScreenImages(7, 10);
                                            changeScreen(7, 10);
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                // Skill info: left and right cycle over the learned skills,
                                // counted from the player hero's list, and back returns to the
                                // pause menu.
                                case 29: {
                                    int skillCount = 0;
                                    for (int i = 0; i < 4; i++) {
                                        if (heroes[0].getSkills()[i] != -1) {
                                            skillCount++;
                                        }
                                    }
                                    // Clearing the title each tick makes paint load the one for
                                    // the current cursor.
                                    if (skillTitleImage != null) {
                                        skillTitleImage = null;
                                    }
                                    switch (keyState) {
                                        case 1:
                                            if (skillCount != 0) {
                                                skillCursor = (byte) ((skillCount + skillCursor - 1) % skillCount);
                                            }
                                            break;
                                        case 2:
                                            if (skillCount != 0) {
                                                skillCursor = (byte) ((skillCount + skillCursor + 1) % skillCount);
                                            }
                                            break;
                                        case 4096:
                                            skillNameImage = null;
                                            changeScreen(16, 22);
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                }
                                // Cast menu: the cursor range is learned skills minus casts
                                // already made this match. Back resumes the match; 8192 confirms
                                // and starts the animation that the tick runs.
                                case 30: {
                                    int skillCount = 0;
                                    for (int i = 0; i < 4; i++) {
                                        if (heroes[0].getSkills()[i] != -1) {
                                            skillCount++;
                                        }
                                    }
                                    int available = skillCount - skillUseCount;
                                    if (skillTitleImage != null) {
                                        skillTitleImage = null;
                                    }
                                    switch (keyState) {
                                        case 1:
                                            if (!skillConfirmed) {
                                                skillCursor = (byte) ((available + skillCursor - 1) % available);
                                                scrollX = screenWidth;
                                            }
                                            break;
                                        case 2:
                                            if (!skillConfirmed) {
                                                skillCursor = (byte) ((available + skillCursor + 1) % available);
                                                scrollX = screenWidth;
                                            }
                                            break;
                                        case 4096:
                                            if (!skillConfirmed) {
                                                BallGame.paused = false;
                                                loadScreenImages(16, 20);
                                                changeScreen(16, 20);
                                            }
                                            break;
                                        case 8192:
                                            if (!skillConfirmed) {
                                                skillUseCount++;
                                                skillConfirmed = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                }
                                case 31:
                                    switch (keyState) {
                                        case 4096:
                                            loadScreenImages(7, 10);
                                            changeScreen(7, 10);
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                case 32:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            // Ignored while the box opens or after the last line.
                                            // textDone comes from the previous frame: while it is
                                            // false confirm scrolls the line, once it is true
                                            // confirm moves to the next line.
                                            if (!dialogBoxOpening && !sequenceFinished) {
                                                scrollOffset += scrollStep;
                                                if (textDone) {
                                                    planIndex++;
                                                    scrollOffset = 0;
                                                }
                                                // After the last line the versus sequence starts at
                                                // once.
                                                if (planIndex == GameText.storyDialogues[currentLevelIndex].length) {
                                                    sequenceFinished = true;
                                                    break;
                                                }
                                                // A new opponent speaker starts a swap slide; a
                                                // player line keeps the current opponent on screen.
                                                if (storySpeakers[currentLevelIndex][planIndex] != 0
                                                        && targetHeroId != storySpeakers[currentLevelIndex][planIndex]) {
                                                    targetHeroId = storySpeakers[currentLevelIndex][planIndex];
                                                    speakerSwapPending = true;
                                                }
                                                // A new line reopens the box from frame -2, styled
                                                // by who speaks.
                                                if (textDone) {
                                                    dialogBoxFrame = -2;
                                                    animTimer = -1;
                                                    dialogBoxOpening = true;
                                                    dialogBoxStyle = storySpeakers[currentLevelIndex][planIndex] == 0 ? 2 : 3;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                case 33:
                                    switch (keyState) {
                                        case 16:
                                        case 8192:
                                            // Confirm works only after the reward fade passes 160;
                                            // leaving frees hero 6's image and the buffers and
                                            // opens the map.
                                            if (skillRevealReady) {
                                                heroes[6].releaseImage();
                                                rewardHeroPixels = null;
                                                playerSkillTitleImage = null;
                                                loadScreenImages(16, 17);
                                                changeScreen(16, 17);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    keyState = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Per-tick updates for the active page, run after input.
                    switch (screenId) {
                        case 5:
                            // The intro advances one step every third tick; animTimer starts at
                            // -1, so the first tick gives step 1.
                            if (++animTimer % 3 == 0) {
                                sceneStep++;
                                if (sceneStep < 149) {
                                    // Steps 4 to 21 fade the title card in by 15 per step from 1;
                                    // at step 20 the value reaches 256 and is clamped, so the
                                    // pixels keep alpha 241. Steps 24 to 43 fade it out the same
                                    // way, and the pixels end at alpha 15.
                                    if (sceneStep > 3 && sceneStep <= 21) {
                                        fadeAlpha += 15;
                                        if (fadeAlpha >= 255) {
                                            fadeAlpha = 255;
                                        } else {
                                            for (int i = 0; i < introTitlePixels.length; i++) {
                                                if ((introTitlePixels[i] | 0xffffff) != 16777215) {
                                                    introTitlePixels[i] = fadeAlpha << 24 | introTitlePixels[i] & 0xffffff;
                                                }
                                            }
                                        }
                                    } else if (sceneStep > 23 && sceneStep <= 43) {
                                        fadeAlpha -= 15;
                                        if (fadeAlpha <= 0) {
                                            fadeAlpha = 0;
                                        } else {
                                            for (int i = 0; i < introTitlePixels.length; i++) {
                                                if ((introTitlePixels[i] | 0xffffff) != 16777215) {
                                                    introTitlePixels[i] = fadeAlpha << 24 | introTitlePixels[i] & 0xffffff;
                                                }
                                            }
                                        }
                                    } else if (sceneStep > 47 && sceneStep <= 48) {
                                        // Brush keyframes: each step puts the stroke at a new
                                        // point, giving a stepped painting effect.
                                        redBrushX = centerX;
                                        redBrushY = centerY;
                                    } else if (sceneStep > 48 && sceneStep <= 49) {
                                        redBrushX = 9;
                                        redBrushY = 274;
                                    } else if (sceneStep > 50 && sceneStep <= 51) {
                                        redBrushAnchor = 24;
                                        redBrushX = 180;
                                        redBrushY = 16;
                                    } else if (sceneStep > 51 && sceneStep <= 52) {
                                        redBrushX = 160;
                                        redBrushY = 85;
                                    } else if (sceneStep > 52 && sceneStep <= 75) {
                                        // While the bat flies, cutsceneImages[0] eases one pixel
                                        // per step from 20 px right of and 20 px above its resting
                                        // place.
                                        sceneImageX--;
                                        if (sceneImageX <= screenWidth) {
                                            sceneImageX = screenWidth;
                                        }
                                        sceneImageY++;
                                        if (sceneImageY >= 0) {
                                            sceneImageY = 0;
                                        }
                                        if (sceneStep > 52 && sceneStep <= 53) {
                                            batX = -16;
                                            batY = 190;
                                        } else if (sceneStep > 53 && sceneStep <= 54) {
                                            batX = 48;
                                            batY = 200;
                                        } else if (sceneStep > 54 && sceneStep <= 55) {
                                            batX = 94;
                                            batY = 80;
                                        } else if (sceneStep > 55 && sceneStep <= 56) {
                                            batX = 145;
                                            batY = 87;
                                        } else if (sceneStep > 56 && sceneStep <= 57) {
                                            batX = 136;
                                            batY = 10;
                                        } else if (sceneStep > 57 && sceneStep <= 58) {
                                            batX = 155;
                                            batY = 0;
                                        } else if (sceneStep > 58 && sceneStep <= 59) {
                                            batX = 170;
                                            batY = -50;
                                            sceneSpriteX = 193;
                                            sceneSpriteY = 16;
                                        } else if (sceneStep > 59 && sceneStep <= 60) {
                                            sceneSpriteX = 202;
                                            sceneSpriteY = 38;
                                        } else if (sceneStep > 60 && sceneStep <= 75) {
                                            // Steps 61 to 67 move the image and the ball along
                                            // fixed keyframes and set the title's alpha to 30, 90,
                                            // 150, 255 and back down, rewriting titlePixels each
                                            // step.
                                            if (sceneStep > 60 && sceneStep <= 67) {
                                                if (sceneStep > 60 && sceneStep <= 61) {
                                                    sceneSpriteX = 148;
                                                    sceneSpriteY = 58;
                                                    fadeAlpha = 30;
                                                    introBallY = 297;
                                                } else if (sceneStep > 61 && sceneStep <= 62) {
                                                    sceneSpriteX = 121;
                                                    sceneSpriteY = 103;
                                                    fadeAlpha = 90;
                                                    introBallY = 278;
                                                } else if (sceneStep > 62 && sceneStep <= 63) {
                                                    sceneSpriteX = 104;
                                                    sceneSpriteY = 125;
                                                    fadeAlpha = 150;
                                                    introBallY = 240;
                                                } else if (sceneStep > 63 && sceneStep <= 64) {
                                                    sceneSpriteX = 62;
                                                    sceneSpriteY = 161;
                                                    fadeAlpha = 255;
                                                    introBallY = 209;
                                                } else if (sceneStep > 64 && sceneStep <= 65) {
                                                    fadeAlpha = 150;
                                                    introBallY = 159;
                                                } else if (sceneStep > 65 && sceneStep <= 66) {
                                                    fadeAlpha = 90;
                                                    introBallY = 127;
                                                } else if (sceneStep > 66 && sceneStep <= 67) {
                                                    fadeAlpha = 30;
                                                    introBallY = 120;
                                                    blackBrushY = screenHeight - blackBrushImage.getHeight();
                                                }
                                                for (int i = 0; i < titlePixels.length; i++) {
                                                    if ((titlePixels[i] | 0xffffff) != 16777215) {
                                                        titlePixels[i] = fadeAlpha << 24 | titlePixels[i] & 0xffffff;
                                                    }
                                                }
                                            } else if (sceneStep > 67 && sceneStep <= 68) {
                                                blackBrushY = screenHeight - (blackBrushImage.getHeight() << 1);
                                            } else if (sceneStep > 68 && sceneStep <= 70) {
                                                blackBrushY = screenHeight;
                                            } else if (sceneStep > 70 && sceneStep <= 71) {
                                                gargoyleY = 224;
                                                blackBrushY = screenHeight - blackBrushImage.getHeight();
                                            } else if (sceneStep > 71 && sceneStep <= 72) {
                                                gargoyleY = 145;
                                                blackBrushY = screenHeight - (blackBrushImage.getHeight() << 1);
                                            } else if (sceneStep > 72 && sceneStep <= 73) {
                                                gargoyleY = 65;
                                            } else if (sceneStep > 73 && sceneStep <= 74) {
                                                gargoyleY = 10;
                                            } else if (sceneStep > 74 && sceneStep <= 75) {
                                                gargoyleX = introLayout[1][0];
                                                gargoyleY = introLayout[1][1];
                                            }
                                        }
                                    }
                                    // From step 75 the backdrop drifts: rows 3 and 1 move right by
                                    // 5 and 1 px per step until step 128, and the bottom strip
                                    // moves 20 px left per step, wrapping to 0 after its 240 px
                                    // width.
                                    if (sceneStep >= 75) {
                                        if (sceneStep == 75) {
                                            fadeAlpha = 1;
                                        }
                                        if (sceneStep < 128) {
                                            introLayout[3][0] += introLayout[3][4];
                                            introLayout[1][0] += introLayout[1][4];
                                        }
                                        introLayout[2][0] -= introLayout[2][4];
                                        if (introLayout[2][0] <= -introLayout[2][5]) {
                                            introLayout[2][0] = 0;
                                        }
                                    }
                                    // each character starts moving once the previous one is far enough along
                                    if (sceneStep >= 77) {
                                        // With these thresholds, row 1 starts seven steps after
                                        // row 0, row 2 five steps after row 1 and so on; rows 10
                                        // and 12 start together five steps after row 9.
                                        sceneLayout[0][4]++;
                                        if (sceneLayout[0][4] >= 7) {
                                            sceneLayout[1][4]++;
                                        }
                                        if (sceneLayout[1][4] >= 5) {
                                            sceneLayout[2][4]++;
                                        }
                                        if (sceneLayout[2][4] >= 6) {
                                            sceneLayout[3][4]++;
                                        }
                                        if (sceneLayout[3][4] >= 6) {
                                            sceneLayout[4][4]++;
                                        }
                                        if (sceneLayout[4][4] >= 7) {
                                            sceneLayout[5][4]++;
                                        }
                                        if (sceneLayout[5][4] >= 5) {
                                            sceneLayout[6][4]++;
                                        }
                                        if (sceneLayout[6][4] >= 6) {
                                            sceneLayout[7][4]++;
                                        }
                                        if (sceneLayout[7][4] >= 5) {
                                            sceneLayout[8][4]++;
                                        }
                                        if (sceneLayout[8][4] >= 8) {
                                            sceneLayout[9][4]++;
                                        }
                                        if (sceneLayout[9][4] >= 5) {
                                            sceneLayout[10][4]++;
                                            sceneLayout[12][4]++;
                                        }
                                    }
                                    // A row moves only while its index is 0 to 9, so each row
                                    // plays its ten deltas once and then stays put, even though
                                    // row 0's index keeps growing.
                                    for (int i = 0; i < 9; i++) {
                                        if (sceneLayout[i][4] > -1 && sceneLayout[i][4] < 10) {
                                            sceneLayout[i][0] += introOffsets[i][0][sceneLayout[i][4]];
                                            sceneLayout[i][1] += introOffsets[i][1][sceneLayout[i][4]];
                                        }
                                    }
                                    // From step 132 the row 9 image fades in by 15 per step from
                                    // the value 1 set at step 75, and rows 10 and 12 slide in.
                                    if (sceneStep >= 132) {
                                        fadeAlpha += 15;
                                        // Rows 10 and 12 are incremented together, so one index
                                        // check covers both.
                                        if (sceneLayout[10][4] > -1 && sceneLayout[10][4] < 10) {
                                            sceneLayout[10][0] += introOffsets[10][0][sceneLayout[10][4]];
                                            sceneLayout[12][0] += introOffsets[12][0][sceneLayout[12][4]];
                                        }
                                        if (fadeAlpha >= 255) {
                                            fadeAlpha = 255;
                                        } else {
                                            for (int i = 0; i < sceneFadePixels.length; i++) {
                                                if ((sceneFadePixels[i] | 0xffffff) != 16777215) {
                                                    sceneFadePixels[i] = fadeAlpha << 24 | sceneFadePixels[i] & 0xffffff;
                                                }
                                            }
                                        }
                                    }
                                } else if (sceneStep > 149) {
                                    // After step 149 the title drops along row 13's y deltas,
                                    // starting at step 152.
                                    if (sceneStep >= 152) {
                                        sceneLayout[13][4]++;
                                    }
                                    if (sceneLayout[13][4] > -1 && sceneLayout[13][4] < 10) {
                                        sceneLayout[13][1] += introOffsets[13][1][sceneLayout[13][4]];
                                    }
                                }
                            }
                            break;
                        case 6:
                            // First loading, one step per tick over 20 steps: step 1 loads the
                            // parade, digit and brush images; step 2 the intro sprites and title
                            // images, then the menu images; step 3 builds the fade buffers from
                            // images of steps 1 and 2; step 5 loads the map. The intro follows.
                            if (loadStep < 20) {
                                if (loadStep != 0) {
                                    if (loadStep == 1) {
                                        if (npcImages == null) {
                                            npcImages = new Image[12];
                                        }
                                        for (int i = 0; i < 12; i++) {
                                            if (npcImages[i] == null) {
                                                npcImages[i] = loadImage(GameText.npcImagePaths[i]);
                                            }
                                        }
                                        if (levelNumberImage == null) {
                                            levelNumberImage = loadImage("/menu/levelNumber");
                                            levelNumberWidth = levelNumberImage.getWidth() / 10;
                                            levelNumberHeight = levelNumberImage.getHeight();
                                        }
                                        if (redBrushImage == null) {
                                            redBrushImage = loadImage("/menu/redBrush");
                                        }
                                        if (blackBrushImage == null) {
                                            blackBrushImage = loadImage("/menu/blackBrush");
                                        }
                                    } else if (loadStep == 2) {
                                        if (effectSprites == null) {
                                            effectSprites = new Sprite[2];
                                        }
                                        if (effectSprites[0] == null) {
                                            effectSprites[0] = new Sprite("/npc/lightning.sprite", "/npc/lightning.png");
                                            effectSprites[0].markDirty(true);
                                        }
                                        if (effectSprites[1] == null) {
                                            effectSprites[1] = new Sprite("/npc/flashing.sprite", "/npc/flashing.png");
                                            effectSprites[1].markDirty(true);
                                        }
                                        if (batSprite == null) {
                                            batSprite = new Sprite("/menu/bat.sprite", "/menu/bat.png");
                                            batSprite.markDirty(true);
                                        }
                                        if (introBallSprite == null) {
                                            introBallSprite = new Sprite("/menu/introBall.sprite", "/menu/introBall.png");
                                            introBallSprite.markDirty(true);
                                        }
                                        if (introTitleImage == null) {
                                            introTitleImage = loadImage("/menu/title");
                                            introTitleWidth = introTitleImage.getWidth();
                                            introTitleHeight = introTitleImage.getHeight();
                                        }
                                        if (doorImage == null) {
                                            doorImage = loadImage("/menu/door");
                                        }
                                        if (titleImage == null) {
                                            titleImage = loadImage("/menu/title");
                                            titleWidth = titleImage.getWidth();
                                            titleHeight = titleImage.getHeight();
                                        }
                                    } else if (loadStep == 3) {
                                        // The buffers start at alpha 1 so the fade test still
                                        // finds every visible pixel later.
                                        fadeAlpha = 1;
                                        introTitlePixels = new int[introTitleWidth * introTitleHeight];
                                        introTitleImage.getRGB(introTitlePixels, 0, introTitleWidth, 0, 0, introTitleWidth,
                                                introTitleHeight);
                                        for (int i = 0; i < introTitlePixels.length; i++) {
                                            if ((introTitlePixels[i] | 0xffffff) != 16777215) {
                                                introTitlePixels[i] = fadeAlpha << 24 | introTitlePixels[i] & 0xffffff;
                                            }
                                        }
                                        titlePixels = new int[titleWidth * titleHeight];
                                        titleImage.getRGB(titlePixels, 0, titleWidth, 0, 0, titleWidth, titleHeight);
                                        for (int i = 0; i < titlePixels.length; i++) {
                                            if ((titlePixels[i] | 0xffffff) != 16777215) {
                                                titlePixels[i] = fadeAlpha << 24 | titlePixels[i] & 0xffffff;
                                            }
                                        }
                                        // Row 9 of sceneLayout gives the size copied from
                                        // npcImages[9].
                                        sceneFadePixels = new int[sceneLayout[9][2] * sceneLayout[9][3]];
                                        npcImages[9].getRGB(sceneFadePixels, 0, sceneLayout[9][2], 0, 0, sceneLayout[9][2],
                                                sceneLayout[9][3]);
                                        for (int i = 0; i < sceneFadePixels.length; i++) {
                                            if ((sceneFadePixels[i] | 0xffffff) != 16777215) {
                                                sceneFadePixels[i] = fadeAlpha << 24 | sceneFadePixels[i] & 0xffffff;
                                            }
                                        }
                                    }
                                }
                                if (loadStep != 0) {
                                    if (loadStep == 2) {
                                        loadMenuImages();
                                    } else if (loadStep == 5) {
                                        loadMapImages();
                                    }
                                }
                                loadStep++;
                                break;
                            }
                            loadStep = 0;
                            // After loading, control goes straight to the intro (screen 5).
                            loadScreenImages(5, -1);
                            changeScreen(5, -1);
                            break;
                        case 7:
                            switch (subScreen) {
                                case 9:
                                    // The reveal grows 10 px per tick and stops at the text width
                                    // plus 20.
                                    if ((textRevealWidth += 10) >= GameText.modeDescriptions[menuCursor].length() * Res.charWidth + 20) {
                                        textRevealWidth = GameText.modeDescriptions[menuCursor].length() * Res.charWidth + 20;
                                    }
                                    break;
                                case 10:
                                    // Match loading, routed by the page that opened it. Routes
                                    // into a match run getLoadStepCount steps: step 1 frees menu
                                    // and map images, step 2 loads the dialogue and match images,
                                    // and every step advances BallGame's setup through enterState.
                                    // Routes out of a match run 20 steps that reset BallGame and
                                    // reload the menus.
                                    switch (previousSubScreen) {
                                        case 9:
                                            switch (menuCursor) {
                                                case 0:
                                                    // Random-opponent mode: after loading, the battle
                                                    // dialogue plays before the match.
                                                    if (loadStep < BallGame.getLoadStepCount()) {
                                                        if (loadStep != 0) {
                                                            if (loadStep == 1) {
                                                                releaseMenuImages();
                                                                releaseMapImages();
                                                            } else if (loadStep == 2) {
                                                                loadHeroImages();
                                                                loadGameImages();
                                                            }
                                                        }
                                                        BallGame.enterState(loadStep);
                                                        loadStep++;
                                                        break;
                                                    }
                                                    loadStep = 0;
                                                    BallGame.matchLoaded = true;
                                                    BallGame.paused = false;
                                                    loadScreenImages(16, 19);
                                                    changeScreen(16, 19);
                                                    break;
                                                // Hero 6 mode goes straight to the match and needs
                                                // no dialogue images.
                                                case 3:
                                                    if (loadStep < BallGame.getLoadStepCount()) {
                                                        if (loadStep != 0) {
                                                            if (loadStep == 1) {
                                                                releaseMenuImages();
                                                                releaseMapImages();
                                                            } else if (loadStep == 2) {
                                                                loadGameImages();
                                                            }
                                                        }
                                                        BallGame.enterState(loadStep);
                                                        loadStep++;
                                                        break;
                                                    }
                                                    loadStep = 0;
                                                    BallGame.matchLoaded = true;
                                                    BallGame.paused = false;
                                                    loadScreenImages(16, 20);
                                                    changeScreen(16, 20);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        // From the map: after loading, the story dialogue of the
                                        // current level.
                                        case 17:
                                            if (loadStep < BallGame.getLoadStepCount()) {
                                                if (loadStep != 0) {
                                                    if (loadStep == 1) {
                                                        releaseMenuImages();
                                                        releaseMapImages();
                                                    } else if (loadStep == 2) {
                                                        loadHeroImages();
                                                        loadGameImages();
                                                    }
                                                }
                                                BallGame.enterState(loadStep);
                                                loadStep++;
                                                break;
                                            }
                                            loadStep = 0;
                                            BallGame.matchLoaded = true;
                                            BallGame.paused = false;
                                            loadScreenImages(16, 32);
                                            changeScreen(16, 32);
                                            break;
                                        // From the cup page: same as the random mode.
                                        case 18:
                                            if (loadStep < BallGame.getLoadStepCount()) {
                                                if (loadStep != 0) {
                                                    if (loadStep == 1) {
                                                        releaseMenuImages();
                                                        releaseMapImages();
                                                    } else if (loadStep == 2) {
                                                        loadHeroImages();
                                                        loadGameImages();
                                                    }
                                                }
                                                BallGame.enterState(loadStep);
                                                loadStep++;
                                                break;
                                            }
                                            loadStep = 0;
                                            BallGame.matchLoaded = true;
                                            BallGame.paused = false;
                                            loadScreenImages(16, 19);
                                            changeScreen(16, 19);
                                            break;
                                        case 22:
                                            if (loadStep < 20) {
                                                if (loadStep != 0) {
                                                    if (loadStep == 1) {
                                                        BallGame.reset();
                                                        releaseLevelImages();
                                                        releaseHeroImages();
                                                    } else if (loadStep == 2) {
                                                        loadMenuImages();
                                                        loadMapImages();
                                                    }
                                                }
                                                loadStep++;
                                                break;
                                            }
                                            loadStep = 0;
                                            loadScreenImages(7, 8);
                                            changeScreen(7, 8);
                                            break;
                                        // After a win: tear down the match, then route by the mode
                                        // just played.
                                        case 26:
                                            if (loadStep < 20) {
                                                if (loadStep != 0) {
                                                    if (loadStep == 1) {
                                                        BallGame.reset();
                                                        releaseLevelImages();
                                                        releaseHeroImages();
                                                    } else if (loadStep == 2) {
                                                        loadMenuImages();
                                                        loadMapImages();
                                                    }
                                                }
                                                loadStep++;
                                                break;
                                            }
                                            loadStep = 0;
                                            if (BallGame.getPlayerType() == 0) {
                                                loadScreenImages(7, 8);
                                                changeScreen(7, 8);
                                                break;
                                            }
                                            // Story: the reward page after the 1st, 3rd, 5th or
                                            // 7th cleared level, the mode list when all ten are
                                            // cleared, otherwise the map.
                                            if (BallGame.getPlayerType() == 1) {
                                                if (countClearedLevels() != 1 && countClearedLevels() != 3
                                                        && countClearedLevels() != 5 && countClearedLevels() != 7) {
                                                    if (countClearedLevels() == 10) {
                                                        loadScreenImages(7, 9);
                                                        changeScreen(7, 9);
                                                        break;
                                                    }
                                                    loadScreenImages(16, 17);
                                                    changeScreen(16, 17);
                                                    break;
                                                }
                                                loadScreenImages(16, 33);
                                                changeScreen(16, 33);
                                                break;
                                            }
                                            // Stage mode returns to the stage list; hero 6 mode
                                            // returns to the mode list with its item selected.
                                            if (BallGame.getPlayerType() == 2) {
                                                changeScreen(7, 15);
                                                break;
                                            }
                                            if (BallGame.getPlayerType() == 3) {
                                                menuCursor = 3;
                                                changeScreen(7, 9);
                                                break;
                                            }
                                            // Cup: while rounds remain the bracket shrinks to the
                                            // winners, otherwise the victory banner buffer is
                                            // built for the fade. Either way the cup page is shown
                                            // again without being rebuilt.
                                            if (BallGame.getPlayerType() == 4) {
                                                if (progressStep < 3) {
                                                    // advance the cup bracket: keep the winner of each pair
                                                    int[] winners = new int[slotIds.length >> 1];
                                                    int winnerCount = 0;
                                                    // Each pair yields one winner. Without the player,
                                                    // the higher level wins and a tie is settled at
                                                    // random; with the player in the pair, the player
                                                    // advances. progressStep 1 or 2 decides whether the
                                                    // winner's slot is recorded for round one or round
                                                    // two of the drawing.
                                                    for (int i = 0; i < slotIds.length; i += 2) {
                                                        if (slotIds[i] != 0 && slotIds[i + 1] != 0) {
                                                            if (heroes[slotIds[i]].level > heroes[slotIds[i + 1]].level) {
                                                                winners[winnerCount] = slotIds[i];
                                                                if (progressStep == 1) {
                                                                    firstPickSlots[winnerCount] = i;
                                                                }
                                                                if (progressStep == 2) {
                                                                    secondPickSlots[winnerCount] = i;
                                                                }
                                                            } else if (heroes[slotIds[i]].level < heroes[slotIds[i + 1]].level) {
                                                                winners[winnerCount] = slotIds[i + 1];
                                                                if (progressStep == 1) {
                                                                    firstPickSlots[winnerCount] = i + 1;
                                                                }
                                                                if (progressStep == 2) {
                                                                    secondPickSlots[winnerCount] = i + 1;
                                                                }
                                                            } else {
                                                                int coin = MathUtil.randomBelow(2);
                                                                if (coin == 0) {
                                                                    winners[winnerCount] = slotIds[i];
                                                                    if (progressStep == 1) {
                                                                        firstPickSlots[winnerCount] = i;
                                                                    }
                                                                    if (progressStep == 2) {
                                                                        secondPickSlots[winnerCount] = i;
                                                                    }
                                                                } else {
                                                                    winners[winnerCount] = slotIds[i + 1];
                                                                    if (progressStep == 1) {
                                                                        firstPickSlots[winnerCount] = i + 1;
                                                                    }
                                                                    if (progressStep == 2) {
                                                                        secondPickSlots[winnerCount] = i + 1;
                                                                    }
                                                                }
                                                            }
                                                        } else if (slotIds[i] == 0) {
                                                            // The player sits in slot i, so the player advances.
                                                            winners[winnerCount] = slotIds[i];
                                                            if (progressStep == 1) {
                                                                firstPickSlots[winnerCount] = i;
                                                            }
                                                            if (progressStep == 2) {
                                                                secondPickSlots[winnerCount] = i;
                                                            }
                                                        } else {
                                                            winners[winnerCount] = slotIds[i + 1];
                                                            if (progressStep == 1) {
                                                                firstPickSlots[winnerCount] = i + 1;
                                                            }
                                                            if (progressStep == 2) {
                                                                secondPickSlots[winnerCount] = i + 1;
                                                            }
                                                        }
                                                        // Tracks the player in the new, shorter list; a
                                                        // player in slot 5 of eight moves to slot 2 of four.
                                                        if (winners[winnerCount] == 0) {
                                                            zeroSlot = winnerCount;
                                                        }
                                                        winnerCount++;
                                                    }
                                                    // slotIds now holds half as many ids as before.
                                                    slotIds = null;
                                                    slotIds = new int[winners.length];
                                                    slotIds = winners;
                                                } else {
                                                    // Cup finished: the victory image is copied at alpha
                                                    // 1 for the cup page's fade.
                                                    fadeAlpha = 1;
                                                    if (victoryImage == null) {
                                                        victoryImage = loadImage("/menu/victory");
                                                        victoryWidth = victoryImage.getWidth();
                                                        victoryHeight = victoryImage.getHeight();
                                                    }
                                                    victoryPixels = new int[victoryWidth * victoryHeight];
                                                    victoryImage.getRGB(victoryPixels, 0, victoryWidth, 0, 0, victoryWidth,
                                                            victoryHeight);
                                                    for (int i = 0; i < victoryPixels.length; i++) {
                                                        if ((victoryPixels[i] | 0xffffff) != 16777215) {
                                                            victoryPixels[i] = fadeAlpha << 24 | victoryPixels[i] & 0xffffff;
                                                        }
                                                    }
                                                }
                                                changeScreen(16, 18);
                                            }
                                            break;
                                        // After game over or a confirmed return from the pause
                                        // menu: the same teardown, then back to the page each mode
                                        // started from; for the cup a new bracket is drawn.
                                        case 31:
                                            if (loadStep < 20) {
                                                if (loadStep != 0) {
                                                    if (loadStep == 1) {
                                                        BallGame.reset();
                                                        releaseLevelImages();
                                                        releaseHeroImages();
                                                    } else if (loadStep == 2) {
                                                        loadMenuImages();
                                                        loadMapImages();
                                                    }
                                                }
                                                loadStep++;
                                                break;
                                            }
                                            loadStep = 0;
                                            if (BallGame.getPlayerType() == 0) {
                                                loadScreenImages(7, 8);
                                                changeScreen(7, 8);
                                                break;
                                            }
                                            if (BallGame.getPlayerType() == 2) {
                                                changeScreen(7, 15);
                                                break;
                                            }
                                            if (BallGame.getPlayerType() == 3) {
                                                menuCursor = 3;
                                                changeScreen(7, 9);
                                                break;
                                            }
                                            if (BallGame.getPlayerType() == 4) {
                                                menuCursor = 4;
                                                shuffleSlots();
                                                changeScreen(7, 9);
                                                break;
                                            }
                                            if (BallGame.getPlayerType() == 1) {
                                                loadScreenImages(16, 17);
                                                changeScreen(16, 17);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // Marquee on the options page, 2 px per tick. It wraps once its
                                // right end, scrollX plus the text length times Res.charWidth plus
                                // 10, passes the left edge; for a 20-character text with 12 px
                                // characters starting at 250, that takes about 250 ticks.
                                case 11:
                                    scrollX -= 2;
                                    if (scrollX + "\u91cd\u7f6e\u6e38\u620f\u5c06\u5220\u9664\u6240\u6709\u6a21\u5f0f\u4ee5\u53ca\u73a9\u5bb6\u7684\u5b58\u6863\uff01"
                                            .length() * Res.charWidth + 10 < 0) {
                                        scrollX = screenWidth + 10;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            switch (subScreen) {
                                // The address frame and story backdrop are recomputed every map
                                // tick, so each level's values apply as soon as the map shows it.
                                case 17:
                                    // pick the map address frame from the arrow's x position
                                    if (cursorPositions[currentLevelIndex][0] == 126) {
                                        doorBackIndex = 1;
                                    } else if (cursorPositions[currentLevelIndex][0] == 59) {
                                        doorBackIndex = 2;
                                    } else if (cursorPositions[currentLevelIndex][0] == 122) {
                                        doorBackIndex = 5;
                                    } else if (cursorPositions[currentLevelIndex][0] == 193) {
                                        doorBackIndex = 4;
                                    } else if (cursorPositions[currentLevelIndex][0] == 67) {
                                        doorBackIndex = 3;
                                    } else if (cursorPositions[currentLevelIndex][0] == 188) {
                                        doorBackIndex = 0;
                                    } else if (cursorPositions[currentLevelIndex][0] == 118) {
                                        doorBackIndex = 6;
                                    }
                                    scrollX -= 2;
                                    if (scrollX + "\u50f5\u5c38\u738b\u4e3a\u5973\u513f\u9009\u5973\u5a7f\u7684\u6d88\u606f\u5728\u4e09\u754c\u4f20\u904d\u3002\u8272\u800c\u4e0d\u6deb\u3001\u9ad8\u98ce\u4eae\u8282\u7684\u4eba\u7c7b\u5c0f\u5b69\u8def\u98de\u521a\u521a\u6210\u5e74\u3002\u4ed6\u51b3\u5fc3\u53c2\u52a0\u50f5\u5c38\u738b\u7684\u9009\u5a7f\u6bd4\u8d5b\uff0c\u4ed6\u4e0d\u662f\u4e3a\u4e86\u7f8e\u8272\uff0c\u53ea\u662f\u4e3a\u4e86\u5bc2\u5bde......"
                                            .length() * Res.charWidth + 10 < 0) {
                                        scrollX = screenWidth + 10;
                                    }
                                    break;
                                // Finished cup: the banner fades in by 10 per tick, from 1 to 251,
                                // then the value clamps at 255 and rewriting stops.
                                case 18:
                                    if (progressStep >= 3) {
                                        fadeAlpha += 10;
                                        if (fadeAlpha >= 255) {
                                            fadeAlpha = 255;
                                        } else {
                                            for (int i = 0; i < victoryPixels.length; i++) {
                                                if ((victoryPixels[i] | 0xffffff) != 16777215) {
                                                    victoryPixels[i] = fadeAlpha << 24 | victoryPixels[i] & 0xffffff;
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // Battle dialogue timing, one step every other tick: steps 1 to 3
                                // slide each hero 33 px inward, to 99 and 141, then the box opens
                                // one frame per step; once the chat is done, battleTick runs the
                                // versus sequence.
                                case 19:
                                    if (++animTimer % 2 == 0) {
                                        sceneStep++;
                                        if (sceneStep >= 1 && sceneStep <= 3) {
                                            rightHeroX -= 33;
                                            leftHeroX += 33;
                                        }
                                        if (sceneStep >= 3) {
                                            if (dialogBoxOpening) {
                                                dialogBoxFrame++;
                                                if (dialogBoxFrame > 1) {
                                                    dialogBoxFrame = 1;
                                                    dialogBoxOpening = false;
                                                }
                                            }
                                            if (sequenceFinished) {
                                                battleTick++;
                                                // Stripes widen 3 px per step from tick 12 to 19,
                                                // capped at 20, and narrow from 22 to 29. The coffin
                                                // then moves 25 px per step from 120 and reaches 420
                                                // by tick 41, when the match page starts.
                                                if (battleTick >= 12 && battleTick < 20) {
                                                    stripeWidth += 3;
                                                    if (stripeWidth > 20) {
                                                        stripeWidth = 20;
                                                    }
                                                } else if (battleTick >= 22 && battleTick < 30) {
                                                    stripeWidth -= 3;
                                                    if (stripeWidth < 0) {
                                                        stripeWidth = 0;
                                                    }
                                                }
                                                if (battleTick >= 30) {
                                                    coffinX += 25;
                                                    if (coffinX > 500) {
                                                        coffinX = 500;
                                                    }
                                                }
                                                if (battleTick >= 41) {
                                                    leftHeroX = 0;
                                                    rightHeroX = screenWidth;
                                                    loadScreenImages(16, 20);
                                                    changeScreen(16, 20);
                                                }
                                            }
                                        }
                                        // Caps the counter; every value from 3 up passes the
                                        // checks above in the same way.
                                        if (sceneStep > 100) {
                                            sceneStep = 100;
                                        }
                                    }
                                    break;
                                case 20:
                                    // BallGame sees keyState every tick; a held key keeps its bit,
                                    // so the match reads it repeatedly until the release value
                                    // arrives.
                                    BallGame.updateState(keyState);
                                    if (BallGame.nextState != -1) {
                                        BallGame.advanceState();
                                    }
                                    // Reset only after a release (negative) or a soft key. Holding
                                    // fire passes 16 on each tick, then -17 once, then 0.
                                    if (keyState >= 0 && keyState != 8192 && keyState != 4096) {
                                        break;
                                    }
                                    keyState = 0;
                                    break;
                                // Match loading opened from the stage list (15), the win page (26)
                                // or page 31: match setup without dialogue, ending in the match.
                                case 21:
                                    switch (previousSubScreen) {
                                        case 15:
                                        case 26:
                                        case 31:
                                            if (loadStep < BallGame.getLoadStepCount()) {
                                                if (loadStep != 0) {
                                                    if (loadStep == 1) {
                                                        releaseMenuImages();
                                                        releaseMapImages();
                                                    } else if (loadStep == 2) {
                                                        loadGameImages();
                                                    }
                                                }
                                                BallGame.enterState(loadStep);
                                                loadStep++;
                                                break;
                                            }
                                            loadStep = 0;
                                            BallGame.matchLoaded = true;
                                            BallGame.paused = false;
                                            loadScreenImages(16, 20);
                                            changeScreen(16, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 30:
                                    // Cast animation, one step per tick: step 2 sets the radius,
                                    // step 3 creates the buffer, 28 to 35 redraw the mask, 51
                                    // applies the effect and returns to the match.
                                    if (skillConfirmed) {
                                        sceneStep++;
                                        if (sceneStep != 1) {
                                            if (sceneStep == 2) {
                                                circleRadius = 10;
                                            } else if (sceneStep == 3) {
                                                // 25600 = 160 × 160 pixels.
                                                circleBuffer = Image.createImage(160, 160);
                                                circlePixels = new int[25600];
                                                circleGraphics = circleBuffer.getGraphics();
                                            } else if (sceneStep > 27 && sceneStep <= 35) {
                                                // growing circle mask whose opacity rises each frame
                                                circleRadius += 9;
                                                // From 10 the radius goes 19, 28, … 73 and is capped
                                                // at 80, half the buffer, on the last mask step.
                                                if (circleRadius >= 80) {
                                                    circleRadius = 80;
                                                }
                                                circleGraphics.setColor(0);
                                                circleGraphics.fillRect(0, 0, 160, 160);
                                                circleGraphics.setColor(16777215);
                                                circleGraphics.fillArc(80 - circleRadius, 80 - circleRadius, circleRadius << 1,
                                                        circleRadius << 1, 0, 360);
                                                circleBuffer.getRGB(circlePixels, 0, 160, 0, 0, 160, 160);
                                                for (int i = 0; i < circlePixels.length; i++) {
                                                    // Pixels still black lie outside the circle and
                                                    // become fully transparent; pixels inside get the
                                                    // value for this step.
                                                    if ((circlePixels[i] | 0xff000000) == -16777216) {
                                                        circlePixels[i] = 0;
                                                    } else if (sceneStep == 28) {
                                                        circlePixels[i] = 1023410175;
                                                    } else if (sceneStep == 29) {
                                                        circlePixels[i] = 1392508927;
                                                    } else if (sceneStep == 30) {
                                                        circlePixels[i] = 1761607679;
                                                    } else if (sceneStep == 31) {
                                                        circlePixels[i] = 2130706431;
                                                    } else if (sceneStep == 32) {
                                                        circlePixels[i] = -1795162113;
                                                    } else if (sceneStep == 33) {
                                                        circlePixels[i] = -1426063361;
                                                    } else if (sceneStep == 34) {
                                                        circlePixels[i] = -1056964609;
                                                    } else if (sceneStep == 35) {
                                                        circlePixels[i] = -419430401;
                                                    }
                                                }
                                            } else if (sceneStep > 50 && sceneStep <= 51) {
                                                // An opponent cast turns its first pending effect
                                                // into an active one, in the order power, blindness,
                                                // red mist, dark.
                                                if (BallGame.opponentCasting) {
                                                    if (BallGame.powerPending) {
                                                        BallGame.powerPending = false;
                                                        BallGame.powerActive = true;
                                                    } else if (BallGame.blindnessPending) {
                                                        BallGame.blindnessPending = false;
                                                        BallGame.blindnessActive = true;
                                                    } else if (BallGame.redMistPending) {
                                                        BallGame.redMistPending = false;
                                                        BallGame.redMistActive = true;
                                                    } else if (BallGame.darkPending) {
                                                        BallGame.darkPending = false;
                                                        BallGame.darkActive = true;
                                                    }
                                                } else {
                                                    // A player cast sets the skill's flag and fills the
                                                    // slot of each awarded skill whose flag is set:
                                                    // skills 5, 4, 7 and 2 go to slots 0 to 3.
                                                    BallGame.skillFlags[playerSkills[skillCursor]] = true;
                                                    if (BallGame.skillFlags[5]) {
                                                        BallGame.skillSlots[0] = 0;
                                                    }
                                                    if (BallGame.skillFlags[4]) {
                                                        BallGame.skillSlots[1] = 1;
                                                    }
                                                    if (BallGame.skillFlags[7]) {
                                                        BallGame.skillSlots[2] = 2;
                                                    }
                                                    if (BallGame.skillFlags[2]) {
                                                        BallGame.skillSlots[3] = 3;
                                                    }
                                                    // drop the used skill from the list
                                                    playerSkills[skillCursor] = -1;
                                                    // Compacts the list without the used entry. The new
                                                    // length is one shorter, so exactly one entry must
                                                    // have become -1; unlearned entries (-1) go last.
                                                    int[] remaining = new int[playerSkills.length - 1];
                                                    for (int i = 0; i < remaining.length; i++) {
                                                        remaining[i] = -1;
                                                    }
                                                    int remainingCount = 0;
                                                    for (int i = 0; i < playerSkills.length; i++) {
                                                        if (playerSkills[i] != -1) {
                                                            remaining[remainingCount] = playerSkills[i];
                                                            remainingCount++;
                                                        }
                                                    }
                                                    // The compacted list takes the old one's place. For
                                                    // {5, 4, -1, -1} with cursor 0, the used 5 becomes
                                                    // -1 and the new list is {4, -1, -1}.
                                                    playerSkills = null;
                                                    playerSkills = new int[remaining.length];
                                                    System.arraycopy(remaining, 0, playerSkills, 0, playerSkills.length);
                                                    circleBuffer = null;
                                                    circlePixels = null;
                                                    circleGraphics = null;
                                                }
                                                skillNameImage = null;
                                                skillTitleImage = null;
                                                // Cast images are dropped and a collection is
                                                // requested before the match resumes.
                                                System.gc();
                                                BallGame.paused = false;
                                                loadScreenImages(16, 20);
                                                changeScreen(16, 20);
                                            }
                                        }
                                        break;
                                    }
                                    // Before confirming, the skill description scrolls 2 px per
                                    // tick and restarts at screenWidth.
                                    scrollX -= 2;
                                    if (scrollX + "\u91cd\u7f6e\u6e38\u620f\u5c06\u5220\u9664\u6240\u6709\u6a21\u5f0f\u4ee5\u53ca\u73a9\u5bb6\u7684\u5b58\u6863\uff01"
                                            .length() * Res.charWidth + 10 < 0) {
                                        scrollX = screenWidth;
                                    }
                                    break;
                                // Story dialogue timing, like the battle dialogue. A pending swap
                                // holds the box while the right hero moves 33 px per step from 141
                                // out to 240, changes and returns to screenWidth - 99, six steps
                                // in all.
                                case 32:
                                    if (++animTimer % 2 == 0) {
                                        sceneStep++;
                                        if (sceneStep > 0 && sceneStep <= 3) {
                                            rightHeroX -= 33;
                                            leftHeroX += 33;
                                        }
                                        if (sceneStep >= 3) {
                                            if (speakerSwapPending) {
                                                // slide the speaker out, switch, then slide the new one in
                                                if (!slideReturning) {
                                                    rightHeroX += 33;
                                                    if (rightHeroX >= screenWidth) {
                                                        currentHeroId = targetHeroId;
                                                        slideReturning = true;
                                                    }
                                                } else {
                                                    rightHeroX -= 33;
                                                    if (rightHeroX <= screenWidth - 99) {
                                                        speakerSwapPending = false;
                                                        slideReturning = false;
                                                    }
                                                }
                                            } else if (dialogBoxOpening) {
                                                dialogBoxFrame++;
                                                if (dialogBoxFrame > 1) {
                                                    dialogBoxFrame = 1;
                                                    dialogBoxOpening = false;
                                                }
                                            }
                                            if (sequenceFinished) {
                                                battleTick++;
                                                if (battleTick >= 12 && battleTick < 20) {
                                                    stripeWidth += 3;
                                                    if (stripeWidth > 20) {
                                                        stripeWidth = 20;
                                                    }
                                                } else if (battleTick >= 22 && battleTick < 30) {
                                                    stripeWidth -= 3;
                                                    if (stripeWidth < 0) {
                                                        stripeWidth = 0;
                                                    }
                                                }
                                                if (battleTick >= 30) {
                                                    coffinX += 25;
                                                    if (coffinX > 500) {
                                                        coffinX = 500;
                                                    }
                                                }
                                                if (battleTick >= 41) {
                                                    leftHeroX = 0;
                                                    rightHeroX = screenWidth;
                                                    loadScreenImages(16, 20);
                                                    changeScreen(16, 20);
                                                }
                                            }
                                        }
                                        // Keeping the counter between 3 and 100 keeps the step
                                        // checks above true.
                                        if (sceneStep > 100) {
                                            sceneStep = 3;
                                        }
                                    }
                                    break;
                                // Reward fade: 10 per tick from 1. On the 16th tick the value
                                // reaches 161 and confirm is allowed; at 255 rewriting stops.
                                case 33:
                                    fadeAlpha += 10;
                                    if (fadeAlpha >= 255) {
                                        fadeAlpha = 255;
                                        break;
                                    }
                                    if (fadeAlpha >= 160) {
                                        skillRevealReady = true;
                                    }
                                    for (int i = 0; i < rewardHeroPixels.length; i++) {
                                        if ((rewardHeroPixels[i] | 0xffffff) != 16777215) {
                                            rewardHeroPixels[i] = fadeAlpha << 24 | rewardHeroPixels[i] & 0xffffff;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The repaint is serviced at once, so this tick's paint finishes before the next
                // input pass.
                repaint();
                serviceRepaints();
                // Sleeps to bring the gap since lastTickTime up to 50 ms, or 10 ms once it is 50
                // ms or more; a 35 ms gap sleeps 15 ms. lastTickTime is taken before the sleep, so
                // each sleep counts toward the next gap.
                currentTickTime = System.currentTimeMillis();
                frameDelta = currentTickTime - lastTickTime;
                try {
                    if (frameDelta < 50L) {
                        Thread.sleep(50L - frameDelta);
                    } else {
                        Thread.sleep(10L);
                    }
                } catch (InterruptedException exception) {
                }
                lastTickTime = currentTickTime;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Only a confirmed exit from an end page makes the platform request; any end of the loop,
        // including an exception, quits the MIDlet.
        if (exitRequested) {
            try {
                TestMidlet.instance.platformRequest("  ");
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
        TestMidlet.instance.quit();
    }

    /**
     * Number of true levelCleared entries; the story position, stage counts and reward points are
     * all keyed on this count.
     */
    public static int countClearedLevels() {
        int count = 0;
        for (int i = 0; i < levelCleared.length; i++) {
            if (levelCleared[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts the story over with no level cleared and currentLevelIndex 0.
     */
    private static void resetClearedLevels() {
        levelCleared = null;
        levelCleared = new boolean[10];
        for (int i = 0; i < levelCleared.length; i++) {
            levelCleared[i] = false;
        }
        currentLevelIndex = countClearedLevels();
    }

    /**
     * Draws frame 'frame' of the hero title strip at (x, y) over a shadow offset by 3 px,
     * reloading the strip and the shadow if they were freed.
     */
    private void drawGameTitle(Graphics graphics, int x, int y, int frame) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (gameTitleImage == null) {
            gameTitleImage = loadImage("/hud/gameTitle");
            gameTitleFrameWidth = gameTitleImage.getWidth() / 11;
            gameTitleHeight = gameTitleImage.getHeight();
        }
        if (shadowImage == null) {
            shadowImage = loadImage("/hud/shadow");
        }
        graphics.drawImage(shadowImage, x + 3, y + 3, 20);
        graphics.setClip(x, y, gameTitleFrameWidth, gameTitleHeight);
        graphics.drawImage(gameTitleImage, x - frame * gameTitleFrameWidth, y, 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Fills a rectangle with copies of tileImage. Columns and rows are width / tileWidth + 1 and
     * height / tileHeight + 1, so a partial last tile still covers the edge and the clip trims the
     * rest; width 240 with 16 px tiles gives 16 columns, the last one fully clipped.
     */
    public static void drawTiledRect(Graphics graphics, int x, int y, int width, int height) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        for (int i = 0; i < width / tileWidth + 1; i++) {
            for (int j = 0; j < height / tileHeight + 1; j++) {
                graphics.drawImage(tileImage, x + i * tileWidth, y + j * tileHeight, 20);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static Hero getHero(int index) {
        return heroes[0];
    }

    /**
     * Pause menu page; it loads its strips on demand because changeScreen alone can reach it.
     */
    private void drawPauseMenu(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        loadPauseImages();
        int headerHeight = Res.font.getHeight() + 6;
        int listY = headerHeight + 59;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(1117206);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawHeader(graphics, "\u6682\u505c\u83dc\u5355", true);
        // Four items from the pause strip, one cell each; the highlighted item shows the left
        // column.
        graphics.drawImage(menuTextBoxImage, centerX, listY - 4 + menuCursor * (pauseItemHeight + 5), 17);
        for (int i = 0; i < 4; i++) {
            graphics.setClip(centerX - (pauseTextHalfWidth >> 1), listY + i * (pauseItemHeight + 5), pauseTextHalfWidth,
                    pauseItemHeight);
            if (i == menuCursor) {
                graphics.drawImage(pauseMenuTextImage, centerX - (pauseTextHalfWidth >> 1), listY + i * 5, 20);
            } else {
                graphics.drawImage(pauseMenuTextImage, centerX - (pauseTextHalfWidth >> 1) - pauseTextHalfWidth, listY + i * 5, 20);
            }
        }
        drawSoftKeys(graphics, 0, -1, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Accessors for the cup round counter.
     */
    public static int getProgressStep() {
        return progressStep;
    }

    public static void setProgressStep(int step) {
        progressStep = step;
    }

    /**
     * Cup bracket: header, round-two connectors, the eight title boxes with stubs, the final bar,
     * the cup and, once finished, the victory banner.
     */
    private void drawBossCup(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int top = Res.font.getHeight() + 25;
        graphics.setColor(1117206);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawHeader(graphics, "\u50f5\u5c38\u738b\u676f", true);
        // x midway in the 20 px gap between a pair's boxes: slotX[0] + w + (25 + w - (5 + w)) / 2
        // = w + 15.
        int leftMidX = slotX[0] + gameTitleFrameWidth + ((slotX[1] - (slotX[0] + gameTitleFrameWidth)) >> 1);
        int rightMidX = slotX[4] + gameTitleFrameWidth + ((slotX[5] - (slotX[4] + gameTitleFrameWidth)) >> 1);
        int halfTitle = gameTitleHeight >> 1;
        // Until round two is recorded all connectors use the plain colour; after that the
        // connector leading to each recorded round-two winner is highlighted.
        if (progressStep < 2) {
            graphics.setColor(16772847);
            graphics.fillRect(leftMidX - 2, top + halfTitle, 4, halfTitle + 5);
            graphics.fillRect(rightMidX - 2, top + halfTitle, 4, halfTitle + 5);
            graphics.fillRect(leftMidX - 2, top + halfTitle + (halfTitle + 5), 4, halfTitle + 5);
            graphics.fillRect(rightMidX - 2, top + halfTitle + (halfTitle + 5), 4, halfTitle + 5);
        } else {
            if (secondPickSlots[0] == 0) {
                graphics.setColor(16711680);
                graphics.fillRect(leftMidX - 2, top + halfTitle, 4, halfTitle + 5);
                graphics.setColor(16772847);
                graphics.fillRect(leftMidX - 2, top + halfTitle + (halfTitle + 5), 4, halfTitle + 5);
            } else if (secondPickSlots[0] == 1) {
                graphics.setColor(16772847);
                graphics.fillRect(leftMidX - 2, top + halfTitle, 4, halfTitle + 5);
                graphics.setColor(16711680);
                graphics.fillRect(leftMidX - 2, top + halfTitle + (halfTitle + 5), 4, halfTitle + 5);
            }
            if (secondPickSlots[1] == 2) {
                graphics.setColor(16711680);
                graphics.fillRect(rightMidX - 2, top + halfTitle, 4, halfTitle + 5);
                graphics.setColor(16772847);
                graphics.fillRect(rightMidX - 2, top + halfTitle + (halfTitle + 5), 4, halfTitle + 5);
            } else if (secondPickSlots[1] == 3) {
                graphics.setColor(16772847);
                graphics.fillRect(rightMidX - 2, top + halfTitle, 4, halfTitle + 5);
                graphics.setColor(16711680);
                graphics.fillRect(rightMidX - 2, top + halfTitle + (halfTitle + 5), 4, halfTitle + 5);
            }
        }
        // Boxes use slotOrder, the first-round line-up. Each stub joins a box to its pair's gap,
        // and after round one the recorded winners' stubs are highlighted.
        for (int i = 0; i < 8; i++) {
            drawGameTitle(graphics, slotX[i], slotY[i], slotOrder[i]);
            if (progressStep < 1) {
                graphics.setColor(16772847);
                if (i % 2 == 0) {
                    graphics.fillRect(slotX[i] + gameTitleFrameWidth, slotY[i] + halfTitle - 2, 10, 4);
                } else {
                    graphics.fillRect(slotX[i] - 10, slotY[i] + halfTitle - 2, 10, 4);
                }
            } else if (i % 2 == 0) {
                if (firstPickSlots[0] != i && firstPickSlots[1] != i && firstPickSlots[2] != i && firstPickSlots[3] != i) {
                    graphics.setColor(16772847);
                } else {
                    graphics.setColor(16711680);
                }
                graphics.fillRect(slotX[i] + gameTitleFrameWidth, slotY[i] + halfTitle - 2, 10, 4);
            } else {
                if (firstPickSlots[0] != i && firstPickSlots[1] != i && firstPickSlots[2] != i && firstPickSlots[3] != i) {
                    graphics.setColor(16772847);
                } else {
                    graphics.setColor(16711680);
                }
                graphics.fillRect(slotX[i] - 10, slotY[i] + halfTitle - 2, 10, 4);
            }
        }
        // The final bar is split at centerX; once the cup is over, the half on zeroSlot's side is
        // highlighted.
        if (progressStep < 3) {
            graphics.setColor(16772847);
            graphics.fillRect(leftMidX + 2, top + halfTitle + (halfTitle + 5) - 2, centerX - (leftMidX + 2), 4);
            graphics.fillRect(centerX, top + halfTitle + (halfTitle + 5) - 2, centerX - (leftMidX + 2), 4);
        } else if (zeroSlot < 4) {
            graphics.setColor(16711680);
            graphics.fillRect(leftMidX + 2, top + halfTitle + (halfTitle + 5) - 2, centerX - (leftMidX + 2), 4);
            graphics.setColor(16772847);
            graphics.fillRect(centerX, top + halfTitle + (halfTitle + 5) - 2, centerX - (leftMidX + 2), 4);
        } else {
            graphics.setColor(16772847);
            graphics.fillRect(leftMidX + 2, top + halfTitle + (halfTitle + 5) - 2, centerX - (leftMidX + 2), 4);
            graphics.setColor(16711680);
            graphics.fillRect(centerX, top + halfTitle + (halfTitle + 5) - 2, centerX - (leftMidX + 2), 4);
        }
        graphics.drawImage(cupImage, centerX, centerY, 3);
        if (progressStep < 3) {
            drawSoftKeys(graphics, 0, 1, 0);
        } else {
            graphics.drawRGB(victoryPixels, 0, victoryWidth, centerX - (victoryWidth >> 1), top + 5, victoryWidth,
                    victoryHeight, true);
            drawSoftKeys(graphics, -1, 1, 0);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Versus sequence over the dialogue page, timed by battleTick: lightning on ticks 1 to 6, a
     * full-screen colour flash on 6, the three versus frames on 7 to 20, stripes closing in, black
     * on 20 and 21, then from 22 the table, balls and coffin with the stripes opening.
     */
    private void drawBattleIntro(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (battleTick >= 1 && battleTick < 7) {
            lightningSprite.setPosition(centerX - 15, centerY + 55);
            lightningSprite.setSequence(0);
            lightningSprite.update();
            lightningSprite.paint(graphics);
        }
        // From tick 22 the match backdrop, table and balls are drawn beneath the opening stripes.
        if (battleTick >= 22) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(doorBackImage, centerX, centerY, 3);
            Table.draw(graphics);
            int index = BallGame.balls.length;
            while (--index >= 0) {
                if (!BallGame.balls[index].active) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    BallGame.balls[index].drawShadow(graphics);
                    BallGame.balls[index].draw(graphics);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(coffinImage, coffinX, centerY - 10, 3);
        }
        if (battleTick >= 7 && battleTick < 9) {
            graphics.drawImage(vsImages[0], centerX, centerY, 3);
        } else if (battleTick >= 9 && battleTick < 10) {
            graphics.drawImage(vsImages[1], centerX, centerY, 3);
        } else if (battleTick >= 10 && battleTick < 21) {
            graphics.drawImage(vsImages[2], centerX, centerY, 3);
        }
        if (battleTick >= 6 && battleTick < 7) {
            graphics.setColor(9175040);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else if (battleTick >= 12 && battleTick < 20) {
            graphics.setColor(0);
            for (int i = 0; i < screenWidth / 20 + 1; i++) {
                graphics.fillRect(0 + i * 20, 0, stripeWidth, screenHeight);
            }
        } else if (battleTick >= 20 && battleTick < 22) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else if (battleTick >= 22 && battleTick < 30) {
            graphics.setColor(0);
            for (int i = 0; i < screenWidth / 20 + 1; i++) {
                graphics.fillRect(0 + i * 20, 0, stripeWidth, screenHeight);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws dialogue text inside the box once it has finished opening and stores in textDone
     * whether the text is complete; while the box opens, textDone keeps its earlier value.
     */
    private void drawDialogText(Graphics graphics, String text, int step, int offset, int repeatStep) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int textY = centerY - dialogBoxHalfHeight + 10;
        if (!dialogBoxOpening) {
            textDone = Res.drawText(graphics, text, dialogBoxWidth - 50, centerX, textY, 17, 3481118, 10918025, step, offset,
                    true);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws one of the two stacked box frames, clipped to the box area. Type 2 mirrors the frame
     * row horizontally with drawRegion; other types shift the whole image up by frame rows.
     */
    private void drawDialogFrame(Graphics graphics, int type, int frame) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (frame > -1 && frame <= 1) {
            graphics.setClip(centerX - (dialogBoxWidth >> 1), centerY - dialogBoxHalfHeight - 8, dialogBoxWidth,
                    dialogBoxHalfHeight);
            if (type == 2) {
                graphics.drawRegion(dialogBoxImage, 0, frame * dialogBoxHalfHeight, dialogBoxWidth, dialogBoxHalfHeight, 2,
                        centerX - (dialogBoxWidth >> 1), centerY - dialogBoxHalfHeight - 8, 20);
            } else {
                graphics.drawImage(dialogBoxImage, centerX - (dialogBoxWidth >> 1),
                        centerY - dialogBoxHalfHeight - 8 - frame * dialogBoxHalfHeight, 20);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Clears the whole screen to the header colour, draws the optional title at the left or right
     * edge and the background image below the header band. Callers draw it first because it paints
     * over everything.
     */
    private void drawHeader(Graphics graphics, String title, boolean alignLeft) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int headerHeight = Res.font.getHeight() + 6;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(1117206);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (title != null) {
            graphics.setColor(16776960);
            if (alignLeft) {
                graphics.drawString(title, 10, 3, 20);
            } else {
                graphics.drawString(title, screenWidth - 10, 3, 24);
            }
        }
        graphics.drawImage(menuBackgroundImage, centerX, headerHeight, 17);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void releaseLoadingScreen() {
        loadingBackImage = null;
        rotationSprite = null;
    }

    /**
     * Loading page: panel, spinner, the chosen tip and a progress bar; panel and spinner are
     * created on first draw.
     */
    private void drawLoadingScreen(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (loadingBackImage == null) {
            loadingBackImage = loadImage("/skill/skillBack");
        }
        if (rotationSprite == null) {
            rotationSprite = new Sprite("/skill/rotation.sprite", "/skill/rotation.png");
            rotationSprite.markDirty(true);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int width = loadingBackImage.getWidth();
        int textColor = 16772847;
        int barX = centerX - (width >> 1) + 30;
        int barY = centerY + 45 + ((Res.font.getHeight() + 5) << 1);
        int barWidth = width - (centerX - (width >> 1) + 40);
        graphics.drawImage(loadingBackImage, centerX, centerY, 3);
        rotationSprite.setPosition(centerX, 123);
        rotationSprite.setSequence(1);
        rotationSprite.update();
        rotationSprite.paint(graphics);
        graphics.setColor(textColor);
        Res.drawText(graphics, GameText.tips[tipIndex], width - 26, centerX, centerY + 45, 17, textColor, 1117206, 2, 0, false);
        // loading progress bar
        graphics.setColor(13948116);
        graphics.drawRect(barX, barY, barWidth, 7);
        graphics.setColor(16776960);
        graphics.fillRect(barX + 1, barY + 1, barWidth - 1, 6);
        graphics.setColor(13041664);
        graphics.fillRect(barX + 1, barY + 1, loadStep * ((barWidth - 1) / 20), 6);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void drawSoftKeyIcon(Graphics graphics, int kind, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, softWidth, softHeight);
        switch (kind) {
            case 0:
                graphics.drawImage(softImage, x - 5 * softWidth, y, 20);
                break;
            case 1:
                graphics.drawImage(softImage, x - 4 * softWidth, y, 20);
                break;
            case 2:
                graphics.drawRegion(softImage, 4 * softWidth, 0, softWidth, softHeight, 5, x, y, 20);
                break;
            case 3:
                graphics.drawRegion(softImage, 4 * softWidth, 0, softWidth, softHeight, 6, x, y, 20);
                break;
            default:
                break;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawSoftKeys(Graphics graphics, int leftKey, int rightKey, int style) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int leftFrame = -1;
        int rightFrame = -1;
        int leftX;
        int rightX;
        int keyY;
        if (style == 1) {
            leftX = 18;
            rightX = screenWidth - 18;
            keyY = screenHeight - 20 - softHeight;
        } else {
            leftX = 3;
            rightX = screenWidth - 3;
            keyY = screenHeight - 1 - softHeight;
        }
        if (leftKey == 0 || leftKey == 3 || leftKey == 4 || leftKey == 9) {
            leftFrame = 0;
        } else if (leftKey == 8) {
            leftFrame = 8;
        } else if (leftKey == 2) {
            leftFrame = 2;
        }
        if (rightKey == 0 || rightKey == 3 || rightKey == 4 || rightKey == 9) {
            rightFrame = 0;
        } else if (rightKey == 1) {
            rightFrame = 1;
        } else if (rightKey == 2) {
            rightFrame = 2;
        } else if (rightKey == 5) {
            rightFrame = 3;
        }
        if (leftKey != -1) {
            graphics.setClip(leftX, keyY, softWidth, softHeight);
            graphics.drawImage(softImage, leftX - leftFrame * softWidth, keyY, 20);
        }
        if (rightKey != -1) {
            graphics.setClip(rightX - softWidth, keyY, softWidth, softHeight);
            graphics.drawImage(softImage, rightX - softWidth - rightFrame * softWidth, keyY, 20);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawSplash(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, 3);
    }

    private static void shuffleSlots() {
        slotIds = null;
        slotOrder = null;
        progressStep = 0;
        firstPickSlots = null;
        secondPickSlots = null;
        firstPickSlots = new int[4];
        firstPickSlots[0] = -1;
        firstPickSlots[1] = -1;
        firstPickSlots[2] = -1;
        firstPickSlots[3] = -1;
        secondPickSlots = new int[2];
        secondPickSlots[0] = -1;
        secondPickSlots[1] = -1;
        slotIds = new int[8];
        slotOrder = new int[8];
        for (int i = 0; i < 8; i++) {
            slotIds[i] = -1;
        }
        boolean hasPlayer = false;
        // draw 8 distinct heroes; id 0 is the player
        for (int i = 0; i < 8; i++) {
            boolean unique = false;
            while (!unique) {
                int id = MathUtil.randomBelow(11);
                for (int k = 0; k < i + 1; k++) {
                    if (id == slotIds[k]) {
                        unique = false;
                        break;
                    }
                    unique = true;
                }
                slotIds[i] = id;
            }
            if (slotIds[i] == 0) {
                zeroSlot = i;
                hasPlayer = true;
            }
        }
        if (!hasPlayer) {
            slotIds[0] = 0;
            zeroSlot = 0;
        }
        System.arraycopy(slotIds, 0, slotOrder, 0, slotOrder.length);
    }

    private int mapGameAction(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35) {
            return keyCode;
        }
        int action = 0;
        try {
            action = super.getGameAction(keyCode);
        } catch (Exception exception) {
        }
        if (action != 0) {
            int key;
            if (action == Canvas.FIRE) {
                key = 53;
            } else if (action == Canvas.UP) {
                key = 50;
            } else if (action == Canvas.DOWN) {
                key = 56;
            } else if (action == Canvas.LEFT) {
                key = 52;
            } else if (action == Canvas.RIGHT) {
                key = 54;
            } else {
                key = 0;
            }
            return key;
        }
        return 0;
    }

    private static void queueKey(int code, int type) {
        for (int i = 0; i < 20; i++) {
            if (keyTypes[i] == -1) {
                // The code goes in first: run() reads it as soon as the type is set.
                keyCodes[i] = code;
                keyTypes[i] = type;
                return;
            }
        }
    }

    private int mapKey(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
            case 101:
                return 101;
            case -21:
            case 21:
            case 100:
                return 100;
            case -11:
            case -8:
                return 102;
            case -6:
                if (leftSoftKeyIsDown) {
                    return -6;
                }
                return 100;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 2048:
            case 16384:
                return keyCode;
            default:
                return keyCode;
        }
    }

    protected final void keyPressed(int keyCode) {
        if (paused) {
            return;
        }
        int mappedKeyCode = mapKey(keyCode);
        if (mappedKeyCode != 100 && mappedKeyCode != 101) {
            queueKey(mappedKeyCode, 0);
            return;
        }
        queueKey(mappedKeyCode, 3);
    }

    protected final void keyReleased(int keyCode) {
        if (paused) {
            BallGame.power = 0;
            BallGame.powerAccum = 0;
            BallGame.keyCode = 0;
            keyState = 0;
            BallGame.paused = false;
            splashImage = null;
            pressKeyImage = null;
            animTimer = -1;
            paused = false;
            return;
        }
        queueKey(mapKey(keyCode), 1);
    }

    protected final void keyRepeated(int keyCode) {
        if (paused) {
            return;
        }
        queueKey(mapKey(keyCode), 2);
    }
}
