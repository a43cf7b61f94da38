/*
 * Holds the game's fixed text and image paths as public static tables, each read by an index that
 * other code owns: hero id, skill id, mode, story level or opponent. Several tables run side by
 * side and must keep matching lengths. abilityKeys, abilityNames and abilityDescriptions each hold
 * 8 entries, for skill ids 0 to 7. characterNames holds 11 entries, for heroes 0 to 10, and
 * npcImagePaths holds 12. battleChats and storyDialogues hold ten entries each. Nothing here is
 * computed or loaded. final fixes only each array reference, so an element written elsewhere
 * changes the table for every reader.
 */
package com.jaldania.jaldania;

/**
 * The game's text tables and the image paths that GameCanvas loads by index.
 */
public final class GameText {
    /** Intro and main-menu backdrop pieces (GameCanvas.cutsceneImages). */
    public static final String[] menuImagePaths = {"/menu/scene0", "/menu/scene1", "/menu/scene2", "/menu/scene3"};
    /** Heroes 0-10, then one more picture for the intro. */
    public static final String[] npcImagePaths = {"/npc/npc0", "/npc/npc1", "/npc/npc2", "/npc/npc3", "/npc/npc4",
            "/npc/npc5", "/npc/npc6", "/npc/npc7", "/npc/npc8", "/npc/npc9", "/npc/npc10", "/npc/npc11"};
    /** Skill title image names under /skill/title/, by skill id. */
    public static final String[] abilityKeys = {"blindness", "redMist", "extraTurn", "dark", "moveBall", "power",
            "curse", "weaken"};
    /** Hero names, by hero id (0 is the player). */
    public static final String[] characterNames = {"\u963f\u6770", "\u7ea2\u59d1", "\u8001\u9b3c", "\u94c1\u5934",
            "\u591c\u732b", "\u767d\u9aa8", "\u516c\u4e3b", "\u9ed1\u98ce", "\u77f3\u602a", "\u8759\u8760",
            "\u56fd\u738b"};
    /** Loading-screen tips. */
    public static final String[] tips = {"\u84c4\u529b\u8d8a\u4e45\uff0c\u51fb\u7403\u8d8a\u91cd\u3002",
            "\u6280\u80fd\u7528\u5b8c\u5c31\u6ca1\u6709\u4e86\u3002",
            "\u51fb\u7403\u524d\u5148\u770b\u597d\u89d2\u5ea6\u3002"};
    /**
     * Mode titles, kept parallel to modeDescriptions entry for entry, with five in each. A new
     * mode needs an entry in both arrays. Otherwise reading its index in the shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] modeNames = {"\u5feb\u901f\u6bd4\u8d5b", "\u5267\u60c5\u6a21\u5f0f",
            "\u6b8b\u5c40\u6311\u6218", "\u53cc\u4eba\u5bf9\u6218", "\u676f\u8d5b"};
    /** One line each: the mode menu draws them with drawString. */
    public static final String[] modeDescriptions = {"\u968f\u673a\u6311\u9009\u4e00\u540d\u5bf9\u624b",
            "\u6253\u8d25\u5bf9\u624b\uff0c\u5b66\u4f1a\u6280\u80fd", "\u7528\u4e00\u6746\u5b8c\u6210\u6b8b\u5c40",
            "\u4e24\u4eba\u5171\u7528\u4e00\u90e8\u624b\u673a\u5bf9\u6218", "\u8fde\u80dc\u4e09\u573a\u593a\u5f97\u5956\u676f"};
    /** Res.drawText wraps these and breaks lines at '\n'. */
    public static final String helpText =
            "\u7528\u65b9\u5411\u952e\u7784\u51c6\uff0c\u6309\u786e\u5b9a\u952e\u51fb\u7403\u3002\n" +
            "\u628a\u76ee\u6807\u7403\u6253\u8fdb\u888b\u4e2d\u5373\u53ef\u83b7\u80dc\u3002\n" +
            "\u901a\u5173\u540e\u53ef\u5b66\u4f1a\u65b0\u6280\u80fd\u3002\n" +
            "\u6bd4\u8d5b\u4e2d\u53ef\u4ee5\u4f7f\u7528\u5b66\u4f1a\u7684\u6280\u80fd\u3002\n" +
            "\u5de6\u53f3\u952e\u8f6c\u52a8\u7403\u6746\u3002\n" +
            "\u6309\u4f4f\u786e\u5b9a\u952e\u84c4\u529b\uff0c\u677e\u5f00\u51fb\u7403\u3002\n" +
            "*\u952e\u8c03\u6574\u65cb\u8f6c\uff0c\u65b9\u5411\u952e\u79fb\u52a8\u3002\n" +
            "0\u952e\u79fb\u52a8\u89c6\u89d2\uff0c\u518d\u63090\u8fd4\u56de\u3002\n" +
            "\u6309\u4f4f#\u952e\u663e\u793a\u7403\u53f7\u3002\n" +
            "1\u952e\u6253\u5f00\u6280\u80fd\u3002\n" +
            "\u5de6\u8f6f\u952e\u6682\u505c\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002\n" +
            "\u72af\u89c4\u540e\u53ef\u4ee5\u79fb\u52a8\u767d\u7403\u3002";
    public static final String aboutInfo = "\u53f0\u7403\u6e38\u620f\n\u7248\u672c 1.0";
    /**
     * Per opponent (hero id - 1): side 0 the player's lines, side 1 the opponent's. The sides take
     * turns from side 0, so side 0 has as many lines as side 1 or one more. Each line fits one page
     * of the dialogue box, since the page offset is not reset between lines.
     */
    public static final String[][][] battleChats = {
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u6211\u53ef\u4e0d\u4f1a\u624b\u4e0b\u7559\u60c5\u3002"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u4f60\u8fd8\u5ae9\u4e86\u70b9\u3002"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u6211\u7684\u5934\u6bd4\u7403\u8fd8\u786c\uff01"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u591c\u91cc\u6211\u6700\u5f3a\u3002"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u563f\u563f\uff0c\u6765\u73a9\u4e00\u5c40\u3002"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u8ba9\u6211\u770b\u770b\u4f60\u7684\u672c\u4e8b\u3002"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u54fc\uff0c\u53c8\u6765\u4e00\u4e2a\u3002"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u63a5\u62db\u5427\uff01"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u560e\u560e\uff0c\u65b0\u730e\u7269\u3002"}},
            {{"\u8bf7\u591a\u6307\u6559\uff01"}, {"\u6765\u5427\uff0c\u5e74\u8f7b\u4eba\u3002"}}};
    /** Per story level, one line per entry of GameCanvas.storySpeakers (same lengths). */
    public static final String[][] storyDialogues = {
            {"\u4f60\u5c31\u662f\u65b0\u6765\u7684\u6311\u6218\u8005\uff1f",
                "\u662f\u7684\uff0c\u8bf7\u591a\u6307\u6559\u3002",
                "\u5148\u8d62\u4e0b\u8fd9\u51e0\u5c40\u518d\u8bf4\u3002", "\u6ca1\u95ee\u9898\uff01",
                "\u6211\u7684\u5bf9\u624b\u53ef\u4e0d\u597d\u5bf9\u4ed8\u3002",
                "\u6211\u4f1a\u5168\u529b\u4ee5\u8d74\u3002", "\u90a3\u5c31\u5f00\u59cb\u5427\u3002",
                "\u8c01\u6562\u6765\u6311\u6218\u6211\uff1f"},
            {"\u6211\u8d62\u4e86\u7b2c\u4e00\u5173\uff01", "\u522b\u9ad8\u5174\u5f97\u592a\u65e9\u3002",
                "\u65b0\u4eba\uff0c\u6765\u548c\u6211\u6bd4\u6bd4\u3002", "\u8bf7\u8d50\u6559\uff01",
                "\u770b\u4f60\u6709\u591a\u5c11\u672c\u4e8b\u3002"},
            {"\u4e0b\u4e00\u4e2a\u5bf9\u624b\u662f\u8c01\uff1f", "\u4f60\u4f1a\u77e5\u9053\u7684\u3002",
                "\u5c0f\u5fc3\u5979\u7684\u7403\u6280\u3002", "\u6211\u7b49\u4f60\u5f88\u4e45\u4e86\u3002"},
            {"\u53c8\u5230\u65b0\u7684\u5730\u65b9\u4e86\u3002", "\u8fd9\u91cc\u7684\u4e3b\u4eba\u5f88\u5f3a\u3002",
                "\u54fc\uff0c\u53c8\u6765\u4e00\u4e2a\u3002", "\u4ed6\u4e0d\u597d\u60f9\u3002",
                "\u6211\u4e0d\u6015\uff01", "\u90a3\u5c31\u6765\u5427\u3002"},
            {"\u6211\u53d8\u5f3a\u4e86\u3002", "\u8fd8\u4e0d\u591f\u3002", "\u90a3\u6211\u7ee7\u7eed\u52aa\u529b\u3002",
                "\u5148\u8fc7\u6211\u8fd9\u5173\uff01"},
            {"\u8fd9\u662f\u54ea\u91cc\uff1f", "\u4e00\u4e2a\u5371\u9669\u7684\u5730\u65b9\u3002",
                "\u5bf9\u624b\u5728\u54ea\uff1f", "\u5c31\u5728\u4f60\u8eab\u540e\u3002",
                "\u563f\u563f\uff0c\u6765\u73a9\u4e00\u5c40\u3002", "\u597d\u554a\uff01"},
            {"\u8fd8\u6709\u51e0\u5173\uff1f", "\u5feb\u5230\u7ec8\u70b9\u4e86\u3002", "\u7ad9\u4f4f\uff01",
                "\u4ed6\u662f\u4e2a\u5927\u529b\u58eb\u3002", "\u63a5\u62db\u5427\uff01"},
            {"\u53c8\u89c1\u9762\u4e86\u3002", "\u8fd9\u6b21\u6211\u4e0d\u4f1a\u8f93\u3002",
                "\u4ed6\u7684\u7403\u5f88\u5201\u94bb\u3002", "\u4f60\u8fd8\u5ae9\u4e86\u70b9\u3002",
                "\u522b\u88ab\u4ed6\u5413\u5230\u3002", "\u6765\u5427\uff01", "\u52a0\u6cb9\uff01",
                "\u6211\u5728\u7ec8\u70b9\u7b49\u4f60\u3002", "\u4e00\u5b9a\u8d62\u7ed9\u4f60\u770b\uff01"},
            {"\u560e\u560e\uff0c\u65b0\u730e\u7269\u3002", "\u8c01\u662f\u730e\u7269\u8fd8\u4e0d\u4e00\u5b9a\u3002",
                "\u5c0f\u5fc3\u5b83\u7684\u6280\u80fd\u3002", "\u6765\u5427\uff01"},
            {"\u6700\u540e\u4e00\u5173\u4e86\u3002", "\u8fd9\u662f\u6700\u5f3a\u7684\u5bf9\u624b\u3002",
                "\u6211\u4eec\u53c8\u89c1\u9762\u4e86\u3002", "\u5168\u9760\u4f60\u4e86\u3002",
                "\u51b3\u4e00\u80dc\u8d1f\u5427\uff01", "\u6765\u5427\uff01"}};
    /** Skill names and descriptions by skill id; the player learns 5, 4, 7, 2. */
    public static final String[] abilityNames = {"\u81f4\u76f2", "\u7ea2\u96fe", "\u518d\u6765\u4e00\u6746",
            "\u9ed1\u6697", "\u79fb\u7403", "\u5927\u529b", "\u8bc5\u5492", "\u865a\u5f31"};
    /**
     * Descriptions by skill id, parallel to abilityNames and abilityKeys, with 8 entries each for
     * ids 0 to 7. Hero.skills marks an empty slot with -1, so a slot must be checked before its id
     * indexes any of these arrays, because -1 would throw. The ids the player learns, 5, 4, 7 and
     * 2, all fall in range.
     */
    public static final String[] abilityDescriptions = {"\u5bf9\u624b\u770b\u4e0d\u6e05\u7403\u3002",
            "\u7ea2\u96fe\u906e\u4f4f\u7403\u684c\u3002",
            "\u5bf9\u624b\u7684\u4e0b\u4e00\u56de\u5408\u5f52\u4f60\u3002",
            "\u7403\u684c\u9677\u5165\u9ed1\u6697\u3002", "\u53ef\u4ee5\u79fb\u52a8\u6bcd\u7403\u3002",
            "\u51fb\u7403\u529b\u91cf\u66f4\u5927\u3002", "\u5bf9\u624b\u53d7\u5230\u8bc5\u5492\u3002",
            "\u5bf9\u624b\u51fa\u6746\u65e0\u529b\u3002"};
}
