/**
 * simple wrapper class for symbols
 */

class jpgdbgSym {

	/**
	 * the symbol itself 
	 */
	private String text;

	/**
	 * token associated with it
	 */
	private int token;

	/**
	 * command token, starts out the same as token
	 */
	private int cmdToken;

	/**
	 * The command token starts out equal to the token and only changes through setCmdToken.
	 */
	jpgdbgSym(String txt, int tok) {
		text = txt;
		token = tok;
		cmdToken = tok;
	}

	/**
	 * The empty symbol has token -1, which toString leaves without a name.
	 */
	jpgdbgSym() {
		text = "";
		token = -1;
		cmdToken = -1;
	}

	public String getText() {
		return text;
	}

	public int getToken() {
		return token;
	}

	public int getCmdToken() {
		return cmdToken;
	}

	public void setText(String t) {
		text = t;
	}

	public void setToken(int t) {
		token = t;
	}

	public void setCmdToken(int t) {
		cmdToken = t;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(text);
		sb.append(", token: ");

		switch (token) {

		case 0:
			sb.append("BREAK");
			break;

		case 2:
			sb.append("ELEQ");
			break;

		case 3:
			sb.append("END");
			break;

		case 4:
			sb.append("ENDQ");
			break;

		case 5:
			sb.append("ERROR");
			break;

		case 9:
			sb.append("LOCATION");
			break;

		case 12:
			sb.append("PID");
			break;

		case 13:
			sb.append("QUIT");
			break;

		case 14:
			sb.append("SEND");
			break;

		case 16:
			sb.append("START");
			break;

		case 17:
			sb.append("STARTQ");
			break;

		case 18:
			sb.append("START_CMD");
			break;

		case 19:
			sb.append("STATE");
			break;

		case 22:
			sb.append("TIMESTAMP");
			break;

		case 23:
			sb.append("UNBREAK");
			break;
		// Tokens with no name here get only the text and the ", token: " label.
		default:
		}
		return sb.toString();
	}

} // end jpgdbgSym class
