/*
 * Interface for loading resources onto numbered channels, selecting, stopping, counting and
 * shutting down.
 */
package unnamed;

public interface Listener {
    void load(int channel, int resourceId, int loopCount, int priority);

    void release(int channel);

    void select(int id, int channel);

    void stopPlayback(int id);

    int channelCount();

    void shutdown();
}
