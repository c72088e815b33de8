/**
 * Static tables of the game: enemy kinds (0..14), items (0..2), shots and effects, the player's
 * body parts, and the per-level data (0..9). Sprite tables describe the placeholder strips that
 * tools/make_art.py writes: a strip is W px wide and its frames are stacked from the top, so a
 * "...Offsets" entry is the first pixel row of a frame. Every enemy strip holds frames of one
 * height, packed (frame f starts at row f*h).
 */
final class GameData {
    // ---- enemy kinds: 0 8-way gunman, 1 gunman, 2 grenade thrower, 3 hostage, 4 gunman drawn
    // from kind 0's strip, 5 flame unit, 6 distance keeper, 7 walking robot boss, 8 jetpack,
    // 9/10/11 flying robots, 12 wheeled boss, 13 lift boss (level 7), 14 boss (levels 4, 9) ----
    static final int[] enemyWidths = {40, 57, 40, 30, 40, 68, 40, 70, 24, 30, 30, 30, 125, 40, 40};
    // Kind 4 stands 35 px below its map row (loadMap); with 62 and the +13 y shift below, its
    // box matches the drawn 75 px frame whose feet rest on the top of map row + 2.
    static final int[] enemyHeights = {75, 64, 64, 60, 62, 48, 64, 56, 45, 30, 30, 30, 70, 64, 64};
    // Frames per strip (kind 4 uses kind 0's 10 frames); filled in the static block below.
    static final int[][] enemyFrameHeights = new int[15][], enemyFrameOffsets = new int[15][];
    // Every kind is drawn in one part, so the lower-part tables and files are never read.
    static final int[] enemyPartCounts = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * All zero, one entry per kind, like the other lower-part tables.
     */
    static final int[] enemyLowerWidths = new int[15];
    /**
     * Each row is an empty array, not null, so code that takes a row's length gets 0.
     */
    static final int[][] enemyLowerHeights = new int[15][0], enemyLowerOffsets = new int[15][0];
    // Kind 4: {x shift, y shift} per frameId (rows 0..9, also read per facing 0..7 by the hit test).
    static final int[][][] enemyPartLayouts = {{}, {}, {}, {},
        {{0, 13}, {0, 13}, {0, 13}, {0, 13}, {0, 13}, {0, 13}, {0, 13}, {0, 13}, {0, 13}, {0, 13}},
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}};
    // Death bodies (shared strip /deaths.bin, 60 wide): frame 0 falling (pushed back, blood), 1 lying.
    static final int[] deathWidths = {60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
    /**
     * One row per kind, and every row describes the same two 24 px frames of the shared strip.
     */
    static final int[][] deathFrameHeights = {{24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24},
        {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}};
    /**
     * Frame 1 starts at row 24, right where frame 0 ends.
     */
    static final int[][] deathFrameOffsets = {{0, 24}, {0, 24}, {0, 24}, {0, 24}, {0, 24},
        {0, 24}, {0, 24}, {0, 24}, {0, 24}, {0, 24}, {0, 24}, {0, 24}, {0, 24}, {0, 24}, {0, 24}};
    static final int[] deathPushDistances = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    // Surrender pose (shared one-frame strip /surrender.bin, 40x48), drawn only for arrestable kinds.
    static final int[] criminalWidths = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40};
    static final int[] criminalHeights = {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

    // [kind][state 0..9][step] -> frameId; 100/99 = even/odd frame picked by facing (kinds 0, 4).
    // States: 0 idle/walk, 1 attack, 2 dying, 3 facing (directional), 5 second attack, 6 hold,
    // 8/9 advance/retreat. Fire steps follow enemyShoot; dying kinds show body 0 then body 1.
    static final byte[][][] enemyAnimations = {
        {{4}, {100, 99, 100, 99, 100, 99}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {0, 2, 4, 6, 8, 6, 4, 2}, {}, {}, {}, {}, {}, {}},
        {{0, 0, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2, 3, 3}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {}, {}, {}, {}, {}, {}, {}},
        {{0, 0, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {}, {}, {}, {}, {}, {}, {}},
        {{0, 0, 0, 1, 1, 1}, {}, {}, {}, {}, {}, {}, {}, {}, {}},
        {{4}, {100, 99}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {0, 2, 4, 6, 8, 6, 4, 2}, {}, {}, {}, {}, {}, {}},
        {{0, 0, 1, 1}, {0, 1}, {}, {}, {}, {}, {}, {}, {}, {}},
        {{0, 0, 1, 1}, {2, 2, 3, 2, 3, 2, 3, 2, 3, 2}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {}, {},
            {4, 4, 5, 4, 5, 4, 5, 4, 5, 4}, {0}, {}, {}, {}},
        {{0}, {0, 0, 3, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 3}, {}, {}, {}, {}, {}, {}, {1, 1, 2, 2}, {2, 2, 1, 1}},
        {{0, 1}, {0, 0, 0, 2}, {}, {}, {}, {}, {}, {}, {}, {}},
        {{0}, {0, 1, 0}, {}, {}, {}, {}, {}, {}, {}, {}},
        {{0}, {1, 1}, {}, {}, {}, {}, {}, {}, {}, {}},
        {{0}, {0, 1, 0, 1, 0, 1}, {}, {}, {}, {}, {}, {}, {}, {}},
        {{0, 1, 0, 1}, {2, 2, 2, 2, 3, 2, 3, 2, 3, 2, 3, 2}, {}, {}, {}, {}, {}, {}, {}, {}},
        {{0}, {1, 1, 1, 1, 1, 1, 2, 1, 1, 2, 1}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {}, {},
            {3, 3, 3, 3, 3, 3, 4, 4}, {}, {}, {}, {}},
        {{0, 0, 1, 1}, {2, 2, 2, 2, 3, 3}, {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {}, {}, {}, {}, {}, {}, {}}};

    // Health (bullet 1, blast 5), ticks between attacks (-1 never), damage per shot (kind 5: per
    // tick of contact), points per kill, points lost for shooting a surrendered enemy.
    static final int[] enemyMaxHealth = {3, 3, 3, 1, 2, 4, 4, 40, 2, 3, 3, 3, 40, 30, 30};
    /**
     * -1 marks the two kinds that never fire: the hostage (3) and the flame unit (5), which hurts
     * by contact instead.
     */
    static final int[] enemyFireDelays = {40, 45, 60, -1, 40, -1, 35, 40, 50, 40, 50, 45, 60, 40, 40};
    static final int[] enemyDamage = {5, 5, 10, 0, 5, 1, 5, 10, 5, 4, 4, 4, 8, 8, 8};
    static final int[] enemyScores = {100, 100, 150, 0, 100, 200, 150, 1000, 150, 100, 100, 100, 1000, 1000, 1000};
    /**
     * Non-zero exactly for the kinds marked arrestable on the next line. Keep both in step with
     * enemyHasExtraFrames and enemyExtraFiles.
     */
    static final int[] arrestPenalty = {200, 200, 200, 0, 0, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0};
    static final boolean[] arrestable = {true, true, true, false, false, false, true, false, false, false, false, false, false, false, false};
    /**
     * All zero for every kind.
     */
    static final int[] bottomAligned = new int[15];
    /**
     * True only for kinds 0 and 4, the two whose animations use the 100/99 facing entries and a
     * filled state 3 row.
     */
    static final boolean[] enemyDirectional = {true, false, false, false, true, false, false, false, false, false, false, false, false, false, false};
    // Shot effect kind: 0 bullet, 1 grenade, 2 laser, 3/4/5 the boss bullets.
    static final byte[] shotKinds = {0, 0, 1, 0, 0, 0, 0, 4, 0, 2, 2, 2, 5, 3, 0};
    /**
     * Identity order: kinds load as 0, 1, ..., 14.
     */
    static final byte[] enemyLoadOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    // Resource paths without ".bin"; kind 4 has no strip of its own.
    static final String[] enemySpriteFiles = {"/enemy0", "/enemy1", "/enemy2", "/enemy3", null, "/enemy5", "/enemy6",
        "/enemy7", "/enemy8", "/enemy9", "/enemy10", "/enemy11", "/enemy12", "/enemy13", "/enemy14"};
    /**
     * Every entry is null.
     */
    static final String[] enemyAnimFiles = new String[15];
    /**
     * Non-null exactly for the kinds whose state 2 (dying) row in enemyAnimations is filled: 0, 1,
     * 2, 4, 6, 13, 14.
     */
    static final String[] enemyBodyFiles = {"/deaths", "/deaths", "/deaths", null, "/deaths", null, "/deaths",
        null, null, null, null, null, null, "/deaths", "/deaths"};
    /**
     * True for the same kinds as arrestable (0, 1, 2, 6), and those kinds' extra file is the
     * surrender strip.
     */
    static final boolean[] enemyHasExtraFrames = {true, true, true, false, false, false, true, false, false, false, false, false, false, false, false};
    static final String[] enemyExtraFiles = {"/surrender", "/surrender", "/surrender", null, null, null, "/surrender",
        null, null, null, null, null, null, null, null};

    // ---- items: 0 crate (hit 6 times, damaged look below 3), 1 block (indestructible),
    // 2 explosive barrel (explodes after 2 hits); PNG "/"+name+".png", two frames stacked ----
    static final int[] itemWidths = {24, 24, 24};
    static final int[] itemHeights = {24, 24, 24};
    /**
     * Hits left: 6 for the crate and 2 for the barrel. The block's 999 stays untouched, as
     * CombatTest checks.
     */
    static final int[] itemDefaultTimers = {6, 999, 2};
    /**
     * The crate switches to its damaged look once its timer falls below 3.
     */
    static final int[] itemBlinkTimes = {3, 0, 0};
    /**
     * Bare names: the leading "/" and ".png" are added around them.
     */
    static final String[] itemImageFiles = {"item0", "item1", "item2"};

    // ---- shots, blasts, HUD sprites ----
    static final int[] frameCounts = {1, 4, 1, 1, 1, 1};                // [1]: grenade spin steps
    /**
     * One 5 px frame per shot direction 0..7, so direction d starts at row 5*d (d=7 -> row 35).
     */
    static final int[] bulletHeights = {5, 5, 5, 5, 5, 5, 5, 5};         // ammo.bin, W 5, per direction
    static final int[] bulletOffsets = {0, 5, 10, 15, 20, 25, 30, 35};
    /**
     * Frame 0 is diagonal (12 rows) and frame 1 straight (4 rows), starting at row 12.
     */
    static final int[] laserHeights = {12, 4};                           // laser.bin, W 12: diagonal, straight
    static final int[] laserOffsets = {0, 12};
    /**
     * Frames 0..2 last two entries each and frame 3 lasts three. Strip frame f starts at row 48*f
     * (f=3 -> row 144).
     */
    static final byte[] explosionFrames = {0, 0, 1, 1, 2, 2, 3, 3, 3};  // last entry is never drawn
    static final int[] explosionHeights = {48, 48, 48, 48};              // explosions60.bin, W 48
    static final int[] explosionOffsets = {0, 48, 96, 144};
    static final int[] plasmaHeights = {12, 12, 12};                     // flames60.bin, W 29
    static final int[] plasmaOffsets = {0, 12, 24};
    /**
     * Two entries because kind 5's strip holds two frames.
     */
    static final int[] plasmaOffsetsY = {18, 18};                        // per kind-5 frameId
    static final int[] jetFlameHeights = {16, 16};                       // jetflamess60.bin, W 13
    static final int[] jetFlameOffsets = {0, 16};
    /**
     * Two frames 20 px apart (the second at row 20); no offset table is kept for them.
     */
    static final int[] armHeights = {20, 20};                            // arms60.bin, W 30, pitch 20
    /**
     * Each 12 px badge frame is held for three entries, so entry i shows frame i/3 (i=7 -> frame
     * 2).
     */
    static final int[] cursorFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3}; // badge.bin, 12x12 frames

    // ---- player: sets 0 walk, 1 idle, 2 shoot, 3 crouch, 4 crouch shoot, 5 jump, 6 shoot up,
    // 7 shoot diagonal, 8 shoot in the air; each entry is a frameId of playerPartLayouts ----
    static final int[][] playerAnimations = {{1, 1, 2, 2}, {0}, {3, 3, 3}, {4}, {5, 5, 5}, {6}, {7, 7, 7}, {8, 8, 8}, {9, 9, 9}};
    // [set][frameId]{upperRow, lowerRow, upperDx, upperDy, lowerDx, lowerDy}; every set holds the
    // same 10 frames (filled below). Crouching lowers the upper body by 23 px over the legs.
    static final int[][][] playerPartLayouts = new int[9][][];
    /**
     * {height, first row} of each upper-body frame; upperRow (0..3) in playerPartLayouts indexes
     * this.
     */
    static final int[][] upperBodyFrames = {{30, 0}, {30, 30}, {30, 60}, {30, 90}};   // robotops60.bin, W 59
    /**
     * {height, first row} of each leg frame; lowerRow (0..2) indexes this.
     */
    static final int[][] lowerBodyFrames = {{35, 0}, {35, 35}, {35, 70}};             // robobottoms60.bin, W 36
    // Death: playerDeathFrames[tick] -> frame of robodeaths60.bin (W 38), drawn feet-aligned.
    static final int[] playerDeathFrames = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Each frame is 20 px shorter than the one before, so with feet alignment the later frames sit
     * lower on screen.
     */
    static final int[] playerDeathHeights = {65, 45, 25};
    /**
     * Running sums of the heights: 0, 65, then 65+45 = 110.
     */
    static final int[] playerDeathOffsets = {0, 65, 110};
    /**
     * All zero; only its length carries meaning.
     */
    static final byte[] endingFrames = new byte[30];   // length = ticks the death animation runs

    // ---- levels 0..9 ----
    static final int[] levelMapIds = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0};      // tile style 0..2
    static final int[] styleBackgrounds = {0, 1, 0};                      // background image per style
    /**
     * Per style; a tile id of 24 or more is not solid.
     */
    static final int[] tileLimits = {24, 24, 24};                         // tiles below this are solid
    /**
     * Level 5 starts further right at 100, matching its text: the player faces left and the exit
     * is on the left.
     */
    static final int[] levelStartX = {40, 40, 40, 40, 40, 100, 40, 40, 40, 40}; // player screen x
    /**
     * Only levels 0 and 2 give a hostage count (1 and 2, as their texts say); the rest hold -1.
     */
    static final int[] hostagesPerLevel = {1, -1, 2, -1, -1, -1, -1, -1, -1, -1};
    /**
     * True only for level 6, whose text asks the player to defeat every enemy.
     */
    static final boolean[] clearRequired = {false, false, false, false, false, false, true, false, false, false};
    /**
     * Indexed by level 0..9, like levelSubMessages.
     */
    static final String[] levelMessages = {"LEVEL CLEARED", "LEVEL CLEARED", "LEVEL CLEARED", "EXIT REACHED",
        "LEVEL CLEARED", "EXIT REACHED", "AREA CLEARED", "LEVEL CLEARED", "EXIT REACHED", "LEVEL CLEARED"};
    static final String[] levelSubMessages = {"WELL DONE", "WELL DONE", "WELL DONE", "WELL DONE", "WELL DONE",
        "WELL DONE", "WELL DONE", "WELL DONE", "WELL DONE", "WELL DONE"};
    // News pages before each level; a page starting with '%' ends the text.
    static final String[][] levelTexts = {
        {"Level 1. Training. Follow the hints at the top of the screen.", "Walk to the hostage at the end to free it and finish.", "%"},
        {"Level 2. A big machine on wheels guards this street.", "It can only be hit on its top. Jump and fire to hit it.", "%"},
        {"Level 3. Hostages are held here.", "Walk to two hostages to free them and finish the level.", "%"},
        {"Level 4. Gunmen hold the building.", "Walk on and find the exit to finish the level.", "%"},
        {"Level 5. A walking robot guards the plant.", "Destroy it to finish. Fire at its top. The manager cannot be arrested.", "%"},
        {"Level 6. You start facing left.", "The exit is back on the left side of the level.", "%"},
        {"Level 7. Gang members fill the area.", "Defeat every enemy to clear the level.", "%"},
        {"Level 8. A boss rides the lift.", "Fire up and across at him. Defeat him to finish.", "%"},
        {"Level 9. The way out is at the far right.", "Climb up and reach the exit at the top.", "%"},
        {"Level 10. The last fight.", "Defeat the boss to end the game.", "%"}};
    // Level 0 hints: pair i shows when the player passes tile column hintPositions[i].
    static final int[] hintPositions = {3, 8, 13, 18, 23, 28, 33, 38};
    /**
     * Texts come in pairs: hintTexts[2i] and [2i+1] go with hintPositions[i], so column 13 shows
     * "PRESS 8 OR DOWN" / "TO CROUCH". That makes 16 texts for 8 positions.
     */
    static final String[] hintTexts = {"PRESS 4 OR 6", "TO WALK", "PRESS 7 9 OR UP", "TO JUMP",
        "PRESS 8 OR DOWN", "TO CROUCH", "PRESS 5", "TO FIRE AHEAD", "PRESS 2", "TO FIRE UP",
        "PRESS 1 OR 3 TO", "FIRE DIAGONALLY", "ON A LIFT", "PRESS 0 TO MOVE IT", "WALK TO A HOSTAGE", "TO FREE IT"};
    // Pickup kinds 0..6 (the menu font has no '+').
    static final String[] pickupNames = {"HEALTH 20", "HEALTH 100", "200 POINTS", "500 POINTS",
        "LASER 50", "RAPID FIRE 60", "SPREAD GUN 20"};
    /**
     * Every difficulty starts with 3 continues.
     */
    static final int[] startingContinues = {3, 3, 3, 3, 3, 3};   // index = difficulty (0 by default)

    static {
        // Enemy strips: n[k] frames of one height each, packed; kind 4 describes kind 0's frames.
        int[] n = {10, 4, 4, 2, 10, 2, 6, 4, 3, 2, 2, 2, 4, 5, 4};
        // n[k] must cover every frameId used by the kind's non-dying rows. For example, kind 13's
        // second attack reaches frame 4 of its 5.
        for (int k = 0; k < 15; k++) {
            // Kind 4 borrows kind 0's 75 px pitch for the shared strip; its own 62 in enemyHeights
            // is only its box.
            int h = enemyHeights[k == 4 ? 0 : k];
            enemyFrameHeights[k] = new int[n[k]];
            enemyFrameOffsets[k] = new int[n[k]];
            for (int f = 0; f < n[k]; f++) {
                enemyFrameHeights[k][f] = h;
                // Frames are packed: kind 1 (h = 64) frame 2 starts at row 128, and kind 4 frame 3
                // starts at 3*75 = 225, as in kind 0.
                enemyFrameOffsets[k][f] = f * h;
            }
        }
        // Player frames 0 stand, 1-2 walk, 3 shoot, 4 crouch, 5 crouch shoot, 6 jump, 7 shoot up,
        // 8 shoot diagonal, 9 shoot in the air.
        int[][] p = {{0, 0, 0, 0, 0, 30}, {0, 1, 0, 0, 0, 30}, {0, 2, 0, 0, 0, 30}, {1, 0, 0, 0, 0, 30},
            {0, 0, 0, 23, 0, 30}, {1, 0, 0, 23, 0, 30}, {0, 1, 0, 0, 0, 30}, {2, 0, 0, 0, 0, 30},
            {3, 0, 0, 0, 0, 30}, {1, 1, 0, 0, 0, 30}};
        // All nine sets get the same array p, not copies, so editing a row through one set changes
        // it in every set.
        for (int s = 0; s < 9; s++) {
            playerPartLayouts[s] = p;
        }
    }
}
