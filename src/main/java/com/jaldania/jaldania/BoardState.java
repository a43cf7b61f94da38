/*
 * Holds the static board state for a two-sided game of ball sprites with modes 0 to 3, and drives
 * selection, drawing, re-placement and result checks from it. setLevel must run first: it sets
 * mode, pieceCount and the pieceOrder slot table that createPieces, placePiece and updatePieces
 * read. createPieces must run before the mode-0 selection and update calls, because it allocates
 * doneFlags. The sides alternate through opponentTurn; in mode 1 they own piece indices 1 to 7 and
 * 9 to 15 with 8 shared, and playerHasHighBalls, currentIndex and selectedIndex record which side
 * holds which. checkResult and checkTimeout return 0 for no result and 1 or 2 for a decided one.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;

public final class BoardState {

	/**
	 * A value of -1 means no level is set: isSelectable and isBlocked then return false,
	 * drawPieces draws nothing, and setDirection returns without clearing idle.
	 */
	public static int mode = -1;
	public static int pieceCount;
	public static int currentIndex;
	public static boolean active;
	public static int selectedIndex;
	public static boolean opponentTurn;
	public static boolean playerHasHighBalls;
	public static boolean idle;
	public static boolean hasMoved;
	public static boolean paused;
	public static boolean locked;
	/**
	 * Allocated only by createPieces in mode 0, and indexed by updateSelection and updatePieces in
	 * that mode.
	 */
	public static boolean[] doneFlags;
	/**
	 * Maps a piece index to the entry of the points array that placePiece puts that piece on
	 * first.
	 */
	private static int[] pieceOrder;
	public static int frameCounter;
	private static int playerTimer;
	private static int opponentTimer;
	public static boolean finished;


	/**
	 * Levels outside 0 to 3 leave mode, pieceCount and pieceOrder as they were, but the flags and
	 * timers below are still reset.
	 */
	public static void setLevel(int level) {
		switch(level) {
			case 0:
				mode = 0;
				pieceCount = 10;
				pieceOrder = new int[pieceCount];
				for(int i = 0; i < 5; i++) {
					pieceOrder[i] = i;
				}
				// Slots 5 to 9 name points 6, 8, 9, 13 and 5, which are the points createPieces
				// uses for pieces 5 to 9 in mode 0. In mode 1 the table likewise matches
				// createPieces, so placePiece first tries each piece's own starting point.
				pieceOrder[5] = 6;
				pieceOrder[6] = 8;
				pieceOrder[7] = 9;
				pieceOrder[8] = 13;
				pieceOrder[9] = 5;
				// Only level 0 seeds currentIndex and selectedIndex; the other levels keep the old
				// values until updateSelection sets them.
				currentIndex = 1;
				selectedIndex = 1;
				break;
			case 1:
				mode = 1;
				pieceCount = 16;
				pieceOrder = new int[pieceCount];
				pieceOrder[1] = 1;
				pieceOrder[2] = 3;
				pieceOrder[3] = 4;
				pieceOrder[4] = 8;
				pieceOrder[5] = 13;
				pieceOrder[6] = 11;
				pieceOrder[7] = 10;
				pieceOrder[8] = 5;
				pieceOrder[9] = 12;
				pieceOrder[10] = 9;
				pieceOrder[11] = 2;
				pieceOrder[12] = 6;
				pieceOrder[13] = 7;
				pieceOrder[14] = 14;
				pieceOrder[15] = 15;
				break;
			case 2:
			case 3:
				mode = level;
				pieceCount = 10;
				pieceOrder = new int[pieceCount];
				pieceOrder[1] = 1;
				pieceOrder[2] = 3;
				pieceOrder[3] = 4;
				pieceOrder[4] = 8;
				pieceOrder[5] = 13;
				pieceOrder[6] = 11;
				pieceOrder[7] = 10;
				pieceOrder[8] = 5;
				pieceOrder[9] = 12;
				break;
		}
		// Shared by every level: turn timers back to 0, idle and active set, finished cleared, and
		// the player side given the high balls.
		frameCounter = 0;
		idle = true;
		playerHasHighBalls = true;
		opponentTimer = 0;
		playerTimer = 0;
		active = true;
		finished = false;
	}

	public static void reset() {
		mode = -1;
		opponentTurn = false;
		idle = true;
		paused = false;
		hasMoved = false;
	}

	/**
	 * Builds pieceCount pieces at copies of the mapped points. GridBall and Walker set kind 4 and
	 * 6 (Walker shown), which later code uses to tell piece kinds apart.
	 */
	public static BallSprite[] createPieces(Point[] points) {
		// Slots that no case fills stay null. In mode -1 every slot stays null.
		BallSprite[] pieces = new BallSprite[pieceCount];
		switch(mode) {
			case 0:
				doneFlags = new boolean[pieceCount];

				pieces[0] = new GridBall(new Point(points[0]),0);
				pieces[1] = new GridBall(new Point(points[1]),1);
				pieces[2] = new GridBall(new Point(points[2]),2);
				pieces[3] = new GridBall(new Point(points[3]),3);
				pieces[4] = new GridBall(new Point(points[4]),4);
				pieces[9] = new Walker(new Point(points[5]),9);
				pieces[5] = new GridBall(new Point(points[6]),5);
				pieces[6] = new GridBall(new Point(points[8]),6);
				pieces[7] = new GridBall(new Point(points[9]),7);
				pieces[8] = new GridBall(new Point(points[13]),8);
				break;
			case 1:
				pieces[0] = new GridBall(new Point(points[0]),0);
				pieces[1] = new GridBall(new Point(points[1]),1);
				pieces[2] = new GridBall(new Point(points[3]),2);
				pieces[3] = new GridBall(new Point(points[4]),3);
				pieces[4] = new GridBall(new Point(points[8]),4);
				pieces[5] = new GridBall(new Point(points[13]),5);
				pieces[6] = new GridBall(new Point(points[11]),6);
				pieces[7] = new GridBall(new Point(points[10]),7);
				pieces[8] = new GridBall(new Point(points[5]),8);
				pieces[9] = new Walker(new Point(points[12]),9);
				pieces[10] = new Walker(new Point(points[9]),10);
				pieces[11] = new Walker(new Point(points[2]),11);
				pieces[12] = new Walker(new Point(points[6]),12);
				pieces[13] = new Walker(new Point(points[7]),13);
				pieces[14] = new Walker(new Point(points[14]),14);
				pieces[15] = new Walker(new Point(points[15]),15);
				break;
			case 2:
			case 3:
				pieces[0] = new GridBall(new Point(points[0]),0);
				pieces[1] = new GridBall(new Point(points[1]),1);
				pieces[2] = new GridBall(new Point(points[2]),2);
				pieces[3] = new GridBall(new Point(points[3]),3);
				pieces[4] = new GridBall(new Point(points[4]),4);
				pieces[9] = new Walker(new Point(points[5]),9);
				pieces[5] = new GridBall(new Point(points[6]),5);
				pieces[6] = new GridBall(new Point(points[8]),6);
				pieces[7] = new GridBall(new Point(points[9]),7);
				pieces[8] = new GridBall(new Point(points[13]),8);
				pieces[9] = new Walker(new Point(points[12]),2752517);
				// Runs over all ten slots, which are filled by this point. Kind 4 pieces are put
				// at grid cell 0,0 and reversed, and kind 6 pieces face south with offset 0; each
				// piece then has its active flag set.
				for (int i = pieceCount; --i >= 0;) {
					if (pieces[i].kind == 4) {
						((GridBall) pieces[i]).setGridPosition(0, 0);
						((GridBall) pieces[i]).setReversed(true);
					} else if (pieces[i].kind == 6) {
						((Walker) pieces[i]).setState(Walker.HEADING_SOUTH, 0);
					}
					pieces[i].active = true;
				}
				break;
		}
		return pieces;
	}

	/**
	 * Puts the piece on its pieceOrder point and, when auto is set, moves it to other slots while
	 * it is near any other piece whose active flag is clear. Slots are tried upwards from index to
	 * pieceCount - 1, then downwards from index - 1 to 0. For example, with pieceCount 10 and
	 * index 7 the order is 7, 8, 9, 6, 5, down to 0.
	 */
	private static void placePiece(int index, BallSprite[] pieces, Point[] points,
			boolean auto) {
		int slot = index;
		boolean up = true;
		pieces[index].setWorld(points[pieceOrder[slot]]);
		for (int i = 0; i < pieceCount; i++) {
			if (i == index || pieces[i].active) {
				continue;
			}
			if (auto && Navigator.isNear(pieces[i], pieces[index])) {
				// spot taken: rescan with the next slot, first upwards, then downwards
				i = -1;
				if (up) {
					if (slot < pieceCount - 1) {
						slot++;
					} else {
						// The top is reached, so the search jumps below the starting index and
						// continues downwards from there.
						slot = index - 1;
						up = false;
					}
				} else if (slot > 0) {
					slot--;
				} else {
					slot = -1;
				}
			}
			// Every slot has been tried: event 1536 is posted with the piece, which is left at the
			// last point it was moved to.
			if (slot < 0) {
				Events.post(1536, pieces[index]);
				return;
			}
			// The piece moves to the new slot at once, and the scan restarts from index 0 against
			// that position.
			pieces[index].setWorld(points[pieceOrder[slot]]);
		}
	}

	/**
	 * Index 0 is never selectable. In mode 1, indices 1 to 7 and 9 to 15 belong to opposite sides,
	 * and which side may pick depends on playerHasHighBalls and opponentTurn. Index 8 is shared.
	 */
	public static boolean isSelectable(int index, BallSprite[] pieces) {
		if (index == 0)
			return false;
		// Mode 3 and mode -1 fall into default, so nothing is selectable in them.
		switch(mode) {
			default:
				return false;

			case 0:
				if (index == currentIndex)
					return true;
				break;

			case 1:
				if (index < 8) {
					if (playerHasHighBalls && opponentTurn
							|| !playerHasHighBalls && !opponentTurn
							|| idle) {
						return true;
					}
				} else if (index > 8) {
					if (!playerHasHighBalls && opponentTurn
							|| playerHasHighBalls && !opponentTurn
							|| idle) {
						return true;
					}
				} else if (currentIndex == 8 && !opponentTurn
						|| selectedIndex == 8 && opponentTurn)
					return true;
				break;


			case 2:
				if (index != 0 && 
						pieces[index].kind != 3 && 
						pieces[index].kind != 5)
					return true;
				break;
		}
		return false;
	}

	/**
	 * Picks the next index for each side from the pieces whose active flag is clear. Modes other
	 * than 0 and 1 change nothing.
	 */
	public static void updateSelection(BallSprite[] pieces) {
		switch(mode) {

			case 0:
				if (currentIndex == -1)
					break;
				if (pieces[currentIndex].active && !doneFlags[currentIndex]) {
					// Piece 9 in mode 0 ends the sequence: both indices become -1, and checkResult
					// reads that as a decided game.
					if (currentIndex == 9) {
						currentIndex = -1;
						selectedIndex = -1;
						break;
					}
					// doneFlags[currentIndex] is false inside this branch, so the loop takes the
					// first later index whose active flag is clear. If there is none, both indices
					// stay unchanged.
					for (int i = currentIndex + 1; i < pieceCount; i++) {
						if (!pieces[i].active || doneFlags[currentIndex]) {
							currentIndex = i;
							selectedIndex = i;
							break;
						}
					}
				}
				break;

			case 1:
				// Each index is the first piece with its active flag clear on that side, or -1 if
				// the whole side has its flag set.
				int lowIndex = -1;
				int highIndex = -1;
				for (int k = 1; k < 8; k++)
					if (pieces[k].active)
						continue;
					else {
						lowIndex = k;
						break;
					}

				for (int l = 9; l < 16; l++)
					if (pieces[l].active)
						continue;
					else {
						highIndex = l;
						break;
					}

				if (playerHasHighBalls) {
					selectedIndex = lowIndex;
					currentIndex = highIndex;
				} else {
					selectedIndex = highIndex;
					currentIndex = lowIndex;
				}
				// Example: if pieces 1 to 7 all have their active flag set while piece 8 does not,
				// and playerHasHighBalls is true, selectedIndex falls back to 8.
				if (selectedIndex == -1 && !pieces[8].active) {
					selectedIndex = 8;
				}
				if (currentIndex == -1 && !pieces[8].active) {
					currentIndex = 8;
				}
				break;
		}
	}

	/**
	 * Blink cycle of BallSprite.frameIndex: draws only on ticks 10 to 18 and is flipped on 13 to 15.
	 * Tick 19 resets to 0 without drawing, so the cycle is 20 calls long.
	 */
	public static void drawPieces(BallSprite[] pieces, Graphics g) {
		boolean flipped = false;

		// The blink counter advances before the mode is checked, so the cycle keeps running in
		// modes that draw nothing.
		if (++BallSprite.frameIndex < 10) {
			return;
		}

		if (BallSprite.frameIndex >= 19) {
			BallSprite.frameIndex = 0;
			return;
		}

		if(BallSprite.frameIndex >= 16 || BallSprite.frameIndex < 13) {
			flipped = false;
		} else {
			flipped = true;
		}


		// Modes 0 and 1 draw through the shared loop below, which uses isBlocked. Mode 2 uses its
		// own kind filter, and modes 3 and -1 draw nothing.
		switch(mode) {
			default:
				return;
			case 0:
				break;

			case 1:
				if (idle) {
					return;
				}
				break;

			case 2:
				// Both drawing loops stop before index 0, so piece 0 is never drawn here.
				for (int i = pieceCount; --i >= 1;)
					if (!pieces[i].active
							&& pieces[i].kind != 3
							&& pieces[i].kind != 5)
						pieces[i].drawFrameImage(g, flipped ? 1 : 0);
				return;
		}
		for (int i = pieceCount; --i >= 1;)
			if (!pieces[i].active
					&& !isBlocked(i))
				pieces[i].drawFrameImage(g, flipped ? 1 : 0);
	}

	/**
	 * In mode 1, only an index on one side (not 8) sets playerHasHighBalls. The first call marks hasMoved.
	 */
	public static void setDirection(int index) {
		// Example: with opponentTurn false, index 12 sets playerHasHighBalls to true and index 3
		// sets it to false.
		switch(mode) {
			case 1:
				if (opponentTurn && index < 8 || !opponentTurn
						&& index > 8) {
					playerHasHighBalls = true;
				}
				if (opponentTurn && index > 8 || !opponentTurn
						&& index < 8) {
					playerHasHighBalls = false;
				}
				hasMoved = true;
				break;

			case 0:
				break;

			default:
				return;
		}
		// Reached only in modes 0 and 1, since the default case returns before this.
		idle = false;
	}

	/**
	 * Returns true for a piece that must not be drawn. Mode 0 blocks every index except
	 * currentIndex, and modes other than 0 and 1 block nothing.
	 */
	public static boolean isBlocked(int index) {
		switch(mode) {
			case 0:
				if (currentIndex != index) {
					return true;
				}
				break;

			case 1:
				// While mode 1 is idle, every index except the shared 8 is shown.
				if (idle) {
					if (index == 8)
						return true;
					else
						return false;
				}
				// Uses the same side rule as isSelectable, so a piece is blocked exactly when its
				// side may not pick it.
				if (index < 8) {
					if (opponentTurn && playerHasHighBalls || !opponentTurn && !playerHasHighBalls) {
						return false;
					}
				} else if (index > 8) {
					if (opponentTurn && !playerHasHighBalls
							|| !opponentTurn && playerHasHighBalls) {
						return false;
					}
				} else if (opponentTurn && selectedIndex == 8 || !opponentTurn
						&& currentIndex == 8) {
					return false;
				}
				return true;

			default:
				break;
		}
		return false;
	}

	/**
	 * Returns false as soon as either piece is kind 3.
	 */
	public static boolean canSwap(BallSprite piece1, BallSprite piece2) {
		if (piece1.kind != 3
				&& piece2.kind != 3) {
			return true;
		} else {
			return false;
		}
	}

	public static void updatePieces(BallSprite[] pieces, Point[] points) {
		switch(mode) {
			default:
				break;

			case 0:
				// While active is set and locked is clear, every piece from 1 up is put back on
				// its own slot without the overlap search. Otherwise only pieces marked in
				// doneFlags are re-placed, with the search.
				for (int i = 1; i < pieceCount; i++) {
					if (!active || locked) {
						if (!doneFlags[i]
								)
							continue;
						placePiece(i, pieces, points, true);
					} else {
						placePiece(i, pieces, points, false);
					}
					doneFlags[i] = false;
					// BallGame.ballCount grows by one for each re-placed piece whose active flag
					// was set, and the flag is then cleared.
					if (pieces[i].active)
						BallGame.ballCount++;
					pieces[i].active = false;
				}

				break;
		}
		// Piece 0 is re-placed with the overlap search in phase 3, when opponentTurn is false, or
		// when canWinImmediately finds no winning shot.
		if (BallGame.level == 3 || !opponentTurn
				|| !MoveSearch.canWinImmediately(pieces, Table.pockets)) {
			placePiece(0, pieces, points, true);
		}
		// Piece 0 has its active flag cleared whether or not it was re-placed above.
		if (pieces[0].active) {
			pieces[0].active = false;
		}
	}

	/**
	 * Returns 2 when the opponent's timer reaches 300 ticks and 1 when the player's does, else 0;
	 * the opponent is checked first. The warning shows at tick 299, for the player only in phase
	 * 3. Each timer counts only while its side is active, selected by opponentTurn.
	 */
	public static int checkTimeout() {
		// A result is returned only on the call where a timer lands exactly on 300; after that the
		// timer keeps counting past 300, and the call returns 0 unless the other timer is at 300.
		// setLevel and resetTimer are the only places that zero the timers.
		if (opponentTurn) {
			playerTimer++;
			if (BallGame.level == 3 && playerTimer == 299) {
				Hud.showMessage("IF FOUL YOU WILL LOSE", false);
			}
		} else {
			if (++opponentTimer == 299) {
				Hud.showMessage("IF FOUL YOU WILL LOSE", false);
			}
		}
		if (opponentTimer == 300) {
			return 2;
		}
		if (playerTimer == 300) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Clears only the timer that checkTimeout is advancing for the current value of opponentTurn.
	 */
	public static void resetTimer() {
		if (opponentTurn) {
			playerTimer = 0;
		} else {
			opponentTimer = 0;
		}
	}

	public static void deactivate() {
		active = false;
	}

	/**
	 * Returns 0 while the game is undecided and 1 or 2 once it is decided. Mode 3 and mode -1
	 * return 0.
	 */
	public static int checkResult(BallSprite[] pieces, boolean switchingTurn) {
		switch(mode) {
			case 0:
				// Without a turn switch, mode 0 is decided when the sequence has ended
				// (currentIndex -1) or piece 9 has its active flag set: 2 on the opponent's turn,
				// else 1.
				if (!switchingTurn) {
					if (currentIndex == -1) {
						if (opponentTurn) {
							return 2;
						} else {
							return 1;
						}
					}
					if (pieces[9].active) {
						if (opponentTurn) {
							return 2;
						} else {
							return 1;
						}
					}
				} else if (currentIndex == -1) {
					if (pieces[9].active) {
						if (opponentTurn) {
							return 1;
						} else {
							return 2;
						}
					}
				}
				break;
				
			case 1: 
				// Mode 1 is decided only when the shared piece 8 has its active flag set. The side
				// that an empty own index (-1) points to wins; otherwise the side not on turn
				// wins.
				if (pieces[8].active) {
					if (switchingTurn) {
						if (!opponentTurn)
							return 2;
						else
							return 1;
					}
					if (currentIndex == -1 && !opponentTurn) {
						return 1;
					}
					if (selectedIndex == -1 && opponentTurn) {
						return 2;
					}
					if (opponentTurn) {
						return 1;
					} else {
						return 2;
					}
				}
				break;

			case 2:
				// A turn switch never decides mode 2.
				if (switchingTurn) {
					break;
				}
				boolean isEmpty = true;
				// Mode 2 is won once no inactive piece other than kind 3 or 5 remains among
				// indices 1 and up.
				for (int i = 1; i < pieceCount; i++) {
					BallSprite piece = pieces[i];
					if (!piece.active
							&& piece.kind != 5
							&& piece.kind != 3) {
						isEmpty = false;
						break;
					}
				}
				if (isEmpty) {
					return 1;
				} else {
					return 0;
				}
		}
		return 0;
	}

	/**
	 * Only this method advances frameCounter, and only setLevel zeroes it.
	 */
	public static void advanceFrame() {
		frameCounter++;
	}
}
