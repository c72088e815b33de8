/*
 * Plays chosen levels with playLevel, moves the hero with PlayerTest.place and walk, and checks
 * hostage rescues, surrender and arrest, pickups, on-screen messages and the HUD pixels read from
 * PlayerTest.frame or paint. After every test noError requires firstError to be null or
 * "framesame". Pixels are indexed y * 176 + x.
 */
import static org.junit.Assert.*;

import org.junit.*;

/** Hostages, arrests, pickups, messages and the HUD. */
public class PickupTest extends GameTest {
  @After
  public void noError() throws Exception {
    // Prefixing "" turns null into the text "null", so one pattern covers both accepted values.
    assertTrue(("" + get("firstError")).matches("null|framesame"));
  }

  boolean[] ba(String f) throws Exception {
    return (boolean[]) get(f);
  }

  String msg() throws Exception {
    return get("messageLine1") + " " + get("messageLine2");
  }

  /** The pickup slot holding a kind. */
  int slot(int kind) throws Exception {
    // Scans from slot 0 for the first active slot of that kind. With no such slot the index runs
    // past the arrays and throws.
    int s = 0;
    while (!ba("pickupActive")[s] || ia("pickupKinds")[s] != kind) {
      s++;
    }
    return s;
  }

  @Test
  public void hostagesAreFreedByWalkingIntoThem() throws Throwable {
    playLevel(2);
    // placed 26 columns on
    PlayerTest.place(this, 630);
    // -4 walks right until one hostage is freed, worth 1000.
    PlayerTest.walk(this, -4, () -> int_("hostagesRescued") == 1);
    assertEquals(1000, int_("levelScore"));
    assertEquals("HOSTAGES LEFT: 1", msg());
    // -1 is an opaque white pixel of the score digits in row 5.
    assertEquals("score 1000", -1, PlayerTest.frame(this)[5 * 176 + 147]);
    // The freed hostage drops a kind 1 pickup, which lands at y 198.
    int s = slot(1);
    await("drop lands", () -> ba("pickupLanded")[s]);
    assertEquals(198, ia("pickupYs")[s]);
    PlayerTest.walk(this, -4, () -> !ba("pickupActive")[s]);
    // Collecting it shows its name with no second line.
    assertEquals("HEALTH 100 null", msg());
    // Placed further on, the second hostage ends the level at 2000.
    PlayerTest.place(this, 990);
    PlayerTest.walk(this, -4, () -> bool("canAdvance"));
    assertEquals(2000, int_("levelScore"));
  }

  /** Level 4's gunmen, each brought before the player, are shot until one surrenders. */
  int surrender() throws Throwable {
    // Each gunman (kind below 3) is put 90 px ahead and shot with '5' until it surrenders or dies.
    // The first that surrenders is returned after its pose colour is checked at offset 20, 24 on
    // screen.
    playLevel(4);
    int[] kind = ia("enemyKind"), ex = ia("enemyX"), st = ia("enemyState");
    boolean[] crim = ba("criminalStunned");
    for (int i = 0; ; i++) {
      int e = i;
      if (kind[e] < 3) {
        synchronized (screen) {
          ex[e] = int_("playerX") + 90;
        }
        PlayerTest.walk(this, 53, () -> crim[e] || st[e] == 2);
        if (crim[e]) {
          int[] f = PlayerTest.frame(this);
          assertEquals("pose", 0xFFBB8844, f[(ia("enemyY")[e] - int_("cameraY") + 24) * 176 + ex[e] - int_("cameraX") + 20]);
          return e;
        }
      }
    }
  }

  @Test
  public void surrenderedEnemyIsArrested() throws Throwable {
    int e = surrender(), b = int_("levelScore");
    // Walking into a surrendered enemy removes it and adds 500.
    PlayerTest.walk(this, -4, () -> !ba("enemyActive")[e]);
    assertEquals(b + 500, int_("levelScore"));
    assertEquals("Criminal arrested! null", msg());
  }

  @Test
  public void arrestingTheLastEnemyClearsLevelSix() throws Throwable {
    playLevel(6);
    boolean[] on = ba("enemyActive");
    // the others are gone and gunman 0, before the player, has surrendered
    synchronized (screen) {
      // With every other enemy inactive, gunman 0 is the last, so arresting it ends the level.
      for (int i = 1; i < on.length; i++) {
        on[i] = false;
      }
      ba("criminalStunned")[0] = true;
      ia("enemyX")[0] = int_("playerX") + 90;
    }
    PlayerTest.walk(this, -4, () -> !on[0]);
    await("level end", () -> bool("canAdvance"));
  }

  @Test
  public void shootingASurrenderedEnemyCostsItsPenalty() throws Throwable {
    int e = surrender(), b = int_("levelScore");
    PlayerTest.walk(this, 53, () -> !ba("criminalStunned")[e]);
    // Net -100: 100 for the hit, less the 200 penalty.
    assertEquals(b + 100 - 200, int_("levelScore"));
  }

  @Test
  public void pickupsAreCollectedWithTheirNames() throws Exception {
    playLevel(3);
    String[] name = {"RAPID FIRE 60", "HEALTH 100", "200 POINTS", "500 POINTS"};
    for (int l = 0; l < 4; l++) {
      // Levels 3 to 6 hold pickups of kinds 5, 1, 2 and 3 in turn. The hero walks toward each ('4'
      // left if it is behind, otherwise Right), then skipLevels moves to the next level.
      int k = new int[] {5, 1, 2, 3}[l], s = slot(k), b = int_("levelScore");
      PlayerTest.walk(this, ia("pickupXs")[s] < int_("playerX") ? 52 : -4, () -> !ba("pickupActive")[s]);
      assertEquals(name[l] + " null", msg());
      assertEquals(k == 2 ? 200 : k == 3 ? 500 : 0, int_("levelScore") - b);
      assertEquals(100, int_("energy"));
      // Rapid fire sets weapon 3 with 60 rounds; otherwise weapon 1 with 0 rounds, which the HUD
      // shows as infinity.
      assertEquals(k == 5 ? "3 60" : "1 0", int_("weaponType") + " " + int_("ammoCount"));
      skipLevels(1);
    }
  }

  @Test
  public void hintsAndExitMessagesEndTheLevel() throws Exception {
    playLevel(0);
    PlayerTest.walk(this, -4, () -> msg().equals("PRESS 4 OR 6 TO WALK"));
    PlayerTest.walk(this, -4, () -> msg().equals("PRESS 7 9 OR UP TO JUMP"));
    await("message gone", () -> get("messageLine1") == null);
    // A message is cleared more than 30 ticks after messageTime.
    assertTrue((Long) get("gameTicks") > (Long) get("messageTime") + 30);
    for (int l = 3; l < 6; l += 2) {
      // Three skips reach level 3. After it ends, '5' enters level 4 and one skip reaches level 5.
      for (int i = l == 3 ? 3 : 1; i > 0; i--) {
        skipLevels(1);
      }
      // placed before the exit zone (level 3: x 1104..1152; level 5: x < 192), 40 columns on
      PlayerTest.place(this, l == 3 ? 1085 : 210);
      PlayerTest.walk(this, l == 3 ? -4 : 52, () -> msg().equals("EXIT REACHED WELL DONE"));
      // The hero stops within 12 px of the exit zone's edge.
      assertEquals(l == 3 ? 1112 : 183, int_("playerX"), 12);
      assertFalse(bool("levelCompleteShowing"));
      await("level complete", () -> bool("levelCompleteShowing") && bool("canAdvance"));
      keys(53);
      enterLevel();
    }
  }

  /** The health bar is 20 + hp / 3 px wide in colour c. */
  void bar(int[] f, int hp, int c) {
    // Row 1 from x 48. For hp 100 the bar is 53 px wide, so x 100 is its last pixel and x 101 must
    // differ.
    assertEquals(c, f[176 + 48]);
    assertEquals(c, f[176 + 47 + 20 + hp / 3]);
    assertNotEquals(c, f[176 + 48 + 20 + hp / 3]);
  }

  @Test
  public void hudShowsAmmoScoreAndHealthFlashingWhenLow() throws Throwable {
    playLevel(2);
    int[] f = PlayerTest.frame(this);
    assertEquals("infinity", -1, f[29 * 176 + 25]);
    assertEquals("score 0", -1, f[5 * 176 + 166]);
    assertEquals("100%", -1, f[5 * 176 + 50]);
    bar(f, 100, 0xFF000000);
    // placed beside the flame unit at column 20, 18 columns on
    PlayerTest.place(this, 445);
    // The flame unit drains energy below 50, where the bar flashes.
    await("low", () -> int_("energy") < 50);
    // The check runs between two ticks. It sets gameTicks to phases 0 and 4 of the 8-tick cycle,
    // for example 16 and 20 for tick 21, expects red then black, and restores the tick.
    awaitEachTick("both phases of the 8-tick flash cycle, drawn between two ticks", () -> {
      long tick = (Long) get("gameTicks");
      int hp = int_("energy");
      for (int t = 0; t < 8; t += 4) {
        set("gameTicks", tick - tick % 8 + t);
        bar(PlayerTest.paint(this), hp, t < 4 ? 0xFFFF0000 : 0xFF000000);
      }
      set("gameTicks", tick);
      return true;
    });
    // hp keeps the last energy seen while the kind 0 pickup is still there, since damage goes on.
    // Picking it up adds 20, within 2.
    int s = slot(0), hp[] = {0};
    boolean[] on = ba("pickupActive");
    PlayerTest.walk(this, -4, () -> {
      int h = int_("energy");
      hp[0] = on[s] ? h : hp[0];
      return !on[s];
    });
    assertEquals("HEALTH 20 null", msg());
    assertEquals(hp[0] + 20, int_("energy"), 2);
  }
}
