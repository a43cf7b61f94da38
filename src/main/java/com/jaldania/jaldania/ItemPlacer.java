package com.jaldania.jaldania;

public final class ItemPlacer
{

    // Picks random board positions until one is not within clearance of any actor.
    public static void placeRandomly(int clearance, MovingObject entity)
    {
        boolean free = false;
        int x = 0;
        int y = 0;
        while(!free)
        {
            // Keeps a margin of 17 plus clearance from each board edge. Example: Table.width 240 and
            // clearance 10 give a range of 186, so x runs from Table.x+27 to Table.x+212.
            x = MathUtil.randomBelow((Table.width - 34) - clearance * 2) + 17 + clearance + Table.x;
            y = MathUtil.randomBelow((Table.height - 34) - clearance * 2) + 17 + clearance + Table.y;
            free = true;
            // Only the first pieceCount actors are checked, and their fixed-point positions are
            // shifted down 8 bits. A spot exactly clearance away counts as free. With no free spot,
            // this never returns.
            int i = BoardState.pieceCount;
            while(--i >= 0)
            {
                int ax = BallGame.balls[i].physics.start.x >> 8;
                int ay = BallGame.balls[i].physics.start.y >> 8;
                if(ax > x - clearance && ax < x + clearance && ay > y - clearance && ay < y + clearance)
                {
                    free = false;
                    break;
                }
            }
        }
        entity.physics.start.set(x, y, false);
        entity.physics.moveStart(entity.physics.start);
    }
}
