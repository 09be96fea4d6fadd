package unnamed;

public interface Listener {
    void load(int id, int assetIndex, int repeatCount, int priority);

    void release(int id);

    void select(int id, int index);

    void stopPlayback(int id);

    int channelCount();

    void shutdown();
}
