package com.jaldania.jaldania;

public final class ItemPlacer
{

    // Picks random board positions until one is not within wallSize of any actor.
    public static void placeRandomly(int wallSize, MovingObject entity)
    {
        boolean free = false;
        int x = 0;
        int y = 0;
        while(!free)
        {
            // Keeps a margin of 17 plus wallSize from each board edge. Example: Table.width 240 and
            // wallSize 10 give a range of 186, so x runs from Table.x+27 to Table.x+212.
            x = MathUtil.randomBelow((Table.width - 34) - wallSize * 2) + 17 + wallSize + Table.x;
            y = MathUtil.randomBelow((Table.height - 34) - wallSize * 2) + 17 + wallSize + Table.y;
            free = true;
            // Only the first pieceCount actors are checked, and their fixed-point positions are
            // shifted down 8 bits. A spot exactly wallSize away counts as free. With no free spot,
            // this never returns.
            int i = BoardState.pieceCount;
            while(--i >= 0)
            {
                int ax = BallGame.balls[i].physics.start.x >> 8;
                int ay = BallGame.balls[i].physics.start.y >> 8;
                if(ax > x - wallSize && ax < x + wallSize && ay > y - wallSize && ay < y + wallSize)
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
