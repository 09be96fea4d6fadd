/*
 * Holds an id, a type, an x/y position and a time value together.
 */
package unnamed;

class FontHeader 
{
	byte id, type;
	short x, y;
	int time;

	FontHeader() {}
}
