package unnamed;

public class SpriteRegistry {

	static int offsetX;

	static int offsetY;

	private static int groupCount = 1;

	static private boolean multiMode;

	static private java.util.Vector entries;

	static private final Object lock = new Object();

	private static final int SLOT_LIMIT = 128;

	private static int[] slotIndex;

	private static StateData[] slots;

	private static int slotCount;

	private SpriteRegistry() {
	}

	public static void syncOffset() {
		setOffset(GameHost.engine.getOriginX(), GameHost.engine.getOriginY());
	}

	public static void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public static boolean add(TouchRegion region) {
		boolean ok = false;
		if (region != null) {
			synchronized (lock) {
				if (entries == null) {
					entries = new java.util.Vector();
				}
				if (entries.indexOf(region) < 0) {
					entries.addElement(region);
					region.stateA = new boolean[groupCount];
					if (region.typeA == 1) {
						region.stateC = new boolean[groupCount];
					}
					ok = true;
				}
			}
		}
		return ok;
	}

	public static int countType(byte type) {
		int n = 0;
		synchronized (lock) {
			if (entries != null) {
				if (type != 0) {
					int count = entries.size();
					for (int i = 0; i < count; i++) {
						if (((TouchRegion) entries.elementAt(i)).typeB == type) {
							n++;
						}
					}
				} else {
					n = entries.size();
				}
			}
		}
		return n;
	}

	public static int collect(TouchRegion[] buffer, byte type) {
		int n = 0;
		synchronized (lock) {
			if (buffer != null && entries != null) {
				int count = entries.size();
				for (int i = 0; i < count && n < buffer.length; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					if (type == 0 || r.typeB == type) {
						buffer[n++] = r;
					}
				}
			}
		}
		return n;
	}

	public static boolean remove(TouchRegion region) {
		boolean ok = false;
		synchronized (lock) {
			if (entries != null) {
				ok = entries.removeElement(region);
				if (ok) {
					region.stateA = null;
					region.stateC = null;
				}
			}
		}
		return ok;
	}

	public static int removeType(byte type) {
		int n = 0;
		if ((type != 0 && type < 64 && type >= -64) || type == 0 || type == 127) {
			synchronized (lock) {
				if (entries != null) {
					if (type != 0) {
						int count = entries.size();
						for (int i = 0; i < count; i++) {
							TouchRegion r = (TouchRegion) entries.elementAt(i);
							if (r.typeB == type) {
								entries.removeElementAt(i);
								r.stateA = null;
								r.stateC = null;
								i--;
								count--;
								n++;
							}
						}
					} else {
						n = entries.size();
						for (int i = 0; i < n; i++) {
							TouchRegion r = (TouchRegion) entries.elementAt(i);
							r.stateA = null;
							r.stateC = null;
						}
						entries = null;
					}
				}
			}
		}
		return n;
	}

	public static boolean not(boolean z) {
		return !z;
	}

	public static void init() {
		if (slots == null) {
			slots = new StateData[SLOT_LIMIT];
			slotIndex = new int[SLOT_LIMIT];
			for (int i = 0; i < SLOT_LIMIT; i++) {
				slotIndex[i] = -1;
			}
		}
		syncOffset();
	}

	public static void update(int group, int px, int py, boolean pressed, boolean moved, TouchRegion[] extras) {
		if (entries == null && extras == null) {
			return;
		}
		px -= offsetX;
		py -= offsetY;
		for (int i = 0; i < slotCount; i++) {
			StateData s = slots[i];
			s.flagSnapshotA = false;
			s.flagSnapshotB = false;
		}
		boolean touched = false;
		synchronized (lock) {
			if (entries != null) {
				touched = true;
				int count = entries.size();
				for (int i = 0; i < count; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					r.stateA[group] = false;
					dispatch(group, px, py, pressed, moved, r, true);
					if (!pressed && r.typeA == 1) {
						r.stateC[group] = false;
					}
					if (r.typeB == 127 && r.pressed) {
						if (pressed) {
							updateSlot(group, r.handler);
						} else {
							releaseSlot(group, r.handler);
						}
						updateState(r);
					}
				}
			}
			if (extras != null) {
				touched = true;
				int n = extras.length;
				int ax = px + offsetX;
				int ay = py + offsetY;
				for (int i = 0; i < n; i++) {
					dispatch(group, ax, ay, pressed, moved, extras[i], false);
				}
			}
		}
		if (pressed) {
			if (touched) {
				pressSlots(group);
			}
		} else {
			releaseSlots(group);
		}
		for (int i = 0; i < slotCount; i++) {
			StateData s = slots[i];
			if (s.flagSnapshotA) {
				GameHost.engine.pressKey(s.type);
			} else if (s.flagSnapshotB) {
				GameHost.engine.releaseKey(s.type);
				freeSlot(s.type);
				i--;
			}
		}
	}

	private static void updateState(TouchRegion r) {
		if (r.handler.flagSnapshotA) {
			if (r.pendingEvent < Byte.MAX_VALUE) {
				r.pendingEvent++;
			}
			r.pendingFlagA = true;
			r.pendingFlagB = false;
		} else if (r.handler.flagSnapshotB) {
			r.pressed = false;
			if (r.pendingFlagA) {
				r.pendingFlagB = true;
				r.pendingFlagA = false;
			}
		}
	}

	private static void pressSlots(int group) {
		for (int i = 0; i < slotCount; i++) {
			updateSlot(group, slots[i]);
		}
	}

	private static void updateSlot(int group, StateData s) {
		if (multiMode) {
			if (!s.flagSnapshotA) {
				s.pointerFlags[group] = false;
				if (s.dirty) {
					s.flagSnapshotB = true;
					for (int i = 0; i < groupCount; i++) {
						if (i != group && s.pointerFlags[i]) {
							s.flagSnapshotB = false;
							break;
						}
					}
				}
			} else {
				s.pointerFlags[group] = true;
				s.flagSnapshotA = !s.dirty;
			}
		} else {
			s.flagSnapshotB = s.dirty && !s.flagSnapshotA;
			s.flagSnapshotA &= !s.dirty;
		}
		s.dirty |= s.flagSnapshotA;
	}

	private static void releaseSlots(int group) {
		for (int i = 0; i < slotCount; i++) {
			releaseSlot(group, slots[i]);
		}
	}

	private static void releaseSlot(int group, StateData s) {
		if (s.dirty) {
			s.flagSnapshotB = true;
			if (multiMode) {
				s.pointerFlags[group] = false;
				for (int i = 0; i < groupCount; i++) {
					if (i != group && s.pointerFlags[i]) {
						s.flagSnapshotB = false;
						break;
					}
				}
			}
			if (s.flagSnapshotB) {
				s.flagSnapshotA = false;
				s.dirty = false;
			}
		} else {
			s.flagSnapshotB = false;
		}
	}

	public static void commit() {
		synchronized (lock) {
			if (entries != null) {
				int count = entries.size();
				for (int i = 0; i < count; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					if (multiMode) {
						r.visible = r.stateB || hasOtherActive(r.stateA, null, -1);
					} else {
						r.visible = r.stateB || r.stateA[0];
					}
					r.stateB = false;
					if (r.typeB == 127) {
						r.commitEvents();
					}
				}
			}
		}
	}

	public static void reset() {
		synchronized (lock) {
			if (slotCount > 0) {
				for (int i = slotIndex.length - 1; i >= 0; i--) {
					if (slotIndex[i] >= 0) {
						slotIndex[i] = -1;
					}
				}
				for (int i = 0; i < slotCount; i++) {
					StateData s = slots[i];
					if (s.dirty) {
						GameHost.engine.releaseKey(s.type);
					}
				}
				slotCount = 0;
			}
			if (entries != null) {
				int count = entries.size();
				for (int i = 0; i < count; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					r.visible = false;
					r.stateB = false;
					for (int j = 0; j < groupCount; j++) {
						r.stateA[j] = false;
						if (r.typeA == 1) {
							r.stateC[j] = false;
						}
					}
					if (r.typeB == 127) {
						r.pendingFlagB = r.pendingFlagA;
						r.pendingFlagA = false;
						r.pendingEvent = 0;
						r.eventSnapshot = 0;
						r.flagSnapshotA = false;
						r.flagSnapshotB = false;
					}
				}
			}
		}
	}

	private static StateData acquireSlot(TouchRegion r, boolean create) {
		StateData s = null;
		if (r != null) {
			byte type = r.typeB;
			int idx = slotIndexOf(type);
			if (idx >= 0 && idx < slotIndex.length) {
				int pos = slotIndex[idx];
				if (pos >= 0) {
					s = slots[pos];
				} else if (create) {
					s = slots[slotCount];
					if (s == null) {
						s = slots[slotCount] = new StateData();
					} else {
						s.flagSnapshotB = false;
						s.dirty = false;
					}
					if (multiMode) {
						initSlot(s);
					}
					s.type = type;
					slotIndex[idx] = slotCount++;
				}
			} else if (type == 127) {
				if (r.pressed) {
					s = r.handler;
				} else if (create) {
					s = r.handler;
					if (s == null) {
						s = r.handler = new StateData();
					} else {
						s.flagSnapshotB = false;
						s.dirty = false;
					}
					if (multiMode) {
						initSlot(s);
					}
					s.type = type;
					r.pressed = true;
				}
			}
		}
		return s;
	}

	private static void initSlot(StateData s) {
		if (s.pointerFlags != null) {
			for (int i = 1; i < groupCount; i++) {
				s.pointerFlags[i] = false;
			}
		} else {
			s.pointerFlags = new boolean[groupCount];
		}
		s.pointerFlags[0] = s.dirty;
	}

	private static void freeSlot(byte type) {
		int idx = slotIndexOf(type);
		if (idx >= 0 && idx < slotIndex.length) {
			int pos = slotIndex[idx];
			if (pos >= 0) {
				if (--slotCount > pos) {
					StateData tmp = slots[pos];
					StateData last = slots[slotCount];
					slots[pos] = last;
					slotIndex[slotIndexOf(last.type)] = pos;
					slots[slotCount] = tmp;
				}
				slotIndex[idx] = -1;
			}
		}
	}

	// Key codes 1..63 map to themselves, -1..-64 to 64..127; anything else has no slot.
	private static int slotIndexOf(byte type) {
		int idx = type;
		if (type != 0 && type < 64 && type >= -64) {
			if (type < 0) {
				idx = 63 - type;
			}
		} else {
			idx = -1;
		}
		return idx;
	}

	private static void dispatch(int group, int px, int py, boolean pressed, boolean moved, TouchRegion r, boolean inside) {
		if (!(pressed || inside) || !r.enabled) {
			return;
		}
		StateData s = null;
		if (r.contains(px, py)) {
			if (inside) {
				if (r.typeA != 1 || r.stateC[group] || (pressed && moved)) {
					r.stateA[group] = true;
				}
				if (!pressed) {
					if (s == null) {
						s = acquireSlot(r, false);
					}
					if (s != null && s.dirty) {
						r.stateB = true;
						r.stateA[group] = false;
					}
				}
			}
			if (r.typeA == 1) {
				if (pressed && moved) {
					r.stateC[group] = true;
				}
			} else if (pressed) {
				if (r.typeA == 0) {
					if (s == null) {
						s = acquireSlot(r, true);
					}
					if (s != null) {
						s.flagSnapshotA = true;
					}
				} else {
					fire(group, px, py, r, r.typeB);
				}
			}
		}
		if (r.typeA == 1) {
			if (pressed) {
				if (r.stateC[group]) {
					if (s == null) {
						s = acquireSlot(r, true);
					}
					if (s != null) {
						s.flagSnapshotA = true;
					}
				}
			} else {
				if (multiMode && r.stateC[group] && (r.stateA[group] || r.stateB) && !hasOtherActive(r.stateA, r.stateC, group)) {
					if (s == null) {
						s = acquireSlot(r, true);
					}
					if (s != null) {
						for (int i = 0; i < groupCount; i++) {
							if (i != group) {
								s.pointerFlags[i] = false;
							}
						}
					}
					r.stateB = true;
					r.stateA[group] = false;
				}
				r.stateC[group] = false;
			}
		} else if (r.typeA == 2 && moved && !pressed) {
			r.counter = -1;
		}
	}

	private static boolean hasOtherActive(boolean[] states, boolean[] mask, int group) {
		boolean found = false;
		for (int i = 0; i < groupCount; i++) {
			if (i != group && states[i] && (mask == null || mask[i])) {
				found = true;
				break;
			}
		}
		return found;
	}

	private static void fire(int group, int px, int py, TouchRegion r, byte type) {
		int n;
		if (r.align == 0 || r.align == 1) {
			n = throttle(py, r.height, r, (byte) 0);
		} else {
			n = throttle(px, r.width, r, (byte) 2);
		}
		for (int i = 0; i < n; i++) {
			GameHost.engine.pressKey(type);
			GameHost.engine.releaseKey(type);
		}
	}

	// Turns the drag distance since the last sample into a number of key repeats,
	// carrying the leftover fraction (in 1/1024 steps) to the next call.
	private static int throttle(int pos, int span, TouchRegion r, byte dir) {
		int n = 0;
		long now = GameHost.currentTimeMillis();
		if (r.flags > 0 && r.counter >= 0 && now - r.lastTime <= 50L) {
			int delta;
			if (r.align == dir) {
				delta = r.counter - pos;
			} else {
				delta = pos - r.counter;
			}
			if (delta > 0) {
				int t = Math.abs(r.code) * span / r.flags;
				int total = (delta + (t / 1024 + (t >= 512 ? 1 : 0))) * r.flags;
				n = total / span;
				int remainder = total % span * 1024 / span;
				if (r.align == dir) {
					r.code = (short) (-remainder);
				} else {
					r.code = (short) remainder;
				}
			} else if (delta < 0) {
				r.code = 0;
			}
		} else {
			r.code = 0;
		}
		r.lastTime = now;
		r.counter = pos;
		return n;
	}
}
