/*
 * Gathers one level's map data into plain arrays. setLevel asks the stream to load a level;
 * readHeader and readRecord are then called per tag, the header sizing an array from a record
 * count and each record filling the next entry, with extra fields read through stream.readBits.
 * Tile cells, segments, creatures, zones and a bound pair each get their own arrays, while the
 * many section tags are folded by mapSectionType into 22 slots. computeSectionIndex and
 * computeMaxY post-process the loaded data.
 */
package unnamed;

public class MapLoader {

	public GameHost stream;

	public int tilesetId;

	private int level;

	public int scaleX;

	public int scaleY;

	public int rows;

	public int columns;

	public int[] cells;

	public int segmentCount;

	public int segmentIndex;

	public int[] segmentEnds;

	public int[] segmentSpawns;

	public int variant;

	public int creatureCount;

	public int creatureIndex;

	public int[][] creatures;

	public int zoneCount;

	public int[][] zones;

	public int zoneIndex;

	public int maxY;

	/**
	 * Holds {0, 640} until a tag 26 record replaces it.
	 */
	public int[] bounds;

	public int sectionCount;

	public int[] sectionSizes;

	public int[] sectionFill;

	/**
	 * Indexed by mapped type, then record number; each record has 12 ints: mapped type, x, y,
	 * segment index, a 6-bit value, then seven 16-bit values.
	 */
	public int[][][] sections;

	public MapLoader() {
		this.stream = GameEngine.canvas;
		release();
		// With -1 as the starting level, any first setLevel call other than -1 loads.
		this.level = -1;
		this.bounds = new int[2];
		this.bounds[0] = 0;
		this.bounds[1] = 640;
	}

	public void setLevel(int level) {
		// Asking for the current level again does nothing; sections are cleared before loading so
		// older records do not linger.
		if (level != this.level) {
			this.level = level;
			resetSections();
			this.stream.loadMap(22528 + this.level);
		}
	}

	public void resetSections() {
		this.sectionSizes = new int[22];
		this.sectionFill = new int[22];
		this.sections = new int[22][][];
		this.sectionCount = 0;
	}

	/**
	 * Sets field 3 of each record to the smallest segment index whose end exceeds its x: with ends
	 * {100, 200, 300} and x 150, the descending loop writes 2, then 1, leaving 1. An x past every
	 * end keeps the field unchanged. Needs segmentEnds to be loaded first.
	 */
	public void computeSectionIndex() {
		this.sectionCount = 0;
		for (int i = 0; i < this.sections.length; i++) {
			if (this.sections[i] != null) {
				this.sectionCount += this.sections[i].length;
				for (int j = 0; j < this.sections[i].length; j++) {
					for (int k = this.segmentEnds.length - 1; k >= 0; k--) {
						if (this.sections[i][j][1] < this.segmentEnds[k]) {
							this.sections[i][j][3] = k;
						}
					}
				}
			}
		}
	}

	/**
	 * Needs at least one zone, since zones[0] seeds the maximum.
	 */
	public void computeMaxY() {
		this.maxY = this.zones[0][1];
		for (int i = 1; i < this.zones.length; i++) {
			if (this.zones[i][1] > this.maxY) {
				this.maxY = this.zones[i][1];
			}
		}
	}

	/**
	 * Results run from 0 to 20, inside the 22 section slots; for example tag 12 gives 2 and tag 0
	 * gives 16. Tags outside the list give -1, but readHeader and readRecord only call this for
	 * listed tags.
	 */
	public int mapSectionType(int type) {
		switch (type) {
			case 0:
				return 16;
			case 1:
				return 17;
			case 2:
				return 18;
			case 3:
				return 19;
			case 4:
				return 20;
			case 9:
				return 15;
			case 10:
				return 0;
			case 11:
				return 1;
			case 12:
				return 2;
			case 13:
				return 3;
			case 14:
				return 4;
			case 15:
				return 5;
			case 16:
				return 6;
			case 18:
				return 7;
			case 19:
				return 8;
			case 20:
				return 9;
			case 21:
				return 10;
			case 22:
				return 11;
			case 23:
				return 12;
			case 24:
				return 13;
			case 25:
				return 14;
			default:
				return -1;
		}
	}

	public void readVariant(int tag) {
		this.variant = this.stream.readBits(16);
	}

	public void setTileset(int x, int y, int tilesetId, int scaleX, int scaleY, int width, int height) {
		this.tilesetId = tilesetId;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void ignore(int x, int y) {
	}

	public void setGrid(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		this.cells = new int[this.rows * this.columns];
	}

	/**
	 * Row-major: with 10 columns, column 3 of row 2 is cell 23.
	 */
	public void setCell(int column, int row, int tile) {
		this.cells[row * this.columns + column] = tile;
	}

	/**
	 * Must come before the records of the same tag, because readRecord writes into the arrays made
	 * here; a repeated header discards the records already read.
	 */
	public void readHeader(int tag, int count) {
		switch (tag) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				this.sectionSizes[mapSectionType(tag)] = count;
				this.sectionFill[mapSectionType(tag)] = 0;
				this.sections[mapSectionType(tag)] = new int[count][];
				break;
			case 5:
				this.segmentCount = count;
				this.segmentIndex = 0;
				this.segmentEnds = new int[this.segmentCount];
				this.segmentSpawns = new int[this.segmentCount];
				break;
			case 6:
				this.creatureCount = count;
				this.creatureIndex = 0;
				this.creatures = new int[this.creatureCount][4];
				break;
			case 7:
				this.zoneCount = count;
				this.zoneIndex = 0;
				this.zones = new int[this.zoneCount][4];
				break;
			case 26:
				this.bounds = new int[2];
				break;
			default:
				break;
		}
	}

	public void readRecord(int tag, int x, int y) {
		switch (tag) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				// sectionFill is the next free record for this mapped type, bounded by the count
				// given in the header.
				this.sections[mapSectionType(tag)][this.sectionFill[mapSectionType(tag)]] = new int[12];
				this.sections[mapSectionType(tag)][this.sectionFill[mapSectionType(tag)]][0] = mapSectionType(tag);
				this.sections[mapSectionType(tag)][this.sectionFill[mapSectionType(tag)]][1] = x;
				this.sections[mapSectionType(tag)][this.sectionFill[mapSectionType(tag)]][2] = y;
				this.sections[mapSectionType(tag)][this.sectionFill[mapSectionType(tag)]][4] = this.stream.readBits(6);
				for (int k = 5; k < 12; k++) {
					this.sections[mapSectionType(tag)][this.sectionFill[mapSectionType(tag)]][k] = this.stream.readBits(16);
				}
				this.sectionFill[mapSectionType(tag)]++;
				break;
			case 5:
				this.segmentEnds[this.segmentIndex] = x;
				this.segmentSpawns[this.segmentIndex] = this.stream.readBits(16);
				this.segmentIndex++;
				break;
			case 6:
				this.creatures[this.creatureIndex][0] = this.stream.readBits(7);
				this.creatures[this.creatureIndex][1] = x;
				this.creatures[this.creatureIndex][2] = y;
				// Uses the same smallest-segment rule as computeSectionIndex, so segment records
				// (tag 5) must be read before creatures; an x past every end leaves 0.
				for (int k = this.segmentEnds.length - 1; k >= 0; k--) {
					if (x < this.segmentEnds[k]) {
						this.creatures[this.creatureIndex][3] = k;
					}
				}
				this.creatureIndex++;
				break;
			case 7:
				this.zones[this.zoneIndex][0] = x;
				this.zones[this.zoneIndex][1] = y;
				// Sizes are read unscaled and multiplied by the scale last set by setTileset.
				this.zones[this.zoneIndex][2] = this.stream.readBits(16) * this.scaleX;
				this.zones[this.zoneIndex][3] = this.stream.readBits(16) * this.scaleY;
				this.zoneIndex++;
				break;
			case 26:
				this.bounds[0] = y;
				this.bounds[1] = this.stream.readBits(16) * this.scaleY;
				break;
			default:
				break;
		}
	}

	public void release() {
	}
}
