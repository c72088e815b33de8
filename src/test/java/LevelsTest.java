/*
 * Plays through all ten levels in one game, entering each through its level text and ending it
 * with the #007 cheat. For each level it checks the map size against SIZES, that the hero comes to
 * rest on the ground, and which enemy kinds were placed. table reads a static int array from the
 * game's GameData class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/** Loads every level in turn through the program's own level start (New Game, then #007). */
public class LevelsTest extends GameTest {
    /**
     * Map columns and rows of each level, indexed by levelIndex.
     */
    private static final int[][] SIZES = {{48, 9}, {50, 10}, {50, 10}, {56, 10}, {64, 10},
        {50, 10}, {50, 10}, {48, 14}, {75, 10}, {50, 10}};

    @Test
    public void everyLevelLoadsWithItsMapKindsAndTheHeroOnTheGround() throws Exception {
        keys(-5, -5);
        for (int level = 0; level < 10; level++) {
            final int l = level;
            await("level text " + l, () -> bool("waitingForKey") && int_("levelIndex") == l);
            enterLevel();
            assertEquals("columns of level " + l, SIZES[l][0], int_("mapColumns"));
            assertEquals("rows of level " + l, SIZES[l][1], int_("mapRows"));
            // Standing means onGround with playerY unchanged over 200 ms, so a hero still falling
            // is polled again.
            await("hero stands on the ground of level " + l, () -> {
                int y = int_("playerY");
                Thread.sleep(200);
                return bool("onGround") && int_("playerY") == y;
            });
            int[] kinds = (int[]) get("enemyKind");
            int hostages = 0;
            boolean[] seen = new boolean[15];
            // Kind 3 is counted as a hostage, and the count must reach GameData's minimum for the
            // level.
            for (int k : kinds) {
                seen[k] = true;
                hostages += k == 3 ? 1 : 0;
            }
            assertTrue("hostages of level " + l, hostages >= table("hostagesPerLevel")[l]);
            assertTrue("level 1 swaps kind 2 for its boss", l != 1 || seen[12] && !seen[2]);
            assertTrue("level 4 has 20+ enemies, kind 7 and kind 14",
                    l != 4 || kinds.length >= 20 && seen[7] && kinds[19] == 14);
            assertTrue("level 7 swaps kind 0 for its boss", l != 7 || seen[13] && !seen[0]);
            assertTrue("level 9 swaps kind 6 for its boss", l != 9 || seen[14] && !seen[6]);
            assertNull("no load error on level " + l, get("firstError"));
            // The last level is not skipped, because the cheat there leads to the ending.
            if (l < 9) {
                keys(35, 48, 48, 55);
            }
        }
    }

    private int[] table(String name) throws Exception {
        // The class is loaded through the screen's class loader, so it is the GameData the running
        // game uses.
        Field f = emu.current().getClass().getClassLoader().loadClass("GameData").getDeclaredField(name);
        f.setAccessible(true);
        return (int[]) f.get(null);
    }
}
