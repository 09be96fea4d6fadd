/*
 * Plays sound resources through MIDP media players, one player per channel, with at most one
 * channel started at a time. load creates, realizes and prefetches a channel's player. select
 * marks a channel as pending unless a pending or started channel has a higher priority. run, used
 * as the Runnable, stops the current player and starts the pending one with its loop count and
 * volume. release and shutdown close players, and a fallback player built from a built-in tone
 * sequence is what tryStart starts. Mutators lock on the instance, and closed is volatile because
 * isEnabled reads it without the lock.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayer implements Listener, Runnable {
    private GameHost owner;
    private int count;
    private volatile boolean closed;
    private static byte[] toneData;
    /**
     * Channel chosen by select and waiting for run to start it, or -1 when none is waiting.
     */
    private int pendingIndex;
    /**
     * Channel whose player run last started, reset to -1 by stopPlayback.
     */
    private int currentIndex;
    /**
     * Loop count and priority per channel, indexed like players and filled by load.
     */
    private int[] loops;
    private int[] priorities;
    /**
     * Passed to VolumeControl.setLevel, which takes a level from 0 to 100.
     */
    private int volume = 100;
    private int lastIndex = -1;
    private int lastPlayed = -1;
    private Player[] players;
    private Player activePlayer;
    private Player fallbackPlayer;

    /**
     * The closed flag makes repeat calls do nothing. After shutdown, load ignores new channels and
     * isEnabled returns false.
     */
    public synchronized void shutdown() {
        if (!closed) {
            closed = true;
            release(-1);
            if (fallbackPlayer != null) {
                fallbackPlayer.close();
                fallbackPlayer = null;
            }
        }
    }

    /**
     * Refreshes the owner's settings on every call, then lets soundOverride decide which of the
     * owner's two flags applies.
     */
    public boolean isEnabled() {
        owner.refreshSettings(false);
        if (!closed && (owner.soundOverride ? this.owner.soundOverrideOn : this.owner.soundOn)) {
            return true;
        }
        return false;
    }

    // Minimal MIDI file (MThd/MTrk chunks) used for the fallback player.
    private static byte[] toneBytes() {
        // Built once on first use and cached in a static field, so every instance shares the same
        // array.
        if (toneData == null) {
            byte[] b = new byte[37];
            b[0] = 77;
            b[1] = 84;
            b[2] = 104;
            b[3] = 100;
            b[7] = 6;
            b[11] = 1;
            b[12] = 1;
            b[13] = 40;
            b[14] = 77;
            b[15] = 84;
            b[16] = 114;
            b[17] = 107;
            b[21] = 15;
            b[23] = -64;
            b[26] = -112;
            b[27] = 20;
            b[28] = 1;
            b[29] = -113;
            b[30] = 80;
            b[31] = 20;
            b[34] = -1;
            b[35] = 47;
            toneData = b;
        }
        return toneData;
    }

    private static byte[] getToneBytes() {
        return toneBytes();
    }

    private static byte defaultMimeIndex() {
        return (byte) 0;
    }

    /**
     * Unlisted codes fall through to audio/midi, and that includes code 0 from defaultMimeIndex,
     * so the fallback player is created as MIDI.
     */
    String mimeType(byte code) {
        return code == 1 ? "audio/x-wav" : code == 2 ? "audio/mpeg" : code == 3 ? "audio/amr" : code == 4 ? "audio/aac" : code == 5 ? "audio/basic" : code == 8 ? "audio/x-tone-seq" : code == 27 ? "audio/x-ms-wma" : "audio/midi";
    }

    /**
     * Narrows the long to int before handing it to the owner's delay.
     */
    private static void sleepFor(long ms) {
        GameHost.delay((int) ms);
    }

    public int channelCount() {
        return count;
    }

    public int getType() {
        return 1;
    }

    /**
     * Wraps the byte array in a stream with the given content type. Callers catch any IOException
     * or MediaException themselves.
     */
    private static Player createPlayer(byte[] bytes, int offset, int length, String type) throws IOException, MediaException {
        return Manager.createPlayer(new ByteArrayInputStream(bytes), type);
    }

    public synchronized void run() {
        if (!isEnabled()) {
            return;
        }
        if (this.owner.soundOverride ? this.owner.soundOverrideOn : this.owner.soundOn) {
            // The index is read into a local first because stopPlayback below also clears
            // pendingIndex.
            int idx = this.pendingIndex;
            if (idx >= 0) {
                // Stopping the running channel first keeps at most one player started.
                if (this.currentIndex >= 0) {
                    stopPlayback(0);
                }
                // Cleared before the start attempts, so a failed start drops the request rather
                // than retrying it on the next run.
                this.pendingIndex = -1;
                Player player = this.players[idx];
                try {
                    player.prefetch();
                } catch (Throwable e) {
                    return;
                }
                // A failed rewind or loop setting is ignored, and playback still goes ahead.
                try {
                    player.setMediaTime(0);
                } catch (Throwable e) {
                }
                try {
                    player.setLoopCount(this.loops[idx]);
                } catch (Throwable e) {
                }
                // Some implementations offer no VolumeControl, and then the player's own level is
                // used.
                VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(this.volume);
                }
                try {
                    // If start throws, currentIndex stays -1 and activePlayer stays null, because
                    // stopPlayback cleared them and they are only set after success.
                    player.start();
                } catch (Throwable e) {
                    return;
                }
                this.currentIndex = idx;
                this.activePlayer = player;
            }
        }
    }

    /**
     * Any old player on the channel is released first, which also stops it if it is current or
     * pending. If creation throws, the slot stays null and select then ignores the channel.
     */
    public synchronized void load(int channel, int resourceId, int loopCount, int priority) {
        if (!this.closed) {
            if (this.players[channel] != null) {
                release(channel);
            }
            this.loops[channel] = loopCount;
            this.priorities[channel] = priority;
            try {
                byte[] bytes = Dimensions.resourceBytes(resourceId);
                this.players[channel] = createPlayer(bytes, 0, bytes.length, mimeType(Dimensions.resourceType(resourceId)));
                this.players[channel].realize();
                this.players[channel].prefetch();
            } catch (Throwable th) {
            }
        }
    }

    public synchronized void release(int channel) {
        // -1 stands for every channel from 0 to count-1.
        if (channel == -1) {
            for (int i = 0; i < this.count; i++) {
                release(i);
            }
            return;
        }
        if (this.currentIndex == channel || this.pendingIndex == channel) {
            stopPlayback(0);
        }
        if (this.players[channel] != null) {
            this.players[channel].close();
            this.players[channel] = null;
        }
    }

    /**
     * id is not read. A request is refused only when the other priority is strictly higher. For
     * example, with priority 5 pending, a channel of priority 5 replaces it, while one of priority
     * 4 is dropped.
     */
    public synchronized void select(int id, int channel) {
        if (!isEnabled()) {
            return;
        }
        if (this.players[channel] == null) {
            return;
        }
        if (this.pendingIndex >= 0 && this.priorities[this.pendingIndex] > this.priorities[channel]) {
            return;
        }
        // Only a player still in the STARTED state blocks the request, so a finished sound no
        // longer holds its priority.
        if (this.activePlayer != null && this.activePlayer.getState() == Player.STARTED && this.priorities[this.currentIndex] > this.priorities[channel]) {
            return;
        }
        this.pendingIndex = channel;
    }

    /**
     * id is not read. Both indices are cleared even when nothing was playing, so a request that is
     * still pending is cancelled as well.
     */
    public synchronized void stopPlayback(int id) {
        if (this.activePlayer != null) {
            try {
                if (this.activePlayer.getState() == Player.STARTED) {
                    this.activePlayer.stop();
                    sleepFor(25);
                }
            } catch (Throwable th) {
            }
            this.activePlayer = null;
        }
        this.pendingIndex = -1;
        this.currentIndex = -1;
    }

    /**
     * Returns true when there is no fallback player at all. Otherwise it returns true only if
     * start leaves that player STARTED, and any exception gives false.
     */
    synchronized boolean tryStart() {
        boolean started = false;
        if (this.fallbackPlayer == null) {
            started = true;
        } else {
            try {
                this.fallbackPlayer.start();
                started = this.fallbackPlayer.getState() == Player.STARTED;
            } catch (Throwable th) {
            }
        }
        return started;
    }

    /**
     * Creation failures are swallowed and leave fallbackPlayer null, in which case tryStart
     * reports success. The instance registers itself on the owner as its audio field.
     */
    public AudioPlayer(GameHost owner, int count) {
        this.owner = owner;
        this.pendingIndex = -1;
        this.currentIndex = -1;
        this.count = count;
        this.loops = new int[count];
        this.priorities = new int[count];
        this.players = new Player[count];
        try {
            byte[] tone = getToneBytes();
            this.fallbackPlayer = createPlayer(tone, 0, tone.length, mimeType(defaultMimeIndex()));
            this.fallbackPlayer.realize();
            this.fallbackPlayer.prefetch();
        } catch (Throwable th) {
        }
        owner.audio = this;
    }
}
