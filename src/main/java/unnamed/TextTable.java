/*
 * Holds a string array read by index; an id outside the array throws.
 */
package unnamed;

public class TextTable {
    private final String[] strings;

    TextTable(String[] strings) {
        this.strings = strings;
    }

    public String get(int id) {
        return strings[id];
    }
}
