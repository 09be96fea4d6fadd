/*
 * Bundles a key code with its pressed, released, held and pointer flags.
 */
package unnamed;

class StateData {
	public byte key;
	public boolean justPressed;
	public boolean justReleased;
	public boolean down;
	public boolean[] pointerFlags;
}
