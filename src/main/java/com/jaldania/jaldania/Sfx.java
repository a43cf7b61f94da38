package com.jaldania.jaldania;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Table music. A player loops only while it stays in its slot of players and sound is on;
 * BallGame.reset empties the slots, and the player then closes at the end of the tune.
 */
public class Sfx implements PlayerListener {
    public static Player[] players = new Player[4];
    private static Player current;
    private static final Sfx listener = new Sfx();

    /**
     * index picks bgm0 to bgm3 and their slot, so it must be 0 to 3. The tune playing is closed
     * first, even when sound is off.
     */
    public static void play(int index) {
        if (current != null) {
            current.close();
            current = null;
        }
        if (!Res.soundOn) {
            return;
        }
        try {
            Player player = Manager.createPlayer(Sfx.class.getResourceAsStream("/sound/bgm" + index + ".mid"),
                    "audio/midi");
            player.addPlayerListener(listener);
            players[index] = player;
            current = player;
            player.start();
        } catch (Exception e) {
        }
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (!END_OF_MEDIA.equals(event)) {
            return;
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] == player && Res.soundOn) {
                try {
                    player.setMediaTime(0);
                    player.start();
                    return;
                } catch (Exception e) {
                }
            }
        }
        // Reached when the player has left its slot, sound is off, or the restart failed.
        player.close();
    }
}
