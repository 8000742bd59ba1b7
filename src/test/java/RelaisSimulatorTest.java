/*
 * JUnit tests that launch the Processing sketch in its own window, drive it only through posted
 * mouse events and read back its lamps. Each test gets a fresh sketch from start, which stop
 * disposes. The helpers block on the sketch's frame counter, so each event is handled before the
 * next assertion. Operand lamps hold five bits with index 0 as the most significant bit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import processing.core.PApplet;
import processing.event.MouseEvent;

/** Starts the sketch as main does and clicks its lamps the way a user does. Needs a display. */
public class RelaisSimulatorTest {

  RelaisSimulator sketch;

  @Before
  public void start() {
    sketch = new RelaisSimulator();
    PApplet.runSketch(new String[] { "RelaisSimulator" }, sketch);
    // Waiting two frames lets the sketch draw before any test reads its lamps.
    waitFrames(2);
  }

  @After
  public void stop() {
    sketch.dispose();
  }

  // Events posted now are read after the next draw() at the latest, and that draw() ends two
  // frame counts on.
  void waitFrames(int frames) {
    // The sketch thread advances frameCount, so this test thread spins with Thread.yield until the
    // target is reached.
    int target = sketch.frameCount + frames;
    while (sketch.frameCount < target) {
      Thread.yield();
    }
  }

  void click(int x, int y) {
    // Press and release are separate events, each followed by three frames, one more than the
    // comment above requires, so each is handled before the next is posted.
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
    waitFrames(3);
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, x, y, PApplet.LEFT, 1));
    waitFrames(3);
  }

  void click(RelaisSimulator.AbstractLamp lamp) {
    click(lamp.xpos, lamp.ypos);
  }

  void enter(int a, int b) {
    // Only lamps whose state differs from the target bit get clicked, so this works from any
    // earlier state; lamp i shows bit maxNumber-1-i, so enter(11, 7) gives A 01011 and B 00111.
    for (int i=0; i<sketch.maxNumber; i++) {
      if (sketch.lampsA[i].getStatus() != (a >> (sketch.maxNumber-1-i) & 1) > 0) {
        click(sketch.lampsA[i]);
      }
      if (sketch.lampsB[i].getStatus() != (b >> (sketch.maxNumber-1-i) & 1) > 0) {
        click(sketch.lampsB[i]);
      }
    }
  }

  String bits(RelaisSimulator.AbstractLamp[] lamps) {
    String s = "";
    for (RelaisSimulator.AbstractLamp lamp : lamps) {
      s += lamp.getStatus() ? "1" : "0";
    }
    return s;
  }

  String sign() {
    // Exactly one of the two sign lamps must be lit.
    assertTrue(sketch.asPlus.getStatus() != sketch.asMinus.getStatus());
    return sketch.asPlus.getStatus() ? "+" : "-";
  }

  @Test
  public void startsWithEmptyOperandsAndPlus() {
    assertEquals(700, sketch.width);
    assertEquals(400, sketch.height);
    assertEquals("00000", bits(sketch.lampsA));
    assertEquals("00000", bits(sketch.lampsB));
    assertTrue(sketch.switchPlus.getStatus());
    assertFalse(sketch.switchMinus.getStatus());
    assertEquals("000000", bits(sketch.lampsE));
    assertEquals("+", sign());
  }

  @Test
  public void clickOnAnOperandLampTogglesItsBitOnly() {
    click(sketch.lampsA[1]);
    click(sketch.lampsB[4]);
    assertEquals("01000", bits(sketch.lampsA));
    assertEquals("00001", bits(sketch.lampsB));
    click(sketch.lampsA[1]);
    assertEquals("00000", bits(sketch.lampsA));
    // The hit radius is 15 pixels.
    click(sketch.lampsA[2].xpos+14, sketch.lampsA[2].ypos);
    // The offset of 14 above toggled A[2], but 15 below A[3] misses it, so only that one bit is
    // set.
    click(sketch.lampsA[3].xpos, sketch.lampsA[3].ypos+15);
    assertEquals("00100", bits(sketch.lampsA));
    // Clicks on carry, result and sign lamps change nothing: E still shows 00100 + 00001 = 5, and
    // the sign stays plus.
    click(sketch.lampsU[2]);
    click(sketch.lampsE[5]);
    click(sketch.asMinus);
    assertEquals("00100", bits(sketch.lampsA));
    assertEquals("00001", bits(sketch.lampsB));
    assertEquals("000101", bits(sketch.lampsE));
    assertEquals("+", sign());
  }

  @Test
  public void addShowsSumAndCarries() {
    enter(11, 7);
    assertEquals("010010", bits(sketch.lampsE));
    // U holds each column's carry out, most significant first: 01011 + 00111 carries out of bits 0
    // to 3 but not bit 4.
    assertEquals("01111", bits(sketch.lampsU));
    assertEquals("+", sign());
    enter(27, 7);
    // 27 + 7 = 34 needs the sixth result lamp, because bit 4 now carries too.
    assertEquals("100010", bits(sketch.lampsE));
    assertEquals("11111", bits(sketch.lampsU));
  }

  @Test
  public void subtractShowsDistanceAndSign() {
    enter(7, 31);
    click(sketch.switchMinus);
    assertEquals("011000", bits(sketch.lampsE));
    assertEquals("-", sign());
    assertEquals("00000", bits(sketch.lampsU));
  }

  @Test
  public void subtractLargerAAddsEndAroundCarryAndEqualGivesMinusZero() {
    click(sketch.switchMinus);
    enter(5, 3);
    assertEquals("000010", bits(sketch.lampsE));
    assertEquals("+", sign());
    enter(9, 9);
    // Equal operands give zero with the minus lamp lit.
    assertEquals("000000", bits(sketch.lampsE));
    assertEquals("-", sign());
  }

  @Test
  public void switchesStayOppositeAndPickTheOperation() {
    enter(3, 1);
    click(sketch.switchMinus);
    assertFalse(sketch.switchPlus.getStatus());
    assertTrue(sketch.switchMinus.getStatus());
    assertEquals("000010", bits(sketch.lampsE));
    click(sketch.switchPlus);
    assertTrue(sketch.switchPlus.getStatus());
    assertFalse(sketch.switchMinus.getStatus());
    assertEquals("000100", bits(sketch.lampsE));
    // Clicking the switch that is already on still flips both switches, so a click toggles rather
    // than selects.
    click(sketch.switchPlus);
    assertFalse(sketch.switchPlus.getStatus());
    assertTrue(sketch.switchMinus.getStatus());
    assertEquals("000010", bits(sketch.lampsE));
  }
}
