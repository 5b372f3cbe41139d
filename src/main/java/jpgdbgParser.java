import java.util.HashMap;
import java.util.StringTokenizer;

// This class just parses user input lines.
class jpgdbgParser {
	/**
	 * Shared by every parser instance; built once by the first constructor call and never rebuilt,
	 * so symbols added or removed through one instance affect all.
	 */
	private static HashMap<String, Integer> symbolTable = null;

	public static final char BELL = 7;

	// Token types:

	public static final int BREAK = 0;
	public static final int BYTES = 1;
	public static final int ELEQ = 2;
	public static final int END = 3;
	public static final int ENDQ = 4;
	public static final int ERROR = 5;
	public static final int FONTCHANGE = 6;
	public static final int HIDE = 7;
	public static final int INTEGER = 8;
	public static final int LOCATION = 9;
	public static final int NEWLINE = 10;
	public static final int OUTOFBAND = 11;
	public static final int PID = 12;
	public static final int QUIT = 13;
	public static final int SEND = 14;

	public static final int SHOW = 15;
	public static final int START = 16;
	public static final int STARTQ = 17;
	public static final int START_CMD = 18;
	public static final int STATE = 19;
	public static final int STRING = 20;
	public static final int TEXT = 21;
	public static final int TIMESTAMP = 22;
	public static final int UNBREAK = 23;
	public static final int UPDOWN = 24;

	// Constructor
	jpgdbgParser() {
		// The null test is not synchronized, so two parsers constructed at the same moment on
		// different threads could each build a table.
		if (symbolTable == null)
			initSymbolTable();
	}

	// Add a symbol: addSym -
	public void addSym(String name, int val) {
		// A duplicate name is reported and the first value kept, so every command keyword maps to
		// exactly one token.
		if (!symbolTable.containsKey(name)) {
			symbolTable.put(name, val);
		} else
			jpgdbg.err.report(
					1,
					1,
					" addSym: Internal Error attempt to add symbol '" + name
							+ "' twice", null);
	}

	// Has a symbol: hasSym - returns true if the symbol is in the global symbol
	// table
	public boolean hasSym(String name) {
		return symbolTable.containsKey(name);
	}

	// Remove a symbol: removeSym - 1 on success, 0 if symname is not found. 
	public int removeSym(String name) {
		int status = 0;
		if (symbolTable.containsKey(name)) {
			symbolTable.remove(name);
			status = 1;
		}
		return status;
	}

	// Initialize the symbol table
	private void initSymbolTable() {
		// Only these command words can follow the BELL escape; any other word after it makes
		// getNextSym return an unknown command error.
		symbolTable = new HashMap<String, Integer>(15);
		addSym("break", BREAK);
		addSym("eleq", ELEQ);
		addSym("end", END);
		addSym("endq", ENDQ);
		addSym("pid", PID);
		addSym("quit", QUIT);
		addSym("start", START);
		addSym("startq", STARTQ);
		addSym("state", STATE);
		addSym("timestamp", TIMESTAMP);
		addSym("unbreak", UNBREAK);

	}

	// Get the next symbol in the input string. A return value of -1 is an error
	// condition. If a valid token is found, then the new scan start position
	// is returned as a positive value.
	//
	private int getNextSym(jpgdbgSym sym, String msgtext, int startpos,
			boolean iscmd) {
		char ch;
		// Stays -1 on every error path so callers can tell failure from a real position, which is
		// never negative.
		int scanpos = -1;
		int msglen = msgtext.length();

		// The caller's loop keeps passing the returned position back in, so a -1 from the previous
		// call lands here and becomes an ERROR symbol.
		if (startpos < 0) {
			sym.setToken(ERROR);
			sym.setText("getNextSym: Bad scan starting point (< 0)");
			return scanpos;
		} else if (startpos >= msglen) {
			sym.setToken(ERROR);
			sym.setText("getNextSym: scan start " + startpos
					+ " beyond end of string " + msglen + ": \"" + msgtext
					+ "\"");
			return scanpos;
		}

		// Remember: scan startpos must designate some non-whitespace char. This
		// is assured.
		ch = msgtext.charAt(startpos);
		if (ch == '\n') {
			sym.setToken(NEWLINE);
			sym.setText(new String("\n"));
			scanpos = startpos + 1;
			return scanpos;
		} else if (ch == BELL) {
			// BELL starts command mode; a second BELL once command mode is on is rejected.
			if (iscmd) {
				sym.setToken(ERROR);
				sym.setText("getNextSym: More than one esc char seen on  cmd line");
				return -1;
			} else {
				sym.setToken(START_CMD);
				sym.setText(String.valueOf(BELL));
				scanpos = nextStartPosition(startpos + 1, msgtext);
				return scanpos;
			}
		} else if (startpos >= msglen) {
			sym.setToken(ERROR);
			sym.setText("getNextSym: Scanned past message text string");
			return scanpos;
		}

		// recall the remaining string.
		String rem = msgtext.substring(startpos);

		int token = sym.getToken();
		int cmdtoken = sym.getCmdToken();
		// Quotes only begin a STRING in command mode, after startq, or after an eleq command;
		// elsewhere a quote is ordinary text.
		if (((iscmd || (token == STARTQ) || (cmdtoken == ELEQ)) && (ch == '\"'))) {

			// if the 1st non-blank char is a '"', look for the closing '"' and
			// parse out the string. Note the following: if a '"' appears in a
			// string, the holding jpgdbgMessage will be a quoted string that
			// will have to be retokenized using the '"' delimiter.

			StringTokenizer tok = new StringTokenizer(rem, "\"");
			// Only true when the rest is nothing but quotes; an opening quote with no closing
			// quote still returns the remaining text as the string.
			if (!tok.hasMoreTokens()) {
				sym.setToken(ERROR);
				sym.setText("getNextSym: Unterminated quoted string");
				return scanpos;
			}
			sym.setToken(STRING);
			String s = tok.nextToken();
			sym.setText(s);
			// For `"ab" 5` starting at 0, s is "ab", so scanpos becomes 0 + 2 + 2 = 4, the
			// character just past the closing quote.
			scanpos = startpos + s.length();

			// skip the opening and closing quotes
			scanpos = nextStartPosition(scanpos + 2, msgtext);
		}

		else {
			StringTokenizer tok = new StringTokenizer(rem);

			// Handle starting '#{integer}', '>*' or >{channelid} if we're
			// parsing in cmd mode.
			if (iscmd && ((ch == '#') || (ch == '>'))) {

				// if no integer value follows, then return error.
				if (!tok.hasMoreTokens()) {
					sym.setToken(ERROR);
					sym.setText("getNextSym: Integer Value must follow "
							+ String.valueOf(ch));
					return scanpos;
				}
				switch (ch) {
				case '>':
					sym.setToken(SEND);
					break;
				case '#':
					sym.setToken(INTEGER);
					break;
				}
				// Grab the channel id and make it the text of the symbol.
				String s = tok.nextToken();
				// The leading '#' or '>' is dropped, so "#42" gives text "42" and ">3.1" gives
				// "3.1".
				sym.setText(s.substring(1));
				scanpos = startpos + s.length();
				scanpos = nextStartPosition(scanpos, msgtext);
				return scanpos;
			}

			// if valid first command then see if the first token is a command.
			// pass along the string value as the text string of the symbol.

			else if (iscmd) {
				if (!tok.hasMoreTokens()) {
					sym.setToken(ERROR);
					sym.setText("getNextSym: Cmd must follow esc sequence");
					return scanpos;
				}
				String astoken = tok.nextToken();
				// Only words in the symbol table are accepted as commands; there is no prefix or
				// case matching.
				if (!symbolTable.containsKey(astoken)) {
					sym.setToken(ERROR);
					sym.setText("getNextSym: Unknown command '" + astoken
							+ "' in line '" + msgtext + "'");
					return scanpos;
				}

				int theSymbol = symbolTable.get(astoken).intValue();
				sym.setToken(theSymbol);
				// The command token is kept in the symbol so later calls can see that an eleq
				// command came first and read quotes as strings.
				sym.setCmdToken(theSymbol);
				sym.setText(astoken);
				scanpos = startpos + astoken.length();
				// get next scan position. (Just after the cmd string.)
				scanpos = nextStartPosition(scanpos, msgtext);
				return scanpos;
			} else {
				// otherwise, pass along this token as a TEXT string.
				String s = tok.nextToken();
				sym.setToken(TEXT);
				sym.setText(s);
				scanpos = startpos + s.length();
				scanpos = nextStartPosition(scanpos, msgtext);
				return scanpos;
			}
		}
		return scanpos;
	}

	// Return starting position of next symbol in some text string.
	private int nextStartPosition(int pos, String str) {
		char ch;
		int slen = str.length();
		int retpos = pos;

		// Only blanks and tabs are skipped; a newline stops the scan so it is returned as its own
		// NEWLINE symbol.
		for (; retpos < slen; retpos++) {
			ch = str.charAt(retpos);
			if (ch != ' ' && ch != '\t')
				break;
		}
		return retpos;
	}

	// Parse a string. The parsed result is stored in the message. Initially,
	// the only recognized symbols will either be commands or strings.
	public void parse(jpgdbgMessage msg) {
		int lastpos = 0;
		int symtype = -1;
		// -1 means no '>' channel was given; commands then fall back to a default destination.
		Integer channel = new Integer(-1);
		boolean iscmd = false;
		boolean sawcmd = false;

		// Get a handle on the message string and associate a symbol with it.
		//
		String msgtext = msg.getText();
		jpgdbgSym sym = new jpgdbgSym();

		// Locate the 1st symbol in the input string !
		lastpos = getNextSym(sym, msgtext, lastpos, iscmd);

		// Loop on all symbols contained in the message text. Once a command
		// has been seen, only a newline may follow it.
		//
		// The main loop features a switch statement which handles each command.
		// Command args are parsed within the command's case.
		
		for (; (symtype = sym.getToken()) != NEWLINE; lastpos = getNextSym(
				sym, msgtext, lastpos, iscmd)) {

			// If the Symbol.token is ERROR prepare to return the error by
			// mucking with the message token and text.
			 
			if (symtype == ERROR) {
				msg.setToken(ERROR);
				msg.setText("jpgdbg parse: " + sym.getText());
				break;
			}
			// There should be no more valid symbols after a command.
			else if (sawcmd) {
				msg.setToken(ERROR);
				msg.setText("jpgdbg parse: Newline must follow cmd in '"
						+ msgtext + "'");
				break;
			} else {
				switch (symtype) {

				case BREAK: {
					msg.setToken(symtype);
					// Called with iscmd true so a quoted path is read as STRING even though the
					// line is not in command mode.
					int endpos = getNextSym(sym, msgtext, lastpos, true);

					// Now verify close quote in message text.
					if (sym.getToken() != STRING) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: quoted path must follow feet/break cmd. '"
								+ sym.getText() + "'");
						return;
					}
					String theQuoted = sym.getText();
					String theQuoted2 = null;

					// Now pick up optional func name, if necessary
					if (msg.getToken() == jpgdbgParser.BREAK) {
						endpos = getNextSym(sym, msgtext, endpos, true);
						if (sym.getToken() != STRING) {
							msg.setToken(ERROR);
							msg.setText("jpgdbg parse: quoted func"
									+ " must follow break cmd. '"
									+ sym.getText() + "'");
							return;
						}
						theQuoted2 = sym.getText();
					}

					// Now finish up. Pickup the line #
					lastpos = getNextSym(sym, msgtext, endpos, true);
					symtype = sym.getToken();
					if (symtype != INTEGER) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: line# "
								+ " must follow path in feet/break cmd. '"
								+ sym.getText() + "'");
						return;
					}
					// A '#' value that is not a decimal integer throws NumberFormatException out
					// of parse.
					Integer num = new Integer(sym.getText());
					msg.initStrArgs();
					msg.addStrArg(theQuoted);

					// If Break, then an additional field must be
					// added for the break target
					if (msg.getToken() == BREAK)
						msg.addStrArg(theQuoted2);
					msg.initIntArgs();
					msg.addIntArg(num);
					sawcmd = true;

					// Default break destination when no channel was given.
					if (channel == -1)
						msg.setDestination(jpgdbgMessage.SOURCE_ADDR |
								jpgdbgMessage.FILE_SELECT_ADDR | jpgdbgMessage.STACK_ADDR |
								jpgdbgMessage.DISASM_ADDR | jpgdbgMessage.SOURCE_LINE_ADDR);
				}
					// Fallthrough: a hex integer argument follows the line #
				case PID:
				case TIMESTAMP:
				case UNBREAK: {
					int theRadix = 16;
					if (symtype == PID || symtype == TIMESTAMP || symtype == UNBREAK) {
						msg.setToken(symtype);
						msg.initIntArgs();
						sawcmd = true;

						// If symtype is PID or TIMESTAMP then the message goes
						// to the message's default destination.
						//
						if (channel == -1) {
							if ((symtype != PID) && (symtype != TIMESTAMP))
								msg.setDestination(jpgdbgMessage.CONSOLE_ADDR |
										jpgdbgMessage.SOURCE_ADDR | jpgdbgMessage.STACK_ADDR |
										jpgdbgMessage.DISASM_ADDR |
										jpgdbgMessage.LOCALS_WINDOW_ADDR |
										jpgdbgMessage.REGS_WINDOW_ADDR |
										jpgdbgMessage.DISASM_WINDOW_ADDR |
										jpgdbgMessage.CUSTOM_WINDOW_ADDR |
										jpgdbgMessage.MEMORY_WINDOW_ADDR |
										jpgdbgMessage.EVENTS_WINDOW_ADDR |
										jpgdbgMessage.MSGQ_WINDOW_ADDR | jpgdbgMessage.DIALOG_ADDR |
										jpgdbgMessage.LOCALS_ADDR | jpgdbgMessage.REGS_ADDR);
							else
								msg.setDestination(msg.getDefaultDestination());
						} else
							msg.setDestination(channel.intValue());

						// PID and TIMESTAMP take decimal arguments; UNBREAK and the argument after
						// break take hex.
						theRadix = ((symtype != PID) && (symtype != TIMESTAMP))
								? 16
								: 10;
					}

					lastpos = getNextSym(sym, msgtext, lastpos, false);

					// Pick up the integer argument
					if (sym.getToken() != TEXT) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: expected integer. '"
								+ sym.getText() + "'");
						return;
					}
					// Text that is not a number in theRadix throws NumberFormatException out of
					// parse.
					Long num = Long.valueOf(sym.getText(), theRadix);
					msg.addLongArg(num);
				}
					break;

				case START_CMD:
					// Switches later symbols into command mode, so the next word must be a command
					// from the symbol table.
					iscmd = true;
					break;

				case SEND:

					msg.setToken(symtype);

					channel = new Integer(parseSEND(sym, msg));
					// parseSEND returns 0 for bad input, so zero and negative channels are both
					// rejected here.
					if (channel <= 0) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: Illegal channel '"
								+ sym.getText() + "' following '>' command.");
						return;
					}
					break;

				case ELEQ:
					sawcmd = true;
					msg.setToken(symtype);
					msg.initStrArgs();
					lastpos = getNextSym(sym, msgtext, lastpos, false);
					symtype = sym.getToken();
					if (symtype != TEXT && symtype != STRING) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: expected string after eleq cmd '"
								+ sym.getText() + "'");
						return;
					}
					String qsnippet = sym.getText();
					// Text with a quote keeps only the part up to the first quote; leading quotes
					// are skipped.
					if (qsnippet.indexOf('\"') >= 0) {
						StringTokenizer qtok = new StringTokenizer(qsnippet,
								"\"");
						if (qtok.hasMoreTokens())
							msg.addStrArg(qtok.nextToken());
					} else
						msg.addStrArg(qsnippet);

					// process 2nd string if present
					lastpos = getNextSym(sym, msgtext, lastpos, false);
					symtype = sym.getToken();
					if (symtype != TEXT && symtype != STRING) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: expected 2nd string after eleq cmd '"
								+ sym.getText() + "'");
						return;
					}
					qsnippet = sym.getText();
					if (qsnippet.indexOf('\"') >= 0) {
						StringTokenizer qtok = new StringTokenizer(qsnippet,
								"\"");
						if (qtok.hasMoreTokens())
							msg.addStrArg(qtok.nextToken());
					} else
						msg.addStrArg(qsnippet);
					break;

				// start and end need a channel set by an earlier '>' symbol on the same line.
				case END:
				case START:
					if (channel == -1) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: A start/end cmd requires a preceding >* or >{integer}.");
						return;
					}
					if (symtype == END) {
						processEND(msg, channel.intValue());
						sawcmd = true;
					} else {
						msg.setDestination(channel.intValue());
						sawcmd = true;
					}
					// Fallthrough
				case QUIT:
				case ERROR:
					if (symtype == QUIT)
						sawcmd = true;

					msg.setToken(symtype);
					msg.setText(sym.getText());
					if (symtype == ERROR)
						return;
					break;

				case ENDQ:
					sawcmd = true;
					msg.setToken(symtype);
					break;

				case STATE:
					msg.setToken(symtype);
					lastpos = getNextSym(sym, msgtext, lastpos, true);
					symtype = sym.getToken();
					if (symtype != STRING) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: quoted string must follow state cmd. '"
								+ sym.getText() + "'");
						return;
					}
					// Always true here, since the token was just set to STATE before the argument
					// was read.
					if (msg.getToken() == STATE) {
						parseStateString(sym, msg);
						if (channel == -1)
							msg.setDestination(jpgdbgMessage.CONSOLE_ADDR |
									jpgdbgMessage.SOURCE_ADDR | jpgdbgMessage.PROCESS_ADDR |
									jpgdbgMessage.FILE_SELECT_ADDR | jpgdbgMessage.STACK_ADDR |
									jpgdbgMessage.LOCALS_WINDOW_ADDR |
									jpgdbgMessage.REGS_WINDOW_ADDR |
									jpgdbgMessage.DISASM_WINDOW_ADDR |
									jpgdbgMessage.CUSTOM_WINDOW_ADDR |
									jpgdbgMessage.MEMORY_WINDOW_ADDR |
									jpgdbgMessage.EVENTS_WINDOW_ADDR | jpgdbgMessage.STATUS_ADDR |
									jpgdbgMessage.MSGQ_WINDOW_ADDR | jpgdbgMessage.DIALOG_ADDR |
									jpgdbgMessage.EVENTS_ADDR | jpgdbgMessage.LOCALS_ADDR |
									jpgdbgMessage.MEMORY_ADDR | jpgdbgMessage.MPI_MESSAGES_ADDR |
									jpgdbgMessage.REGS_ADDR);
					}
					break;

				case STARTQ: {
					msg.setToken(symtype);
					msg.initStrArgs();
					String quotedString = null;
					sawcmd = true;

					// Now verify close quote in message text and end of cmd
					lastpos = getNextSym(sym, msgtext, lastpos, false);
					symtype = sym.getToken();
					if (symtype != TEXT && symtype != STRING) {
						msg.setToken(ERROR);
						msg.setText("jpgdbg parse: expected string after file/feet/func/startq cmd '"
								+ sym.getText() + "'");
						return;
					}
					quotedString = sym.getText();
					if (quotedString.indexOf('\"') >= 0) {
						StringTokenizer qtok = new StringTokenizer(
								quotedString, "\"");
						// Always true here, since the token is STARTQ, so the break below always
						// runs and the destination code after it is never reached.
						if (qtok.hasMoreTokens() && msg.getToken() == STARTQ)
							msg.addStrArg(qtok.nextToken());
					} else {
						msg.addStrArg(quotedString);
					}

					// A startq cmd: go home
					if (msg.getToken() == STARTQ) {
						break;
					}

					// otherwise set the msg destination to either the new
					// source destination or the indicated destination in the
					// start/end sequence.
					if (channel == -1) {
						msg.setDestination(jpgdbgMessage.SOURCE_ADDR |
								jpgdbgMessage.FILE_SELECT_ADDR | jpgdbgMessage.DISASM_ADDR);
					} else
						msg.setDestination(channel.intValue());
				}
					break;

				default:
					break;
				}
			}
		}
	}

	// Parser >* or >{integer} command. Return a processed integer.
	private int parseSEND(jpgdbgSym sym, jpgdbgMessage msg) {
		String msgSubtxt = sym.getText();
		// A '>' with no value gives empty text, which fails parseInt below and returns 0.
		char ch = msgSubtxt.isEmpty() ? ' ' : msgSubtxt.charAt(0);
		int retval = 0;
		int allmask = msg.getBroadcastDestination();

		if (ch == '*')
			return allmask;

		// Handle the various +'ve integer cases, with an optional '.tag'
		int i = msgSubtxt.indexOf('.');
		if (i != -1) {
			// Never true, since indexOf is below length; a trailing '.' gives an empty tag that
			// fails parseInt and returns 0.
			if (i + 1 > msgSubtxt.length())
				return 0;
			try {
				String tagstr = msgSubtxt.substring(i + 1);
				msg.setTag(Integer.parseInt(tagstr));
			} catch (NumberFormatException e) {
				return retval;
			}
			msgSubtxt = msgSubtxt.substring(0, i);
		} else {
			msg.setTag(0);
		}

		try {
			retval = Integer.parseInt(msgSubtxt);
		} catch (NumberFormatException e) {
			return retval;
		}
		if (retval > 0)
			return (retval & allmask);
		else
			return retval;
	}

	private void parseStateString(jpgdbgSym sym, jpgdbgMessage msg) {
		// Every space-separated word must be a decimal integer, or NumberFormatException is thrown
		// out of parse.
		StringTokenizer tok = new StringTokenizer(sym.getText());
		msg.initIntArgs();
		while (tok.hasMoreTokens())
			msg.addIntArg(new Integer(tok.nextToken()));
	}

	private void processEND(jpgdbgMessage msg, int sourcegroup) {

		// If the msg.destination doesn't include the source group it is
		// left as is. Otherwise remove the source group from the message
		// destination.
		int destgroup = msg.getDestination();
		msg.initIntArgs();
		// The destination is saved as an argument before it is changed.
		msg.addIntArg(new Integer(destgroup));
		if ((destgroup & sourcegroup) == 0) {
			return;
		}
		// XOR then AND clears the source bits: destination 0b0110 and source 0b0010 leave 0b0100.
		int tmpgroup = destgroup ^ sourcegroup;
		destgroup &= tmpgroup;
		// An empty result falls back to the default destination, so a message never goes to no
		// one.
		if (destgroup == 0)
			msg.setDestination(msg.getDefaultDestination());
		else
			msg.setDestination(destgroup);
	}
}
