package unnamed;

class FontHeader 
{
	byte style, weight;
	short ascent, descent;
	int size;

	FontHeader() {}
}
