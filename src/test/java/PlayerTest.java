import static org.junit.Assert.*;

import javax.microedition.lcdui.*;
import org.junit.*;

/** Walking, jumping, crouching, lifts, camera, aiming and firing. */
public class PlayerTest extends GameTest {
  static void place(GameTest t, int x) throws Exception {
    synchronized (t.screen) {
      // His x is cameraX + cameraBaseX, so with cameraBaseX 40 an x of 440 sets cameraX 400. The
      // lock keeps a tick from running between the read and the write.
      t.set("cameraX", x - t.int_("cameraBaseX"));
    }
  }

  static void walk(GameTest t, int key, Emulator.Check c) throws Exception {
    t.emu.press(key);
    t.await("walk", c);
    t.emu.release(key);
  }

  /** A frame painted off screen, as ARGB pixels; only on the display thread, where the device paints. */
  static int[] paint(GameTest t) throws Exception {
    Image img = Image.createImage(176, 208);
    Object s = t.emu.current();
    // current() gives an Object, so paint is reached by reflection and drawn into a 176 x 208
    // image.
    s.getClass().getMethod("paint", Graphics.class).invoke(s, img.getGraphics());
    int[] p = new int[176 * 208];
    img.getRGB(p, 0, 176, 0, 0, 176, 208);
    return p;
  }

  /** A frame painted off screen between two ticks, as ARGB pixels. */
  static int[] frame(GameTest t) throws Exception {
    int[][] p = {null};
    // The check paints and returns true at once, so the first frame between two ticks is kept.
    t.awaitEachTick("a frame", () -> (p[0] = paint(t)) != null);
    return p[0];
  }

  /** The HUD shows infinity. */
  static boolean infinity(GameTest t) throws Throwable {
    // Pixel x 25, y 29; -1 is opaque white in ARGB.
    return frame(t)[29 * 176 + 25] == -1;
  }

  @After
  public void noError() throws Exception {
    // Concatenation turns a null firstError into "null", so only no error or "framesame" passes.
    assertTrue(("" + get("firstError")).matches("null|framesame"));
  }

  int feet() throws Exception {
    return int_("playerY") + 65;
  }

  /** Walks until stopped; x. */
  int go(int key) throws Exception {
    int[] x = {0};
    walk(this, key, () -> {
      int a = int_("playerX");
      Thread.sleep(400);
      // He counts as stopped once playerX is unchanged across 400 ms.
      return (x[0] = int_("playerX")) == a;
    });
    return x[0];
  }

  @Test
  public void walkStopsAtWallsAndTheCameraFollows() throws Exception {
    playLevel(0);
    int x = go(-4);
    // stopped by the block at x 240; the camera scrolled, his screen x stayed
    assertTrue(x > 180 && x + 36 < 246);
    assertEquals(40, int_("cameraBaseX"));
    assertEquals(x - 40, int_("cameraX"));
    // A tap moves him left, and he stands still again after it.
    emu.tap(52);
    Thread.sleep(300);
    int x1 = int_("playerX");
    Thread.sleep(300);
    assertTrue(x1 < x && x1 == int_("playerX"));
    go(52);
    // the camera stops at the left end, he walks on to the screen edge
    assertEquals(10, int_("cameraX"));
    assertEquals(10, int_("cameraBaseX"));
    // Walking right from the left end, his screen x grows back before the camera moves.
    keys(-4);
    assertEquals(10, int_("cameraX"));
    assertTrue(int_("cameraBaseX") > 10);
  }

  @Test
  public void theStepThatBringsHimToHisScreenXIsAFullStep() throws Exception {
    playLevel(0);
    // 2 px left of his screen x 40 walking right, then 2 px right of it walking left
    for (int base : new int[] {38, 42}) {
      synchronized (screen) {
        set("cameraBaseX", base);
        place(this, 440);
      }
      int key = base < 40 ? -4 : -3, last[] = {440};
      emu.press(key);
      awaitEachTick("at 40", () -> {
        int x = int_("cameraX") + int_("cameraBaseX");
        // Each tick moves him 0 or exactly 6 px, including the step on which cameraBaseX reaches
        // 40.
        assertTrue(x + " after " + last[0], x == last[0] || Math.abs(x - last[0]) == 6);
        last[0] = x;
        return int_("cameraBaseX") == 40;
      });
      emu.release(key);
      // One full step: 440 + 6 walking right, 440 - 6 walking left.
      assertEquals(base < 40 ? 446 : 434, last[0]);
      long t = (Long) get("gameTicks");
      // This lets him stop before he is placed for the next pass.
      await("stopped", () -> (Long) get("gameTicks") > t + 2);
    }
  }

  @Test
  public void jumpLandsOnTilesAndObjects() throws Exception {
    playLevel(0);
    go(-4);
    int floor = feet(), top[] = {floor};
    await("stand", () -> int_("animSet") == 1);
    emu.press(-1);
    walk(this, -4, () -> {
      top[0] = Math.min(top[0], feet());
      // Feet at 145 is one below the block top at 144.
      return bool("onGround") && feet() == 145;
    });
    emu.release(-1);
    // rose 36 px, landed on the block (top y 144)
    assertEquals(floor - 36, top[0]);
    int x = go(-4);
    // down to the floor, stopped by the crate at x 360
    assertEquals(floor, feet());
    assertTrue(x + 41 > 360 && x < 360);
    await("stand", () -> int_("animSet") == 1);
    emu.press(57);
    // He lands on the crate, with his right side past its left edge at 360.
    walk(this, -4, () -> bool("onGround") && feet() < 146 && int_("playerX") + 34 > 360);
    emu.release(57);
  }

  @Test
  public void crouchTogglesAndLowersTheHitArea() throws Exception {
    playLevel(0);
    // placed before the gunman at x 485, past the block and crate
    place(this, 400);
    keys(-2);
    assertTrue(bool("crouching"));
    assertEquals(3, int_("animSet"));
    // he fires every 45 +- 19 ticks: his shots pass over
    await("ticks", () -> (Long) get("gameTicks") > 150);
    assertEquals(100, int_("energy"));
    keys(56);
    assertFalse(bool("crouching"));
    assertEquals(1, int_("animSet"));
    // A hit on him standing costs 5 energy.
    await("hit standing", () -> int_("energy") == 95);
  }

  @Test
  public void liftCarriesThePlayerToItsEnd() throws Exception {
    playLevel(0);
    // placed 30 columns on, past two gunmen
    place(this, 820);
    go(-4);
    assertEquals(0, int_("activeButton"));
    int[] pos = ia("liftY");
    boolean[] moving = (boolean[]) get("liftMoving");
    int start = pos[0];
    keys(48);
    // Up on the lift moves the lift instead of jumping (animSet 5).
    emu.tap(-1);
    assertTrue(moving[0] && pos[0] < start);
    assertNotEquals("no jump", 5, int_("animSet"));
    await("lift at its end", () -> !moving[0]);
    assertEquals(ia("platformMin")[0], pos[0]);
    assertEquals(pos[0] + 4, feet(), 3);
    walk(this, -4, () -> int_("playerX") > 930);
    assertEquals("on the ledge", 97, feet(), 3);
  }

  @Test
  public void levelSevenLiftsKeepMoving() throws Exception {
    playLevel(7);
    int[] pos = ia("liftY"), min = ia("platformMin"), max = ia("platformMax");
    // Without any button, the lift runs to max, back to min and down again.
    awaitEachTick("down", () -> pos[0] == max[0]);
    awaitEachTick("up", () -> pos[0] == min[0]);
    awaitEachTick("down again", () -> pos[0] == max[0]);
  }

  /** A hero shot in the air, or -1. */
  int hero() throws Exception {
    // Scans the 20 effect slots from the top; owner -1 marks his shots.
    int i = 19;
    while (i >= 0 && !(((boolean[]) get("effectActive"))[i] && ia("effectOwner")[i] == -1)) {
      i--;
    }
    return i;
  }

  /** Fires: the shot leaves (playerX + ox, playerY + oy) at dx, dy px/100 a tick; its last x. */
  int fire(int key, int ox, int oy, int dx, int dy) throws Exception {
    await("no shot", () -> hero() < 0);
    int px = int_("playerX"), py = int_("playerY");
    walk(this, key, () -> hero() >= 0);
    // Positions are in 1/100 px, so k is the ticks since launch, e.g. x 3600 at dx 1200 gives k 3.
    int s = hero(), x = ia("effectX")[s] - (px + ox) * 100, y = ia("effectY")[s] - (py + oy) * 100, k = dx != 0 ? x / dx : y / dy;
    // The shot must lie exactly on its line and be under 12 ticks old.
    assertTrue(dx == ia("effectSpeedX")[s] && dy == ia("effectSpeedY")[s] && k >= 0 && k < 12 && x == k * dx && y == k * dy);
    int[] last = {px + ox + x / 100};
    await("shot gone", () -> {
      boolean on = ((boolean[]) get("effectActive"))[s] && ia("effectOwner")[s] == -1;
      last[0] = on ? ia("effectX")[s] / 100 : last[0];
      return !on;
    });
    return last[0];
  }

  @Test
  public void shotsInEveryAimStopAtWallsOrTheEdge() throws Exception {
    playLevel(0);
    // placed 30 columns on, 4 before the wall at x 912
    place(this, 800);
    Thread.sleep(300);
    int cx = int_("cameraX"), x = fire(53, 47, 24, 1200, 0);
    assertTrue("wall", x > 900 && x < 936 && x < cx + 176);
    fire(50, 25, -4, 0, -1200);
    fire(51, 36, 9, 857, -857);
    fire(49, -1, 8, -857, -857);
    // After the up-left shot he faces left, and his shot leaves past the left screen edge.
    assertTrue("edge", fire(53, -5, 24, -1200, 0) < cx);
    keys(-2);
    // A crouched shot leaves 14 px lower (oy 38 against 24).
    fire(53, -5, 38, -1200, 0);
    keys(-2);
    await("stand", () -> int_("animSet") == 1);
    emu.press(-1);
    walk(this, 53, () -> hero() >= 0);
    emu.release(-1);
    assertFalse("air shot", bool("onGround"));
  }

  @Test
  public void weaponsChangeCooldownSpreadAndAmmo() throws Throwable {
    playLevel(0);
    assertTrue(infinity(this));
    walk(this, -4, () -> int_("weaponType") == 2);
    assertEquals(20, int_("ammoCount"));
    assertFalse(infinity(this));
    emu.press(53);
    await("spread", () -> int_("ammoCount") == 19);
    long t = (Long) get("lastShotTick");
    int spread = 0;
    for (int i = 0; i < 20; i++) {
      // Adds the vertical speed of his shots from that single press.
      spread += ia("effectOwner")[i] == -1 ? Math.abs(ia("effectSpeedY")[i]) : 0;
    }
    walk(this, 53, () -> int_("ammoCount") == 18);
    assertEquals(600, spread);
    // The spread weapon waits 11 ticks between shots.
    assertEquals(11, (Long) get("lastShotTick") - t);
    keys(35, 48, 48, 55);
    enterLevel();
    walk(this, -4, () -> int_("weaponType") == 4);
    assertEquals(50, int_("ammoCount"));
    long t0 = (Long) get("gameTicks");
    boolean[] laser = {false};
    walk(this, 53, () -> {
      int s = hero();
      laser[0] |= s >= 0 && ia("effectKinds")[s] == 2;
      return int_("weaponType") == 1;
    });
    // The laser (kind 2) uses up 50 ammo in under 70 ticks, and then he is back on weapon 1.
    assertTrue(laser[0] && (Long) get("gameTicks") - t0 < 70);
    assertEquals(0, int_("ammoCount"));
    assertTrue(infinity(this));
  }
}
