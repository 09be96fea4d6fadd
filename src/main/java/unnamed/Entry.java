/*
 * Node of a singly linked chain pairing an int key with a value.
 */
package unnamed;

class Entry {
    Entry next;
    int key;
    Object value;
}
