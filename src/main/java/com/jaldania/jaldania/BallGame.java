/*
 * Runs one match of a ball-and-table game as a static state machine shared with Table, BoardState,
 * Camera, Hud, Skills and GameStats. enterState performs numbered loading steps after init has
 * stored the match settings. Each frame updateState handles input and logic for the current state
 * and may set nextState, advanceState copies nextState into state, and render draws the table,
 * balls, items and HUD for that state. A shot flows from aiming (state 2) through the pull-back
 * (4) into rolling (1), where moveBalls advances the balls until pendingCount reaches zero and the
 * next subState is decided. State 3 then waits for sinking animations and dialogs before moving to
 * that subState, and the game-over state or mode 2 calls reset, which releases resources and sets
 * state back to -1.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallGame {
	/**
	 * Compared with 1, 2 and 3: gameMode 3 lets the local keys play both sides and announces names
	 * from playerNames on each turn change, while gameMode 1 enables the tutorial and the one-time
	 * turn give-back in state 3.
	 */
	public static int gameMode;
	/**
	 * While true, updateState runs no state logic and only drops keys; it is set before the skill
	 * screen (screen 30) is opened.
	 */
	public static boolean paused = false;
	/**
	 * Target state for advanceState; -1 once advanceState has copied it.
	 */
	public static int nextState;
	/**
	 * Values used here: 0 opening pan, 1 balls rolling, 2 aiming, 3 settling, 4 pull-back and
	 * shot, 5 view scrolling, 6 and 9 ball in hand, 7 game over, 10 spin adjustment, -1 after
	 * reset.
	 */
	static int state;
	// state entered once the current turn is over
	private static int subState;
	/**
	 * Index 0 is shown when the turn passes to the first side, index 1 when it passes to the
	 * opponent, in gameMode 3 only.
	 */
	private static String[] playerNames = {"\u73a9\u5bb61", "\u73a9\u5bb62"};
	/**
	 * Set from the key argument at the start of each updateState; handlers clear it once consumed
	 * because moveBallInHand reads it again later in the same frame when skill flag 4 is set.
	 */
	public static int keyCode;
	/**
	 * All 20 entries are set to -1 by load step 9.
	 */
	private static int[] cooldowns = new int[20];
	/**
	 * Forced to 0 by init; chooses the table layout, the music, and the gate rules for levels 4
	 * and 7 in moveBalls.
	 */
	public static int level;
	private static int stageId;
	private static int mapId;
	private static int playerType;
	/**
	 * Counts consecutive frames of the opening pan in which the table did not move; three such
	 * frames end the current pan target.
	 */
	private static int idleCount;
	// edge or corner of the table the opening view pans to
	private static int direction;
	private static int lastX;
	private static int lastY;
	private static boolean viewUnchanged;
	/**
	 * Index of the hole the last sunk ball went into, which the camera follows in moveBalls; -1
	 * for none.
	 */
	private static int targetIndex;
	/**
	 * Index 0 is the cue ball. A ball's active flag turns true when it drops into a hole; such
	 * balls are skipped by the physics and are drawn only while their sinking animation runs.
	 */
	public static BallSprite[] balls;
	// number of balls still rolling
	private static int pendingCount;
	/**
	 * Balls other than the cue ball still on the table; decremented for each non-cue ball that
	 * drops.
	 */
	public static int ballCount;
	public static Item[] items;
	public static int itemCount;
	/**
	 * Whether any ball contact has happened during the current shot; a shot ending without one
	 * gives subState 6.
	 */
	private static boolean ballHit;
	private static boolean showBallNumbers;
	/**
	 * Set when a turn ends with subState 6 while balls remain, so the ball-in-hand state calls
	 * BoardState.updatePieces once.
	 */
	private static boolean needReload;
	/**
	 * Game outcome from BoardState.checkResult or checkTimeout; the game-over state treats 1 as
	 * the player's win.
	 */
	private static int resultCode = 0;
	/**
	 * Cap for the charged power; updateState sets 5120 normally and 12800 while skill flag 5 is
	 * on.
	 */
	public static int powerLimit = 5120;
	private static int powerStep = 100;
	/**
	 * Charged strength; at the shot the cue ball's delta is the aim vector times power, shifted
	 * right by 8.
	 */
	public static int power;
	/**
	 * Pull-back drawn as the aim guide (aimPower >> 6) and counted down by 384 a frame before the
	 * shot fires.
	 */
	private static int aimPower;
	/**
	 * Opponent thinking time in aiming, raised by 200 a frame until distLimit; also mirrors power
	 * for playerType 3 and is passed to Hud.draw.
	 */
	public static int powerAccum;
	/**
	 * Direction of the power oscillation while key 16 is held.
	 */
	private static boolean powerUp = true;
	/**
	 * Frames the cue-turning key has been held, up to 100; it sets the turning step.
	 */
	private static int repeatCount;
	/**
	 * Set once aimPower has run out; the next frame of state 4 fires the shot.
	 */
	private static boolean shotReady;
	/**
	 * Speed of the ball in hand, growing while a direction key is held.
	 */
	private static int stepSize;
	/**
	 * When true getLoadStepCount returns 0; reset clears it.
	 */
	public static boolean matchLoaded;
	/**
	 * Opponent-turn flag seen by state 3 on its last settled frame, used to detect a turn change.
	 */
	private static boolean lastOpponentTurn;
	/**
	 * Queued skill-menu requests from GameStats, shown once in state 3; pendingRetry takes
	 * priority and clears pendingSkip.
	 */
	private static boolean pendingRetry;
	private static boolean pendingSkip;
	/**
	 * Set by load step 9 so the first settling frame that has subState 7 is skipped.
	 */
	private static boolean skipNext;
	/**
	 * Limits the gameMode 1 turn give-back in state 3 to once per match.
	 */
	private static boolean aiSkillUsed;
	/**
	 * Passed to MoveSearch.chooseMove for the opponent's shot; copied from seedParam in load step
	 * 13.
	 */
	private static int seed;
	private static boolean firstTurn;
	/**
	 * Opponent shot settings: speedLimit becomes its power, distLimit the powerAccum total that
	 * ends its thinking.
	 */
	private static int speedLimit;
	private static int distLimit;
	/**
	 * Four slots, -1 when empty. When a flag expires its slot is cleared: slot 0 with flag 5, slot
	 * 1 with flag 4, slot 2 with flag 7, slot 3 with flag 2.
	 */
	public static int[] skillSlots = new int[4];
	/**
	 * Non-empty skillSlots values in slot order, rebuilt every frame, or null when all slots are
	 * empty; render cycles its icons.
	 */
	private static int[] skillOrder;
	private static int skillCount;
	private static int progress = 0;
	/**
	 * Flags used here: 2 keeps the turn once, 4 puts the cue ball in hand, 5 raises the power cap
	 * and step, 7 weakens the opponent's next shot.
	 */
	public static boolean[] skillFlags = new boolean[8];
	/**
	 * Stops the opponent's pending skill from opening screen 30 more than once per match start.
	 */
	private static boolean castHandedOver = false;
	/**
	 * Each Pending flag asks for the skill screen on the opponent's next aiming frame; the Active
	 * flags change play: powerActive raises the opponent's shot limits, blindnessActive hides
	 * target marks on the player's turn, darkActive hides the table, redMistActive draws a mist
	 * image.
	 */
	public static boolean powerPending = false;
	public static boolean powerActive = false;
	public static boolean blindnessPending = false;
	public static boolean blindnessActive = false;
	/**
	 * Turns counted while blindness or dark is active; reset on every frame of the opening pan.
	 */
	private static int aiCount = 0;
	public static boolean redMistPending = false;
	public static boolean redMistActive = false;
	public static boolean darkPending = false;
	public static boolean darkActive = false;
	/**
	 * Tells screen 30 whether the opponent (true) or the player (false) is casting.
	 */
	public static boolean opponentCasting = false;
	/**
	 * Icon index and frame counter for cycling skillOrder icons in render, one step every 9
	 * frames.
	 */
	private static int titleIndex;
	private static int animTick;
	/**
	 * Set by load step 1; for playerType 1 it draws a banner and blocks aiming until a negative
	 * key code arrives.
	 */
	private static boolean showWinText;
	private static Image skillTipsImage;
	private static Image gameNumImage;
	private static Image skillTipsNumImage;
	private static Sprite buttonSprite;
	private static Image playerSkillTitleImage;
	private static Image aiSkillTitleImage;
	private static Image redMistImage;
	private static int roomType;
	/**
	 * Seed from init, copied to seed in load step 13.
	 */
	private static int seedParam;

	/**
	 * Handles one frame of input and logic for the current state and returns true only when the
	 * match has ended, the result screen has been requested and reset has run.
	 */
	public static boolean updateState(int key) {
		// Used only to choose the first pan target in the opening state.
		int width = GameCanvas.screenWidth;
		int height = GameCanvas.screenHeight;
		keyCode = key;
		if (!paused) {
			switch (state) {
			case 0:
				// opening pan over the table
				switch (keyCode) {
				// Key 16 or 8192 skips the pan by jumping to the centre target, which is followed
				// by the end of the pan.
				case 16:
				case 8192:
					direction = 3;
					idleCount = 0;
					break;
				default:
					break;
				}
				// Each frame of the opening pan puts the shot limits and all rank-skill flags back
				// to their starting values.
				keyCode = 0;
				speedLimit = 150;
				distLimit = 3000;
				castHandedOver = false;
				powerPending = false;
				powerActive = false;
				blindnessPending = false;
				blindnessActive = false;
				aiCount = 0;
				redMistPending = false;
				redMistActive = false;
				darkPending = false;
				darkActive = false;
				// The table position is compared with the previous frame; once it has stayed still
				// for three frames the view has reached the current target.
				viewUnchanged = lastX == Table.x && lastY == Table.y;
				lastX = Table.x;
				lastY = Table.y;
				// Direction codes map to table points: 3 centre, 6 left middle, 10 right middle,
				// 17 top middle, 20 top-left, 24 top-right, 33 bottom middle, 36 bottom-left, 40
				// bottom-right.
				if (idleCount < 3 && direction != -1) {
					switch (direction) {
					case 3:
						Navigator.tmpPoint.set(Table.x + (Table.width >> 1),
								Table.y + (Table.height >> 1), false);
						break;
					case 6:
						Navigator.tmpPoint.set(Table.x, Table.y + (Table.height >> 1), false);
						break;
					case 10:
						Navigator.tmpPoint.set(Table.x + Table.width,
								Table.y + (Table.height >> 1), false);
						break;
					case 17:
						Navigator.tmpPoint.set(Table.x + (Table.width >> 1), Table.y, false);
						break;
					case 20:
						Navigator.tmpPoint.set(Table.x, Table.y, false);
						break;
					case 24:
						Navigator.tmpPoint.set(Table.x + Table.width, Table.y, false);
						break;
					case 33:
						Navigator.tmpPoint.set(Table.x + (Table.width >> 1),
								Table.y + Table.height, false);
						break;
					case 36:
						Navigator.tmpPoint.set(Table.x, Table.y + Table.height, false);
						break;
					case 40:
						Navigator.tmpPoint.set(Table.x + Table.width,
								Table.y + Table.height, false);
						break;
					default:
						break;
					}
					// Only the centre target passes true as the third argument.
					Camera.centerOn(Navigator.tmpPoint, 2, direction == 3);
				} else {
					idleCount = 0;
					switch (direction) {
					case -1:
						if (Table.width < width) {
							direction = 17;
							break;
						}
						if (Table.height < height) {
							direction = 6;
							break;
						}
						direction = 20;
						break;
					case 3:
						direction = 0;
						break;
					case 6:
						direction = 10;
						break;
					case 10:
						direction = 3;
						break;
					case 17:
						direction = 33;
						break;
					case 20:
						direction = 24;
						break;
					case 24:
						direction = 40;
						break;
					case 33:
						direction = 3;
						break;
					case 36:
						direction = 3;
						break;
					case 40:
						direction = 36;
						break;
					default:
						break;
					}
				}
				if (viewUnchanged)
					idleCount++;
				// The pan ends in the settling state, which then moves to subState: 9 (ball in
				// hand) in mode 2, otherwise 2 (aiming).
				if (direction == 0) {
					idleCount = 0;
					nextState = 3;
					if (BoardState.mode == 2)
						subState = 9;
					else
						subState = 2;
				}
				break;
			case 1:
				// balls rolling
				if (pendingCount > 0) {
					// One physics step per frame for every ball while any is still rolling.
					moveBalls(0, BoardState.pieceCount, true);
				}
				if (pendingCount <= 0) {
					pendingCount = 0;
					// Mode 2 ends after one shot: it is won only when the cue ball is still on the
					// table and every other ball has dropped; screen 26 follows a win, 31 a loss.
					if (BoardState.mode == 2) {
						boolean won = true;
						if (!balls[0].active) {
							for (int i = 1; i < balls.length; i++) {
								if (!balls[i].active) {
									won = false;
									break;
								}
							}
						} else {
							won = false;
						}
						if (won)
							GameCanvas.unlockNextLevel();
						GameCanvas.changeScreen(16, won ? 26 : 31);
						reset();
						return true;
					}
					// The aim is moved back to the cue ball and spin cleared before the next turn.
					BoardState.updateSelection(balls);
					AimRenderer.aim.moveStart(balls[0].physics.start);
					AimRenderer.chooseTarget(balls);
					BallSprite.setSpin(0, 0);
					BallSprite.hidden = false;
					Hud.setSpinCursor(0, 0);
					// outcome is nonzero when the turn check ends the game. A value of 1 is passed to
					// evaluateRound as a true result.
					int outcome = BoardState.checkResult(balls, subState == 6);
					// In mode 0, a shot with a first contact that set locked and that sank ball 9
					// is scored with evaluateRound and ends the game, provided checkResult has not
					// already ended it.
					if (ballHit && BoardState.locked && BoardState.mode == 0 && balls[9].active && outcome == 0) {
						GameStats.evaluateRound(!BoardState.opponentTurn, balls, gameMode == 3);
						subState = 7;
					} else if (!ballHit) {
						subState = 6;
					}
					if (subState == 6) {
						Skills.showSkillMenu(0);
					}
					// A nonzero outcome always wins over the branches above and ends the game with
					// subState 7.
					if (outcome != 0) {
						BoardState.opponentTurn = false;
						resultCode = outcome;
						if (outcome == 1) {
							Hud.showFirstPlayer();
						}
						GameStats.evaluateRound(resultCode == 1, balls, gameMode == 3);
						subState = 7;
					}
					// Mode 0 fouls may still end the frame through checkTimeout. All other paths
					// update the turn data instead.
					if (subState == 6 && BoardState.mode == 0) {
						int check;
						if ((check = BoardState.checkTimeout()) != 0) {
							resultCode = check;
							BoardState.opponentTurn = false;
							GameStats.evaluateRound(resultCode == 1, balls, gameMode == 3);
							subState = 7;
						}
					} else {
						BoardState.resetTimer();
						if (BoardState.active) {
							BoardState.deactivate();
						}
					}
					// turn end
					if (subState == 6
							|| (subState == 2 && BoardState.mode == 1 && !BoardState.paused)
							|| (subState == 2 && BoardState.mode == 0 && !BoardState.hasMoved)) {
						BoardState.opponentTurn = !BoardState.opponentTurn;
						// Skill flag 2 gives the turn straight back to the player once, then the
						// flag and slot 3 are cleared.
						if (skillFlags[2] && BoardState.opponentTurn) {
							BoardState.opponentTurn = false;
							skillFlags[2] = false;
							skillSlots[3] = -1;
						}
						// blindnessActive and darkActive share aiCount. When both are set, one
						// opponent turn adds 2, so each effect can end earlier than its own limit
						// of 3 or 2.
						if (blindnessActive) {
							if (!BoardState.opponentTurn) {
								aiCount++;
							}
							if (aiCount > 3) {
								blindnessActive = false;
							}
						}
						if (darkActive) {
							if (!BoardState.opponentTurn) {
								aiCount++;
							}
							if (aiCount > 2) {
								darkActive = false;
							}
						}
						// Hud shows whose turn it now is.
						if (BoardState.opponentTurn) {
							Hud.showSecondPlayer();
						} else {
							Hud.showFirstPlayer();
						}
						GameStats.clearMultiplier();
					}
					// Only a turn that did not end in subState 6 can queue a skill menu for state
					// 3.
					if (subState != 6) {
						pendingSkip = GameStats.hasCombo();
						pendingRetry = GameStats.hasMultiplier();
						if (pendingRetry)
							pendingSkip = false;
					}
					if (BoardState.mode != 2)
						GameStats.tickCombo();
					// A turn ending in subState 6 with balls left asks the ball-in-hand state to
					// refresh the pieces.
					if (subState == 6 && ballCount != 0) {
						needReload = true;
					}
					BoardState.paused = false;
					BoardState.hasMoved = false;
					ballHit = false;
					nextState = 3;
					if (skillFlags[5]) {
						skillFlags[5] = false;
						skillSlots[0] = -1;
					}
					// After subState 6 on the opponent's turn, or any turn in gameMode 3,
					// recordMiss is called while the cue ball is still on the table and recordHit
					// once it has dropped.
					if (subState == 6 && (BoardState.opponentTurn || gameMode == 3)) {
						if (balls[0].active) {
							GameStats.recordMiss();
						} else {
							GameStats.recordHit();
						}
					} else if (BoardState.mode == 2 && subState != 7) {
						GameStats.recordHit();
						subState = 6;
					}
				}
				break;
			case 2:
				// aiming
				targetIndex = -1;
				// This branch is the opponent's turn, or any turn in mode 3. Once one of the four
				// rank skills is set, the game is handed to state 30 one time only, and
				// castHandedOver blocks a second handover.
				if (BoardState.opponentTurn && gameMode != 3) {
					if (!castHandedOver) {
						if (powerPending) {
							paused = true;
							opponentCasting = true;
							GameCanvas.skillConfirmed = true;
							GameCanvas.changeScreen(16, 30);
							castHandedOver = true;
							return false;
						}
						if (blindnessPending) {
							paused = true;
							opponentCasting = true;
							GameCanvas.skillConfirmed = true;
							GameCanvas.changeScreen(16, 30);
							castHandedOver = true;
							return false;
						}
						if (redMistPending) {
							paused = true;
							opponentCasting = true;
							GameCanvas.skillConfirmed = true;
							GameCanvas.changeScreen(16, 30);
							castHandedOver = true;
							return false;
						}
						if (darkPending) {
							paused = true;
							opponentCasting = true;
							GameCanvas.skillConfirmed = true;
							GameCanvas.changeScreen(16, 30);
							castHandedOver = true;
							return false;
						}
					}
					// Opponent shot settings: powerActive gives 350 and 5000, skill flag 7 gives 5
					// and 300, otherwise 150 and 3000.
					if (powerActive) {
						speedLimit = 350;
						distLimit = 5000;
					} else if (skillFlags[7]) {
						speedLimit = 5;
						distLimit = 300;
					} else {
						speedLimit = 150;
						distLimit = 3000;
					}
					// At 200 a frame the opponent thinks for 15 frames at distLimit 3000, 25 at
					// 5000 and 2 at 300, then shoots.
					if ((powerAccum += 200) >= distLimit) {
						nextState = 4;
						AimRenderer.aim.moveStart(balls[0].physics.start);
						// MoveSearch picks the direction, which is normalized and scaled to
						// powerLimit; aimPower becomes speedLimit times speedLimit/5, for example
						// 150 * 30 = 4500, so the pull-back lasts 12 frames at 384 a frame.
						MoveSearch.chooseMove(balls, AimRenderer.aim, seed, Table.pockets);
						AimRenderer.aim.normalize();
						AimRenderer.aim.scale(powerLimit, true);
						aimPower = (power = speedLimit) * (speedLimit / 5);
						shotReady = false;
						if (skillFlags[7]) {
							skillFlags[7] = false;
							skillSlots[2] = -1;
						}
					}
					break;
				}
				// While skill flag 4 is set, the player moves the ball in hand through moveBallInHand
				// at the end of the step and cannot aim.
				if (!skillFlags[4]) {
					// For playerType 1 the banner blocks aiming until a negative key code clears
					// it.
					if (showWinText && playerType == 1) {
						if (keyCode < 0) {
							showWinText = false;
							keyCode = 0;
						}
					} else {
						switch (keyCode) {
						// -16385 opens the spin panel (state 10) if Hud allows it, -17 starts the
						// shot (state 4), and -3 or -2 reset the turning speed.
						case -16385:
							if (Hud.canAdjustSpin()) {
								nextState = 10;
							}
							break;
						case -17:
							nextState = 4;
							break;
						case -3:
						case -2:
							repeatCount = 0;
							break;
						case 1:
						case 2: {
							// turn the cue, faster while the key is held
							int turnStep = repeatCount > 1 ? repeatCount : 1;
							if (repeatCount < 100)
								++repeatCount;
							int rx = turnStep;
							int ry = turnStep;
							if (AimRenderer.aim.dy >= 0) {
								rx = -turnStep;
								if (AimRenderer.aim.dx < 0) {
									ry = -turnStep;
								}
							} else if (AimRenderer.aim.dx < 0) {
								ry = -turnStep;
							}
							if (keyCode == 2)
								AimRenderer.aim.addDelta(rx, ry);
							else
								AimRenderer.aim.addDelta(-rx, -ry);
							BallSprite.frameIndex = 0;
							break;
						}
						case 16:
							// Power swings up and down between 0 and the cap. With step 100 and
							// cap 5120 it climbs 0, 100, ..., 5100, 5200, then falls by 100 a
							// frame back to 0.
							if (power >= powerLimit && powerUp)
								powerUp = false;
							if (power <= 0 && !powerUp)
								powerUp = true;
							if (powerUp) {
								power += powerStep;
							} else {
								power -= powerStep;
							}
							aimPower = power;
							// playerType 3 shows the charge through powerAccum in Hud.draw.
							if (playerType == 3)
								powerAccum = power;
							BallSprite.frameIndex = 0;
							break;
						case 32:
							// Key 32 switches to free scrolling of the view; keyState is cleared
							// so the key does not act again at once.
							nextState = 5;
							keyCode = 0;
							GameCanvas.keyState = 0;
							break;
						case 128:
							// A skill can be used only while skillUseCount stays below both 4 and the
							// hero's skill count. The render code checks the same rule before it draws
							// the button.
							if (state == 2 && GameCanvas.getHero(0).isUnlocked()
									&& GameCanvas.skillUseCount < 4
									&& GameCanvas.skillUseCount < GameCanvas.getHero(0).getSkillCount()
									&& playerType != 3 && playerType != 2) {
								paused = true;
								opponentCasting = false;
								GameCanvas.skillConfirmed = false;
								GameCanvas.changeScreen(16, 30);
							}
							break;
						default:
							break;
						}
						// Keeps the ball-number overlay tied to key 2048 during aiming.
						updateBallNumbersKey();
					}
					// Consumed codes are cleared so moveBallInHand, which runs later in this frame
					// when skill flag 4 is set, does not act on them again.
					if (keyCode < 0 || keyCode == 8192 || keyCode == 4096)
						keyCode = 0;
				}
				break;
			case 3:
				// waiting for the turn to settle
				switch (keyCode) {
				case -17:
					// -17 confirms an open skill dialog first; otherwise it advances the tutorial,
					// closes the prompt or closes a popup.
					if (subState != 7 && Skills.isActive()) {
						Skills.confirm();
						break;
					}
					if (gameMode == 1 && (Hud.tutorialStep == 2 || Hud.tutorialStep == 1)) {
						Hud.nextTutorial();
					}
					if (gameMode != 1 && Hud.promptState == 2) {
						Hud.closePrompt();
					}
					if (Skills.popup != null)
						Skills.closePopup();
					break;
				default:
					break;
				}
				keyCode = 0;
				aimPower = 0;
				// The settling state holds while the tutorial runs or a popup is open.
				if ((gameMode == 1 && Hud.tutorialStep != -1) || Skills.popup != null)
					break;
				// In mode 2, with frames left after a shot, play goes on to the next frame with
				// the player aiming.
				if (subState == 6 && BoardState.mode == 2 && BoardState.frameCounter > 0) {
					subState = 2;
					BoardState.opponentTurn = false;
					BoardState.advanceFrame();
				}
				// A queued skill menu opens once, chosen by GameStats.multiplier - 1, and holds
				// settling for this frame.
				if (pendingRetry && gameMode != 1 && Skills.available() != 0) {
					pendingRetry = false;
					Skills.showSkillMenu(GameStats.multiplier - 1);
					break;
				}
				if (pendingSkip && gameMode != 1 && Skills.available() != 0) {
					pendingSkip = false;
					Skills.showSkillMenu(GameStats.multiplier - 1);
					break;
				}
				// the opponent picks a skill by rank
				if (playerType == 1 && !BoardState.opponentTurn && GameStats.multiplier > 3
						&& ballCount > 7 && playerType == 1) {
					if (GameCanvas.countClearedLevels() == 0) {
						powerPending = true;
					} else if (GameCanvas.countClearedLevels() == 3) {
						blindnessPending = true;
					} else if (GameCanvas.countClearedLevels() == 7) {
						redMistPending = true;
					} else if (GameCanvas.countClearedLevels() == 9) {
						darkPending = true;
					}
				}
				// In gameMode 1, on the first settled frame of an opponent turn, there is a
				// one-in-three chance, once per match, that the turn goes back to the player.
				if (BoardState.opponentTurn && !lastOpponentTurn && gameMode == 1 && subState == 2) {
					if (!aiSkillUsed && MathUtil.randomBelow(3) == 0) {
						BoardState.opponentTurn = false;
						aiSkillUsed = true;
					}
					lastOpponentTurn = BoardState.opponentTurn;
					break;
				}
				// In gameMode 3 a turn change shows the side's name and holds settling for one
				// more frame.
				if (gameMode == 3 && BoardState.opponentTurn != lastOpponentTurn && subState != 7) {
					if (BoardState.opponentTurn) {
						Hud.showMessage(playerNames[1], true);
					} else {
						Hud.showMessage(playerNames[0], true);
					}
					lastOpponentTurn = BoardState.opponentTurn;
					break;
				}
				if (subState == 7 && skipNext) {
					skipNext = false;
					break;
				}
				// The turn does not continue while any ball is still playing its sinking
				// animation, because render clears mode only when that animation ends.
				boolean allSettled = true;
				for (int i = 0; i < BoardState.pieceCount; i++) {
					if (balls[i].active && balls[i].mode != -1) {
						allSettled = false;
						break;
					}
				}
				if (allSettled) {
					// Mode 2 always hands the next shot back to the player.
					if (BoardState.mode == 2 && subState != 7) {
						subState = 2;
						BoardState.opponentTurn = false;
					}
					lastOpponentTurn = BoardState.opponentTurn;
					// locked stays set only when the next step is ball in hand.
					if (subState != 6) {
						BoardState.locked = false;
					}
					AimRenderer.aim.moveStart(balls[0].physics.start);
					AimRenderer.chooseTarget(balls);
					BallSprite.setSpin(0, 0);
					BallSprite.hidden = false;
					Hud.setSpinCursor(0, 0);
					if (firstTurn && gameMode == 1) {
						firstTurn = false;
					}
					// Settling moves on only when no skill dialog is open and Hud.dialogState is 2
					// or -1; subState -1 never moves on.
					if (subState != -1 && !Skills.isActive()
							&& (Hud.dialogState == 2 || Hud.dialogState == -1)) {
						nextState = subState;
					}
				}
				break;
			case 4:
				// cue pull-back, then the shot
				Hud.updatePowerBar();
				if (shotReady) {
					shotReady = false;
					// The player's aim is normalized here; the opponent's was already normalized
					// and scaled to powerLimit in aiming.
					if (!BoardState.opponentTurn || gameMode == 3) {
						AimRenderer.aim.normalize();
					}
					// The products are taken in long so aim times power cannot overflow int before
					// the shift by 8.
					balls[0].physics.setDelta(
							(int) ((long) AimRenderer.aim.dx * power >> 8),
							(int) ((long) AimRenderer.aim.dy * power >> 8));
					balls[0].moving = true;
					// Only the cue ball rolls at first; moveBalls adds each ball it sets moving.
					pendingCount = 1;
					ballHit = false;
					power = 0;
					powerAccum = 0;
					if (powerActive) {
						powerActive = false;
					}
					AimRenderer.aim.normalize();
					AimRenderer.aim.scale(3, false);
					nextState = 1;
					// 2 is the default outcome, which moveBalls may change to 6 during the roll.
					subState = 2;
					if ((!BoardState.opponentTurn || gameMode == 3)
							&& balls[0].physics.length >= (powerLimit << 1) / 3) {
						Skills.triggerPowerShot();
					}
					BallSprite.frameIndex = 0;
					break;
				}
				if ((aimPower -= 384) < 0) {
					aimPower = 0;
					shotReady = true;
				}
				break;
			case 5: {
				// scrolling the table view
				switch (keyCode) {
				// Any of these codes stops scrolling and ends a move that is in moveState 1.
				case -1025:
				case -513:
				case -257:
				case -129:
				case -9:
				case -5:
				case -3:
				case -2:
					Camera.dirX = 0;
					Camera.dirY = 0;
					if (Camera.moveState == 1) {
						Camera.moveState = 0;
					}
					break;
				case 1:
					Camera.moveLeft();
					break;
				case 2:
					Camera.moveRight();
					break;
				case 4:
					Camera.moveUp();
					break;
				case 8:
					Camera.moveDown();
					break;
				case 32:
					// Key 32 returns to aiming.
					nextState = 2;
					GameCanvas.keyState = 0;
					break;
				case 128:
					Camera.moveUp();
					Camera.moveLeft();
					break;
				case 256:
					Camera.moveUp();
					Camera.moveRight();
					break;
				case 512:
					Camera.moveDown();
					Camera.moveLeft();
					break;
				case 1024:
					Camera.moveDown();
					Camera.moveRight();
					break;
				default:
					break;
				}
				keyCode = 0;
				// No scroll direction means nothing on the table moves this frame.
				if (Camera.dirX == 0 && Camera.dirY == 0)
					break;
				int dirX = Camera.dirX;
				int dirY = Camera.dirY;
				int w = GameCanvas.screenWidth;
				int h = GameCanvas.screenHeight;
				int edgeX = 0, edgeY = 0;
				int shiftX = 0, shiftY = 0;
				scroll: {
					// moveState 0 is idle, 1 moving (set outside this method), 2 bouncing at a
					// table edge, 3 bounce finished.
					switch (Camera.moveState) {
					case 0:
						Camera.lockX = false;
						Camera.lockY = false;
						break scroll;
					case 1:
						// The gap between the table edge and the screen edge in the scroll
						// direction decides: the view shifts only while that gap is at or below
						// zero; otherwise a bounce starts unless the axis is locked.
						if (dirX > 0) {
							edgeX = Table.x;
							Camera.bounceSpeedX = -4;
						} else if (dirX < 0) {
							edgeX = w - (Table.x + Table.width);
							Camera.bounceSpeedX = 4;
						}
						if (dirX > 0 && edgeX <= 0 || dirX < 0 && edgeX <= 0) {
							shiftX = dirX;
						} else if (dirX != 0) {
							if (!Camera.lockX) {
								Camera.bounceX = true;
							} else {
								Camera.moveState = 0;
							}
						}
						if (dirY > 0) {
							edgeY = Table.y;
							Camera.bounceSpeedY = -4;
						} else if (dirY < 0) {
							edgeY = h - (Table.y + Table.height);
							Camera.bounceSpeedY = 4;
						}
						if (dirY > 0 && edgeY <= 0 || dirY < 0 && edgeY <= 0) {
							shiftY = dirY;
						} else if (dirY != 0) {
							if (!Camera.lockY) {
								Camera.bounceY = true;
							} else {
								Camera.moveState = 0;
							}
						}
						if (!Camera.bounceX && !Camera.bounceY)
							break;
						Camera.moveState = 2;
						break;
					case 2:
						break;
					// After a bounce the lock flags are set from the bounce flags and moveState
					// returns to 1, or to 0 when both axes bounced.
					case 3:
						Camera.lockX = !Camera.bounceX;
						Camera.lockY = !Camera.bounceY;
						if (Camera.bounceX && Camera.bounceY) {
							Camera.moveState = 0;
							break scroll;
						}
						Camera.moveState = 1;
						break scroll;
					default:
						break scroll;
					}
					// bounce back at the table edge
					if (Camera.bounceX) {
						// The offset moves by bounceSpeed each frame and the speed reverses until
						// the offset is back at 0. For example, speed -4 gives offset -4 and speed
						// +4 on the first frame, then offset 0 and moveState 3 on the second.
						if ((Camera.offsetX += Camera.bounceSpeedX) == 0) {
							Camera.moveState = 3;
							Camera.bounceX = false;
							Camera.offsetX = 0;
							Camera.bounceSpeedX = 0;
							shiftX = 0;
						} else if (Camera.offsetX < 0 && Camera.offsetX > 0) {
							shiftX = Camera.bounceSpeedX;
						} else {
							Camera.bounceSpeedX = -Camera.bounceSpeedX;
						}
					}
					if (Camera.bounceY) {
						if ((Camera.offsetY += Camera.bounceSpeedY) == 0) {
							Camera.moveState = 3;
							Camera.bounceY = false;
							Camera.offsetY = 0;
							Camera.bounceSpeedY = 0;
							shiftY = 0;
						} else if (Camera.offsetY < 0 && Camera.offsetY > 0) {
							shiftY = Camera.bounceSpeedY;
						} else {
							Camera.bounceSpeedY = -Camera.bounceSpeedY;
						}
					}
				}
				// Table, balls still on the table and every item shift together, and the aim start
				// follows the cue ball.
				Table.move(shiftX, shiftY);
				int v = balls.length;
				while (--v >= 0) {
					if (!balls[v].active)
						balls[v].shiftPosition(shiftX, shiftY, false);
				}
				int i = itemCount;
				while (--i >= 0) {
					items[i].shiftPosition(shiftX, shiftY, false);
				}
				AimRenderer.aim.moveStart(balls[0].physics.start);
				break;
			}
			case 6:
			case 9:
				// ball in hand
				if (needReload) {
					// Refreshes the pieces once after a turn that ended in subState 6.
					BoardState.updatePieces(balls, Table.rackPoints);
					needReload = false;
				}
				// The opponent gets no ball-in-hand phase and goes straight to aiming.
				if (BoardState.opponentTurn && gameMode != 3) {
					nextState = 2;
				} else {
					moveBallInHand();
				}
				// locked is cleared on every ball-in-hand frame.
				BoardState.locked = false;
				break;
			case 7:
				// game over
				if (playerType == 1) {
					if (resultCode == 1) {
						GameCanvas.changeScreen(16, 26);
						reset();
						return true;
					}
				} else if (playerType == 4) {
					if (resultCode == 1) {
						// playerType 4 raises the progress step by one on a win, up to 3.
						if ((progress = GameCanvas.getProgressStep() + 1) >= 3)
							progress = 3;
						GameCanvas.setProgressStep(progress);
						GameCanvas.changeScreen(16, 26);
						reset();
						return true;
					}
				} else if (playerType == 0) {
					if (resultCode == 1) {
						GameCanvas.changeScreen(16, 26);
						reset();
						return true;
					}
				} else if (playerType == 3) {
					GameCanvas.changeScreen(16, 26);
					reset();
					return true;
				}
				GameCanvas.changeScreen(16, 31);
				reset();
				return true;
			case 10:
				// spin adjustment
				switch (keyCode) {
				// -16385 or -17 closes the spin panel and returns to aiming.
				case -16385:
				case -17:
					Hud.closeSpinPanel();
					nextState = 2;
					break;
				case 1:
				case 2:
				case 4:
				case 8: {
					int dx = 0;
					int dy = 0;
					switch (keyCode) {
					case 1:
						dx = -1;
						break;
					case 2:
						dx = 1;
						break;
					case 4:
						dy = -1;
						break;
					case 8:
						dy = 1;
						break;
					default:
						break;
					}
					// The cursor moves one step per key and BallSprite takes the new spin at once.
					Hud.moveSpinCursor(dx, dy);
					BallSprite.setSpin(Hud.getSpinX(), Hud.getSpinY());
					break;
				}
				default:
					break;
				}
				if (keyCode < 0) {
					keyCode = 0;
				}
				break;
			default:
				break;
			}
			// Runs after every state except those that returned early, so skill flag changes take
			// effect in the same frame.
			Hud.update();
			if (skillFlags[5]) {
				powerLimit = 12800;
				powerStep = 200;
			} else {
				powerLimit = 5120;
				powerStep = 100;
			}
			// While flag 4 is on, the cue ball can be moved in hand whatever the state.
			if (skillFlags[4]) {
				moveBallInHand();
			}
			if (skillFlags[7]) {
				speedLimit = 5;
				distLimit = 300;
			} else {
				speedLimit = 150;
				distLimit = 3000;
			}
			// skillCount counts non-empty slots and is set back to 0 once the array is made. For
			// example, slots {-1, 3, -1, 5} give skillOrder {3, 5}.
			for (int i = 0; i < skillSlots.length; i++) {
				if (skillSlots[i] != -1) {
					++skillCount;
				}
			}
			if (skillCount > 0) {
				skillOrder = new int[skillCount];
				skillCount = 0;
			} else {
				skillOrder = null;
			}
			if (skillOrder != null) {
				int k = 0;
				for (int i = 0; i < skillSlots.length; i++) {
					if (skillSlots[i] != -1) {
						skillOrder[k++] = skillSlots[i];
					}
				}
			}
			if (Skills.isActive()) {
				Skills.update();
			}
			if (Skills.popup != null) {
				Skills.updatePopup();
			}
		} else if (BoardState.opponentTurn) {
			keyCode = 0;
		} else {
			keyCode = 0;
			if (state == 4) {
				nextState = 2;
			}
			aimPower = 0;
			power = 0;
			powerAccum = 0;
		}
		return false;
	}

	/**
	 * Advances every moving ball up to end by its nearest event: a ball, an item of type 14, a
	 * gate, a cushion, or a hole. With doMove false it only settles a ball held in hand.
	 */
	private static void moveBalls(int start, int end, boolean doMove) {
		// The camera follows the cue ball in hand, or the hole the last ball sank into.
		if (state == 6) {
			Camera.centerOn(balls[0].physics.start, 4, false);
		} else if (targetIndex != -1) {
			Camera.centerOn(Table.pockets[targetIndex].physics.start, 4, false);
		}
		for (int i = 0; i < end; i++) {
			BallSprite ball = balls[i];
			if (ball.active || !ball.moving)
				continue;
			// minDist is the cost to the earliest event, and each candidate replaces it only when
			// strictly smaller. Navigator.hitType records the kind: 0 ball, 1 cushion side, 2
			// gate, 3 hole, 4 item, 5 cushion corner, -1 none.
			int minDist = Integer.MAX_VALUE;
			int nearestId = -1;
			int itemId = -1;
			int holeId = -1;
			int dist;
			// Each ball's collision time is checked against every other ball still on the table. A
			// ball that is not moving is tested as a still MovingObject.
			for (int j = BoardState.pieceCount; --j >= 0;) {
				if (i == j || balls[j].active)
					continue;
				if (balls[j].moving)
					dist = Navigator.pathCost(ball, balls[j]);
				else
					dist = Navigator.distanceCost(ball, balls[j]);
				if (dist < minDist) {
					minDist = dist;
					nearestId = j;
				}
			}
			// hitType is set to 0 whenever any ball candidate exists; later, nearer events
			// overwrite it.
			if (nearestId != -1) {
				Navigator.hitType = 0;
			}
			// Items of kind 14 compete as collision events; any other item still on the table
			// applies its effect to the ball directly.
			for (int j = itemCount; --j >= 0;) {
				if (items[j].active)
					continue;
				if (items[j].kind == 14) {
					if ((dist = items[j].collisionCost(ball)) < minDist) {
						minDist = dist;
						itemId = j;
					}
					continue;
				}
				items[j].apply(ball);
			}
			if (itemId != -1) {
				Navigator.hitType = 4;
			}
			int gate = 0;
			int gateDist = Integer.MAX_VALUE;
			// Level 7 tests one gate and skips cushions entirely. Other levels test cushions
			// unless a level 4 gate is nearer, and gateDist stays at Integer.MAX_VALUE outside
			// level 4.
			if (level == 7) {
				if ((dist = Navigator.intersectCost(ball, Table.gateCentres[0], Table.gateRadii[0])) < minDist) {
					minDist = dist;
					Navigator.hitType = 2;
				}
			} else {
				if (level == 4) {
					// Level 4 checks a gate only when the ball is within 1536 of it, 6 pixels
					// in 8.8 fixed point. The first gate is tested before the second.
					if (ball.physics.end.y <= Table.gateCentres[0].y + 1536)
						gateDist = Navigator.intersectCost(ball, Table.gateCentres[0], Table.gateRadii[0]);
					if (gateDist == Integer.MAX_VALUE && ball.physics.end.y >= Table.gateCentres[1].y - 1536) {
						gateDist = Navigator.intersectCost(ball, Table.gateCentres[1], Table.gateRadii[1]);
						gate = 1;
					}
				}
				if (gateDist < minDist) {
					minDist = gateDist;
					Navigator.hitType = 2;
				} else {
					// Cushions are tested four at a time. findSegment returns a negative value for
					// no hit, an index for a side, or a value above the array length holding
					// (corner index + 1) << 8, so 768 means corner 2.
					for (int k = 0; k < Table.cushions.length; k += 4) {
						int hit;
						if ((hit = Navigator.findSegment(Table.cushions, ball, k, k + 3, Table.cushionMode, true)) < 0)
							continue;
						if (hit > Table.cushions.length) {
							// corner of a cushion
							int corner = (hit >> 8) - 1;
							ball.physics.start.segmentTo(Table.cushions[corner].physics.end, Navigator.altPos);
							if ((dist = Navigator.costToPoint(ball, Navigator.altPos)) < minDist) {
								Navigator.hitType = 5;
								minDist = dist;
								nearestId = corner;
							}
						} else {
							if ((dist = Navigator.costToSegment(ball, Table.cushions[hit])) < minDist) {
								Navigator.hitType = 1;
								minDist = dist;
								nearestId = hit;
							}
						}
					}
				}
			}
			// Holes are tested last, and the first hole found closer than minDist wins; the loop
			// breaks without testing the rest.
			for (int j = Table.pocketCount; --j >= 0;) {
				if ((dist = Navigator.distanceCost(ball, Table.pockets[j])) < minDist) {
					Navigator.hitType = 3;
					minDist = dist;
					holeId = j;
					break;
				}
			}
			// With doMove false, as called for the ball in hand, a ball that would meet any event
			// stops dead, so it cannot be pushed into a ball, cushion or hole.
			if (doMove) {
				// The cue ball's motion at its first event is saved in sharedBody for the follow
				// spin, and hidden marks that the save has happened.
				if (i == 0 && Navigator.hitType != -1 && !BallSprite.hidden) {
					BallSprite.hidden = true;
					BallSprite.sharedBody.set(ball.physics);
				}
				switch (Navigator.hitType) {
				case 0:
					// In mode 2 a contact that BoardState.canSwap rejects gives subState 6.
					if (BoardState.mode == 2 && !BoardState.canSwap(ball, balls[nearestId])) {
						subState = 6;
					}
					if (!ballHit) {
						ballHit = true;
						// Only the first contact of a shot sets locked.
						if (!(BoardState.locked = !BoardState.isBlocked(nearestId))) {
							subState = 6;
						}
					}
					// The moving ball steps up to the contact only when the other ball is still.
					// Any ball given a length by applySteer that was not yet moving joins
					// pendingCount.
					if (!balls[nearestId].moving)
						ball.stepBy(minDist);
					Navigator.applySteer(ball, balls[nearestId], 0);
					if (balls[nearestId].physics.length != 0 && !balls[nearestId].moving) {
						balls[nearestId].moving = true;
						pendingCount++;
					}
					if (ball.physics.length != 0 && !ball.moving) {
						ball.moving = true;
						pendingCount++;
					}
					BoardState.finished = true;
					break;
				case 1:
				case 5:
					ball.stepBy(minDist);
					Navigator.applySteer(ball, Table.cushions[nearestId], Navigator.hitType);
					break;
				case 2:
					ball.stepBy(minDist);
					Table.gateHit.reinit(Table.gateCentres[gate], ball.physics.start, Table.gateRadii[gate]);
					Navigator.applySteer(ball, Table.gateHit, 1);
					break;
				case 3: {
					// ball drops into a hole
					targetIndex = holeId;
					if (ball.moving) {
						ball.moving = false;
						pendingCount--;
					}
					ball.active = true;
					if (i != 0) {
						ballCount--;
					}
					if (i == 0) {
						subState = 6;
						ball.chaseTarget(holeId, false, -1);
						break;
					}
					// In mode 1, ball 8 gives subState 6 unless it is the current side's target:
					// currentIndex on the player's turn, selectedIndex on the opponent's.
					if (i == 8 && BoardState.mode == 1
							&& (BoardState.currentIndex != 8 && !BoardState.opponentTurn || BoardState.selectedIndex != 8 && BoardState.opponentTurn)) {
						subState = 6;
					}
					if (BoardState.mode == 2 && !BoardState.isSelectable(i, balls)) {
						subState = 6;
					}
					if (BoardState.idle) {
						BoardState.setDirection(i);
					}
					// In mode 0 a sink after a bad first contact marks the ball done and scores
					// nothing.
					if (subState == 6 && BoardState.mode == 0 && !BoardState.locked) {
						BoardState.doneFlags[i] = true;
						ball.chaseTarget(holeId, false, -1);
						break;
					}
					// BoardState.paused turns true for the turn once any selectable ball drops.
					// ring is -1 for a ball that cannot be selected or an opponent's pot, 0 in
					// gameMode 3, and otherwise the score gained by this pot.
					boolean selectable = BoardState.isSelectable(i, balls);
					if (!BoardState.paused)
						BoardState.paused = selectable;
					BoardState.hasMoved = true;
					int oldScore = GameStats.score;
					GameStats.addScore(BoardState.opponentTurn);
					int ring = selectable ? 0 : -1;
					if (selectable && gameMode != 3)
						ring = BoardState.opponentTurn ? -1 : GameStats.score - oldScore;
					ball.chaseTarget(holeId, BoardState.mode != 2, ring);
					break;
				}
				case 4:
					ball.stepBy(minDist);
					items[itemId].apply(ball);
					break;
				default:
					// With the cap at 5120, a ball on the player's side longer than 1706 spawns a
					// trail effect.
					if ((!BoardState.opponentTurn || gameMode == 3) && ball.physics.length > powerLimit / 3) {
						Skills.spawnEffect(ball, 0, 0);
					}
					if (i == 0 && BallSprite.hidden) {
						// spin keeps pushing the cue ball after the hit
						if (BallSprite.followSpin != 0
								&& Math.abs(ball.physics.dx + ball.physics.dy) < Math
										.abs(BallSprite.sharedBody.dx + BallSprite.sharedBody.dy)) {
							// Each step spin adds followSpin/300 of the cue ball's speed just after
							// the hit, and moves followSpin one step closer to zero.
							int sign = (BallSprite.followSpin > 0) ? 1 : -1;
							ball.physics.addDelta(BallSprite.sharedBody.dx * BallSprite.followSpin / 300,
									BallSprite.sharedBody.dy * BallSprite.followSpin / 300);
							BallSprite.followSpin -= sign;
						}
						if (BallSprite.followSpin == 0) {
							BallSprite.hidden = false;
						}
						ball.advance();
						break;
					}
					ball.advance();
					break;
				}
				// Every event on the cue ball applies its spin.
				if (i == 0 && Navigator.hitType != -1)
					ball.applySpin(false);
				// A ball with no length stops and leaves pendingCount, except the cue ball while
				// its follow spin is still running.
				if (ball.physics.length == 0 && ball.moving && (i != 0 || !BallSprite.hidden)) {
					ball.moving = false;
					pendingCount--;
				}
			} else if (minDist < Integer.MAX_VALUE) {
				ball.setVelocity(0, 0);
				ball.moving = false;
			} else {
				ball.update();
			}
			// Cleared so the next ball does not inherit this ball's event.
			Navigator.hitType = -1;
		}
	}

	public static final void advanceState() {
		// Switch to next state if one is pending
		state = nextState;
		// nextState is -1 after each switch, so the next state change needs a new value from
		// updateState.
		nextState = -1;
	}

	// Moves the cue ball while it is in hand
	private static final void moveBallInHand() {
		// stepSize grows by 32 on each frame a direction key arrives, capped at 1280, which is
		// reached after 40 frames.
		if ((keyCode == 4 || keyCode == 8 || keyCode == 1 || keyCode == 2) && (stepSize += 32) > 1280) {
			stepSize -= 32;
		}
		switch (keyCode) {
		// -17 puts the ball down, aims from its new spot and ends skill flag 4 with slot 1.
		case -17:
			nextState = 2;
			AimRenderer.aim.moveStart(balls[0].physics.start);
			AimRenderer.chooseTarget(balls);
			if (skillFlags[4]) {
				skillFlags[4] = false;
				skillSlots[1] = -1;
			}
			break;
		// These codes stop the ball and reset its speed.
		case -9:
		case -5:
		case -3:
		case -2:
			balls[0].setVelocity(0, 0);
			stepSize = 0;
			break;
		case 1:
			balls[0].setVelocity(-stepSize, 0);
			BallSprite.frameIndex = 0;
			break;
		case 2:
			balls[0].setVelocity(stepSize, 0);
			BallSprite.frameIndex = 0;
			break;
		case 4:
			balls[0].setVelocity(0, -stepSize);
			BallSprite.frameIndex = 0;
			break;
		case 8:
			balls[0].setVelocity(0, stepSize);
			BallSprite.frameIndex = 0;
			break;
		default:
			break;
		}
		updateBallNumbersKey();
		// Negative codes are consumed here so nothing else in the frame acts on them.
		if (keyCode < 0)
			keyCode = 0;
		// Only the cue ball moves, with doMove false, so it stops at any event instead of
		// bouncing.
		moveBalls(0, 1, false);
	}

	// Show ball numbers while key 2048 is held
	private static final void updateBallNumbersKey() {
		switch (keyCode) {
		case 2048:
			showBallNumbers = true;
			return;
		default:
			showBallNumbers = false;
			return;
		}
	}

	public static void render(Graphics g, Image imgBG, Image dialogBoxImage, Image titleImage) {
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		// The screen is cleared to black only in states 0 to 7.
		if (state >= 0 && state <= 7) {
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		if (imgBG != null) {
			g.drawImage(imgBG, GameCanvas.centerX, GameCanvas.centerY, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (Skills.state != -4) {
			Skills.animate();
		}
		// The dark skill hides the table itself.
		if (!darkActive)
			Table.draw(g);
		int i;
		// Items drawn under the balls come first; the rest are drawn after the balls.
		for (i = itemCount; --i >= 0;) {
			if (items[i].underBalls) {
				items[i].draw(g);
			}
		}
		// All shadows are drawn before any ball so no shadow covers a ball.
		int j = balls.length;
		while (--j >= 0) {
			if (!balls[j].active) {
				balls[j].drawShadow(g);
			}
		}
		for (j = balls.length; --j >= 0;) {
			if (!balls[j].active) {
				balls[j].draw(g);
				continue;
			}
			// A sunk ball plays its sinking frames: timer goes up once per draw, frame baseFrame
			// shows at timer 1 and 2 and baseFrame + 1 at 3 to 5, and at 6 mode becomes -1, which
			// the settling state waits for.
			if (balls[j].mode != -1) {
				// sinking animation
				BallSprite ball = balls[j];
				ball.timer++;
				if (ball.timer <= 0) {
					ball.updateWithoutMove();
					ball.draw(g);
				}
				if (ball.timer >= 6) {
					ball.setVelocity(0, 0);
					ball.timer = 0;
					ball.mode = -1;
					ball.sinkScore = 0;
					continue;
				}
				ball.drawSpriteFrame(g, ball.baseFrame + ball.timer / 3);
				if (ball.sinkScore != -1) {
					Skills.spawnEffect(ball, 6, 5);
				}
			}
		}
		g.setClip(0, 0, w, h);
		for (i = itemCount; --i >= 0;) {
			if (!items[i].underBalls) {
				items[i].draw(g);
			}
		}
		boolean drawCue = false;
		// The cue and target marks show while aiming on the player's turn (or any turn in gameMode
		// 3), during the pull-back and the spin panel, unless the cue ball is in hand through flag
		// 4.
		if ((state == 2 && (!BoardState.opponentTurn || gameMode == 3) || state == 4 || state == 10)
				&& AimRenderer.aim != null && !skillFlags[4]) {
			drawCue = true;
			if (!blindnessActive || BoardState.opponentTurn)
				AimRenderer.drawTargets(g);
		}
		if ((!BoardState.opponentTurn || gameMode == 3) && (state == 2 || state == 6)) {
			BoardState.drawPieces(balls, g);
		}
		if (drawCue) {
			// aimPower 4500 draws a pull-back of 70.
			AimRenderer.drawAimGuide(g, aimPower >> 6);
		}
		g.setClip(0, 0, w, h);
		if (showBallNumbers) {
			// Numbers cover at least 16 and at most balls.length entries. Positions are 8.8 fixed
			// point, so >> 8 gives pixels, and each number is a 9 by 7 cell cut from a strip by
			// shifting it (i - 1) * 9 pixels left under the clip.
			int count = BoardState.pieceCount;
			if (count < 16)
				count = 16;
			if (count > balls.length)
				count = balls.length;
			for (i = 1; i < count; i++) {
				if (!balls[i].active) {
					Point a = balls[i].physics.start;
					int numX = (a.x >> 8) - 4;
					int numY = (a.y >> 8) - 3;
					g.setClip(numX, numY, 9, 7);
					g.drawImage(BallSprite.hintImage, numX - (i - 1) * 9, numY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		Hud.draw(g, power, state, roomType, powerAccum, titleImage);
		if (playerType != 3 && playerType != 2) {
			if (state != 7) {
				int bgh;
				// 113 stands in for the background height when no background image is given.
				if (imgBG == null)
					bgh = 113;
				else
					bgh = imgBG.getHeight();
				g.drawImage(skillTipsImage, Hud.getLeft() + 3, GameCanvas.centerY + (bgh >> 1) - 20,
						Graphics.TOP | Graphics.LEFT);
				// skillTipsNumImage is a strip of 9-pixel cells; each draw is shifted by multiples
				// of 9 so the wanted cell falls inside the clip.
				g.setClip(Hud.getLeft() + 3, GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 5 - 20, 9,
						skillTipsNumImage.getHeight());
				g.drawImage(skillTipsNumImage, Hud.getLeft() + 3,
						GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 5 - 20,
						Graphics.TOP | Graphics.LEFT);
				g.setClip(Hud.getLeft() + 3 + 9 + 3,
						GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 5 - 20, 9,
						skillTipsNumImage.getHeight());
				if (GameCanvas.getHero(0).isUnlocked()) {
					if (GameCanvas.getHero(0).getSkillCount() == 1) {
						// The skill count image is moved so the digit shown is the number of uses
						// left, given the hero's skill count.
						g.drawImage(skillTipsNumImage,
								Hud.getLeft() + 3 + 9 + 3 + 9 + (GameCanvas.skillUseCount + 2) * 9,
								GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 5 - 20,
								Graphics.TOP | Graphics.RIGHT);
					} else if (GameCanvas.getHero(0).getSkillCount() == 2) {
						g.drawImage(skillTipsNumImage,
								Hud.getLeft() + 3 + 9 + 3 + 9 + (GameCanvas.skillUseCount + 1) * 9,
								GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 5 - 20,
								Graphics.TOP | Graphics.RIGHT);
					} else {
						g.drawImage(skillTipsNumImage,
								Hud.getLeft() + 3 + 9 + 3 + 9 + GameCanvas.skillUseCount * 9,
								GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 5 - 20,
								Graphics.TOP | Graphics.RIGHT);
					}
				} else {
					g.drawImage(skillTipsNumImage, Hud.getLeft() + 3 + 9 + 3 + 9 + 27,
							GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 5 - 20,
							Graphics.TOP | Graphics.RIGHT);
				}
				// The skill button shows under the same rule that lets key 128 open the skill
				// screen.
				if (state == 2 && GameCanvas.getHero(0).isUnlocked() && GameCanvas.skillUseCount < 4
						&& GameCanvas.skillUseCount < GameCanvas.getHero(0).getSkillCount()
						&& playerType != 3 && playerType != 2) {
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					buttonSprite.setPosition(Hud.getLeft() + 15,
							GameCanvas.centerY + (bgh >> 1) + skillTipsImage.getHeight() + 25 + 9 - 20);
					buttonSprite.setSequence(0);
					buttonSprite.update();
					buttonSprite.paint(g);
				}
			}
			if (skillOrder != null) {
				// titleIndex wraps because skillOrder can shrink between frames; each icon is a
				// 23-pixel cell of playerSkillTitleImage.
				if (titleIndex >= skillOrder.length)
					titleIndex = 0;
				g.setClip(Hud.getLeft() + 11, 44, 23, 24);
				g.drawImage(playerSkillTitleImage, Hud.getLeft() + 11 - (skillOrder[titleIndex] * 23), 45,
						Graphics.TOP | Graphics.LEFT);
				if ((++animTick % 9) == 0) {
					++titleIndex;
				}
			}
		}
		if (Skills.isActive()) {
			Skills.draw(g, dialogBoxImage);
		}
		// Only one active skill icon is shown, by priority power, blindness, red mist, dark. The
		// AI icons are 32-pixel cells 0, 1 and 2 of aiSkillTitleImage, loaded on first use.
		if (playerType == 1) {
			if (powerActive) {
				g.setClip(Hud.getRight() - 23 - 11, GameCanvas.screenHeight - 21 - 24 - 24, 23, 24);
				g.drawImage(playerSkillTitleImage, Hud.getRight() - 23 - 11, GameCanvas.screenHeight - 21 - 24,
						Graphics.BOTTOM | Graphics.LEFT);
			} else if (blindnessActive) {
				if (aiSkillTitleImage == null)
					aiSkillTitleImage = Res.loadImage("/hud/AISkillTitle");
				g.setClip(Hud.getRight() - 32 - 6, GameCanvas.screenHeight - 10 - 32 - 32, 32, 32);
				g.drawImage(aiSkillTitleImage, Hud.getRight() - 32 - 6, GameCanvas.screenHeight - 10 - 32,
						Graphics.BOTTOM | Graphics.LEFT);
			} else if (redMistActive) {
				if (aiSkillTitleImage == null)
					aiSkillTitleImage = Res.loadImage("/hud/AISkillTitle");
				if (redMistImage == null)
					redMistImage = Res.loadImage("/skill/redMist");
				g.drawImage(redMistImage, GameCanvas.centerX, GameCanvas.centerY,
						Graphics.VCENTER | Graphics.HCENTER);
				g.setClip(Hud.getRight() - 32 - 6, GameCanvas.screenHeight - 10 - 32 - 32, 32, 32);
				g.drawImage(aiSkillTitleImage, Hud.getRight() - 32 - 6 - 32, GameCanvas.screenHeight - 10 - 32,
						Graphics.BOTTOM | Graphics.LEFT);
			} else if (darkActive) {
				if (aiSkillTitleImage == null)
					aiSkillTitleImage = Res.loadImage("/hud/AISkillTitle");
				g.setClip(Hud.getRight() - 32 - 6, GameCanvas.screenHeight - 10 - 32 - 32, 32, 32);
				g.drawImage(aiSkillTitleImage, Hud.getRight() - 32 - 6 - 64, GameCanvas.screenHeight - 10 - 32,
						Graphics.BOTTOM | Graphics.LEFT);
			}
			g.setColor(0xFFEEEF);
			// The banner text includes GameCanvas.stageCounts at the current cleared-level count.
			if (showWinText) {
				GameCanvas.drawTiledRect(g, 30, GameCanvas.centerY, GameCanvas.screenWidth - 60,
						Res.font.getHeight() + 6);
				g.setClip(30, GameCanvas.centerY, GameCanvas.screenWidth - 60, Res.font.getHeight() + 6);
				g.drawString("\u8fde\u8d62"
						+ GameCanvas.stageCounts[GameCanvas.countClearedLevels()]
						+ "\u5c40\u65b9\u53ef\u664b\u7ea7",
						GameCanvas.centerX,
						GameCanvas.centerY + 2,
						Graphics.TOP | Graphics.HCENTER);
			}
			// gameNumImage is split into 7 cells across; the three rows show cell 0, cell
			// levelProgress + 2 and cell 1.
			g.setClip(GameCanvas.screenWidth - 4 - gameNumImage.getWidth() / 7, 5,
					gameNumImage.getWidth() / 7, gameNumImage.getHeight());
			g.drawImage(gameNumImage, GameCanvas.screenWidth - 4 - gameNumImage.getWidth() / 7, 5,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(GameCanvas.screenWidth - 4 - gameNumImage.getWidth() / 7, 5 + gameNumImage.getHeight() + 5,
					gameNumImage.getWidth() / 7, gameNumImage.getHeight());
			g.drawImage(gameNumImage,
					GameCanvas.screenWidth - 4 - gameNumImage.getWidth() / 7
							- (GameCanvas.levelProgress + 2) * (gameNumImage.getWidth() / 7),
					5 + gameNumImage.getHeight() + 5,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(GameCanvas.screenWidth - 4 - gameNumImage.getWidth() / 7,
					5 + (gameNumImage.getHeight() + 5 << 1),
					gameNumImage.getWidth() / 7, gameNumImage.getHeight());
			g.drawImage(gameNumImage, GameCanvas.screenWidth - 4 - (gameNumImage.getWidth() / 7 << 1),
					5 + (gameNumImage.getHeight() + 5 << 1),
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		// Soft keys are hidden at game over and while paused.
		if (state != 7 && !paused) {
			GameCanvas.drawSoftKeys(g, 2, -1, 0);
		}
	}

	// Loading steps that GameCanvas runs through enterState; none once the match is loaded
	public static int getLoadStepCount() {
		if (matchLoaded) {
			return 0;
		}
		return 20;
	}

	/**
	 * Performs one numbered loading step; ids 0, 11, 12 and any above 13 do nothing here. Later
	 * steps depend on earlier ones: step 4 builds the balls from Table.rackPoints loaded in step
	 * 2, and steps 7 and 13 read balls.
	 */
	public static void enterState(int stateId) {
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		if (stateId == 0) {
			return;
		}
		if (stateId == 1) {
			// HUD images and skill slots are set up only for player types other than 2 and 3, but
			// the banner flag is set for every type.
			if (playerType != 3 && playerType != 2) {
				if (playerType == 1 && gameNumImage == null)
					gameNumImage = Res.loadImage("/hud/gameNum");
				if (skillTipsImage == null)
					skillTipsImage = Res.loadImage("/hud/skillTips");
				if (playerSkillTitleImage == null)
					playerSkillTitleImage = Res.loadImage("/hud/playerSkillTitle");
				if (skillTipsNumImage == null)
					skillTipsNumImage = Res.loadImage("/hud/skillTipsNum");
				if (buttonSprite == null) {
					buttonSprite = new Sprite("/hud/button.sprite", "/hud/button.png");
					buttonSprite.markDirty(true);
				}
				for (int i = 0; i < skillSlots.length; i++) {
					skillSlots[i] = -1;
				}
				skillOrder = null;
				titleIndex = 0;
				skillCount = 0;
				animTick = 0;
			}
			showWinText = true;
			return;
		}
		if (stateId == 2) {
			Table.load(level);
			// Centres the table: with screen width 240 and table width 176 it moves right by 32.
			Table.move((w - Table.width) >> 1, (h - Table.height) >> 1);
			return;
		}
		if (stateId == 3) {
			BoardState.setLevel(stageId);
			pendingCount = 0;
			return;
		}
		if (stateId == 4) {
			// A failed load leaves that field unassigned and loading goes on.
			try {
				BallSprite.glowImage = Res.loadImage("/ball/ring");
			} catch (Exception e) {
			}
			try {
				BallSprite.shadowImage = Res.loadImage("/ball/ballshadow");
			} catch (Exception e) {
			}
			BallSprite.sharedBody = new Segment();
			BallSprite.frames = new Image[2];
			try {
				BallSprite.frames[0] = Res.loadImage("/ball/ballshine0");
				BallSprite.frames[1] = Res.loadImage("/ball/ballshine1");
			} catch (Exception e) {
			}
			try {
				BallSprite.hintImage = Res.loadImage("/ball/numbers");
			} catch (Exception e) {
			}
			balls = BoardState.createPieces(Table.rackPoints);
			ballCount = BoardState.pieceCount;
			return;
		}
		if (stateId == 5) {
			// Levels 0 to 3 each start their own sound; other levels play none.
			switch (level) {
			case 0:
				Sfx.play(0);
				return;
			case 1:
				Sfx.play(1);
				return;
			case 2:
				Sfx.play(2);
				return;
			case 3:
				Sfx.play(3);
				break;
			default:
				break;
			}
			return;
		}
		if (stateId == 6) {
			Camera.lockX = false;
			Camera.lockY = false;
			Camera.bounceX = false;
			Camera.bounceY = false;
			Camera.moveState = 0;
			Camera.cellSize = 0;
			Camera.frameCount = 0;
			return;
		}
		if (stateId == 7) {
			// point the cue from the cue ball towards ball 1
			balls[1].physics.start.segmentTo(balls[0].physics.start, Navigator.tmpVec);
			Navigator.tmpVec.normalize();
			Navigator.tmpVec.scale(5, false);
			AimRenderer.init(Navigator.tmpVec);
			return;
		}
		if (stateId == 8) {
			GameStats.resetStats();
			Skills.init();
			targetIndex = -1;
			showBallNumbers = false;
			return;
		}
		// Per-match turn flags; skipNext makes the settling state skip its first frame with
		// subState 7.
		if (stateId == 9) {
			pendingRetry = false;
			pendingSkip = false;
			lastOpponentTurn = false;
			skipNext = true;
			aiSkillUsed = false;
			needReload = false;
			int i = 20;
			while (--i >= 0) {
				cooldowns[i] = -1;
			}
			return;
		}
		if (stateId == 10) {
			Hud.init(level);
			return;
		}
		if (stateId == 13) {
			itemCount = 0;
			items = null;
			// playerType 2 uses a preset layout per mapId. Coordinates are table-relative pixels
			// turned into 8.8 fixed point, so {0, 86, 92} with Table.x 32 puts ball 0 at x (86 +
			// 32) << 8 = 30208, and the end point is the start plus the delta.
			if (playerType == 2) {
				try {
					// per map: ball index, x, y on the table
					int[][][] layouts = new int[][][] {
							{ { 0, 86, 92 }, { 2, 25, 27 }, { 6, 141, 156 } },
							{ { 0, 25, 234 }, { 5, 147, 210 } },
							{ { 0, 86, 234 }, { 7, 25, 299 }, { 1, 147, 28 } },
							{ { 0, 137, 154 }, { 3, 137, 289 }, { 4, 35, 174 } },
							{ { 0, 86, 234 }, { 6, 69, 75 }, { 8, 86, 72 } },
							{ { 0, 30, 163 }, { 1, 78, 153 }, { 3, 78, 174 }, { 6, 132, 164 } },
							{ { 0, 27, 260 }, { 2, 110, 80 }, { 8, 86, 164 } },
							{ { 0, 30, 163 }, { 1, 78, 153 }, { 3, 78, 174 }, { 2, 58, 164 } } };
					int count = layouts[mapId].length;
					for (int k = 0; k < count; k++) {
						int ballIdx = layouts[mapId][k][0];
						int rackX = layouts[mapId][k][1];
						int rackY = layouts[mapId][k][2];
						balls[ballIdx].active = false;
						Segment targetMotion = balls[ballIdx].physics;
						int posX = rackX + Table.x << 8;
						int posY = rackY + Table.y << 8;
						targetMotion.start.x = posX;
						targetMotion.start.y = posY;
						targetMotion.end.x = posX;
						targetMotion.end.y = posY;
						targetMotion.end.x += targetMotion.dx;
						targetMotion.end.y += targetMotion.dy;
					}
					itemCount = 0;
					items = new Item[0];
				} catch (Exception e) {
				}
			}
			seed = seedParam;
			// Modes 2 and 3 without a map get one random item: kind 14, 18 or 20 with spawn type
			// 15, 22 or 25. It is created off the table at (-100, -100) before ItemPlacer
			// positions it.
			if ((gameMode == 2 || gameMode == 3) && mapId == -1) {
				itemCount = 1;
				items = new Item[1];
				int itemType = -1;
				int spawnType = 0;
				while (itemType == -1) {
					switch (itemType = MathUtil.randomBelow(3)) {
					case 0:
						itemType = 14;
						spawnType = 15;
						continue;
					case 1:
						itemType = 18;
						spawnType = 22;
						continue;
					case 2:
						itemType = 20;
						spawnType = 25;
						continue;
					default:
						continue;
					}
				}
				items[0] = new Item(new Point(-100, -100, false), itemType);
				items[0].setup(level, 0);
				items[0].active = false;
				ItemPlacer.placeRandomly(spawnType, items[0]);
			}
			keyCode = 0;
			if (gameMode == 1) {
				firstTurn = true;
			}
			// Starts the opening pan with no target chosen yet.
			direction = -1;
			idleCount = 0;
			nextState = 0;
		}
	}

	/**
	 * Releases the match's images, sprites, balls and items and sets the Sfx.players entries to
	 * null. state and subState go to -1 and matchLoaded to false, so getLoadStepCount asks for all
	 * 20 steps again.
	 */
	public static void reset() {
		BoardState.reset();
		Table.release();
		BallSprite.glowImage = null;
		BallSprite.shadowImage = null;
		BallSprite.sharedBody = null;
		BallSprite.frames = null;
		BallSprite.hintImage = null;
		if (Sfx.players != null) {
			for (int i = 0; i < Sfx.players.length; i++) {
				if (Sfx.players[i] != null) {
					Sfx.players[i] = null;
				}
			}
		}
		Hud.release();
		Skills.release();
		balls = null;
		items = null;
		Item.releaseAll();
		for (int i = 0; i < skillFlags.length; i++) {
			skillFlags[i] = false;
		}
		skillTipsImage = null;
		skillTipsNumImage = null;
		buttonSprite = null;
		playerSkillTitleImage = null;
		gameNumImage = null;
		aiSkillTitleImage = null;
		redMistImage = null;
		matchLoaded = false;
		state = -1;
		subState = -1;
	}

	/**
	 * Only stores the settings for the loading steps; difficulty is not kept, and level always
	 * starts at 0 whatever the stage.
	 */
	public static void init(int stageId, int difficulty, int mapId,
			int playerType, int gameMode, int roomType, int seed) {
		BallGame.stageId = stageId;
		BallGame.level = 0;
		BallGame.mapId = mapId;
		BallGame.playerType = playerType;
		BallGame.gameMode = gameMode;
		BallGame.roomType = roomType;
		BallGame.seedParam = seed;
	}

	public static int getLevel() {
		return level;
	}

	public static int getPlayerType() {
		return playerType;
	}
}
