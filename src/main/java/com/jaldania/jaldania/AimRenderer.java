/*
 * Draws the aim guide and the predicted shot path for the ball at balls[0]. init must run first,
 * because it creates the shared static Segment and Point objects that the other methods reuse on
 * every call instead of allocating. chooseTarget points aim at a piece picked from BoardState, and
 * drawAimGuide draws layered lines along the reverse of aim. drawTargets briefly reuses balls[0]'s
 * physics as a probe, asks Navigator for the best hit, draws the result, and then restores that
 * ball's segment and moving flag. Positions are held scaled by 256, so >> 8 turns them into the
 * pixel coordinates passed to Graphics.
 */
package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;

public final class AimRenderer {
    /**
     * Computed once at class load, so later changes to BallGame.powerLimit aren't seen here.
     */
    private static int scale = BallGame.powerLimit >> 8;

    /**
     * chooseTarget changes only the delta of aim, so its start stays wherever it was last set.
     */
    public static Segment aim;

    /**
     * Shared work segment. It holds the vector to a target in chooseTarget, the reversed guide in
     * drawAimGuide, and the saved physics of balls[0] in drawTargets, so these calls must not
     * overlap.
     */
    private static Segment scratch;

    /**
     * Unit aim direction saved by drawTargets, which uses it to stop the drawn path 1536/256 = 6
     * units short of the contact point.
     */
    private static Segment velocity;
    /**
     * Probe position found by drawTargets; the camera is centred on it at the end of that method.
     */
    private static Point cursorPoint;

    /**
     * Must be called before the other methods, since they use these fields without null checks.
     */
    public static void init(Segment start) {
        Segment seg = new Segment(start);
        aim = new Segment(seg.start, seg.dx, seg.dy, true);
        scratch = new Segment();
        velocity = new Segment();
        cursorPoint = new Point(0, 0, true);
    }

    /**
     * Mode 0 aims at the piece at currentIndex, mode 1 at a piece found by search, and any other
     * mode leaves aim unchanged. The result is always a normalized direction from aim's existing
     * start.
     */
    public static void chooseTarget(BallSprite[] pieces) {
        switch (BoardState.mode) {
            case 0:
                if (BoardState.currentIndex == -1)
                    return;
                // segmentTo puts the vector between the piece and aim.start into scratch. Only the
                // delta goes into aim, and normalizing keeps later scaling independent of
                // distance.
                pieces[BoardState.currentIndex].physics.start.segmentTo(aim.start, scratch);
                aim.setDelta(scratch.dx, scratch.dy);
                aim.normalize();
                return;

            case 1:
                // Index 0 is never searched, so found stays 0 when nothing is found.
                int found = 0, first = 1;
                int end = pieces.length;
                // The else belongs to the inner if. When idle, the search covers 1 to length-1.
                // Otherwise it starts at 9 for high balls or stops before 8 for the rest.
                if (!BoardState.idle)
                    if (BoardState.playerHasHighBalls) {
                        first = 9;
                    } else {
                        end = 8;
                    }
                for (int i = first; i < end; i++) {
                    if (!pieces[i].active) {
                        found = i;
                        break;
                    }
                }
                // Piece 8 is used only when no candidate was found. Example: not idle, low balls,
                // pieces 1 to 7 all active and piece 8 inactive gives found = 8.
                if (found == 0 && !pieces[8].active)
                    found = 8;
                if (found == 0)
                    return;
                pieces[found].physics.start.segmentTo(aim.start, scratch);
                aim.setDelta(scratch.dx, scratch.dy);
                aim.normalize();
                return;

            default:
                return;
        }
    }

    /**
     * The guide starts behind aim's start and points opposite to aim. Each direction band adds
     * parallel one-pixel lines so the guide looks thick.
     */
    public static void drawAimGuide(Graphics g, int offset) {
        scratch.set(aim);
        scratch.negate();
        scratch.normalize();
        // Moves the start back along the reversed unit direction by offset + 8 steps, so a larger
        // offset draws the guide farther from aim's start.
        scratch.translate(scratch.dx * (offset + 8), scratch.dy * (offset + 8), true);
        int ox = 0, oy = 0, edgeX = 0, edgeY = 0;
        boolean diagonal = false;
        int absY = aim.dy;
        if (absY < 0)
            absY = -absY;
        int absX = aim.dx;
        if (absX < 0)
            absX = -absX;
        // 618/256 ≈ 2.41 and 106/256 ≈ 0.41 are tan 67.5° and tan 22.5°. They split directions
        // into near-vertical, near-horizontal and diagonal bands. Each band sets a one-pixel step
        // (ox, oy) for the thickening line and (edgeX, edgeY) for the darker edge line.
        if (absY > absX * 618 >> 8) {
            // The near-vertical band puts the thickening line to one side and the edge line to the
            // other, and flips both when the aim points up.
            if (aim.dy > 0) {
                ox = -1;
                edgeX = 1;
            } else {
                ox = 1;
                edgeX = -1;
            }
        } else if (absY < absX * 106 >> 8) {
            if (aim.dx > 0) {
                oy = 1;
                edgeY = -1;
            } else {
                oy = -1;
                edgeY = 1;
            }
        } else {
            // Diagonals get a third parallel line, offset by (ox - edgeX, oy - edgeY).
            diagonal = true;
            // dx and dy with the same sign means one diagonal, so both extra lines shift
            // vertically and sideways. Opposite signs use the mirrored offsets.
            if (aim.dy * aim.dx > 0) {
                ox = 0;
                edgeY = 0;
                if (aim.dx > 0) {
                    oy = 1;
                    edgeX = 1;
                } else {
                    oy = -1;
                    edgeX = -1;
                }
            } else {
                oy = 0;
                edgeX = 0;
                if (aim.dx > 0) {
                    ox = 1;
                    edgeY = -1;
                } else {
                    ox = -1;
                    edgeY = 1;
                }
            }
        }
        // The shaft ends at 86/256 of the normalized delta, and the tip runs on to 130/256, so the
        // tip covers the last 44/256 of the guide.
        g.setColor(13869636);
        int x0 = scratch.start.x >> 8;
        int y0 = scratch.start.y >> 8;
        int x1 = scratch.start.x + scratch.dx * 86 >> 8;
        int y1 = scratch.start.y + scratch.dy * 86 >> 8;
        drawSegment(g, x0, y0, x1, y1);
        drawSegment(g, x0 + ox, y0 + oy, x1 + ox, y1 + oy);
        if (diagonal)
            drawSegment(g, x0 + ox - edgeX, y0 + oy - edgeY, x1 + ox - edgeX, y1 + oy - edgeY);
        // The edge line gets its own colour and sits on the side opposite the thickening line.
        g.setColor(10444073);
        drawSegment(g, x0 + edgeX, y0 + edgeY, x1 + edgeX, y1 + edgeY);
        // The tip is drawn with the same lane offsets as the shaft, each lane in its own colour.
        int highlightX1 = scratch.start.x + scratch.dx * 130 >> 8;
        int highlightY1 = scratch.start.y + scratch.dy * 130 >> 8;
        g.setColor(5780249);
        g.drawLine(x1, y1, highlightX1, highlightY1);
        g.drawLine(x1 + ox, y1 + oy, highlightX1 + ox, highlightY1 + oy);
        if (diagonal)
            g.drawLine(x1 + ox - edgeX, y1 + oy - edgeY, highlightX1 + ox - edgeX, highlightY1 + oy - edgeY);
        g.setColor(2890253);
        g.drawLine(x1 + edgeX, y1 + edgeY, highlightX1 + edgeX, highlightY1 + edgeY);
    }

    private static void drawSegment(Graphics g, int x0, int y0, int x1, int y1) {
        g.drawLine(x0, y0, x1, y1);
    }

    /**
     * Swaps in a probe built from aim for balls[0]'s real physics, so Navigator can trace the
     * shot. Every exit from the hit handling falls through to the restore steps at the end.
     */
    public static void drawTargets(Graphics g) {
        MovingObject bestHit;
        // Saves the ball's real segment in scratch; it is put back after drawing.
        scratch.set(BallGame.balls[0].physics);
        BallGame.balls[0].physics.set(aim);
        BallGame.balls[0].physics.normalize();
        velocity.set(BallGame.balls[0].physics);
        BallGame.balls[0].physics.set(aim);
        int mul = 1;
        // Doubles mul until the probe is longer than half of scale << 8. Example: length 100 and
        // scale 4 give a limit of 1024, and mul goes 1, 2, 4, 8 and stops at 8, so the length
        // becomes 800. A probe already longer than 512 keeps mul = 1.
        while (BallGame.balls[0].physics.length * mul << 1 <= scale << 8)
            mul <<= 1;
        BallGame.balls[0].physics.scale(mul, false);
        boolean prevMoving = BallGame.balls[0].moving;
        // Marks the probe as moving while it is traced; the saved flag is restored at the end.
        BallGame.balls[0].moving = true;
        if ((bestHit = Navigator.findBestTarget(BallGame.balls[0], 25, Table.pockets)) != null) {
            g.setColor(2262016);
            // Entities with kind 3 to 6 must be Pieces, since they are cast below.
            switch (bestHit.kind) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 10:
                case 14:
                    // Records the probe's start as findBestTarget left it, which is where the
                    // cursor marker is drawn.
                    cursorPoint.x = BallGame.balls[0].physics.start.x;
                    cursorPoint.y = BallGame.balls[0].physics.start.y;
                    Navigator.altPos.setPoints(BallGame.balls[0].physics.start, scratch.start);
                    // Draws from the ball's real start (saved in scratch) to 6 units short of the
                    // probe point, so the line stops at the marker's edge.
                    g.drawLine(scratch.start.x >> 8, scratch.start.y >> 8, BallGame.balls[0].physics.start.x - (velocity.dx * 1536 >> 8) >> 8, BallGame.balls[0].physics.start.y - (velocity.dy * 1536 >> 8) >> 8);
                    BallGame.balls[0].physics.normalize();
                    // Moves the probe 6 units past the contact point and scales it by 20 to draw a
                    // short stub beyond the hit.
                    BallGame.balls[0].physics.translate(BallGame.balls[0].physics.dx * 1536 >> 8, BallGame.balls[0].physics.dy * 1536 >> 8, true);
                    BallGame.balls[0].physics.scale(20, false);
                    g.drawLine(BallGame.balls[0].physics.start.x >> 8, BallGame.balls[0].physics.start.y >> 8, BallGame.balls[0].physics.end.x >> 8, BallGame.balls[0].physics.end.y >> 8);
                    if (BallSprite.glowImage != null) {
                        // Offsetting by 1536 (6 pixels) centres the 12×12 marker on the point;
                        // anchor 20 is TOP | LEFT.
                        g.drawImage(BallSprite.glowImage, cursorPoint.x - 1536 >> 8, cursorPoint.y - 1536 >> 8, 20);
                    } else {
                        g.setColor(2262016);
                        g.drawArc(cursorPoint.x - 1536 >> 8, cursorPoint.y - 1536 >> 8, 12, 12, 0, 360);
                    }
                    if (bestHit.kind == 4 || bestHit.kind == 6 || bestHit.kind == 5 || bestHit.kind == 3) {
                        // Turns the hit piece's delta into a fixed-length direction, 6656/256 = 26
                        // pixels, to draw its predicted path.
                        bestHit.physics.normalize();
                        bestHit.physics.scale(6656, true);
                        BallSprite hitPiece = (BallSprite) bestHit;
                        // Each later check overrides the colour: the mode rule first, then idle,
                        // then piece 8, then the opponentTurn check.
                        switch (BoardState.mode) {
                            case 0:
                                if (BoardState.currentIndex == -1 || BallGame.balls[BoardState.currentIndex] != hitPiece) {
                                    g.setColor(16732240);
                                } else {
                                    g.setColor(2262016);
                                }
                                break;
                            case 1:
                                // Red (0xFF5050) marks a kind-4 target on the left side or a
                                // kind-6 target on the right. opponentTurn swaps the sides.
                                if ((!BoardState.opponentTurn && ((BoardState.playerHasHighBalls && hitPiece.kind == 4) || (!BoardState.playerHasHighBalls && hitPiece.kind == 6))) || (BoardState.opponentTurn && ((!BoardState.playerHasHighBalls && hitPiece.kind == 4) || (BoardState.playerHasHighBalls && hitPiece.kind == 6)))) {
                                    g.setColor(16732240);
                                } else {
                                    g.setColor(4194054);
                                }
                                if (BoardState.idle)
                                    g.setColor(4194054);
                                if (BallGame.balls[8] == hitPiece)
                                    if ((BoardState.currentIndex == 8 || BoardState.opponentTurn) && (BoardState.selectedIndex == 8 || !BoardState.opponentTurn)) {
                                        g.setColor(16777215);
                                    } else {
                                        g.setColor(16732240);
                                    }
                                break;
                            case 2:
                                if (hitPiece.kind == 3) {
                                    g.setColor(16732240);
                                } else {
                                    g.setColor(16777215);
                                }
                                break;
                        }
                        // During the opponent's turn this overrides every rule above, except when
                        // BallGame.state is 3.
                        if (BoardState.opponentTurn && BallGame.state != 3)
                            g.setColor(16777215);
                        g.drawLine(bestHit.physics.start.x >> 8, bestHit.physics.start.y >> 8, bestHit.physics.end.x >> 8, bestHit.physics.end.y >> 8);
                        // A second line one pixel to the right makes the path two pixels wide.
                        g.drawLine((bestHit.physics.start.x >> 8) + 1, bestHit.physics.start.y >> 8, (bestHit.physics.end.x >> 8) + 1, bestHit.physics.end.y >> 8);
                        hitPiece.draw(g);
                        // Resets the clip to the full screen, since later drawing expects it.
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        // Clears the delta and moving flag used for drawing, whatever the piece
                        // had before.
                        bestHit.physics.setDelta(0, 0);
                        bestHit.moving = false;
                    }
                    break;
                case 8:
                    // When the hit kind is 8, only a straight line is drawn, from the ball to
                    // where the probe stopped.
                    g.drawLine(scratch.start.x >> 8, scratch.start.y >> 8, BallGame.balls[0].physics.start.x >> 8, BallGame.balls[0].physics.start.y >> 8);
                    break;
            }
        }
        // Restores the ball's saved segment and moving flag. The camera then centres on the
        // probe's final start, not on the marker point set earlier.
        cursorPoint.set(BallGame.balls[0].physics.start);
        BallGame.balls[0].physics.set(scratch);
        BallGame.balls[0].moving = prevMoving;
        Camera.centerOn(cursorPoint, 4, false);
    }
}
