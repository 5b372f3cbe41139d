/**
 * Records a breakpoint's source file, line and address with a count that starts at 1 and that
 * callers raise or lower; decrementCount returns the new value, so a caller sees when it reaches
 * 0.
 */
class Breakpoint {
	private String	file;
	private int	line;
	private int	count;
	private long	address;

	Breakpoint(String file, int line, long address) {
		this.file = file;
		this.line = line;
		this.address = address;
		this.count = 1;
	}

	public int decrementCount() {
		return --count;
	}

	public long getAddress() {
		return address;
	}

	public int getCount() {
		return count;
	}

	public String getFilename() {
		return file;
	}

	public int getLineno() {
		return line;
	}

	public void incrementCount() {
		count++;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return "breakpoint: " + file + ", "
				+ line + ", "
				+ "0x" + Long.toHexString(address);
	}
}
