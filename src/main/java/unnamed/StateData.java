package unnamed;

class StateData {
	public byte type;
	public boolean flagSnapshotA;
	public boolean flagSnapshotB;
	public boolean dirty;
	public boolean[] pointerFlags;
}
