/*
 * Collects program arguments and run state for a run or rerun command. addArgs folds one block of
 * text into a single argument string. toString prefixes the joined arguments with "run" or
 * "rerun". cmdLen and cmdIdx use -1 for "unset", and isEmpty treats the holder as empty only when
 * both are -1 and no arguments exist.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

class RunArgs {

	private boolean isRun 						= false;
	private int cmdLen 							= -1;
	private int cmdIdx 							= -1;
	private ArrayList<String> args 	= new ArrayList<String>();

	public void clear() {
		isRun = false;
		cmdLen = -1;
		cmdIdx = -1;
		args.clear();
	}

	public void addArgs(String a) {
		StringBuilder sb = new StringBuilder();
		// StringTokenizer already drops empty tokens between consecutive newlines. The trimmed
		// check below catches lines that hold only spaces.
		StringTokenizer tok = new StringTokenizer(a, "\n");
		while (tok.hasMoreTokens()) {
			String next = tok.nextToken().trim();
			// Skip whitespace-only lines
			if (next.isEmpty()) {
				continue;
			}
			// A trailing backslash joins the line to the next one with a space, so "-x\" then "-y"
			// gives "-x -y". Lines without a backslash are glued with no separator, so "-x" then
			// "-y" gives "-x-y".
			if (next.endsWith("\\")) {
				sb.append(next.substring(0, next.length() - 1) + " ");
			} else {
				sb.append(next);
			}
		}
		// Each call adds at most one element, and a block with no visible text adds nothing.
		if (sb.length() > 0) {
			args.add(sb.toString().trim());
		}
	}

	public ArrayList<String> getArgs() {
		return args;
	}

	public boolean hasArgs() {
		// args can be null after setArgs(null). This check covers that case, but isEmpty and
		// toString do not.
		if (args == null || args.isEmpty()) {
			return false;
		}
		return true;
	}

	public void setArgs(ArrayList<String> args) {
		this.args = args;
	}

	public int getCmdIdx() {
		return cmdIdx;
	}

	public void setCmdIdx(int cmdIdx) {
		this.cmdIdx = cmdIdx;
	}

	public int getCmdLen() {
		return cmdLen;
	}

	public void setCmdLen(int cmdLen) {
		this.cmdLen = cmdLen;
	}

	public boolean isEmpty() {
		// isRun is not considered, so a cleared holder marked as run still counts as empty.
		if (cmdLen == -1 && cmdIdx == -1 && args.isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Elements are concatenated without separators, so ["a", "b"] prints as "run ab".
		for (String arg : args) {
			sb.append(arg);
		}
		String run = isRun ? "run" : "rerun";
		return run + " " + sb.toString();
	}
}
