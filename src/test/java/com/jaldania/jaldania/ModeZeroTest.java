package com.jaldania.jaldania;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** BoardState mode 0 (level 0: nine pieces and a Walker) on the loaded table. */
public class ModeZeroTest {
    @BeforeClass
    public static void load() {
        TableRig.setUp(1);
    }

    @Before
    public void levelZero() {
        BoardState.setLevel(0);
        BoardState.opponentTurn = false;
    }

    @Test
    public void updatePiecesCountsThePiecesItPutsBack() {
        BallSprite[] pieces = BoardState.createPieces(Table.rackPoints);
        pieces[3].active = true;
        pieces[5].active = true;
        // 8 plus the two active pieces put back gives 10.
        BallGame.ballCount = 8;
        BoardState.updatePieces(pieces, Table.rackPoints);
        assertEquals(10, BallGame.ballCount);
    }

    @Test
    public void diagonalMoveStepsTheWalkerOnBothAxes() throws Exception {
        Walker w = new Walker(new Point(86, 150, false), 9);
        w.setState(Walker.HEADING_SOUTH, 0);
        // 3 px right and 3 px down cross one cell on each axis; heading south, only the y step turns it
        w.moveBy(768, 768);
        Field offset = Walker.class.getDeclaredField("offset");
        offset.setAccessible(true);
        assertEquals(1, offset.getInt(w));
    }

    @Test
    public void aimAtAPieceWithNoCurrentPieceLeft() {
        TableRig.clear();
        BallSprite cue = TableRig.put(0, 86, 250, 0, 0);
        TableRig.put(1, 86, 200, 0, 0);
        // The probe starts at the cue ball and points up, 256 (1 px) per unit.
        AimRenderer.init(new Segment(cue.physics.start, 0, -256, true));
        // piece 9 was the last, so nothing is current: the probe's hit on ball 1 is drawn as a wrong one
        BoardState.currentIndex = -1;
        // Nothing is asserted: the draw must finish without throwing.
        AimRenderer.drawTargets(Image.createImage(240, 320).getGraphics());
    }
}
