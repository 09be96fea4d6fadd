/*
 * Base for screens that keep a growable array of layers and build themselves in steps: loadStep
 * until subStep returns to 0, prepareStep until prepareSubStep does, then buildUI, trim and
 * sortByDepth. init runs those steps at once, while with transitioning set update runs one per
 * frame instead. Afterwards update advances each layer, and render draws the layers in depth order
 * around the subclass's paint, followed by the engine overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Stage {

	public GameHost engine = GameEngine.canvas;

	public Actions navigator = Actions.I;
	
	public boolean transitioning = false;
	public int phase;

	public int elapsedTicks = 0;
	public int frameTicks;

	public long lastTimeMs = System.currentTimeMillis();
	public int elapsedMs = 0;
	public int frameMs;

	/**
	 * capacity must equal items.length, because grow copies exactly capacity entries into the new
	 * arrays.
	 */
	public int capacity = 20;
	public int growStep = capacity;
	public Layer[] items = null;
	public int[] order;
	public TextTable textTable = null;
	public boolean enabled = true;

	public int[] params = new int[5];

	protected SpriteLayer batch;
	protected TextPanel menu;

	public int subStep;
	public int prepareSubStep;

	public Stage() {
		items = new Layer[capacity];
		order = new int[capacity];
		textTable = GameEngine.strings;
		params = new int[5];
	}

	public Stage(int capacity) {
		this.capacity = capacity;
		items = new Layer[this.capacity];
		order = new int[this.capacity];
		textTable = GameEngine.strings;
		params = new int[5];
	}

	/**
	 * Fills the lowest empty slot, growing the arrays when the scan passes the end. Because grow
	 * keeps existing entries, the scan continues at the first new slot.
	 */
	public void addItem(Layer item) {
		boolean added = false;
		int i = 0;
		if (items.length == 0) {
			grow();
		}
		do {
			if (items[i] == null) {
				items[i] = item;
				added = true;
			} else {
				if (++i == items.length) {
					grow();
				}
			}

		} while(!added);
	}

	/**
	 * Every slot must be non-null, which holds after trim when layers were added through addItem.
	 * After a swap, i = -1 and the loop increment restart the scan at 0. Layers of equal depth
	 * keep their insertion order.
	 */
	public void sortByDepth() {
		for (int i = 0; i < items.length; ++i) {
			order[i] = i;
		}

		for (int i = 0; i < items.length - 1; ++i) {
			if (items[order[i]].getDepth() > items[order[i + 1]].getDepth()) {
				int temp = order[i];
				order[i] = order[i + 1];
				order[i + 1] = temp;
				i = -1;
			}   
		}
	}

	protected abstract void paint(Graphics g);
	
	protected abstract void loadStep();
	protected abstract void prepareStep();
	protected abstract void buildUI();

	public void grow() {
		// growStep halves but never drops below 5. Starting from 20, the arrays grow to 30, then
		// 35, then 40. After trim leaves 3 slots, the next grow reaches 8.
		growStep = ((growStep / 2) > 5) ? (growStep / 2) : 5;
		Layer[] newItems = new Layer[capacity + growStep];
		System.arraycopy(items, 0, newItems, 0, capacity);
		items = newItems;
		int[] newOrder = new int[capacity + growStep];
		System.arraycopy(order, 0, newOrder, 0, capacity);
		order = newOrder;
		capacity += growStep;
	}

	public void trim() {
		int sz = 0;
		for (int i = 0; i < items.length; ++i) {
			if (items[i] != null) {
				// sz ends one past the last filled slot; empty slots before it stay.
				sz = i+1;
			}
		}
		Layer[] newItems = new Layer[sz];
		System.arraycopy(items, 0, newItems, 0, sz);
		items = newItems;
		int[] newOrder = new int[sz];
		System.arraycopy(order, 0, newOrder, 0, sz);
		order = newOrder;
		growStep = sz;
		capacity = sz;
	}

	public void onShow() {}

	public void update() {
		frameTicks = GameHost.frameDelta();
		elapsedTicks += frameTicks;
		frameMs = (int) (System.currentTimeMillis() - lastTimeMs);
		elapsedMs += frameMs;
		lastTimeMs = System.currentTimeMillis();

		if (transitioning) {
			// Each frame runs one step: load and prepare repeat until their counters are 0, and
			// buildUI runs once. Phase 3 falls through into 4, so trimming, sorting and ending the
			// transition happen in the same frame.
			switch (phase) {
			case 0:
				loadStep();
				if (subStep == 0) {
					phase++;
				}
				return;
			case 1:
				prepareStep();
				if (prepareSubStep == 0) {
					phase++;
				}
				return;
			case 2:
				buildUI();
				phase++;
				return;
			case 3:
				trim();
				sortByDepth();
				phase++;
			case 4:
				transitioning = false;
				GameEngine.needsRedraw = true;
				return;
			default:
				return;
			}
		}

		if (items == null) {
			return;
		}

		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				continue;
			}

			if (items[i].isActive()) {
				items[i].updateFrames();
			}

			if (items[i].enabled) {
				items[i].refresh();
			}
		}
	}

	public void setTransitioning(boolean transitioning) {
		this.transitioning = transitioning;
		phase = 0;
	}

	public void init() {
		elapsedTicks = 0;
		elapsedMs = 0;
		lastTimeMs = System.currentTimeMillis();

		// Outside a transition the whole pipeline runs here at once; each do-while runs its step
		// at least once and until its counter is 0 again.
		if (!transitioning) {
			subStep = 0;
			do  {
				loadStep();
			} while (subStep != 0);
			
			prepareSubStep = 0;
			do {
				prepareStep();
			} while (prepareSubStep != 0);
			
			buildUI();
			
			trim();
			
			sortByDepth();
		}
	}

	public void reset() {
		release();
		init();
	}

	public void setClip(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void render(Graphics g) {
		setClip(g, 0, 0, 360, 640);

		boolean painted = false;
		int i;

		if (!transitioning) {
			painted = false;

			if (items != null) {
				// paint() is drawn once, between the layers below depth 40 and those at or above it
				for (i = 0; i < order.length; ++i) {
					// Covers the case where even the lowest layer is at depth 40 or more, so paint
					// comes first.
					if (!painted && i == 0 && items[order[i]].getDepth() >= 40) {
						paint(g);
						painted = true;
					}

					if (items[order[i]] != null && items[order[i]].isActive()) {
						items[order[i]].paint(g);
					}

					if (!painted && (i + 1 >= order.length || items[order[i]].getDepth() < 40 && items[order[i + 1]].getDepth() >= 40)) {
						paint(g);
						painted = true;
					}
				}
			}

			// Also covers a null layer array, so the stage's own paint still runs.
			if (!painted) {
				paint(g);
			}
		}

		engine.drawOverlay(g);
	}

	public void release() {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].release();
					// Slots are cleared but the array keeps its length, so later addItem calls
					// reuse them from index 0.
					items[i] = null;
				}
			}
		}

		if (batch != null) {
			batch.release();
			batch = null;
		}
	}
}
