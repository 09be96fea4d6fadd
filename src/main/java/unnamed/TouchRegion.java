package unnamed;

public class TouchRegion {

public byte typeA;
public byte typeB;
public int x;
public int y;
public int width;
public int height;
public byte align;
public int flags;
public boolean enabled;
public boolean visible;
boolean[] stateA;
boolean stateB;
boolean[] stateC;
int counter;
short code;
long lastTime;

private static final Object lock = new Object();
boolean pressed;
StateData handler;
byte pendingEvent;
boolean pendingFlagA;
boolean pendingFlagB;
byte eventSnapshot;
boolean flagSnapshotA;
boolean flagSnapshotB;

public TouchRegion(byte typeA, byte typeB) {
this.typeA = typeA;
this.typeB = typeB;
this.enabled = true;
this.lastTime = GameHost.currentTimeMillis();
}

public static TouchRegion create(
byte typeB, int left,
int top, int width, int height) {
TouchRegion region =
new TouchRegion((byte) 1, typeB);
region.x = left;
region.y = top;
region.width = width;
region.height = height;
return region;
}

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
this.eventSnapshot = this.pendingEvent;
this.flagSnapshotA = this.pendingFlagA;
this.flagSnapshotB = this.pendingFlagB;
this.pendingEvent = 0;
this.pendingFlagB = false;
}
}

}
