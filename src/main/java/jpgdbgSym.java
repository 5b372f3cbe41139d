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
	 * Both token fields start out equal, and only setCmdToken can make cmdToken differ from token
	 * afterwards.
	 */
	jpgdbgSym(String txt, int tok) {
		text = txt;
		token = tok;
		cmdToken = tok;
	}

	/**
	 * Default symbol with empty text and -1 in both token fields.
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

	/**
	 * Builds the text, then ", token: ", then the name of the parser constant for token; a symbol
	 * with text "b" and token BREAK prints "b, token: BREAK". cmdToken is never included in the
	 * output.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(text);
		sb.append(", token: ");

		switch (token) {

		case jpgdbgParser.BREAK:
			sb.append("BREAK");
			break;

		case jpgdbgParser.ELEQ:
			sb.append("ELEQ");
			break;

		case jpgdbgParser.END:
			sb.append("END");
			break;

		case jpgdbgParser.ENDQ:
			sb.append("ENDQ");
			break;

		case jpgdbgParser.ERROR:
			sb.append("ERROR");
			break;

		case jpgdbgParser.LOCATION:
			sb.append("LOCATION");
			break;

		case jpgdbgParser.PID:
			sb.append("PID");
			break;

		case jpgdbgParser.QUIT:
			sb.append("QUIT");
			break;

		case jpgdbgParser.SEND:
			sb.append("SEND");
			break;

		case jpgdbgParser.START:
			sb.append("START");
			break;

		case jpgdbgParser.STARTQ:
			sb.append("STARTQ");
			break;

		case jpgdbgParser.START_CMD:
			sb.append("START_CMD");
			break;

		case jpgdbgParser.STATE:
			sb.append("STATE");
			break;

		case jpgdbgParser.TIMESTAMP:
			sb.append("TIMESTAMP");
			break;

		case jpgdbgParser.UNBREAK:
			sb.append("UNBREAK");
			break;
		// A token with no listed case appends nothing, so the output ends right after "token: ".
		default:
		}
		return sb.toString();
	}

} // end jpgdbgSym class
