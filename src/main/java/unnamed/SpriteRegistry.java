/*
 * Turns pointer events into key presses on GameHost.engine through a registry of TouchRegion
 * objects. Each update call shifts the point by the origin offset, clears the per-slot edge flags,
 * lets dispatch mark the regions under the pointer, then settles press and release edges in the
 * slot table and reports them as pressKey or releaseKey, freeing released slots. Regions keyed 127
 * keep a private StateData instead of a table slot; updateState gathers their edges for commit to
 * publish. The region list is read and changed under lock.
 */
package unnamed;

public class SpriteRegistry {

	static int offsetX;

	static int offsetY;

	/**
	 * Length of every per-pointer array; add reads it when a region is registered.
	 */
	private static int pointerCount = 1;

	static private boolean multiMode;

	static private java.util.Vector entries;

	static private final Object lock = new Object();

	private static final int SLOT_LIMIT = 128;

	/**
	 * Maps slotIndexOf(key) to a position in slots, or -1 when that key holds no slot.
	 */
	private static int[] slotIndex;

	/**
	 * Live slots fill positions 0 to slotCount-1; objects beyond that are kept for reuse.
	 */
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

	/**
	 * Returns false for null or for a region already present (Vector.indexOf compares with
	 * equals); armed is created only for kind 1.
	 */
	public static boolean add(TouchRegion region) {
		boolean ok = false;
		if (region != null) {
			synchronized (lock) {
				if (entries == null) {
					entries = new java.util.Vector();
				}
				if (entries.indexOf(region) < 0) {
					entries.addElement(region);
					region.over = new boolean[pointerCount];
					if (region.kind == 1) {
						region.armed = new boolean[pointerCount];
					}
					ok = true;
				}
			}
		}
		return ok;
	}

	public static int countType(byte key) {
		int n = 0;
		synchronized (lock) {
			if (entries != null) {
				if (key != 0) {
					int count = entries.size();
					for (int i = 0; i < count; i++) {
						if (((TouchRegion) entries.elementAt(i)).key == key) {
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

	/**
	 * Stops once buffer is full, so the result is at most buffer.length; key 0 matches every
	 * region.
	 */
	public static int collect(TouchRegion[] buffer, byte key) {
		int n = 0;
		synchronized (lock) {
			if (buffer != null && entries != null) {
				int count = entries.size();
				for (int i = 0; i < count && n < buffer.length; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					if (key == 0 || r.key == key) {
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
					region.over = null;
					region.armed = null;
				}
			}
		}
		return ok;
	}

	public static int removeType(byte key) {
		int n = 0;
		// Only keys -64..63 and 127 are handled, and other keys return 0; key 0 clears every
		// region and drops the list.
		if ((key != 0 && key < 64 && key >= -64) || key == 0 || key == 127) {
			synchronized (lock) {
				if (entries != null) {
					if (key != 0) {
						int count = entries.size();
						for (int i = 0; i < count; i++) {
							TouchRegion r = (TouchRegion) entries.elementAt(i);
							if (r.key == key) {
								entries.removeElementAt(i);
								r.over = null;
								r.armed = null;
								// Stepping back revisits the element that shifted into position i.
								i--;
								count--;
								n++;
							}
						}
					} else {
						n = entries.size();
						for (int i = 0; i < n; i++) {
							TouchRegion r = (TouchRegion) entries.elementAt(i);
							r.over = null;
							r.armed = null;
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

	/**
	 * The tables are built once; later calls only refresh the offset.
	 */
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

	public static void update(int pointer, int px, int py, boolean pressed, boolean edge, TouchRegion[] extras) {
		if (entries == null && extras == null) {
			return;
		}
		// Registered regions are tested in origin-relative coordinates; extras get the absolute
		// point back below.
		px -= offsetX;
		py -= offsetY;
		// Cleared first so the justPressed flags set by dispatch mark only this event.
		for (int i = 0; i < slotCount; i++) {
			StateData s = slots[i];
			s.justPressed = false;
			s.justReleased = false;
		}
		boolean touched = false;
		synchronized (lock) {
			if (entries != null) {
				touched = true;
				int count = entries.size();
				for (int i = 0; i < count; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					r.over[pointer] = false;
					dispatch(pointer, px, py, pressed, edge, r, true);
					if (!pressed && r.kind == 1) {
						r.armed[pointer] = false;
					}
					// Key-127 slots are not in the table, so each is settled here per region.
					if (r.key == 127 && r.pressed) {
						if (pressed) {
							updateSlot(pointer, r.slot);
						} else {
							releaseSlot(pointer, r.slot);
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
					dispatch(pointer, ax, ay, pressed, edge, extras[i], false);
				}
			}
		}
		// A press with no regions leaves slots alone, while a release always settles them.
		if (pressed) {
			if (touched) {
				pressSlots(pointer);
			}
		} else {
			releaseSlots(pointer);
		}
		for (int i = 0; i < slotCount; i++) {
			StateData s = slots[i];
			if (s.justPressed) {
				GameHost.engine.pressKey(s.key);
			} else if (s.justReleased) {
				GameHost.engine.releaseKey(s.key);
				// freeSlot moves the last slot into position i, so i-- visits it next.
				freeSlot(s.key);
				i--;
			}
		}
	}

	private static void updateState(TouchRegion r) {
		if (r.slot.justPressed) {
			if (r.pendingPresses < Byte.MAX_VALUE) {
				r.pendingPresses++;
			}
			r.pendingDown = true;
			r.pendingReleased = false;
		} else if (r.slot.justReleased) {
			r.pressed = false;
			if (r.pendingDown) {
				r.pendingReleased = true;
				r.pendingDown = false;
			}
		}
	}

	private static void pressSlots(int pointer) {
		for (int i = 0; i < slotCount; i++) {
			updateSlot(pointer, slots[i]);
		}
	}

	/**
	 * Single pointer: on first touch justPressed is set and down is clear, so the press edge stays
	 * and down turns on; while the slot stays held, justPressed is cleared because down is set; a
	 * held slot with no justPressed this event gets justReleased. In multi mode a release needs
	 * every other pointer off.
	 */
	private static void updateSlot(int pointer, StateData s) {
		if (multiMode) {
			if (!s.justPressed) {
				s.pointerFlags[pointer] = false;
				if (s.down) {
					s.justReleased = true;
					for (int i = 0; i < pointerCount; i++) {
						if (i != pointer && s.pointerFlags[i]) {
							s.justReleased = false;
							break;
						}
					}
				}
			} else {
				s.pointerFlags[pointer] = true;
				s.justPressed = !s.down;
			}
		} else {
			s.justReleased = s.down && !s.justPressed;
			s.justPressed &= !s.down;
		}
		s.down |= s.justPressed;
	}

	private static void releaseSlots(int pointer) {
		for (int i = 0; i < slotCount; i++) {
			releaseSlot(pointer, slots[i]);
		}
	}

	/**
	 * A held slot releases unless, in multi mode, another pointer still holds it.
	 */
	private static void releaseSlot(int pointer, StateData s) {
		if (s.down) {
			s.justReleased = true;
			if (multiMode) {
				s.pointerFlags[pointer] = false;
				for (int i = 0; i < pointerCount; i++) {
					if (i != pointer && s.pointerFlags[i]) {
						s.justReleased = false;
						break;
					}
				}
			}
			if (s.justReleased) {
				s.justPressed = false;
				s.down = false;
			}
		} else {
			s.justReleased = false;
		}
	}

	/**
	 * A region highlights if it was tapped since the last commit or the pointer is over it.
	 */
	public static void commit() {
		synchronized (lock) {
			if (entries != null) {
				int count = entries.size();
				for (int i = 0; i < count; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					if (multiMode) {
						r.highlighted = r.tapped || hasOtherActive(r.over, null, -1);
					} else {
						r.highlighted = r.tapped || r.over[0];
					}
					r.tapped = false;
					if (r.key == 127) {
						r.commitEvents();
					}
				}
			}
		}
	}

	/**
	 * Keys still held are released on the engine before the table empties; key-127 regions turn a
	 * pending press into a pending release.
	 */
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
					if (s.down) {
						GameHost.engine.releaseKey(s.key);
					}
				}
				slotCount = 0;
			}
			if (entries != null) {
				int count = entries.size();
				for (int i = 0; i < count; i++) {
					TouchRegion r = (TouchRegion) entries.elementAt(i);
					r.highlighted = false;
					r.tapped = false;
					for (int j = 0; j < pointerCount; j++) {
						r.over[j] = false;
						if (r.kind == 1) {
							r.armed[j] = false;
						}
					}
					if (r.key == 127) {
						r.pendingReleased = r.pendingDown;
						r.pendingDown = false;
						r.pendingPresses = 0;
						r.presses = 0;
						r.down = false;
						r.released = false;
					}
				}
			}
		}
	}

	/**
	 * Without create, only an existing slot is returned. A new slot reuses the object at
	 * slotCount; only 127 keys map to indices, so slotCount stays below SLOT_LIMIT. Key 127 uses
	 * the region's own slot, with r.pressed marking it live; any other key gets null.
	 */
	private static StateData acquireSlot(TouchRegion r, boolean create) {
		StateData s = null;
		if (r != null) {
			byte key = r.key;
			int idx = slotIndexOf(key);
			if (idx >= 0 && idx < slotIndex.length) {
				int pos = slotIndex[idx];
				if (pos >= 0) {
					s = slots[pos];
				} else if (create) {
					s = slots[slotCount];
					if (s == null) {
						s = slots[slotCount] = new StateData();
					} else {
						s.justReleased = false;
						s.down = false;
					}
					if (multiMode) {
						initSlot(s);
					}
					s.key = key;
					slotIndex[idx] = slotCount++;
				}
			} else if (key == 127) {
				if (r.pressed) {
					s = r.slot;
				} else if (create) {
					s = r.slot;
					if (s == null) {
						s = r.slot = new StateData();
					} else {
						s.justReleased = false;
						s.down = false;
					}
					if (multiMode) {
						initSlot(s);
					}
					s.key = key;
					r.pressed = true;
				}
			}
		}
		return s;
	}

	private static void initSlot(StateData s) {
		if (s.pointerFlags != null) {
			for (int i = 1; i < pointerCount; i++) {
				s.pointerFlags[i] = false;
			}
		} else {
			s.pointerFlags = new boolean[pointerCount];
		}
		// The first pointer inherits the slot's current down state.
		s.pointerFlags[0] = s.down;
	}

	private static void freeSlot(byte key) {
		int idx = slotIndexOf(key);
		if (idx >= 0 && idx < slotIndex.length) {
			int pos = slotIndex[idx];
			if (pos >= 0) {
				// Swap-remove: with A, B, C live and A freed, C moves to position 0, its index
				// entry follows, and A is parked at position 2 for reuse.
				if (--slotCount > pos) {
					StateData tmp = slots[pos];
					StateData last = slots[slotCount];
					slots[pos] = last;
					slotIndex[slotIndexOf(last.key)] = pos;
					slots[slotCount] = tmp;
				}
				slotIndex[idx] = -1;
			}
		}
	}

	// Key codes 1..63 map to themselves, -1..-64 to 64..127; anything else has no slot.
	private static int slotIndexOf(byte key) {
		int idx = key;
		if (key != 0 && key < 64 && key >= -64) {
			if (key < 0) {
				idx = 63 - key;
			}
		} else {
			idx = -1;
		}
		return idx;
	}

	private static void dispatch(int pointer, int px, int py, boolean pressed, boolean edge, TouchRegion r, boolean registered) {
		// Extras count only on press, and disabled regions are skipped.
		if (!(pressed || registered) || !r.enabled) {
			return;
		}
		StateData s = null;
		if (r.contains(px, py)) {
			if (registered) {
				// A kind 1 region counts as hovered only once a press edge inside it has armed it.
				if (r.kind != 1 || r.armed[pointer] || (pressed && edge)) {
					r.over[pointer] = true;
				}
				// A release over a region whose slot is down counts as a tap; over is cleared so
				// the highlight comes from tapped.
				if (!pressed) {
					if (s == null) {
						s = acquireSlot(r, false);
					}
					if (s != null && s.down) {
						r.tapped = true;
						r.over[pointer] = false;
					}
				}
			}
			if (r.kind == 1) {
				if (pressed && edge) {
					r.armed[pointer] = true;
				}
			} else if (pressed) {
				if (r.kind == 0) {
					if (s == null) {
						s = acquireSlot(r, true);
					}
					if (s != null) {
						s.justPressed = true;
					}
				} else {
					fire(pointer, px, py, r, r.key);
				}
			}
		}
		// An armed kind 1 region keeps pressing even after the pointer leaves it; the release
		// clears armed.
		if (r.kind == 1) {
			if (pressed) {
				if (r.armed[pointer]) {
					if (s == null) {
						s = acquireSlot(r, true);
					}
					if (s != null) {
						s.justPressed = true;
					}
				}
			} else {
				if (multiMode && r.armed[pointer] && (r.over[pointer] || r.tapped) && !hasOtherActive(r.over, r.armed, pointer)) {
					if (s == null) {
						s = acquireSlot(r, true);
					}
					if (s != null) {
						for (int i = 0; i < pointerCount; i++) {
							if (i != pointer) {
								s.pointerFlags[i] = false;
							}
						}
					}
					r.tapped = true;
					r.over[pointer] = false;
				}
				r.armed[pointer] = false;
			}
		} else if (r.kind == 2 && edge && !pressed) {
			r.lastPos = -1;
		}
	}

	/**
	 * A pointer of -1 checks every pointer; a null mask accepts all.
	 */
	private static boolean hasOtherActive(boolean[] states, boolean[] mask, int pointer) {
		boolean found = false;
		for (int i = 0; i < pointerCount; i++) {
			if (i != pointer && states[i] && (mask == null || mask[i])) {
				found = true;
				break;
			}
		}
		return found;
	}

	private static void fire(int pointer, int px, int py, TouchRegion r, byte key) {
		int n;
		// Directions 0 and 1 follow vertical movement across the height, the rest horizontal
		// movement across the width; each repeat is one press and one release.
		if (r.direction == 0 || r.direction == 1) {
			n = throttle(py, r.height, r, (byte) 0);
		} else {
			n = throttle(px, r.width, r, (byte) 2);
		}
		for (int i = 0; i < n; i++) {
			GameHost.engine.pressKey(key);
			GameHost.engine.releaseKey(key);
		}
	}

	// Turns the drag distance since the last sample into a number of key repeats,
	// carrying the leftover fraction (in 1/1024 steps) to the next call.
	private static int throttle(int pos, int span, TouchRegion r, byte dir) {
		int n = 0;
		long now = GameHost.currentTimeMillis();
		// A sample more than 50 ms after the last one, or with no previous position, restarts the
		// carry and gives no repeats.
		if (r.steps > 0 && r.lastPos >= 0 && now - r.lastTime <= 50L) {
			int delta;
			// When direction equals dir, a falling position counts as forward movement.
			if (r.direction == dir) {
				delta = r.lastPos - pos;
			} else {
				delta = pos - r.lastPos;
			}
			if (delta > 0) {
				int carried = Math.abs(r.carry) * span / r.steps;
				// Example: steps 4, span 100, delta 30, no carry: total 120, n 1, remainder
				// 20*1024/100 = 204.
				int total = (delta + (carried / 1024 + (carried >= 512 ? 1 : 0))) * r.steps;
				n = total / span;
				int remainder = total % span * 1024 / span;
				if (r.direction == dir) {
					r.carry = (short) (-remainder);
				} else {
					r.carry = (short) remainder;
				}
			} else if (delta < 0) {
				r.carry = 0;
			}
		} else {
			r.carry = 0;
		}
		r.lastTime = now;
		r.lastPos = pos;
		return n;
	}
}
