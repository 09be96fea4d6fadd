/*
 * Asks the runtime for a garbage collection, which it may skip.
 */
package unnamed;

public class MemoryManager {
    public static void reclaim() {
        System.gc();
    }
}
