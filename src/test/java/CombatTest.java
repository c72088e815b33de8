/*
 * Plays levels of the game in the emulator and checks enemies, shots, objects and bosses by
 * pressing the game's keys and reading its private fields. Each test starts a level and moves the
 * hero by held keys (walk) or by setting his position directly (place). It then polls with await
 * or awaitEachTick until a state shows, and compares fields with GameData tables read through the
 * game's own class loader. Waits are timed in gameTicks, and shots() finds one owner's live effect
 * slots. After every test, firstError must still be null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.*;
import org.junit.Test;

/** Enemies and combat, played from the main menu with the game's own keys. */
public class CombatTest extends GameTest {

    /** Holds dir until the hero passes x or is stopped; with jump he hops over what stops him. */
    private void walk(int dir, int x, boolean jump) throws Exception {
        // The key stays held for the whole loop, so the hero keeps walking between polls.
        emu.press(dir);
        // The sign flip makes one test serve both directions: for -4, 40 vs x 100 gives (40-100)*1
        // = -60, so the loop goes on; for any other key it goes on while playerX is still above x.
        // It ends after three unmoved steps or 200 steps.
        for (int n = 0, stuck = 0; (int_("playerX") - x) * (dir == -4 ? 1 : -1) < 0 && stuck < 3 && n < 200; n++) {
            int from = int_("playerX");
            long t = tick();
            // One step is two game ticks, so a stop is judged over real frames and not over a
            // single poll.
            await("a step", () -> tick() >= t + 2);
            // Any movement resets the count, so only consecutive unmoved steps add up to a stop.
            stuck = int_("playerX") == from ? stuck + 1 : 0;
            // At the second unmoved step, with jump set, the direction is released, -1 is tapped
            // and the direction is held again for 500 ms, so the hop carries forward. The count
            // restarts after each hop, so with jump set only n ends a long stall.
            if (stuck == 2 && jump) {
                emu.release(dir);
                emu.tap(-1);
                emu.press(dir);
                Thread.sleep(500);
                stuck = 0;
            }
        }
        emu.release(dir);
    }

    /** Puts the hero at map x, used only where walking there by keys would take too long. */
    private void place(int x) throws Exception {
        // Waiting until playerX reads x, and for more than five further ticks, lets the game run a
        // few frames from the new spot before the test reads anything.
        PlayerTest.place(this, x);
        long t = tick();
        await("placed", () -> int_("playerX") == x && tick() > t + 5);
    }

    private int at(String f, int i) throws Exception {
        return ((int[]) get(f))[i];
    }

    private boolean on(String f, int i) throws Exception {
        return ((boolean[]) get(f))[i];
    }

    private long tick() throws Exception {
        return (Long) get("gameTicks");
    }

    /** A GameData table entry, from the class loader the game runs in. */
    private int data(String name, int i) throws Exception {
        // The emulator loads the game in its own class loader, so this test's own GameData would
        // be a separate class; loading it through the screen's loader reads the tables the game
        // really uses.
        Field f = screen.getClass().getClassLoader().loadClass("GameData").getDeclaredField(name);
        f.setAccessible(true);
        Object t = f.get(null);
        // Byte tables such as shotKinds are widened to int, so callers compare both kinds the same
        // way.
        return t instanceof int[] ? ((int[]) t)[i] : ((byte[]) t)[i];
    }

    /** Slots of the active shots of owner (an enemy index, -1 = the hero). */
    private List<Integer> shots(int owner) throws Exception {
        List<Integer> s = new ArrayList<>();
        // Scans 20 effect slots; a slot counts only while effectActive is set.
        for (int i = 0; i < 20; i++) {
            if (on("effectActive", i) && at("effectOwner", i) == owner) {
                s.add(i);
            }
        }
        return s;
    }

    @org.junit.After
    public void noErrorLogged() throws Exception {
        // Runs after every test, so a logged game error fails even a test whose own checks passed.
        assertEquals(null, get("firstError"));
    }

    @Test
    public void enemiesStandFaceTheHeroAndFireOnTheirDelay() throws Exception {
        playLevel(4);
        walk(-4, 100, false); // the jetpack flyer (index 2) comes into view
        // The bottom map row begins 24 px per row down, and an enemy stands on its top.
        int floor = (int_("mapRows") - 1) * 24;
        long[] due = {0};
        awaitEachTick("gunman 0 aims left", () -> {
            // Kept fresh on every tick while waiting, so due holds the state start time at the
            // tick the aim is first seen.
            due[0] = ((long[]) get("stateStartTimes"))[0];
            return at("enemyState", 0) == 3 && at("enemyFacing", 0) == 2
                    && at("enemyFrame", 0) == 2 && shots(0).isEmpty();
        });
        assertEquals("on the floor", floor, at("enemyY", 0) + data("enemyHeights", 0));
        assertEquals("gunman 1 faces the hero", 2, at("enemyFacing", 1));
        int x8 = at("enemyX", 2);
        await("gunman 0 fires", () -> !shots(0).isEmpty());
        assertTrue("not before its delay", tick() >= due[0]);
        int s = shots(0).get(0);
        assertEquals(data("shotKinds", 0), at("effectKinds", s));
        assertTrue("straight to the left", at("effectSpeedX", s) < 0 && at("effectSpeedY", s) == 0);
        Set<Integer> last = new HashSet<>(shots(0));
        int[] n = {last.size()};
        // Counts slots that were not in the previous poll, so each new shot adds one even while
        // older ones are still flying.
        await("a burst of three", () -> {
            List<Integer> now = shots(0);
            now.removeAll(last);
            n[0] += now.size();
            last.clear();
            last.addAll(shots(0));
            return n[0] == 3;
        });
        assertTrue("the flyer flies, free of gravity", at("enemyX", 2) != x8
                && at("enemyY", 2) + data("enemyHeights", 8) < floor);
    }

    @Test
    public void aGrenadeAndTheFlameUnitHurtTheHeroToDeath() throws Exception {
        playLevel(2);
        walk(-4, 180, false);
        await("the thrower (index 0) lobs a grenade", () -> !shots(0).isEmpty());
        int g = shots(0).get(0);
        assertEquals(data("shotKinds", 2), at("effectKinds", g));
        int vy = at("effectSpeedY", g);
        Set<Integer> spin = new HashSet<>();
        // Polls without sleeping so that short frame changes are seen before the grenade's slot
        // goes inactive.
        while (on("effectActive", g)) {
            spin.add(at("effectFrame", g));
        }
        assertTrue("it falls", at("effectSpeedY", g) > vy);
        assertTrue("it spins", spin.size() > 1);
        assertTrue("it blows up on the hero", on("explosionActive", 0));
        // With enemyDamage[2] = 10, the hero drops from 100 to 100 - 10 - 5 = 85.
        assertEquals("thrower's damage and the blast", 100 - data("enemyDamage", 2) - 5, int_("energy"));
        walk(-4, 280, false); // the flame unit (index 1) comes into view
        int x5 = at("enemyX", 1);
        await("it closes in", () -> Math.abs(at("enemyX", 1) - int_("playerX")) <= 30);
        assertTrue(at("enemyX", 1) < x5);
        int hp;
        long t;
        synchronized (screen) { // between two ticks
            hp = int_("energy");
            t = tick();
        }
        await("ten ticks", () -> tick() >= t + 10);
        // Kind 5 does 1 per tick of contact, so ten ticks take at least 10.
        assertTrue("it burns every tick", int_("energy") <= hp - 10 * data("enemyDamage", 5));
        await("at 0 the death starts", () -> bool("dying"));
        assertTrue(int_("energy") <= 0);
        await("the death animation runs", () -> int_("deathFrame") > 5);
    }

    @Test
    public void shotsKillAGunmanForPointsAndTheBossEndsTheLevel() throws Exception {
        playLevel(9);
        walk(-4, 110, false); // over the rapid-fire gun
        assertEquals(3, int_("weaponType"));
        emu.press(53);
        boolean[] stunned = {false};
        awaitEachTick("gunman 0 shot dead", () -> {
            stunned[0] |= on("criminalStunned", 0);
            return at("enemyState", 0) == 2;
        });
        emu.release(53);
        // Kind 0 gives 100 points; if it was ever stunned, the arrest penalty of 200 applies, for
        // 100 - 200 = -100.
        assertEquals(data("enemyScores", 0) - (stunned[0] ? data("arrestPenalty", 0) : 0), int_("levelScore"));
        await("its death frames end", () -> !on("enemyActive", 0));
        place(560); // past a crate, a block and two gunmen: the flame unit (index 3) comes
        emu.press(53);
        await("it blows up at once", () -> !on("enemyActive", 3));
        emu.release(53);
        // Kind 5's dying row in enemyAnimations is empty; the test expects it gone with an
        // explosion and never in state 2.
        assertTrue(at("enemyState", 3) != 2 && on("explosionActive", 0));
        place(920); // past a barrel, a gunman and a block: before the boss (index 5)
        int score = int_("levelScore");
        emu.press(53);
        await("the boss is shot down", () -> at("enemyHealth", 5) <= 0);
        emu.release(53);
        assertEquals(2, at("enemyState", 5));
        assertTrue("the level ends", bool("canAdvance") && bool("levelCompleteShowing") && !bool("gameRunning"));
        // Index 5 is kind 14, so the score rises by 1000.
        assertEquals(score + data("enemyScores", 14), int_("levelScore"));
    }

    @Test
    public void objectsTakeHitsAndTheBarrelBlastHurtsAround() throws Exception {
        playLevel(0);
        walk(-4, 300, true);
        walk(-4, 400, false); // stopped by the crate (object 0)
        // keys(-2) is used in pairs here: the first crouches, the next stands again.
        keys(-2); // crouched: a standing shot flies over it
        emu.press(53);
        await("the crate takes hits until it is gone", () -> !on("objectVisible", 0));
        emu.release(53);
        // The crate starts at 6 hits and is expected to reach 0 or below.
        assertTrue(at("itemTimers", 0) <= 0);
        keys(-2);
        place(580); // past hints and a gunman
        walk(-4, 700, false); // stopped by the barrel (object 1)
        keys(-2);
        int hp = int_("energy");
        emu.press(53);
        await("the barrel blows up", () -> on("explosionActive", 0));
        emu.release(53);
        assertTrue(!on("objectVisible", 1));
        // one blast for each shot that hits it in the same tick
        assertTrue("it hurts the hero", int_("energy") <= hp - 5 && (hp - int_("energy")) % 5 == 0);
        // Kind 1 starts with 3 health, so one blast of 5 leaves at most -2.
        assertTrue("and the gunman behind it", at("enemyHealth", 1) <= 3 - 5
                && (at("enemyState", 1) == 2 || on("criminalStunned", 1)));
        keys(-2);
        walk(-4, 800, false); // stopped by the block (object 2)
        keys(-2);
        int far = 0;
        long fired = (Long) get("lastShotTick");
        emu.press(53);
        // Polls for two seconds, keeping the largest shot x; effectX is divided by 100 to compare
        // with pixel positions.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            for (int i : shots(-1)) {
                far = Math.max(far, at("effectX", i) / 100);
            }
        }
        emu.release(53);
        assertTrue("the hero fired", (Long) get("lastShotTick") > fired);
        // The block is 24 px wide, so no shot may reach past its right edge.
        assertTrue("no shot got past the block", far < at("itemXs", 2) + 24);
        // 999 is the block's starting timer, and it must stay unchanged.
        assertEquals("it never breaks", 999, at("itemTimers", 2));
    }

    @Test
    public void crouchingDucksTheGunmansHighShot() throws Exception {
        playLevel(0);
        keys(-2);
        place(400); // 85 px before the first gunman (index 0), past a block and the crate
        int hp = int_("energy");
        await("a shot comes", () -> !shots(0).isEmpty());
        await("and flies on", () -> shots(0).isEmpty());
        assertEquals("ducked", hp, int_("energy"));
        keys(-2);
        await("the next shot", () -> !shots(0).isEmpty());
        await("hits", () -> shots(0).isEmpty());
        // The gunman at index 0 uses kind 1's damage, 5.
        assertEquals(hp - data("enemyDamage", 1), int_("energy"));
    }

    @Test
    public void theLevel4BossesFightAndTakeHitsOnlyAsTheirCodeSays() throws Exception {
        playLevel(4);
        place(1000); // past 19 enemies, before the manager (index 19, kind 14)
        emu.press(53);
        await("the manager is hit", () -> get("messageLine1") != null);
        emu.release(53);
        // Kind 14 has 30 health, and the hit must leave it at that.
        assertEquals("and cannot be hurt", data("enemyMaxHealth", 14), at("enemyHealth", 19));
        place(1230); // past a block, 95 px before the walking robot (index 20)
        // Kind 7 starts with 40 health.
        int full = data("enemyMaxHealth", 7);
        keys(-2);
        long t = tick();
        emu.press(53);
        await("20 ticks of fire", () -> tick() > t + 20);
        emu.release(53);
        assertTrue((Long) get("lastShotTick") > t);
        assertEquals("crouched shots pass under its hit area", full, at("enemyHealth", 20));
        keys(-2);
        emu.press(53);
        await("a standing shot hurts it", () -> at("enemyHealth", 20) < full);
        emu.release(53);
        emu.press(-4);
        // Walking toward it brings state 9 (retreat); walking away, below, brings state 8
        // (advance).
        await("it backs off from a hero too close", () -> at("enemyState", 20) == 9);
        emu.release(-4);
        await("its rocket flies", () -> bool("rocketActive"));
        emu.press(-3);
        await("it walks up to a hero too far", () -> at("enemyState", 20) == 8);
        emu.release(-3);
    }

    @Test
    public void theWheeledBossPatrolsTheKeeperKeepsItsDistanceTheLiftBossRides() throws Exception {
        playLevel(1);
        place(850); // 115 px before the wheeled boss (index 3)
        int[] x = {at("enemyX", 3)};
        awaitEachTick("it fires from a standstill", () -> {
            // Every change in x between ticks must be a multiple of 7.
            assertEquals("patrol steps of 7", 0, (at("enemyX", 3) - x[0]) % 7);
            x[0] = at("enemyX", 3);
            return at("enemyState", 3) == 1;
        });
        awaitEachTick("the burst ends", () -> {
            // While state 1 lasts, x may not change.
            assertTrue(at("enemyState", 3) != 1 || at("enemyX", 3) == x[0]);
            return at("enemyState", 3) != 1;
        });
        skipLevels(4);
        Thread.sleep(300);
        walk(-3, 930, false); // the keeper (index 3) picks a distance once the hero is near
        await("it keeps that distance", () -> at("enemyAux", 3) != 0 && at("enemyState", 3) == 6
                && Math.abs(Math.abs(at("enemyX", 3) + 20 - int_("playerX") - 29) - at("enemyAux", 3)) <= 3);
        assertEquals("facing the hero", 6, at("enemyFacing", 3));
        skipLevels(2);
        place(470); // 110 px before the lift boss (index 0)
        // Kind 13 is 64 high, so with liftY 300 the boss must sit at 300 - 64 - 5 = 231.
        int h = data("enemyHeights", 13);
        int[] lift = {0};
        awaitEachTick("it stops the lift to fire", () -> {
            assertEquals("on the lift", at("liftY", 0) - h - 5, at("enemyY", 0));
            lift[0] = at("liftY", 0);
            return at("enemyState", 0) == 1;
        });
        awaitEachTick("and rides on", () -> {
            assertEquals(at("liftY", 0) - h - 5, at("enemyY", 0));
            // The lift must hold still for as long as the boss fires.
            assertTrue(at("enemyState", 0) != 1 || at("liftY", 0) == lift[0]);
            return at("enemyState", 0) != 1;
        });
    }
}
