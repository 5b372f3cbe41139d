/**
 * Holds one dump file's name, byte size, timestamp, message status and message flag as given at
 * construction. appendContents adds text in order to an initially empty buffer, and getContents
 * returns everything appended so far.
 */
class Dumpfile {
	private String			name;
	private int			sizeInBytes;
	private long			timestamp;
	private String			msgStatus;
	private boolean			haveMsg;
	private StringBuilder		contents;

	Dumpfile(String name, int sizeInBytes, long timestamp, String msgStatus, boolean haveMsg) {
		this.name = name;
		this.sizeInBytes = sizeInBytes;
		this.timestamp = timestamp;
		this.msgStatus = msgStatus;
		this.haveMsg = haveMsg;
		contents = new StringBuilder();
	}

	public String getContents() {
		return contents.toString();
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return sizeInBytes;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public long getTimeStamp() {
		return timestamp;
	}

	public boolean haveMsg() {
		return haveMsg;
	}

	public void appendContents(String msg) {
		contents.append(msg);
	}
}
