/*
 * Exercises BoardState's eight-ball rules directly on the balls of a table loaded once for the
 * class, where active means potted. Before each test, newFrame returns to an open table with the
 * player to shoot and every ball back on the table, so setDirection, updateSelection and
 * checkResult see a fresh frame. The last test runs MoveSearch.chooseMove on a cleared table with
 * two balls placed by hand.
 */
package com.jaldania.jaldania;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Eight-ball rules (BoardState mode 1) and the computer's shot search on the loaded table. */
public class RulesTest {
    @BeforeClass
    public static void load() {
        TableRig.setUp(1);
    }

    @Before
    public void newFrame() {
        BoardState.setLevel(1);
        BoardState.opponentTurn = false;
        // currentIndex and selectedIndex start at the lowest ball of each group, 1 and 9.
        BoardState.currentIndex = 1;
        BoardState.selectedIndex = 9;
        for (int i = 0; i < BallGame.balls.length; i++) {
            BallGame.balls[i].active = false;
        }
    }

    private static boolean selectable(int i) {
        return BoardState.isSelectable(i, BallGame.balls);
    }

    @Test
    public void openTableBlocksOnlyTheEight() {
        // On an open table only the eight is blocked, and the cue ball, 0, is never selectable.
        assertTrue(BoardState.isBlocked(8));
        assertFalse(BoardState.isBlocked(3));
        assertFalse(BoardState.isBlocked(12));
        assertFalse(selectable(0));
        assertTrue(selectable(3));
        assertTrue(selectable(12));
        assertFalse(selectable(8));
    }

    @Test
    public void firstPotGivesThePotterItsGroup() {
        BoardState.setDirection(3);
        assertFalse(BoardState.idle);
        assertTrue(selectable(3));
        assertFalse(selectable(12));
        assertTrue(BoardState.isBlocked(12));
        assertFalse(BoardState.isBlocked(3));
        BoardState.opponentTurn = true;
        assertTrue(selectable(12));
        assertFalse(selectable(3));
        assertTrue(BoardState.isBlocked(3));
        // setLevel(1) reopens the table, so the second setDirection(3) assigns the groups afresh
        // while it is the computer's turn.
        BoardState.setLevel(1);
        BoardState.setDirection(3);
        assertTrue("the computer potted 3, so it takes 1-7", selectable(3));
        BoardState.opponentTurn = false;
        assertTrue(selectable(12));
        assertFalse(selectable(3));
    }

    @Test
    public void eightOpensOnceTheGroupIsCleared() {
        BoardState.setDirection(3);
        for (int i = 1; i < 8; i++) {
            BallGame.balls[i].active = true;
        }
        // updateSelection must run after the pots, so that currentIndex moves past the potted 1-7
        // to the eight.
        BoardState.updateSelection(BallGame.balls);
        assertEquals(8, BoardState.currentIndex);
        assertTrue(selectable(8));
        assertFalse(BoardState.isBlocked(8));
        BoardState.opponentTurn = true;
        assertEquals(9, BoardState.selectedIndex);
        assertTrue(BoardState.isBlocked(8));
    }

    @Test
    public void checkResultDecidesOnTheEight() {
        BoardState.setDirection(3);
        // checkResult returns 0 while play goes on, 1 when the player wins and 2 when the computer
        // wins. The second argument marks a foul.
        assertEquals(0, BoardState.checkResult(BallGame.balls, false));
        BallGame.balls[8].active = true;
        assertEquals("eight potted early loses", 2, BoardState.checkResult(BallGame.balls, false));
        assertEquals("a foul on the eight loses", 2, BoardState.checkResult(BallGame.balls, true));
        BoardState.opponentTurn = true;
        // The same early eight on the computer's turn gives the game to the player.
        assertEquals(1, BoardState.checkResult(BallGame.balls, false));
        assertEquals(1, BoardState.checkResult(BallGame.balls, true));
        BoardState.opponentTurn = false;
        for (int i = 1; i < 8; i++) {
            BallGame.balls[i].active = true;
        }
        BoardState.updateSelection(BallGame.balls);
        assertEquals("group cleared, then the eight wins", 1, BoardState.checkResult(BallGame.balls, false));
        BoardState.opponentTurn = true;
        for (int i = 9; i < 16; i++) {
            BallGame.balls[i].active = true;
        }
        BoardState.updateSelection(BallGame.balls);
        assertEquals("the computer's group cleared, then the eight", 2, BoardState.checkResult(BallGame.balls, false));
    }

    @Test
    public void updatePiecesRespotsTheCueBallClearOfOthers() {
        TableRig.clear();
        BallGame.balls[0].active = true;
        BoardState.updatePieces(BallGame.balls, Table.rackPoints);
        assertFalse(BallGame.balls[0].active);
        // The respotted cue ball sits on rackPoints[0], the head spot. Once ball 3 is placed on
        // that spot at (86, 234), the cue ball must be respotted clear of it.
        assertEquals(Table.rackPoints[0].x, BallGame.balls[0].physics.start.x);
        assertEquals(Table.rackPoints[0].y, BallGame.balls[0].physics.start.y);
        BallGame.balls[0].active = true;
        TableRig.put(3, 86, 234, 0, 0);
        BoardState.updatePieces(BallGame.balls, Table.rackPoints);
        assertFalse(BallGame.balls[0].active);
        assertFalse("not on ball 3", Navigator.isNear(BallGame.balls[0], BallGame.balls[3]));
    }

    @Test
    public void chooseMoveAimsAtABallItCanPot() {
        TableRig.clear();
        BoardState.finished = true;
        BallSprite cue = TableRig.put(0, 70, 70, 0, 0);
        TableRig.put(3, 40, 40, 0, 0);
        Segment aim = new Segment(new Point(cue.physics.start), new Point(cue.physics.start));
        MoveSearch.chooseMove(BallGame.balls, aim, 0, Table.pockets);
        // the ghost ball: 12 px behind ball 3 on the line from the top-left pocket
        int ghost = (40 << 8) + 3072 * 181 / 256;
        assertEquals(Table.x * 256 + ghost, aim.end.x, 128);
        assertEquals(Table.y * 256 + ghost, aim.end.y, 128);
    }
}
