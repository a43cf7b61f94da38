package com.jaldania.jaldania;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One character: its picture, level and up to four learned skills (-1 = none).
 */
public class Hero {
    public Image image;
    /** Read for opponents; the player's own level is GameCanvas.playerLevels[0]. */
    public int level;
    /**
     * -1 marks an empty slot; getSkillCount and isUnlocked count only the other slots.
     */
    public int[] skills = {-1, -1, -1, -1};
    private final String imagePath;

    // name is not kept: nothing reads it.
    public Hero(String imagePath, String name, int level) {
        this.imagePath = imagePath;
        this.level = level;
    }

    /** A copy, so changes to the result leave the hero's skills alone. */
    public int[] getSkills() {
        int[] copy = new int[skills.length];
        System.arraycopy(skills, 0, copy, 0, skills.length);
        return copy;
    }

    public int getSkillCount() {
        int count = 0;
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] != -1) {
                count++;
            }
        }
        return count;
    }

    public boolean isUnlocked() {
        // A hero with no learned skill counts as locked.
        return getSkillCount() > 0;
    }

    public void loadImage() {
        image = Res.loadImage(imagePath);
    }

    public void releaseImage() {
        // draw needs an image, so call loadImage again after this before drawing.
        image = null;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }
}
