/*
 * Static score bookkeeping. addScore builds a combo from the player's pots, and tickCombo banks
 * the combo under the multiplier. evaluateRound adds end-of-round bonuses and checks three
 * achievements. recordMiss, recordHit and recordInput clear the pristine flag, which only
 * resetStats sets again. The unlocked flags survive resetStats, while unlockIds is rebuilt with -1
 * in every slot.
 */
package com.jaldania.jaldania;

public final class GameStats {
    public static int score;
    private static int combo;
    public static int multiplier;
    private static int missCount;
    private static int hitCount;
    private static boolean pristine;
    /**
     * Nothing shown clears these flags, so an achievement unlocks at most once per run.
     */
    private static boolean[] unlocked = new boolean[13];
    private static int[] unlockIds;
    private static int bonusCount;
    private static int streak;
    private static int perfectCount;
    private static int roundSteps;
    // The story's (player type 1) round points, one total for each table level 0-7.
    private static int[] levelScores = new int[8];

    /**
     * Leaves combo, bonusCount, perfectCount, roundSteps and levelScores untouched.
     */
    public static boolean resetStats() {
        score = 0;
        multiplier = 1;
        missCount = 0;
        hitCount = 0;
        pristine = true;
        streak = 0;
        Hud.lastScore = score;
        unlockIds = new int[13];
        for (int i = 0; i < unlockIds.length; i++) {
            unlockIds[i] = -1;
        }
        return true;
    }

    public static void clearMultiplier() {
        multiplier = 0;
    }

    public static boolean hasCombo() {
        return combo > 1;
    }

    public static boolean hasMultiplier() {
        return multiplier > 1;
    }

    public static void tickCombo() {
        if (combo > 1) {
            // The combo is banked only when BoardState.active matches whether the multiplier is 0.
            // Example: combo 3, multiplier 2 and active false add (3*20<<2)*2 = 480 and reset the
            // combo to 1. Otherwise the combo keeps counting.
            if (BoardState.active == (multiplier == 0)) {
                score += (combo * 20 << 2) * multiplier;
                combo = 1;
            }
            bonusCount++;
            streak++;
            // With a combo, the multiplier rises by two per call; without one, it rises by one.
            multiplier++;
        }
        multiplier++;
    }

    /**
     * Counts the player's pot towards the combo that tickCombo banks; each pot earns 20, as a
     * piece left does in evaluateRound. The computer's pots score nothing.
     */
    public static void addScore(boolean computerTurn) {
        if (!computerTurn) {
            combo++;
            score += 20;
        }
    }

    public static void recordInput(boolean active) {
        if (pristine && active) {
            pristine = false;
        }
    }

    public static void evaluateRound(boolean success, BallSprite[] pieces, boolean resumeMode) {
        if (success) {
            if (BoardState.mode == 2) {
                // In mode 2 the score is replaced, not added to: 250 less 50 for each frame after
                // the first, with a floor of 20. frameCounter 1 gives 250, 3 gives 150, and 6 or
                // more gives 20.
                score = Math.max(250 - (50 * (BoardState.frameCounter - 1)), 20);
                if (BallGame.getPlayerType() == 1) {
                    levelScores[BallGame.getLevel()] += score;
                }
                if (BoardState.frameCounter == 1) {
                    perfectCount++;
                }
            } else if (pristine) {
                score += 250;
            }
            // In mode 0, each inactive piece from index 1 up adds 20, and index 0 is skipped. Four
            // cleared pieces add 80.
            if (BoardState.mode == 0) {
                int i = pieces.length;
                while (--i >= 1) {
                    if (!pieces[i].active) {
                        score += 20;
                        if (BallGame.getPlayerType() == 1) {
                            levelScores[BallGame.getLevel()] += 20;
                        }
                    }
                }
            }
            // roundSteps counts consecutive successes; a failure resets it to 0.
            roundSteps++;
        } else {
            pristine = false;
            roundSteps = 0;
        }
        // Achievements are checked only outside resumeMode. Achievements 7 and 8 test exact counts
        // of 3 perfects and 5 steps, so each fires when its count reaches that value.
        if (!resumeMode) {
            boolean timeMode = BoardState.mode == 2;
            if (success && !timeMode && !unlocked[6]
                    && missCount == 0 && hitCount == 0) {
                unlockIds[6] = unlockAchievement(6);
            }
            if (!unlocked[7] && perfectCount == 3) {
                unlockIds[7] = unlockAchievement(7);
            }
            if (!unlocked[8] && roundSteps == 5) {
                unlockIds[8] = unlockAchievement(8);
            }
        }
    }

    public static void recordMiss() {
        missCount++;
        pristine = false;
    }

    public static void recordHit() {
        hitCount++;
        pristine = false;
    }

    /**
     * Marks the index unlocked and returns its id from a fixed table with the same 13 entries as
     * unlocked.
     */
    private static int unlockAchievement(int idx) {
        int[] ACHIEVEMENT_IDS = {
            21419, 21425, 21426, 21423, 21416,
            21421, 21417, 21420, 21415, 21418,
            21414, 21424, 21422
        };
        unlocked[idx] = true;
        return ACHIEVEMENT_IDS[idx];
    }
}
