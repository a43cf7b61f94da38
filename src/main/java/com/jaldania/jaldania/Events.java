package com.jaldania.jaldania;

/**
 * Events from the board. BoardState.placePiece posts 1536 when no rack spot is free.
 */
public final class Events {

    /**
     * Nothing listens: the piece stays at the last spot tried, as placePiece leaves it.
     */
    public static void post(int code, MovingObject source) {
    }
}
