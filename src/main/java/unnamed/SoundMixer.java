/*
 * Buffers pointer input for the game. Raw press, drag and release reports are filtered by pointer
 * id and pause state, shifted by an origin offset, clipped to a rectangle and stored in a fixed
 * ring of twenty reusable records. Per-pointer state (active flag, last position, last time) lets
 * the code add releases when a pointer leaves the clip area, presses again, or when
 * releaseActivePointers is called. popEvent copies the oldest record into static current-event
 * fields that the getters return. queueLock guards the ring and clipLock guards the clip
 * rectangle; initialize must run before any event is queued, and nothing is stored until
 * setEnabled(true).
 */
package unnamed;

public final class SoundMixer {

   private static final byte EVENT_PRESS = 1;
   private static final byte EVENT_DRAG = 2;
   private static final byte EVENT_RELEASE = 3;
   /**
    * Unless forceAll is set, only this pointer id is queued.
    */
   private static final byte PRIMARY_POINTER = 0;
   private static final int QUEUE_SIZE = 20;
   private static final Object queueLock = new Object();
   private static final Object clipLock = new Object();
   private static boolean enabled;
   private static int writeIndex;
   private static int readIndex;
   /**
    * Record times are stored as int offsets from this instant, and popEvent adds it back.
    */
   private static final long startTime = System.currentTimeMillis();
   private static FontHeader[] events;
   private static boolean[] active;
   private static long[] startTimes;
   private static int[] lastX;
   private static int[] lastY;
   private static long[] lastTimes;
   private static boolean[] looping;
   private static boolean forceAll;
   /**
    * While silenced, popEvent returns false and queued records stay in place.
    */
   private static boolean silenced;
   private static boolean paused;
   private static int offsetX;
   private static int offsetY;
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;
   /**
    * The sizes as requested, where a negative value means the full screen; they are kept so that
    * resetViewport can re-derive the clip size.
    */
   private static int overrideWidth;
   private static int overrideHeight;
   private static int eventCount;
   private static int eventX;
   private static int eventY;
   private static byte eventType;
   private static long eventTime;
   private static byte eventId;


   private SoundMixer() {
   }

   /**
    * Enabling allocates the twenty records once and empties the queue; disabling drops the buffer.
    * Calls that do not change the state do nothing, and the method always returns true.
    */
   public static boolean setEnabled(boolean enable) {
      synchronized(queueLock) {
         if (enabled != enable) {
            enabled = enable;
            if (enable) {
               events = new FontHeader[QUEUE_SIZE];

               for(int i = events.length - 1; i >= 0; --i) {
                  events[i] = new FontHeader();
               }

               resetQueue();
            } else {
               events = null;
               eventCount = 0;
            }
         }
      }

      return true;
   }

   public static boolean isEnabled() {
      return enabled;
   }

   /**
    * Recomputes a full-screen clip so that it tracks the current screen size, then takes the
    * offset from the engine origin.
    */
   public static void resetViewport() {
      if (overrideWidth < 0 || overrideHeight < 0) {
         setClipRect(clipX, clipY, overrideWidth, overrideHeight);
      }

      setOffset(GameHost.engine.getOriginX(), GameHost.engine.getOriginY());
   }

   public static void setOffset(int x, int y) {
      offsetX = x;
      offsetY = y;
   }

   public static boolean setClipRect(int x, int y, int width, int height) {
      synchronized(clipLock) {
         overrideWidth = width;
         overrideHeight = height;
         clipX = x;
         clipY = y;
         // a negative size means the full screen size
         if (width < 0) {
            clipWidth = GameHost.engine.getWidth();
         } else {
            clipWidth = width;
         }

         if (height < 0) {
            clipHeight = GameHost.engine.getHeight();
         } else {
            clipHeight = height;
         }
      }

      return true;
   }

   /**
    * Returns false when the queue is empty or silenced. Otherwise it consumes the oldest record,
    * converting its stored offset back to an absolute time.
    */
   public static boolean popEvent() {
      if (eventCount > 0 && !silenced) {
         boolean popped = false;
         synchronized(queueLock) {
            if (enabled) {
               FontHeader event = events[readIndex];
               eventX = event.x;
               eventY = event.y;
               eventType = event.type;
               eventTime = startTime + event.time;
               eventId = event.id;
               --eventCount;
               // The read slot wraps from 19 back to 0.
               readIndex = (readIndex + 1) % QUEUE_SIZE;
               popped = true;
            }
         }

         return popped;
      } else {
         return false;
      }
   }

   public static void resetQueue() {
      synchronized(queueLock) {
         eventCount = 0;
         // Starting one slot before readIndex makes the first dropOldest advance land on slot 0;
         // with a count of 0, no record is dropped.
         writeIndex = QUEUE_SIZE - 1;
         readIndex = 0;
         eventX = 0;
         eventY = 0;
         eventType = 0;
         eventTime = -1L;
      }

   }

   public static int getEventX() {
      return eventX;
   }

   public static int getEventY() {
      return eventY;
   }

   public static byte getEventType() {
      return eventType;
   }

   public static byte getEventId() {
      return eventId;
   }

   public static boolean invert(boolean value) {
      return !value;
   }

   /**
    * The per-pointer arrays hold one entry, so only pointer id 0 can be tracked.
    */
   public static void initialize() {
      overrideWidth = -1;
      overrideHeight = -1;
      clipWidth = GameHost.engine.getWidth();
      clipHeight = GameHost.engine.getHeight();
      startTimes = new long[1];
      lastX = new int[1];
      lastY = new int[1];
      lastTimes = new long[1];
      looping = new boolean[1];
      active = new boolean[1];
   }

   /**
    * Converts to coordinates relative to the offset. A point outside the clip is kept only for a
    * pointer that is already active, and it becomes a release clamped to the edge. For example,
    * with a clip of x 0 to 239, a drag at 250 becomes a release at 239.
    */
   public static void queuePointerEvent(byte id, int x, int y, byte type, long time) {
      if (!paused) {
         if (forceAll || id == PRIMARY_POINTER) {
            boolean accepted = false;
            x -= offsetX;
            y -= offsetY;
            synchronized(clipLock) {
               if (x >= clipX && y >= clipY && x < clipX + clipWidth && y < clipY + clipHeight) {
                  accepted = true;
               } else if (active[id]) {
                  // an active event leaving the clip area is clamped to its edge and ended
                  accepted = true;
                  type = EVENT_RELEASE;
                  if (x < clipX) {
                     x = clipX;
                  } else if (x >= clipX + clipWidth) {
                     x = clipX + clipWidth - 1;
                  }

                  if (y < clipY) {
                     y = clipY;
                  } else if (y >= clipY + clipHeight) {
                     y = clipY + clipHeight - 1;
                  }
               }
            }

            if(!accepted) return;
            // An inactive pointer cannot end a gesture, so a stray release is dropped and a drag
            // is promoted to a press.
            if (!active[id]) {
               if (type == EVENT_RELEASE) {
                  return;
               }

               if (type == EVENT_DRAG) {
                  type = EVENT_PRESS;
               }
            }

            // A second press while already active first closes the previous gesture with a release
            // at its last position and time.
            if (type == EVENT_PRESS && active[id]) {
               addEvent(id, lastX[id], lastY[id], EVENT_RELEASE, lastTimes[id]);
            }

            addEvent(id, x, y, type, time);
         }
      }
   }

   public static void setSilenced(boolean value) {
      silenced = value;
   }

   /**
    * Ends every active gesture with a release at its last position, stamped with the current time.
    */
   public static void releaseActivePointers() {
      long now = System.currentTimeMillis();

      for(int i = 0; i < active.length; ++i) {
         if (active[i]) {
            addEvent((byte)i, lastX[i], lastY[i], EVENT_RELEASE, now);
         }
      }

   }

   public static void setPaused(boolean value) {
      paused = value;
   }

   /**
    * Writes into the next ring slot, truncating x and y to short. The per-pointer state is updated
    * outside the lock, even while the queue is disabled.
    */
   private static void addEvent(byte id, int x, int y, byte type, long time) {
      synchronized(queueLock) {
         if (enabled) {
            dropOldest();
            ++eventCount;
            FontHeader event = events[writeIndex];
            event.x = (short)x;
            event.y = (short)y;
            event.type = type;
            event.id = id;
            event.time = (int)(time - startTime);
         }
      }

      active[id] = type == EVENT_PRESS || type == EVENT_DRAG;
      lastX[id] = x;
      lastY[id] = y;
      lastTimes[id] = time;
   }

   // advances the write slot; when the ring buffer is full the oldest events are discarded
   private static void dropOldest() {
      // A full ring is detected when the advanced write slot meets readIndex with events pending.
      // The oldest drag is discarded where possible, or a whole press and release pair, so that
      // presses stay matched with releases. For example, release, press, drag becomes drag,
      // release, press, and the drag is dropped.
      writeIndex = (writeIndex + 1) % QUEUE_SIZE;
      if (eventCount > 0 && writeIndex == readIndex) {
         int dropped = 1;
         int index = readIndex;
         byte type = events[index].type;
         boolean skippedEnd = false;
         // A leading release is kept; the search continues from the record after it.
         if (type == EVENT_RELEASE) {
            index = (index + 1) % QUEUE_SIZE;
            type = events[index].type;
            skippedEnd = true;
         }

         // A press followed directly by a release is dropped as a pair; otherwise the press swaps
         // one slot forward so that the event after it is dropped instead.
         if (type == EVENT_PRESS) {
            int next = (index + 1) % QUEUE_SIZE;
            if (events[next].type == EVENT_RELEASE) {
               dropped = 2;
            } else {
               swapEvents(index, next);
            }
         }

         // Brings the record to be discarded to readIndex and moves the kept release into its
         // place.
         if (skippedEnd) {
            if (dropped == 2) {
               index = (index + 1) % QUEUE_SIZE;
            }

            swapEvents(readIndex, index);
         }

         // Discarding advances the read slot past the dropped records; the freed front slot then
         // receives the new write.
         readIndex = (readIndex + dropped) % QUEUE_SIZE;
         eventCount -= dropped;
      }

   }

   /**
    * Swaps the record references in the ring; no fields are copied.
    */
   private static void swapEvents(int first, int second) {
      FontHeader tmp = events[first];
      events[first] = events[second];
      events[second] = tmp;
   }
}
