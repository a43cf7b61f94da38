/*
 * Gives a ball sprite a facing made of a heading (0 to 3) and an offset (-2 to 2), and draws it as
 * one of 20 frames. moveBy updates that pair from the change in cell between physics.start and the
 * moved point. Each cell crossed on x or y shifts the offset or swings the heading, and a move
 * that runs mostly along one axis is treated as a move along that axis only. draw turns the pair
 * into a frame index for drawSpriteFrame. The constructor picks a random facing and sets kind 6,
 * which BoardState tests for.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;

/**
 * BallSprite whose drawn frame is a heading (0 to 3) plus an offset in -2..2.
 */
public final class Walker extends BallSprite {

	/**
	 * Range-checked by setState and wrapped inside moveBy, so draw can add it to a base frame.
	 */
	private int heading;
	private int offset;

	public static final int HEADING_EAST = 0;
	public static final int HEADING_NORTH = 1;
	public static final int HEADING_SOUTH = 2;
	public static final int HEADING_WEST = 3;

	public Walker(Point p, int imageId) {
		super(p, imageId);

		baseFrame = 20;
		kind = 6;
		// Random start facing; setState discards any value outside the allowed ranges.
		setState(MathUtil.randomBelow(4), MathUtil.randomBelow(5) - 2);
	}

	/**
	 * Each argument is checked on its own, so an out-of-range heading still lets a valid offset
	 * through, and the other way round.
	 */
	public final void setState(int heading, int offset) {
		if (heading >= HEADING_EAST && heading <= HEADING_WEST) {
			this.heading = heading;
		}
		if (offset <= 2
				&& offset >= -2) {
			this.offset = offset;
		}
	}

	// steps the heading/offset frame once per screen cell crossed by the move
	public final void moveBy(int dx, int dy) {
		// Only heading and offset change here; the position itself is left alone. Cell math
		// example: x 768 gives 768 * 6 / 18 = 256, and 256 >> 8 = 1, so each cell is 768 units
		// wide.
		int newX = physics.start.x + dx;
		int newY = physics.start.y + dy;
		int newCellX = newX * 6 / 18 >> 8;
		int newCellY = newY * 6 / 18 >> 8;
		int oldCellX = physics.start.x * 6 / 18 >> 8;
		int oldCellY = physics.start.y * 6 / 18 >> 8;
		int incrementX = newCellX - oldCellX;
		int incrementY = newCellY - oldCellY;
		boolean moveX = incrementX != 0;
		boolean moveY = incrementY != 0;
		if (moveX && moveY) {
			// dx is nonzero here because incrementX is nonzero. |dy| * 256 / |dx| below 106 drops
			// the y step and above 618 drops the x step, so a mostly one-axis move turns only on
			// that axis.
			int slope = Math.abs((dy << 8) / dx);
			if (slope < 106) {
				moveY = false;
			} else if (slope > 618) {
				moveX = false;
			}
		}
		// Some diagonal cases return early after a single offset step on the y direction, whatever
		// the number of cells crossed.
		if (moveX && moveY) {
			int yDir = incrementY >= 0 ? 1 : -1;
			if (incrementX * incrementY > 0) {
				if (heading == HEADING_NORTH) {
					offset += yDir;
					if (offset > 2 || offset < -2) {
						// The offset wraps past its end: offset 2 stepping +1 gives 3, is negated
						// to -3, then becomes -2.
						offset = -offset;
						offset += yDir;
					}
					return;
				}
				if (heading == HEADING_WEST && offset == 0) {
					return;
				}
			} else {
				if (heading == HEADING_WEST) {
					offset += yDir;
					if (offset > 2 || offset < -2) {
						offset = -offset;
						offset += yDir;
					}
					return;
				}
				if (heading == HEADING_NORTH && offset == 0) {
					return;
				}
			}
		}
		if (moveX) {
			int xDir = incrementX >= 0 ? 1 : -1;
			// Runs once for each cell crossed, that is |incrementX| times, in the direction of the
			// move.
			for (int i = xDir; i != 0 && xDir * i <= xDir * incrementX; i += xDir) {
				switch (heading) {
				case HEADING_EAST:
					offset += xDir;
					if (offset > 2 || offset < -2) {
						offset = -offset;
						offset += xDir;
					}
					break;

				case HEADING_NORTH:
					switch (offset) {
					case -2:
					case 2:
						if (xDir * 2 == offset) {
							heading = HEADING_WEST;
							break;
						}
						heading = HEADING_EAST;
						offset += xDir;
						break;

					case -1:
					case 1:
						if (xDir == offset) {
							heading = HEADING_SOUTH;
						} else {
							offset = 0;
						}
						break;

					case 0:
						offset += xDir;
						break;
					}
					break;

				case HEADING_SOUTH:
					switch (offset) {
					case -2:
					case 2:
						heading = HEADING_EAST;
						offset = -xDir;
						break;

					case -1:
					case 1:
						// Heading 2 plus or minus 1: for example, xDir 1 with offset 1 turns to 3
						// (west), and with offset -1 turns to 1 (north). The offset is kept.
						heading += xDir * offset;
						break;
					}
					break;

				case HEADING_WEST:
					switch (offset) {
					case -2:
					case 2:
						if (xDir * 2 == -offset) {
							heading = HEADING_NORTH;
							break;
						}
						heading = HEADING_EAST;
						offset -= xDir;
						break;

					case -1:
					case 1:
						if (xDir == -offset) {
							heading = HEADING_SOUTH;
						} else {
							offset = 0;
						}
						break;

					case 0:
						offset -= xDir;
						break;
					}
					break;
				}
			}
		}
		if (moveY) {
			int yDir = incrementY >= 0 ? 1 : -1;
			for (int i = yDir; i != 0
					&& yDir * i <= yDir * incrementY; i += yDir) {
				switch (heading) {
				case HEADING_EAST:
					switch (offset) {
					case -2:
					case 2:
						heading = HEADING_SOUTH;
						offset = -yDir;
						break;

					case -1:
					case 1:
						if (yDir * offset == -1) {
							heading = HEADING_NORTH;
						} else {
							heading = HEADING_WEST;
							offset = -offset;
						}
						break;
					}
					break;

				case HEADING_NORTH:
					switch (offset) {
					case -2:
					case 2:
						if (yDir * 2 == offset) {
							heading = HEADING_WEST;
							offset = -offset;
						} else {
							heading = HEADING_SOUTH;
							offset += yDir;
						}
						break;

					case -1:
					case 1:
						if (yDir == offset) {
							heading = HEADING_EAST;
						} else {
							offset = 0;
						}
						break;

					case 0:
						offset += yDir;
						break;
					}
					break;

				case HEADING_SOUTH:
					// A southward-facing walker only cycles its offset on y steps, with the same
					// wrap as the east case.
					offset += yDir;
					if (offset > 2 || offset < -2) {
						offset = -offset;
						offset += yDir;
					}
					break;

				case HEADING_WEST:
					switch (offset) {
					case -2:
					case 2:
						if (yDir * 2 == offset) {
							heading = HEADING_NORTH;
							offset = -offset;
						} else {
							heading = HEADING_SOUTH;
							offset += yDir;
						}
						break;

					case -1:
					case 1:
						if (yDir == offset) {
							heading = HEADING_EAST;
							offset = -offset;
						} else {
							offset = 0;
						}
						break;

					case 0:
						offset += yDir;
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * The bases 2, 7, 12 and 17 are five apart, so an offset of -2 to 2 gives disjoint ranges:
	 * south 0 to 4, east 5 to 9, west 10 to 14, and north 15 to 19.
	 */
	public final void draw(Graphics g) {
		int frameIndex = 0;
		switch (heading) {
		case HEADING_EAST:
			frameIndex = 7;
			break;

		case HEADING_NORTH:
			frameIndex = 17;
			break;

		case HEADING_SOUTH:
			frameIndex = 2;
			break;

		case HEADING_WEST:
			frameIndex = 12;
			break;
		}
		if (frameIndex != 0) {
			frameIndex += offset;
		}
		drawSpriteFrame(g, frameIndex);
	}
}
