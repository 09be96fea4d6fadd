package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayer implements Listener, Runnable {
    private GameHost owner;
    private int count;
    private volatile boolean closed;
    private static byte[] toneData;
    private int pendingIndex;
    private int currentIndex;
    private int[] loops;
    private int[] priorities;
    private int volume = 100;
    private int lastIndex = -1;
    private int lastPlayed = -1;
    private Player[] players;
    private Player activePlayer;
    private Player fallbackPlayer;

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

    public boolean isEnabled() {
        owner.refreshSettings(false);
        if (!closed && (owner.soundOverride ? this.owner.soundOverrideOn : this.owner.soundOn)) {
            return true;
        }
        return false;
    }

    // Minimal MIDI file (MThd/MTrk chunks) used for the fallback player.
    private static byte[] toneBytes() {
        if (toneData == null) {
            byte[] b = new byte[37];
            b[0] = (byte) 77;
            b[1] = (byte) 84;
            b[2] = (byte) 104;
            b[3] = (byte) 100;
            b[7] = (byte) 6;
            b[11] = (byte) 1;
            b[12] = (byte) 1;
            b[13] = (byte) 40;
            b[14] = (byte) 77;
            b[15] = (byte) 84;
            b[16] = (byte) 114;
            b[17] = (byte) 107;
            b[21] = (byte) 15;
            b[23] = (byte) -64;
            b[26] = (byte) -112;
            b[27] = (byte) 20;
            b[28] = (byte) 1;
            b[29] = (byte) -113;
            b[30] = (byte) 80;
            b[31] = (byte) 20;
            b[34] = (byte) -1;
            b[35] = (byte) 47;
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

    String mimeType(byte b) {
        return b == 1 ? "audio/x-wav" : b == 2 ? "audio/mpeg" : b == 3 ? "audio/amr" : b == 4 ? "audio/aac" : b == 5 ? "audio/basic" : b == 8 ? "audio/x-tone-seq" : b == 27 ? "audio/x-ms-wma" : "audio/midi";
    }

    private static void sleepFor(long j) {
        GameHost.delay((int) j);
    }

    public int channelCount() {
        return count;
    }

    public int getType() {
        return 1;
    }

    private static Player createPlayer(byte[] bytes, int i, int length, String type) throws IOException, MediaException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        return Manager.createPlayer(inputStream, type);
    }

    public synchronized void run() {
        if (!isEnabled()) {
            return;
        }
        if (this.owner.soundOverride ? this.owner.soundOverrideOn : this.owner.soundOn) {
            int idx = this.pendingIndex;
            if (idx >= 0) {
                if (this.currentIndex >= 0) {
                    stopPlayback(0);
                }
                this.pendingIndex = -1;
                Player player = this.players[idx];
                try {
                    player.prefetch();
                } catch (Throwable e) {
                    return;
                }
                try {
                    player.setMediaTime(0);
                } catch (Throwable e2) {
                }
                try {
                    player.setLoopCount(this.loops[idx]);
                } catch (Throwable e3) {
                }
                VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
                if (volumeControl != null) {
                    volumeControl.setLevel(this.volume);
                }
                try {
                    player.start();
                } catch (Throwable e4) {
                    return;
                }
                this.currentIndex = idx;
                this.activePlayer = player;
            }
        }
    }

    public synchronized void load(int id, int assetIndex, int repeatCount, int priority) {
        if (!this.closed) {
            if (this.players[id] != null) {
                release(id);
            }
            this.loops[id] = repeatCount;
            this.priorities[id] = priority;
            try {
                byte[] bytes = Dimensions.resourceBytes(assetIndex);
                int offset = 0;
                int length = bytes.length;
                this.players[id] = createPlayer(bytes, offset, length, mimeType(Dimensions.resourceType(assetIndex)));
                this.players[id].realize();
                this.players[id].prefetch();
            } catch (Throwable th) {
            }
        }
    }

    public synchronized void release(int i) {
        if (i == -1) {
            for (int idx = 0; idx < this.count; idx++) {
                release(idx);
            }
            return;
        }
        if (this.currentIndex == i || this.pendingIndex == i) {
            stopPlayback(0);
        }
        if (this.players[i] != null) {
            this.players[i].close();
            this.players[i] = null;
        }
    }

    public synchronized void select(int id, int index) {
        if (!isEnabled()) {
            return;
        }
        if (this.players[index] == null) {
            return;
        }
        if (this.pendingIndex >= 0 && this.priorities[this.pendingIndex] > this.priorities[index]) {
            return;
        }
        int cur = this.currentIndex;
        Player active = this.activePlayer;
        if (active != null && active.getState() == 400 && this.priorities[cur] > this.priorities[index]) {
            return;
        }
        this.pendingIndex = index;
    }

    public synchronized void stopPlayback(int id) {
        if (this.activePlayer != null) {
            try {
                if (this.activePlayer.getState() == 400) {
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

    synchronized boolean tryStart() {
        boolean started = false;
        if (this.fallbackPlayer == null) {
            started = true;
        } else {
            try {
                this.fallbackPlayer.start();
                started = this.fallbackPlayer.getState() == 400;
            } catch (Throwable th) {
            }
        }
        return started;
    }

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
            int len = tone.length;
            this.fallbackPlayer = createPlayer(tone, 0, len, mimeType(defaultMimeIndex()));
            this.fallbackPlayer.realize();
            this.fallbackPlayer.prefetch();
        } catch (Throwable th) {
        }
        owner.audio = this;
    }
}
