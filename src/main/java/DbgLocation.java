// This class can be used for holding location information
// as maintained by the jpgdbg backend.
class DbgLocation {
	private String file;		// If unknown: ""
	private int line;		// If unknown: -1
	private String routine;		// If unknown: ""
	private long address;		// If unknown: -1
	private long pc;		// If unknown: -1

	DbgLocation() {
		init();
	}

	/**
	 * Line, address and pc keep their unknown value of -1.
	 */
	DbgLocation(String file, String routine) {
		init();
		this.file = file;
		this.routine = routine;
	}

	/**
	 * Values are stored as given, so callers must pass the unknown markers themselves.
	 */
	DbgLocation(String file, int line, String routine, long address, long pc) {
		this.file = file;
		this.line = line;
		this.routine = routine;
		this.address = address;
		this.pc = pc;
	}

	private void init() {
		file = "";
		line = -1;
		routine = "";
		address = -1L;
		pc = -1L;
	}

	public String file() {
		return file;
	}

	public int line() {
		return line;
	}

	public String routine() {
		return routine;
	}

	public long address() {
		return address;
	}

	public long pc() {
		return pc;
	}

	@Override
	public String toString() {
		// Long.toHexString treats the value as unsigned, so an unknown address of -1 prints as
		// 0xffffffffffffffff.
		return "File: " + file
				+ "\nLine: " + line
				+ "\nRoutine: " + routine
				+ "\nAddress: 0x" + Long.toHexString(address)
				+ "\nPC Addr: 0x" + Long.toHexString(pc);
	}
}
