/*
 * Describes a rectangular touch region and its input state. commitEvents copies the pending fields
 * into presses, down and released under one lock shared by all regions, so readers see a
 * consistent snapshot from each commit.
 */
package unnamed;

public class TouchRegion {

public byte kind;
public byte key;
public int x;
public int y;
public int width;
public int height;
public byte direction;
public int steps;
public boolean enabled;
public boolean highlighted;
boolean[] over;
boolean tapped;
boolean[] armed;
int lastPos;
short carry;
long lastTime;

private static final Object lock = new Object();
boolean pressed;
StateData slot;
byte pendingPresses;
boolean pendingDown;
boolean pendingReleased;
byte presses;
boolean down;
boolean released;

public TouchRegion(byte kind, byte key) {
this.kind = kind;
this.key = key;
this.enabled = true;
this.lastTime = GameHost.currentTimeMillis();
}

/**
 * Regions made here have kind 1 and the given rectangle.
 */
public static TouchRegion create(
byte key, int left,
int top, int width, int height) {
TouchRegion region =
new TouchRegion((byte) 1, key);
region.x = left;
region.y = top;
region.width = width;
region.height = height;
return region;
}

/**
 * Edges are half-open: with x 10 and width 20, px 10 is inside and px 30 is not.
 */
public boolean contains(int px, int py) {
if (px < this.x || px >= this.x + this.width
|| py < this.y
|| py >= this.y + this.height) {
return false;
}
return true;
}

// moves the pending input into the committed fields
void commitEvents() {
synchronized (lock) {
this.presses = this.pendingPresses;
this.down = this.pendingDown;
this.released = this.pendingReleased;
// The press count and release are reset after copying, while pendingDown is kept, so a held touch
// stays down across commits.
this.pendingPresses = 0;
this.pendingReleased = false;
}
}

}
