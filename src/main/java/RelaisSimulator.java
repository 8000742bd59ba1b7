/*
 * A Processing sketch that simulates a five-bit binary adder and subtractor as rows of lamps. The
 * user toggles the A and B input lamps and the plus/minus switches by clicking. Each frame, draw
 * runs calculate, which polls clicks through updateLamps, then fills the carry row U, the six-bit
 * result row E and the sign lamps asPlus/asMinus. addition is the single ripple-carry routine that
 * both modes build on. pmousePressed is shared by all lamps so that each press toggles a lamp
 * once.
 */
import processing.core.PApplet;

public class RelaisSimulator extends PApplet {

int maxNumber = 5;
int lampSize = 25;
//0: +, 1: -
int mode;
/**
 * Holds the mouse state from the previous frame. It is stored only after calculate has run, so
 * update sees a fresh press on exactly one frame.
 */
boolean pmousePressed;

LampA[] lampsA;
LampB[] lampsB;
LampU[] lampsU;
LampE[] lampsE;
LampPlus switchPlus;
LampMinus switchMinus;
LampPlus asPlus;
LampMinus asMinus;

/**
 * Switch states left by the previous updateLamps call, used to tell which switch the user has just
 * flipped.
 */
boolean pSwitchPlus;
boolean pSwitchMinus;

public void setup() {
  lampsA = new LampA[maxNumber];
  lampsB = new LampB[maxNumber];
  lampsU = new LampU[maxNumber];
  // One lamp more than the inputs, because an n-bit sum needs n+1 bits; index 0 is labelled 2^5.
  lampsE = new LampE[maxNumber+1];
  switchPlus = new LampPlus(lampSize,lampSize*2, lampSize*5);
  switchPlus.setStatus(true);
  switchMinus = new LampMinus(lampSize,lampSize*2, lampSize*7);
  asPlus =  new LampPlus(lampSize,lampSize*2, lampSize*12);
  asPlus.setUnclickable();
  asMinus =  new LampMinus(lampSize,lampSize*2, lampSize*14);
  asMinus.setUnclickable();
  // Index 0 is the most significant bit, so lamp i is labelled 2^(4-i).
  for (int i=0; i<lampsA.length; i++) {
    lampsA[i] = new LampA(lampSize, lampSize*8+lampSize*4*i, lampSize*3, i);
    lampsA[i].setValue(maxNumber-1-i, true);
  }
  for (int i=0; i<lampsB.length; i++) {
    lampsB[i] = new LampB(lampSize, lampSize*8+lampSize*4*i, lampSize*6,i);
    lampsB[i].setValue(maxNumber-1-i, true);
  }
  for (int i=0; i<lampsU.length; i++) {
    // Each carry lamp starts one column left of the A lamp with the same index, so it sits in the
    // column its carry flows into.
    lampsU[i] = new LampU(lampSize, lampSize*4+lampSize*4*i, lampSize*9,i);
    lampsU[i].setValue(false);
    lampsU[i].setUnclickable();
  }
  for (int i=0; i<lampsE.length; i++) {
    lampsE[i] = new LampE(lampSize, lampSize*4+lampSize*4*i, lampSize*13, i);
    lampsE[i].setValue(maxNumber-i, true);
    lampsE[i].setUnclickable();
  }
  noStroke();
  textAlign(CENTER);
  frameRate(30);
}

public void draw() {
  calculate();
  drawLamps();
  pmousePressed = mousePressed;
}

abstract class AbstractLamp {
  int size;
  int xpos;
  int ypos;
  int value;
  int index;
  int lampColor;
  boolean status;
  boolean showDescription; 
  boolean clickable;
  String description;
  AbstractLamp(int s, int x, int y, int r, int g, int b) {
    size = s;
    xpos = x;
    ypos = y;
    lampColor = color(r,g,b);
    clickable = true;
    showDescription = true;
    description = "";
  }
  public void update() {
    if (mousePressed && !pmousePressed && clickable) {
      // The hit diameter is size+5, so with size 25 the integer radius is 30/2=15, slightly larger
      // than the drawn radius of 12.5.
      if (pointInCircle(mouseX, mouseY, xpos, ypos, size+5)) {
        status = !status;
      }
    }
  }
  public void draw() {
    if (status) {
      fill(lampColor);
    } else {
      fill(lampColor,32);
    }
    ellipse(xpos, ypos, size, size);
    if (showDescription) {
      fill(200);
      textSize(size/2);
      text(description, xpos, ypos-size);
    } 
  }
  public void setValue(int v, boolean s) {
    value = v;
    description = "2^"+str(v);
    showDescription = s;
  }
  public void setValue(boolean s) {
    showDescription = s;
  }
  public void setStatus(boolean s) {
    status = s;
  }
  public void toggleStatus() {
    status = !status;
  }
  public void setUnclickable() {
    clickable = false;
  }
  public boolean getStatus() {
    return status;
  }
}

class LampA extends AbstractLamp {
  LampA(int s, int x, int y, int i) {
    super(s, x, y, 255,225,150);
    index = i;
  }
}

class LampB extends AbstractLamp {
  LampB(int s, int x, int y, int i) {
    super(s, x, y, 255,200,0);
    index = i;
  }
}

class LampE extends AbstractLamp {
  LampE(int s, int x, int y, int i) {
    super(s, x, y, 0,255,0);
    index = i;
  }
}

class LampMinus extends AbstractLamp {
  LampMinus(int s, int x, int y) {
    super(s, x, y, 0,255,0);
    description = "-";
  }
}

class LampPlus extends AbstractLamp {
  LampPlus(int s, int x, int y) {
    super(s, x, y, 255,0,0);
    description = "+";
  }
}

class LampU extends AbstractLamp {
  LampU(int s, int x, int y, int i) {
    super(s, x, y, 255,0,0);
  }
}

public void calculate() {
  updateLamps();
  if (mode == 0) {
    boolean[][] A = new boolean[2][lampsA.length];
    for (int i=0; i<A[0].length; i++) {
      A[0][i] = lampsA[i].getStatus();
      A[1][i] = lampsB[i].getStatus();
    }
    // Row 0 comes back holding carries and row 1 holding the six-bit sum, most significant bit
    // first.
    A = addition(A);
    for (int i=0; i<A[0].length-1; i++) {
      lampsU[i].setStatus(A[0][i]);
    }
    for (int i=0; i<A[0].length; i++) {
      lampsE[i].setStatus(A[1][i]);
    }
    asPlus.setStatus(true);
    asMinus.setStatus(false);
  } else {
    for (int i=0; i<lampsU.length; i++) {
      lampsU[i].setStatus(false);
    }
    boolean[][] A = new boolean[2][lampsA.length];
    for (int i=0; i<A[0].length; i++) {
      A[0][i] = lampsA[i].getStatus();
      A[1][i] = lampsB[i].getStatus();
    }
    int firstLampIndex = -1;
    // The scan runs from the least to the most significant bit and the last match wins, so this
    // finds the highest bit where A and B differ; it stays -1 when they are equal.
    for (int i=0; i<A[0].length; i++) {
      if (lampsA[A[0].length-i-1].getStatus() ^ lampsB[A[0].length-i-1].getStatus()) {
        firstLampIndex = A[0].length-i-1;
      }
    }
    if (firstLampIndex > -1) {
      if (lampsA[firstLampIndex].getStatus()) {
        asPlus.setStatus(true);
        asMinus.setStatus(false);
        // A>B: A plus the complement of B, then the carry out is added back at the lowest bit
        // (end-around carry). For 5-3: 00101+11100=100001, then 00001+1=000010.
        for (int i=0; i<A[0].length; i++) {
          A[1][i] = !A[1][i];
        }
        A = addition(A);
        boolean[][] sA = new boolean[2][A[0].length-1];
          sA[1][sA[0].length-1] = A[1][0];
        for (int i=0; i<sA[0].length; i++) {
          sA[0][i] = A[1][i+1];
        }
        A = addition(sA);
        for (int i=0; i<lampsE.length; i++) {
          lampsE[i].setStatus(A[1][i]);
        }
      } else {
        asPlus.setStatus(false);
        asMinus.setStatus(true);
        // B>A: A plus the complement of B gives 31-(B-A), and complementing that yields B-A with a
        // spare top bit. For 3-5: 00011+11010=011101, which becomes 100010, and the top bit is
        // cleared to give 2.
        for (int i=0; i<A[0].length; i++) {
          A[1][i] = !A[1][i];
        }
        A = addition(A);
        for (int i=0; i<A[0].length; i++) {
          A[1][i] = !A[1][i];
        }
        A[1][0] = false;
        for (int i=0; i<lampsE.length; i++) {
          lampsE[i].setStatus(A[1][i]);
        }
      }
    } else {
      // When the inputs are equal the result is zero and the minus lamp is lit.
      for (int i=0; i<lampsE.length; i++) {
          lampsE[i].setStatus(false);
      }
      asPlus.setStatus(false);
      asMinus.setStatus(true);
    }
  }
}

public void updateLamps() {
  for (int i=0; i<lampsA.length; i++) {
    lampsA[i].update();
  }
  for (int i=0; i<lampsB.length; i++) {
    lampsB[i].update();
  }
  for (int i=0; i<lampsU.length; i++) {
    lampsU[i].update();
  }
  for (int i=0; i<lampsE.length; i++) {
    lampsE[i].update();
  }
  switchPlus.update();
  switchMinus.update();
  // Keeps the two switches opposite: whichever one changed this frame forces the other to its
  // inverse.
  if (switchPlus.getStatus() != pSwitchPlus) {
    switchMinus.setStatus(!switchPlus.getStatus());
  }
  if (switchMinus.getStatus() != pSwitchMinus) {
    switchPlus.setStatus(!switchMinus.getStatus());
  }
  if (switchPlus.getStatus()) {
    mode = 0;
  } else {
    mode = 1;
  }
  asPlus.update();
  asMinus.update();
  pSwitchPlus = switchPlus.getStatus();
  pSwitchMinus = switchMinus.getStatus();
}

/**
 * Adds the two rows of input bit by bit, starting at the least significant bit. A carry out of
 * input bit p goes to output[0][p], and its sum bit goes to output[1][p+1]. Example: 00011+00001
 * gives output[1]=000100.
 */
public boolean[][] addition(boolean[][] input) {
  boolean[][] output = new boolean[2][input[0].length+1];
  int i,maxI = output[0].length-1;
  int numberOfActiveBits;
  for (i=0; i<maxI + 1; i++) {
    if (i<maxI) {
      numberOfActiveBits = parseInt(input[0][maxI-i-1])
                         + parseInt(input[1][maxI-i-1])
                         + parseInt(output[0][maxI-i]);
      if (numberOfActiveBits%2 == 1) {
        output[1][maxI-i] = true;
      } else {
        output[1][maxI-i] = false;
      }
      if (numberOfActiveBits>1) {
        output[0][maxI-i-1] = true;
      } else {
        output[0][maxI-i-1] = false;
      }
    } else {
      // The final carry becomes the top sum bit.
      output[1][0] = output[0][0];
    }    
  }
  return output;
}

public void drawLamps() {
  background(32);
  for (int i=0; i<lampsA.length; i++) {
    lampsA[i].draw();
  }
  for (int i=0; i<lampsB.length; i++) {
    lampsB[i].draw();
  }
  for (int i=0; i<lampsU.length; i++) {
    lampsU[i].draw();
  }
  for (int i=0; i<lampsE.length; i++) {
    lampsE[i].draw();
  }
  switchPlus.draw();
  switchMinus.draw();
  asPlus.draw();
  asMinus.draw();
}

public boolean pointInCircle(int pointX, int pointY, int centerX, int centerY, int size) {
  if (sqrt(sq(pointX-centerX)+sq(pointY-centerY)) < size/2) {
    return true;
  } else {
    return false;
  }
}
  /**
   * A 700x400 window fits six columns spaced 100 pixels apart.
   */
  public void settings() { 	size(700, 400); }
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "RelaisSimulator" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
