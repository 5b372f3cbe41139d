/*
 * Holds the settings for one debugging session: the program and its arguments, remote host and
 * login details, attach or core-file targets, MPI options and tool paths. The full constructor
 * turns each null string into an empty one and picks a default tool directory, while the copy
 * constructor and setters store values as given. fieldsAreIdentical compares every setting to tell
 * whether two connections differ. compareTo and toString use only the name, for case-insensitive
 * sorting and for display.
 */
import com.pgroup.util.DebugTrace;

class Connection implements Comparable<Object> {
	private String name;
	private String coreFile;
	private String environment;
	private String hostname;
	private String licenseKey;
	private String mpiArgs;
	private String mpiPath;
	private String pgiBinDir;
	private String pid;
	private String program;
	private String programArgs;
	private String script;
	private String srcDirs;
	private String sshPort;
	private String username;
	private String initialCmd;
	private String workingDir;

	private boolean isAttach;
	private boolean isCore;

	private boolean isMpi;
	private boolean isMpich1;

	private boolean isRemote;

	/**
	 * Trace helper; fieldsAreIdentical passes its own method name to it on each call.
	 */
	private final DebugTrace dbgTrace = new DebugTrace(false, "Connection --");

	/**
	 * Leaves every string null and every flag false, so the strings must be filled through the
	 * setters before fieldsAreIdentical or compareTo, which call methods on them.
	 */
	Connection() {
	}

	Connection(String name, String program, String programArgs,
			String environment, String pgiBinDir, String licenseKey,
			String hostname, String username, String sshPort,
			String initialCmd, String workingDir, String srcDirs,
			String script,
			boolean isAttach, String pid,
			boolean isCore, String coreFile,
			boolean isRemote,
			boolean isMpi, String mpiArgs, String mpiPath) {

		// Any string argument may be null; it is stored as "", so fields set by this constructor
		// hold no null for the equals calls in fieldsAreIdentical or the compare in compareTo.
		this.name = (name != null) ? name : "";
		this.coreFile = (coreFile != null) ? coreFile : "";
		this.environment = (environment != null) ? environment : "";
		this.hostname = (hostname != null) ? hostname : "";
		this.licenseKey = (licenseKey != null) ? licenseKey : "";
		// A null or empty pgiBinDir falls back to a fixed default install directory instead of
		// staying empty.
		if (pgiBinDir != null && !pgiBinDir.isEmpty()) {
			this.pgiBinDir = pgiBinDir;
		} else if ("18.5".equals("Rel Dev")) {
			// Development builds use a different default install location
			this.pgiBinDir = "/usr/pgi/linux86-64/dev/bin";
		} else {
			this.pgiBinDir = "/opt/pgi/linux86-64/18.5/bin";
		}
		this.mpiArgs = (mpiArgs != null) ? mpiArgs : "";
		this.mpiPath = (mpiPath != null) ? mpiPath : "";
		this.pid = (pid != null) ? pid : "";
		this.program = (program != null) ? program : "";
		this.programArgs = (programArgs != null) ? programArgs : "";
		this.script = (script != null) ? script : "";
		this.srcDirs = (srcDirs != null) ? srcDirs : "";
		this.sshPort = (sshPort != null) ? sshPort : "";
		this.username = (username != null) ? username : "";
		this.initialCmd = (initialCmd != null) ? initialCmd : "";
		this.workingDir = (workingDir != null) ? workingDir : "";
		this.isAttach = isAttach;
		this.isCore = isCore;
		this.isMpi = isMpi;
		// isMpich1 has no parameter and starts false here; only setIsMpich1 or the copy
		// constructor can make it true.
		this.isMpich1 = false;
		this.isRemote = isRemote;
	}

	/**
	 * Copies every field through the getters, isMpich1 included, so when other's strings are
	 * non-null, fieldsAreIdentical(other) on the copy returns true; null fields stay null.
	 */
	Connection(Connection other) {
		name = other.getName();
		coreFile = other.getCoreFile();
		environment = other.getEnvironment();
		hostname = other.getHostname();
		licenseKey = other.getLicenseKey();
		mpiArgs = other.getMpiArgs();
		mpiPath = other.getMpiPath();
		pgiBinDir = other.getPgiBinDir();
		pid = other.getPid();
		program = other.getProgram();
		programArgs = other.getProgramArgs();
		script = other.getScript();
		srcDirs = other.getSrcDirs();
		sshPort = other.getSshPort();
		username = other.getUsername();
		initialCmd = other.getInitialCmd();
		workingDir = other.getWorkingDir();
		isAttach = other.isAttach();
		isCore = other.isCore();
		isMpi = other.isMpi();
		isMpich1 = other.isMpich1();
		isRemote = other.isRemote();
	}

	public String getCoreFile() {
		return coreFile;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getHostname() {
		return hostname;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getName() {
		return name;
	}

	public String getMpiArgs() {
		return mpiArgs;
	}

	public String getMpiPath() {
		return mpiPath;
	}

	public String getPgiBinDir() {
		return pgiBinDir;
	}

	public String getPid() {
		return pid;
	}

	public String getProgram() {
		return program;
	}

	public String getProgramArgs() {
		return programArgs;
	}

	public String getScript() {
		return script;
	}

	public String getSrcDirs() {
		return srcDirs;
	}

	public String getSshPort() {
		return sshPort;
	}

	public String getUsername() {
		return username;
	}

	public String getInitialCmd() {
		return initialCmd;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public boolean isAttach() {
		return isAttach;
	}

	public boolean isCore() {
		return isCore;
	}

	public boolean isMpi() {
		return isMpi;
	}

	public boolean isMpich1() {
		return isMpich1;
	}

	// Return true if conn has the same fields; otherwise, return false.
	public boolean fieldsAreIdentical(Connection conn) {
		dbgTrace.print("fieldsAreIdentical");

		// Checks run in a fixed order and stop at the first difference. Each string test is
		// case-sensitive and calls equals on this object's field, so a null field here throws
		// NullPointerException while a null field in conn only compares unequal; a null conn also
		// throws.
		if (name.equals(conn.getName()) == false) return false;
		if (program.equals(conn.getProgram()) == false) return false;
		if (programArgs.equals(conn.getProgramArgs()) == false) return false;
		if (environment.equals(conn.getEnvironment()) == false) return false;
		if (isRemote != conn.isRemote()) return false;
		if (hostname.equals(conn.getHostname()) == false) return false;
		if (username.equals(conn.getUsername()) == false) return false;
		if (pgiBinDir.equals(conn.getPgiBinDir()) == false) return false;
		if (licenseKey.equals(conn.getLicenseKey()) == false) return false;
		if (sshPort.equals(conn.getSshPort()) == false) return false;
		if (isAttach != conn.isAttach()) return false;
		if (pid.equals(conn.getPid()) == false) return false;
		if (isCore != conn.isCore()) return false;
		if (coreFile.equals(conn.getCoreFile()) == false) return false;
		if (script.equals(conn.getScript()) == false) return false;
		if (srcDirs.equals(conn.getSrcDirs()) == false) return false;
		if (initialCmd.equals(conn.getInitialCmd()) == false) return false;
		if (workingDir.equals(conn.getWorkingDir()) == false) return false;
		if (isMpi != conn.isMpi()) return false;
		if (isMpich1 != conn.isMpich1()) return false;
		if (mpiArgs.equals(conn.getMpiArgs()) == false) return false;
		if (mpiPath.equals(conn.getMpiPath()) == false) return false;

		return true;
	}

	public boolean isRemote() {
		return isRemote;
	}

	public String dump() {
		StringBuilder sb = new StringBuilder();

		// Writes each field to standard output under a padded label; the license key shows as
		// asterisks when set and is printed unchanged when it is null or empty.
		System.out.println("name        == " + name);
		System.out.println("coreFile    == " + coreFile);
		System.out.println("environment == " + environment);
		System.out.println("hostname    == " + hostname);
		// The key itself is not printed, only whether one is set
		System.out.println("licenseKey  == "
				+ ((licenseKey == null || licenseKey.isEmpty()) ? licenseKey : "********"));
		System.out.println("mpiArgs     == " + mpiArgs);
		System.out.println("mpiPath     == " + mpiPath);
		System.out.println("pgiBinDir   == " + pgiBinDir);
		System.out.println("pid         == " + pid);
		System.out.println("program     == " + program);
		System.out.println("programArgs == " + programArgs);
		System.out.println("script      == " + script);
		System.out.println("srcDirs     == " + srcDirs);
		System.out.println("sshPort     == " + sshPort);
		System.out.println("username    == " + username);
		System.out.println("initialCmd  == " + initialCmd);
		System.out.println("workingDir  == " + workingDir);
		System.out.println("isAttach    == " + isAttach);
		System.out.println("isCore      == " + isCore);
		System.out.println("isMpi       == " + isMpi);
		System.out.println("isMpich1    == " + isMpich1);
		System.out.println("isRemote    == " + isRemote);

		return sb.toString();
	}

	/**
	 * Setters store the value unchanged, null included, unlike the full constructor, which
	 * replaces null with "".
	 */
	public void setCoreFile(String coreFile) {
		this.coreFile = coreFile;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMpiArgs(String mpiArgs) {
		this.mpiArgs = mpiArgs;
	}

	public void setMpiPath(String mpiPath) {
		this.mpiPath = mpiPath;
	}

	public void setPgiBinDir(String pgiBinDir) {
		this.pgiBinDir = pgiBinDir;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public void setProgramArgs(String programArgs) {
		this.programArgs = programArgs;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public void setSrcDirs(String srcDirs) {
		this.srcDirs = srcDirs;
	}

	public void setSshPort(String sshPort) {
		this.sshPort = sshPort;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setInitialCmd(String initialCmd) {
		this.initialCmd = initialCmd;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public void setIsAttach(boolean value) {
		isAttach = value;
	}

	public void setIsCore(boolean value) {
		isCore = value;
	}

	public void setIsMpi(boolean value) {
		isMpi = value;
	}

	public void setIsMpich1(boolean value) {
		isMpich1 = value;
	}

	public void setIsRemote(boolean value) {
		isRemote = value;
	}

	@Override
	public String toString() {
		// Returns just the name, so two connections with the same name print the same.
		return name;
	}

	// Required by Comparable interface.
	// Allows Connection objects to be sorted by name.
	@Override
	public int compareTo(Object obj) {
		// Case-insensitive: "alpha" against "Beta" gives a negative result, and "Test" compares
		// equal to "test". A non-Connection argument fails the cast with ClassCastException.
		return name.compareToIgnoreCase(((Connection) obj).getName());
	}
}
