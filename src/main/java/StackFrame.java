/**
 * Immutable record of one stack frame: its number, routine, line, file path, address, a
 * current-frame flag and a warning text. The file name without its directory is computed once in
 * the constructor. A non-empty warning takes the place of all other fields in toString.
 */
class StackFrame {

	private final int frame;
	private final String routine;
	private final int line;
	private final String file;
	private final String fileSansPath;
	private final String address;
	private final boolean isCurrent;
	private final String warning;

	StackFrame(int frame, String routine, int line, String file,
	           String address, boolean current, String warning) {
		this.frame = frame;
		this.routine = routine;
		this.line = line;
		this.file = file;

		// Example: "/src/a.c" gives "a.c". A path with no slash, or one ending in "/", is kept
		// whole. file must not be null.
		int n = this.file.lastIndexOf("/");
		if (n < 0 || n == this.file.length() - 1) {
			this.fileSansPath = file;
		} else {
			this.fileSansPath = this.file.substring(n + 1);
		}
		this.address = address;
		this.isCurrent = current;
		this.warning = warning;
	}

	public String address() {
		return address;
	}

	public String file() {
		return file;
	}

	public String fileSansPath() {
		return fileSansPath;
	}

	public int frame() {
		return frame;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public int line() {
		return line;
	}

	public String routine() {
		return routine;
	}

	public String warning() {
		return warning;
	}

	@Override
	public String toString() {
		// warning must not be null; an empty string means the frame has data rather than a
		// message.
		if (warning.length() > 0) {
			return warning;
		}
		return frame + "\t" + routine + "\t" + line + "\t" +
		               file + "\t" + address + "\t" + (isCurrent ? "<==" : "");
	}
}
