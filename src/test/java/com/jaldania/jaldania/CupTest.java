/*
 * Starts a cup from mode menu entry 4, copies the eight starting slot ids, wins the first match
 * with a set-up pot of the eight and checks that each of the four slots left holds the winner the
 * levels predict.
 */
package com.jaldania.jaldania;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mode menu entry 4: winning the first round advances progressStep and halves the bracket by the rules. */
public class CupTest {
    @Test
    public void winningARoundAdvancesTheBracket() {
        Match.modeEntry(4);
        assertEquals("bracket", 18, Emu.subScreen());
        // A copy, so the comparison holds even if the game rewrites the array in place.
        int[] before = (int[]) GameCanvas.slotIds.clone();
        Hero[] heroes = (Hero[]) Emu.field(GameCanvas.class, "heroes");
        Emu.key(Emu.FIRE);
        Match.toAim();
        Match.winOnTheEight();
        assertEquals("victory page", 26, Emu.subScreen());
        Emu.key(Emu.FIRE);
        Emu.waitFor("bracket", new Emu.Cond() { boolean ok() { return Emu.subScreen() == 18; } });
        assertEquals(1, GameCanvas.progressStep);
        int[] after = GameCanvas.slotIds;
        assertEquals(4, after.length);
        for (int k = 0; k < 4; k++) {
            int a = before[2 * k], b = before[2 * k + 1];
            // Example: pair (3, 5) with levels 4 and 2 wants 3; an id of 0 in the pair wants 0;
            // equal levels give -1, where either id passes.
            int want = a == 0 || b == 0 ? 0 : heroes[a].level > heroes[b].level ? a : heroes[b].level > heroes[a].level ? b : -1;
            assertTrue("pair " + k, want == -1 ? after[k] == a || after[k] == b : after[k] == want);
        }
        assertEquals(0, after[GameCanvas.zeroSlot]);
    }
}
