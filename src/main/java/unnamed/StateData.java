package unnamed;

class StateData {
	public byte type;
	public boolean visible;
	public boolean enabled;
	public boolean dirty;
	public boolean[] flags;
}
