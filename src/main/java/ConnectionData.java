/*
 * Keeps per-connection runtime state: a name, attach, MPI and remote flags that all start false,
 * and a map from address to Breakpoint.
 */
import java.util.HashMap;

class ConnectionData {
	private String name;
	private boolean isAttach;
	private boolean isMpi;
	private boolean isRemote;
	private HashMap<Long, Breakpoint> bpsByAddr;

	ConnectionData(String name) {
		this.name = name;
		isAttach = false;
		isMpi = false;
		isRemote = false;
		bpsByAddr = new HashMap<Long, Breakpoint>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAttach() {
		return isAttach;
	}

	public void setAttach(boolean isAttach) {
		this.isAttach = isAttach;
	}

	public boolean isMpi() {
		return isMpi;
	}

	public void setMpi(boolean isMpi) {
		this.isMpi = isMpi;
	}

	public boolean isRemote() {
		return isRemote;
	}

	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	/**
	 * Returns the live map, not a copy, so callers add and remove breakpoints by address directly
	 * in it.
	 */
	public HashMap<Long, Breakpoint> getBreakpoints() {
		return bpsByAddr;
	}
}
