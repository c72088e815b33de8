/*
 * Covers play-time controls through the emulator: the pause menu on the left soft key, the '*'
 * sound toggle, the #007 cheat, hiding the game screen behind another displayable, and the blood
 * setting from the application property. play starts each game from the main menu and leaves it
 * running. assertBlood moves an enemy next to the player, holds fire, and runs a check on the
 * display thread after each tick. That check paints the screen through PlayerTest.paint and sorts
 * blood-coloured pixels by the enemy's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/** Pause menu, star key, cheat, hiding the screen, blood setting. */
public class PauseTest extends GameTest {
    static final int UP = -1, DOWN = -2, OK = -5, SOFT_L = -6, SOFT_R = -7;

    /** PLAY, New Game (Yes if asked), then into play. */
    void play() throws Exception {
        keys(OK, OK);
        // When the second OK leads to the confirm screen 17, a third OK accepts it.
        if (int_("menuScreen") == 17) {
            keys(OK);
        }
        enterLevel();
    }

    /**
     * The playing flag of element i of one of the screen's sound arrays.
     */
    boolean playing(String array, int i) throws Exception {
        return Emulator.getBool(((Object[]) get(array))[i], "playing");
    }

    @Test
    public void leftSoftKeyPausesAndTheMenuContinuesTogglesSoundOrExits() throws Exception {
        play();
        // -4 is RIGHT; press keeps it held.
        emu.press(-4);
        await("walking", () -> bool("rightHeld"));
        emu.press(SOFT_L);
        await("paused", () -> bool("paused"));
        emu.release(SOFT_L);
        int x = int_("cameraX"), f = int_("frameCount");
        await("frames", () -> int_("frameCount") > f + 5);
        // The camera holds still for five frames while Right stays held, so pausing stops the
        // update.
        assertEquals("frozen though Right is held", x, int_("cameraX"));
        emu.release(-4);
        // The pause rows are 0 CONTINUE, 1 SOUND and 2 EXIT. Three DOWNs wrap back to 0 and UP
        // wraps to 2.
        keys(DOWN, DOWN, DOWN, UP);
        eq("subMenu", 2); // wraps both ways
        keys(UP, 53); // '5' on SOUND
        await("sound off", () -> !bool("soundEnabled"));
        keys(UP, OK); // CONTINUE
        await("running again", () -> !bool("paused"));
        // The menu reopens on row 0, UP wraps to EXIT, and the left soft key also selects a row.
        keys(SOFT_L, UP, SOFT_L); // EXIT
        await("are you sure", () -> bool("showConfirm"));
        // The right soft key answers No.
        keys(SOFT_R);
        await("back to the pause menu", () -> !bool("showConfirm") && bool("paused"));
        // EXIT is still selected, so two left soft keys pick it and confirm it.
        keys(SOFT_L, SOFT_L);
        eq("menuScreen", 1);
        assertFalse(bool("gameRunning") || bool("paused"));
    }

    @Test
    public void starKeyTogglesAndSavesSoundAndSoundsPlayOnlyWhenOn() throws Exception {
        // 42 is the '*' key, which does nothing outside play.
        keys(42);
        assertTrue("no toggle outside play", bool("soundEnabled"));
        play();
        keys(42);
        await("sound off", () -> !bool("soundEnabled"));
        // OK fires, yet none of the four sound effects play while sound is off.
        keys(OK); // fire
        for (int i = 0; i < 4; i++) {
            assertFalse("no effect while off", playing("sounds", i));
        }
        keys(42);
        // Turning sound on plays the third tone clip as a confirmation.
        await("on, with its confirm tone", () -> bool("soundEnabled") && playing("toneClips", 2));
        await("tone cooldown over", () -> System.currentTimeMillis() > (Long) get("nextSoundTime"));
        keys(OK);
        // The shot sound is sounds[2].
        await("shot sound", () -> playing("sounds", 2));
        keys(42);
        await("off again", () -> !bool("soundEnabled"));
        emu = emu.restart("blood: red");
        awaitMenu();
        assertFalse("saved", bool("soundEnabled"));
    }

    @Test
    public void hashZeroZeroSevenSkipsTheLevel() throws Exception {
        play();
        keys(35, 48, 48, 55);
        await("level 1 text", () -> int_("levelIndex") == 1 && bool("waitingForKey") && !bool("gameRunning"));
    }

    @Test
    public void cheatCountsOnlyInPlayAndInOrder() throws Exception {
        // Cheat keys sent before play are not counted.
        keys(35, 48, 48, 55);
        assertFalse(bool("canAdvance"));
        play();
        // The sequence # 0 7 0 0 # 7 holds no run of # 0 0 7, so the level goes on.
        keys(35, 48, 55, 48, 48, 35, 55);
        int f = int_("frameCount");
        await("frames", () -> int_("frameCount") > f + 3);
        assertEquals(0, int_("levelIndex"));
        assertTrue(bool("gameRunning") && !bool("canAdvance"));
    }

    @Test
    public void hidingTheScreenStopsTheTuneReleasesKeysAndPauses() throws Exception {
        Display display = Display.getDisplay(emu.midlet);
        // game keeps the game screen so its fields can still be read while the Form is current.
        Displayable game = emu.current();
        assertTrue(playing("toneClips", 3));
        display.setCurrent(new Form("call"));
        await("tune stopped", () -> !Emulator.getBool(((Object[]) Emulator.get(game, "toneClips"))[3], "playing"));
        display.setCurrent(game);
        play();
        emu.press(-4);
        await("walking", () -> bool("rightHeld"));
        display.setCurrent(new Form("call"));
        // The game releases the held Right itself, before the test lets go of the key.
        Emulator.waitFor("keys released, paused", 5000,
                () -> !Emulator.getBool(game, "rightHeld") && Emulator.getBool(game, "paused"));
        emu.release(-4);
        display.setCurrent(game);
        await("shown", () -> emu.current() == game);
        keys(OK); // CONTINUE
        await("running", () -> !bool("paused") && bool("gameRunning"));
    }

    @Test
    public void bloodPropertyPicksRedGreenOrNone() throws Exception {
        // The property gives bloodType 1 (red) or 2 (green). A restart with no property gives -1,
        // no blood sprites, and so no blood pixels.
        assertBlood(1, 0xffcc0000);
        emu = emu.restart("blood: green");
        awaitMenu();
        assertBlood(2, 0xffeeeeee);
        emu = emu.restart();
        awaitMenu();
        assertNull(get("bloodSprites"));
        assertBlood(-1, 0);
    }

    /**
     * Shoots enemy 0 to death, painting (after each tick) each frame where it is marked hit and its
     * first dying frame, and counts blood pixels: red sprite 0xfc00 -> 0xffcc0000, the green
     * setting's 0xfeee -> 0xffeeeeee.
     */
    void assertBlood(int type, int colour) throws Exception {
        // bloodType is a field of the MIDlet, not of the game screen.
        assertEquals(type, Emulator.getInt(emu.midlet, "bloodType"));
        play();
        Object s = emu.current();
        // Enemy 0 stands 400 px away: placed 50 px in front of the player instead of walking there.
        synchronized (s) {
            ((int[]) get("enemyX"))[0] = int_("playerX") + 50;
        }
        int[] seen = new int[4]; // blood on hit frames, on the dying frame, wrong colour; hit frames
        // Holding OK fires continuously until the enemy dies.
        emu.press(OK);
        awaitEachTick("enemy 0 dies", () -> {
            // A surrendered enemy shows no hit mark: it stands up again, so each hit is seen.
            ((boolean[]) get("criminalStunned"))[0] = false;
            int state = ((int[]) get("enemyState"))[0];
            // The tick is skipped unless the enemy is alive and its hit mark lasts past gameTicks,
            // or it is dying with a frame index of 0 or more.
            if (state != 2 && ((long[]) get("enemyHitUntil"))[0] <= (Long) get("gameTicks")
                    || state == 2 && ((int[]) get("enemyFrame"))[0] < 0) {
                return false; // not marked hit, or the dying frame is not drawn yet
            }
            int[] frame = new int[3];
            for (int p : PlayerTest.paint(this)) {
                if (p == 0xffcc0000 || p == 0xffeeeeee) {
                    // Slot 2 takes any blood pixel in the other colour, slot 1 the right colour on
                    // the dying frame, and slot 0 the right colour on a hit frame. Each slot
                    // counts at most once per frame.
                    frame[p != colour ? 2 : state == 2 ? 1 : 0] = 1;
                }
            }
            for (int i = 0; i < 3; i++) {
                seen[i] += frame[i];
            }
            // seen[3] counts the hit frames checked.
            seen[3] += state == 2 ? 0 : 1;
            return state == 2;
        });
        emu.release(OK);
        assertNull(get("firstError"));
        assertEquals("no other blood", 0, seen[2]);
        // With no blood (colour 0) both counters stay 0. Otherwise every hit frame and exactly one
        // dying frame show blood.
        assertEquals("blood on every hit", colour == 0 ? 0 : seen[3], seen[0]);
        assertEquals("blood on the dying frame", colour == 0 ? 0 : 1, seen[1]);
    }
}
