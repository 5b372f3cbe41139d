import com.pgroup.remote.ProcessStatus;
import com.pgroup.util.DebugTrace;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
* The jpgdbgMessage class keeps track of all active components.  This information,
* together with the addressing information, is used in the communication of 
* message passing.  Messages read from pgdebug are handed to the jpgdbgParser.
*/

public class jpgdbgMessage
{
    private jpgdbgComponent owner;
    private static BufferedInputStream bisPgdebug;  // stream read from pgdebug
    private static OutputStream osPgdebug;
    private static boolean streamWasReset;
    private static jpgdbgParser parser;
    private static boolean ungetBELL;
    private String text;
    private ArrayList<String> strArgs;
    private ArrayList<Number> intArgs;
    private int msgToken;   // used by parser to cue into grammar

    private static final int megabyte = 1024 * 1024;
    private byte[] buff = new byte[megabyte];
    private static int broadcastDestination;
    private static int defaultDestination;
    private int destination;
    private int squelch1 = SQUELCH_WILDCARD;
    private int squelch2 = SQUELCH_WILDCARD;
    private int tag;    // used on the RTE, this one is for the client
    private static int tagCnt = 1;
	private int myTag;
    private static int userStatus; // used to determine why pgdebug is exiting

    protected final static int USER_CONNECTED = 0;
    protected final static int USER_CONNECTING = 1;
    protected final static int USER_DETACHED = 2;
    protected final static int USER_DISCONNECTED = 3;
    protected final static int USER_DEBUGGING = 4;
    protected final static int USER_EXITING = 5;
    protected final static int USER_STOPPING = 6;

    private final String QUIT_CMD = "quit";
    private final int QUIT_LEN = QUIT_CMD.length();

    public final static int SQUELCH_WILDCARD = -1;

    private static jpgdbgMsgQ consoleQ;
    private static jpgdbg jpgdbgGui;

    private final DebugTrace dbgTrace = 
        new DebugTrace(false, "jpgdbgMessage --");

    public final static int MAX_CHANNELS = 1073741824;  //  2^30

    public final static int PGDBG_ADDR          = 0;        //  pgdbg
    public final static int CONSOLE_ADDR        = 1;        //  console window
    public final static int SOURCE_ADDR         = 2;        //  source window
    public final static int PROCESS_ADDR        = 4;        //  process
    public final static int FILE_SELECT_ADDR    = 8;        //  file select window
    public final static int STACK_ADDR          = 16;       //  call stack window
    public final static int DISASM_ADDR         = 32;       //  disassembler
    public final static int LOCALS_WINDOW_ADDR  = 64;       //  locals window
    public final static int REGS_WINDOW_ADDR    = 128;      //  registers window
    public final static int DISASM_WINDOW_ADDR  = 256;      //  disassembly window
    public final static int CUSTOM_WINDOW_ADDR  = 512;      //  custom window
    public final static int MEMORY_WINDOW_ADDR  = 1024;     //  memory window
    public final static int EVENTS_WINDOW_ADDR  = 2048;     //  events window
    public final static int ARGS_EDITOR_ADDR    = 4096;     //  arguments editor
    public final static int STATUS_ADDR         = 8192;     //  status window
    public final static int FOCUS_ADDR          = 16384;    //  focus
    public final static int MSGQ_WINDOW_ADDR    = 32768;    //  msgq window
    public final static int SOURCE_LINE_ADDR    = 65536;    //  source window subcomponent
    public final static int DIALOG_ADDR         = 131072;   //  dialogs
    public final static int EVENTS_ADDR         = 262144;   //  events
    public final static int LOCALS_ADDR         = 524288;   //  locals
    public final static int MEMORY_ADDR         = 1048576;  //  memory window subcomponent
    public final static int MPI_MESSAGES_ADDR   = 2097152;  //  MPI messages
    public final static int REGS_ADDR           = 4194304;  //  registers
    public final static int ROLLOVER_ADDR       = 8388608;  //  rollover


    //  CONSOLE, LOCALS_WINDOW, REGS_WINDOW, DISASM_WINDOW, CUSTOM_WINDOW,
    //  MEMORY_WINDOW, EVENTS_WINDOW and MSGQ_WINDOW addresses combined
    public final static int SUBWIN_BROADCAST = 36801;

    /** Main constructor; sets up the shared stream and parser state.
    */
    jpgdbgMessage (jpgdbg g)
    { 
        jpgdbgGui = g;
        bisPgdebug = null;
        osPgdebug = null;
        streamWasReset = false;
        defaultDestination = CONSOLE_ADDR;
        destination = CONSOLE_ADDR;
        if (parser == null)
        {
            parser = new jpgdbgParser ();
        }
        setUserStatus (USER_DISCONNECTED);
    }

    /** Constructor used by all components requiring their own mailbox.
    * The caller will supply a destination address consisting of at least one
    * bit in the vocabulary of the component mailing list as well as a pointer
    * to the component. 
    */
    jpgdbgMessage (int dest, jpgdbgComponent comp)
    { 
        destination = dest;
        owner = comp;
        addComponentMailBox ();
    }

    /** Hooks us up with the streams connected to pgdebug.
    */
    public static void setStreams (InputStream stream, OutputStream os)
    {
        closePgdebugStreams ();
        bisPgdebug = new BufferedInputStream (stream);
        osPgdebug = os;
        setUserStatus (USER_CONNECTED);
    }

    /** Assign a tag to an existing message
    */
    synchronized public void setTag (int tagID)
    {
        tag = tagID;
    }

    synchronized public int getTag ()
    {
        return (tag);
    }

    /** Retrieve the client assigned tag to a message.
    */
    synchronized public int getMyTag ()
    {
        return (myTag);
    }

    /** Set the channels used for moving messages up from the RTE.
    */
    public void setSquelch (int value1, int value2)
    {
        squelch1 = value1;
        squelch2 = value2;
    }

    public void setSquelch1 (int value)
    {
        squelch1 = value;
    }

    public void setSquelch2 (int value)
    {
        squelch2 = value;
    }

    /** Designate the receiving component(s)
    */
    public void setDestination (int dest)
    {
        destination = dest;
    }

    public int getSquelch1 ()
    {
        return (squelch1);
    }

    public int getSquelch2 ()
    {
        return (squelch2);
    }

    public int getDestination ()
    {
        return (destination);
    }

    /** Returns the default destination for a message coming up from the
    *   RTE. The default value is CONSOLE_ADDR.
    */
    public int getDefaultDestination ()
    {
        return (defaultDestination);
    }

    public int getBroadcastDestination ()
    {
        return (broadcastDestination);
    }

    public jpgdbgParser getParser ()
    {
        return (parser);
    }

    public int getToken ()
    {
        return (msgToken);
    }

    public void setToken (int token)
    {
        msgToken = token;
    }

    public void initStrArgs ()
    {
        if (strArgs == null)
        {
            strArgs = new ArrayList<String> (1);
        }
        else
        {
            strArgs.clear ();
        }
    }

    public void initIntArgs ()
    {
        if (intArgs == null)
        {
            intArgs = new ArrayList<Number> (1);
        }
        else
        {
            intArgs.clear ();
        }
    }

    public void addIntArg (Integer arg)
    {
        intArgs.add (arg);
    }

    public void addLongArg (Long arg)
    {
        intArgs.add (arg);
    }

    public int getIntArg (int index)
    {
        return ((Integer)intArgs.get (index));
    }

    public Integer getIntegerArg (int index)
    {
        return ((Integer)intArgs.get (index));
    }

    public long getLongArg (int index)
    {
        return ((Long)intArgs.get (index));
    }

    public int getNumIntArgs ()
    {
        return (intArgs ==  null ? 0 : intArgs.size ());
    }

    public void addStrArg (String arg)
    {
        strArgs.add (arg);
    }

    public String getStrArg (int index)
    {
        return (strArgs.get (index));
    }

    public int getNumStrArgs ()
    {
        return (strArgs == null ? 0 : strArgs.size ());
    }

    public String getText ()
    {
        return (text);
    }

    public void setText (String text)
    {
        this.text = text;
    }

    /** Asserts whether we are sending or receiving a message from the PGDBG
    */
    public boolean forPGDBG ()
    {
        // PGDBG_ADDR is 0, no bit, so only an exact match means pgdebug.
        return (destination == PGDBG_ADDR);
    }

    /** Asserts whether we are destined to use the pgdebug console display area
    */
    public boolean forCONSOLE ()
    {
        return ((destination & CONSOLE_ADDR) != 0);
    }

    /** Asserts whether we are destined to use the source display area
    */
    public boolean forSOURCE ()
    {
        return ((destination & SOURCE_ADDR) != 0);
    }

    /** Asserts whether we are destined to use the open file dialog
    */
    public boolean forFILE ()
    {
        return ((destination & FILE_SELECT_ADDR) != 0);
    }

    /** Called by the main loop if it expects a message to be in the pipe.
    *
    * @param rawCount if this is not positive, build the next message from
    * the stream. Otherwise, read exactly rawCount bytes from the input stream.
    */
    public void getNextMessage (int rawCount)
    {
        try
        {
            if (rawCount > 0)
            {
                getMessageBytes (rawCount);
            }
            else
            {
                buildMessage ();
            }
        }

        catch (IOException e)
        {
            checkPgdebugStatus ();
        }
    }

    private void buildMessage () throws IOException
    {
        // No stream means no connection; the message keeps its previous text and token.
        if (bisPgdebug == null)
        {
            return;
        }

        boolean dobreak = false;
        boolean inMsgNoParse = false;
        boolean inQuote = false;
        boolean gotToken = false;
        int availableBytes = 0;
        int byteCnt = 0;
        InputStream from = null;

        /**
        * For efficiency, we may not want to have a string built here yet
        * We might not need to do it, anyways, we know from whether
        * jpgdbgParser.parse gets called or not
        */

        text = "";
        // Default token for a streamed message; it becomes OUTOFBAND only when a trigger word below
        // identifies it.
        msgToken = jpgdbgParser.TEXT;

        checkPgdebugStatus ();

        /**
        * The previous message was cut off right after a '<'; restore it
        */ 
        if (streamWasReset)
        {
            // The '<' was already consumed before the stream was reset to the mark just after it,
            // so it is put back by hand.
            text += "<";
            streamWasReset = false;
        }

        // Reads one byte at a time until a message boundary, the byte cap or the end of the
        // available data.
        do
        {
            int value;

            /**
            * A BELL read at the end of the previous message starts this one.
            */
            if (ungetBELL)
            {
                value = '\7';
                ungetBELL = false;
            }
            else
            {

                /**
                * Keep checking pgdebug's status while the stream is missing;
                * otherwise the read below blocks until data is available.
                */

                while (availableBytes <= 0 &&
                       (bisPgdebug == null ||
                        ((availableBytes = bisPgdebug.available ()) < 0)))
                {
                    // This loop only repeats while the stream is null, because available() never
                    // returns a negative count; with a stream present, read() below blocks until a
                    // byte arrives.
                    checkPgdebugStatus ();
                }
                from = bisPgdebug;
                value = from.read ();
            }
            // At the end of the stream the message ends empty, and reading waits, checking
            // pgdebug's status, until the stream is closed or replaced, as it waits while there
            // is none.
            if (value < 0)
            {
                while (from == bisPgdebug)
                {
                    checkPgdebugStatus ();
                }
                text = "";
                throw new java.io.EOFException ();
            }
            if (value == '\7')
            {
                // A BELL in the middle of accumulated text starts the next message, so it is
                // pushed back and the current text is finished.
                if (text.length () > 0)
                {
                    ungetBELL = true;
                    break;
                }
                // A BELL at the start marks a plain-text message that ends at the first newline
                // outside double quotes.
                inMsgNoParse = true;
            }
            else if (value == '<')
            {
                // Marks the position just after each '<' so that reset() can rewind to it if an
                // XML header turns out to start here; the read limit of 20 covers "?xml version=".
                bisPgdebug.mark (20);
            }
            text += String.valueOf ((char)value);
            if (inMsgNoParse)
            {
                if (value == '"')
                {
                    // A newline inside a quoted string does not end a BELL message.
                    inQuote = !inQuote;  // toggle flag
                }
                else if (value == '\n' && !inQuote)
                {
                    jpgdbgGui.trace ("recv", text);
                    fromPgdebug (text);
                    dobreak = true;
                    // Only BELL messages are parsed here; dobreak stops them from being traced a
                    // second time after the loop.
                    parser.parse (this);
                    break;
                }
            }
            else
            {
                // An XML message ends at its closing tag, but only after a trigger word has set
                // its token.
                if (gotToken && text.endsWith ("</pgdbgmsg>\n"))
                {
                    break;
                }
                /**
                * A new XML header in the middle of a message means the current
                * message got off track; rewind to just after the last '<' and
                * drop the header from this message.
                */
                if (text.endsWith ("<?xml version=") &&
                    !text.startsWith ("<?xml version="))
                {
                    // Rewinds to the last mark; the stripped header is read again as the start of
                    // the next message, after the '<' that is restored at the top.
                    bisPgdebug.reset ();
                    streamWasReset = true;
                    text = text.replace ("<?xml version=", "");
                    break;
                }
                /**
                * Now try to identify the current message by looking for a
                * hard-coded trigger word (hack alert!)
                */
                if (text.contains ("<?xml version=") &&
                    (text.contains ("DUMPFILE")  ||
                    text.contains ("LOCATION")  ||
                    text.contains ("USERERROR") ||
                    text.contains ("USERINFO")  ||
                    text.contains ("USERSTATUS")||
                    text.contains ("FILES")     ||
                    text.contains ("DYNLIB")))
                {
                    msgToken = jpgdbgParser.OUTOFBAND;
                    gotToken = true;
                }
            }
            // byteCnt caps a message at 4096 bytes unless it is a BELL message or contains
            // "FILES"; availableBytes counts down the bytes known to be readable without blocking.
            byteCnt++;
            availableBytes--;
        } while ((availableBytes != 0 && byteCnt < 4096) || inMsgNoParse || text.contains ("FILES"));
        if (!dobreak)
        {
            // Only a trace call; messages leaving the loop here are not parsed by this method.
            fromPgdebug (text);
        }
    }

    private void getMessageBytes (int rawCount) throws IOException
    {
        dbgTrace.print ("getMessageBytes: " + rawCount);

        if (bisPgdebug == null)
        {
            return;
        }

        // buff is one megabyte, so larger requests are reported and cut to one byte less than
        // that.
        if (rawCount >= megabyte)
        {
            jpgdbg.err.report (1, 
		                       3, 
		                       "getMessageBytes: attempt to read " +
                               rawCount + " exceeds limit of " + megabyte,
                               null);
            rawCount = megabyte - 1;
        }
        msgToken = jpgdbgParser.BYTES;
        int byteCnt = 0;
        int len;

        checkPgdebugStatus ();

        readLoop:
        while (byteCnt < rawCount)
        {
            try
            {
                dbgTrace.print ("read(buff, " + byteCnt + 
                                ", " + rawCount + ")");
                // available() is never negative, so read() is always called: it waits for the next
                // bytes and gives -1 at the end of the stream, which ends the read.
                while (true)
                {
                    len = bisPgdebug.available ();
                    if (len >= 0)
                    {
                        if ((len = bisPgdebug.read (
                            buff, byteCnt, rawCount - byteCnt)) < 0)
                        {
                            // End of stream: ends the read with the bytes gathered so far.
                            break;
                        }
                        byteCnt += len;
                        // Goes back to the outer test, which ends the loop once rawCount bytes are
                        // in.
                        continue readLoop;
                    }
                    checkPgdebugStatus ();
                }
            }
            catch (java.lang.ArrayIndexOutOfBoundsException e)
            {
                e.printStackTrace ();
            }
            break;
        }
        // Bytes are decoded with the platform default charset.
        text = new String (buff, 0, byteCnt);
        fromPgdebug (text);
    }

    /** Resets the token and tag for the next message addressed to dest.
    */
    public void prepForNextMsg (int dest)
    {
        // END and tag 0 are the reset state for an outgoing message.
        setToken (jpgdbgParser.END);
        setDestination (dest);
        setTag (0);
    }

    public int getUserStatus ()
    {
        return (userStatus);
    }

    public static void setUserStatus (int status)
    {
        userStatus = status;
    }

    public boolean userIsConnecting ()
    {
        return (userStatus == USER_CONNECTING);
    }

    public boolean userIsDebugging ()
    {
        return (userStatus == USER_DEBUGGING);
    }

    public boolean userIsDetached ()
    {
        return (userStatus == USER_DETACHED);
    }

    public boolean userIsDisconnected ()
    {
        return (userStatus == USER_DISCONNECTED);
    }

    public boolean userIsExiting ()
    {
        return (userStatus == USER_EXITING);
    }

    public boolean userIsStopping ()
    {
        return (userStatus == USER_STOPPING);
    }

    public static String userStatusToString ()
    {
        switch (userStatus)
        {
            case USER_CONNECTED   : return ("userStatus == USER_CONNECTED");
            case USER_CONNECTING  : return ("userStatus == USER_CONNECTING");
            case USER_DETACHED    : return ("userStatus == USER_DETACHED");
            case USER_DISCONNECTED: return ("userStatus == USER_DISCONNECTED");
            case USER_DEBUGGING   : return ("userStatus == USER_DEBUGGING");
            case USER_EXITING     : return ("userStatus == USER_EXITING");
            case USER_STOPPING    : return ("userStatus == USER_STOPPING");
            default               : return ("userStatus == UNEXPECTED STATUS");
        }
    }

    /**
    * Reports a non-zero exit of pgdebug or of the MPI launcher.
    */
    private void checkPgdebugStatus ()
    {
        dbgTrace.print ("checkPgdebugStatus");
        // The poll result is null while pgdebug is still running; an exit code of 0 is not
        // reported.
        ProcessStatus status = jpgdbgGui.connectionMgr.pollPgdebugStatus (1);
        if (status != null)
        {
            if (status.getExitcode () != 0)
            {
                // Any other process that exits with a non-zero code is reported as the MPI
                // launcher.
                if (status.getExe ().equals (jpgdbgGui.connectionMgr.getPgdebugExe ()))
                {
	                jpgdbg.err.report (1, 
		                               1, 
		                               "PGDEBUG terminated unexpectedly: " +
                                       status.toString (), null);
                }
                else
                {
	                jpgdbg.err.report (3, 
		                               2, 
		                               "MPI Launcher terminated.\n" +
                                       "  Process Status: " +
                                       status.toString (), null);
                }
            }
        }
    }

    /**
    * Closes both pgdebug streams and marks the user as disconnected.
    */
    public static void closePgdebugStreams ()
    { 
        if (bisPgdebug != null)
        {
            try
            {
                bisPgdebug.close ();
            }
            catch (IOException ignore) { }
            bisPgdebug = null;
        }
        if (osPgdebug != null)
        {
            try
            {
                osPgdebug.close (); 
            }
            catch (IOException ignore) { }
            osPgdebug = null;
        }
        // Closing the streams always sets the status to disconnected, even when there were no
        // streams to close.
        setUserStatus (USER_DISCONNECTED);
    }

	/** Only indicates whether there is an open connection.  It says nothing
	* about whether that pipe corresponds to the RTE that was originally
	* instantiated, or that it is still our RTE.
	*/
	public boolean haveConnection ()
	{
		// Only the output stream is checked; the input stream can be null while this returns true.
		if (osPgdebug == null)
		{
			return (false);
		}
		else
		{
			return (true);
		}
	}

    private void fromPgdebug (String text)
    {
		// Strips BELL characters before tracing so that the trace shows the readable text.
		if (dbgTrace.enabled ())
		{
            StringBuilder nonBell = new StringBuilder ();
            int byteCount = text.length ();
            for (int i=0; i<byteCount; i++)
            {
                char ch = text.charAt (i);
                if (ch != '\7')
                {
                    nonBell.append (ch);
                }
            }
            if (nonBell.length () > 0)
            {
                dbgTrace.print ("from pgdebug:\n" + 
                                (nonBell.toString ()));
            }
		}
    }

    public void sendDetach ()
    {
        setUserStatus (USER_DETACHED);
        sendPGDBG ("detach\n");
    }

    public void sendQuit ()
    {
        setUserStatus (USER_EXITING);
        sendPGDBG ("quit\n");
    }

    public void sendQuitWithConfirmation ()
    {
        setUserStatus (USER_EXITING);
        // The BELL before "response y" answers pgdebug's confirmation prompt within the same
        // write.
        sendPGDBG ("quit\n\7response y\n");
    }

    public void sendStop ()
    {
        setUserStatus (USER_STOPPING);
        sendPGDBG ("quit -q\n");
    }

    /** Sends text to the PGDEBUG server
    */
    synchronized public static void sendPGDBG (char[] data, int len) 
        throws IOException
    {
        // With no connection, the data is silently dropped.
        if (osPgdebug == null)
        {
            return;
        }
        int n = 0;
        while (n < len)
        {
            // Each char is cut to its low byte by OutputStream.write(int), so characters above 255
            // are not sent intact.
            osPgdebug.write ((data [n]));
            n++;
        }
        // The whole array is traced, even when len is shorter than the array.
        jpgdbgGui.trace ("send", String.valueOf (data));
    }

    synchronized public void sendPGDBG (String s)
    {
        try
        {
            sendPGDBG (s.toCharArray (), s.length ());
        }
        catch (IOException e)
        {
            checkPgdebugStatus ();
        }
    }

    /** 
    * If the user issues a plain old 'quit' on the console, then we know
    * that the user wants to terminate the debug session.  We have to be pretty
    * thorough in picking out the 'quit' command.
    */
    public void checkForQuitCmd (String cmdLine)
    {
        // Commands are split on newlines and semicolons, so "step;quit" counts as a quit.
        StringTokenizer lines = new StringTokenizer (cmdLine, "\n;");
        while (lines.hasMoreTokens ())
        {
            String oneCmd = lines.nextToken ();
            StringTokenizer st = new StringTokenizer (oneCmd);
            if (st.countTokens () == 1)
            {
                String token = st.nextToken ();
                // Any prefix of "quit" matches; "q" and "qu" set the exiting status as well.
                int minLen = Math.min (token.length (), QUIT_LEN);
                int matchCnt = 0;
                while (matchCnt < minLen && 
                       token.charAt (matchCnt) == QUIT_CMD.charAt (matchCnt))
                {
                    matchCnt++;
                }
                // A token longer than "quit" still matches when it starts with "quit", for example
                // "quitx".
                if (matchCnt == minLen)
                {
                    setUserStatus (USER_EXITING);
                    break;
                }
            }
        }
    }

    private void sendComponent ()
    {
        jpgdbgComponent compPtr;

        jpgdbgMsgQ compQ = jpgdbgMessage.consoleQ;
        while (compQ != null)
        {
            // Every mailbox in the list has an owner, because only the component constructor adds
            // to it.
            compPtr = compQ.getMessage ().owner;
            // Destinations are bit masks, so one message reaches every listening component whose
            // address shares a bit with it.
            if (!compPtr.getFreeze () && (compPtr.getMessageAddr () & destination) != 0 &&
                !compPtr.isClosed ())
            {
                compPtr.processMessage (this);
            }
            compQ = compQ.getNext ();
        }
    }

    /** 
    * Looks among the open channels (components that are neither frozen nor
    * closed and listen on forAddr) for one whose squelch values accept the
    * wanted ones.  A channel matching both values exactly is returned at once.
    * @return the exactly matching channel, otherwise the last channel found
    * that accepts the values through a wildcard, or null if there is none
    */
    synchronized public jpgdbgComponent hasOpenChannel (int forAddr, int wantSquelch1,
        int wantSquelch2)
    {
        jpgdbgComponent compPtr = null;
        jpgdbgMsgQ compQ = jpgdbgMessage.consoleQ;
        jpgdbgComponent frozenChannel = null;

        while (compQ != null)
        {
            compPtr = compQ.getMessage ().owner;
            int askSquelch1 = compPtr.getSquelch1 ();
            int askSquelch2 = compPtr.getSquelch2 ();
            // SQUELCH_WILDCARD (-1) on the component side accepts any wanted value.
            if (!compPtr.getFreeze () && (compPtr.getMessageAddr () & forAddr) != 0 &&
                (askSquelch1 == wantSquelch1 || askSquelch1 == SQUELCH_WILDCARD) &&
                (askSquelch2 == wantSquelch2 || askSquelch2 == SQUELCH_WILDCARD) &&
                !compPtr.isClosed ())
            {
                if (askSquelch1 == wantSquelch1 && askSquelch2 == wantSquelch2)
                { 
                    return (compPtr);  // this is the channel, stop looking elsewhere
                }
                else
                {
                    // A wildcard match is kept only as a fallback; later matches replace earlier
                    // ones.
                    frozenChannel = compPtr;
                }
            }
            compQ = compQ.getNext ();
        }
        return (frozenChannel);
    }

    /** 
    * Registers this message as a component mailbox.  Destinations are bit
    * masks, so a destination may not exceed MAX_CHANNELS.
    */
    private void addComponentMailBox ()
    {
        // New mailboxes are pushed on the head of the list, so the newest is visited first.
        consoleQ = new jpgdbgMsgQ (this, consoleQ);
        // The check runs after the mailbox is added, so a destination that is too large is
        // reported but stays registered.
        if (destination > MAX_CHANNELS)
        {
            jpgdbg.err.report (1,
                               1,
                               "addComponentMailBox:  Number of unique msg " +
                               "destinations cannot  exceed " +
                               String.valueOf (MAX_CHANNELS), null);
        }
        // The broadcast mask collects the addresses of every registered mailbox and never loses
        // bits.
        broadcastDestination |= destination;
        setMyTag ();
        tag = 0;
    }

	/** We set the tag on our side, thus we are the only ones who know its
	* real value.
	*/
	synchronized public void setMyTag ()
	{
		// Tags begin at 1 and go up across all messages, so 0 never matches a client tag.
		myTag = tagCnt++;
	}

    public jpgdbgComponent getOwner ()
    {
        return (owner);
    }

    public int send (String msg, int addr, int filter1, int filter2)
    {
        text = msg;
        destination = addr;
        squelch1 = filter1;
        squelch2 = filter2;
        return (send ());
    }

    public int send (String msg, int addr)
    {
        text = msg;
        destination = addr;
        squelch1 = jpgdbgMessage.SQUELCH_WILDCARD;
        squelch2 = jpgdbgMessage.SQUELCH_WILDCARD;
        return (send ());
    }

    public int send (String msg, int addr, int filter1, int filter2, int token)
    {
        text = msg;
        destination = addr;
        squelch1 = filter1;
        squelch2 = filter2;
        msgToken = token;
        return (send ());
    }

    public int send (String msg, int addr, int token)
    {
        text = msg;
        destination = addr;
        squelch1 = jpgdbgMessage.SQUELCH_WILDCARD;
        squelch2 = jpgdbgMessage.SQUELCH_WILDCARD;
        msgToken = token;
        return (send ());
    }

    public int send ()
    {
        int bytesSent = 0;

        // Only an exact PGDBG_ADDR (0) goes to pgdebug; any other value is sent to components, and
        // a mask with no listening component is dropped.
        if (destination == jpgdbgMessage.PGDBG_ADDR)
        {
            sendPGDBG (text);
            // The return value is always 1 and does not report whether anyone received the
            // message.
            bytesSent = 1;
        }
        else
        {
            sendComponent ();
            bytesSent = 1;
        }
        return (bytesSent);
    }

    private String dumpDestination (int addr)
    {
        // Only single-bit addresses are named; combined masks and ROLLOVER_ADDR return "UNKNOWN".
        switch (addr)
        {
            case jpgdbgMessage.PGDBG_ADDR : return ("PGDBG_ADDR"); 
            case jpgdbgMessage.CONSOLE_ADDR : return ("CONSOLE_ADDR"); 
            case jpgdbgMessage.SOURCE_ADDR : return ("SOURCE_ADDR"); 
            case jpgdbgMessage.PROCESS_ADDR : return ("PROCESS_ADDR"); 
            case jpgdbgMessage.FILE_SELECT_ADDR : return ("FILE_SELECT_ADDR"); 
            case jpgdbgMessage.STACK_ADDR : return ("STACK_ADDR"); 
            case jpgdbgMessage.DISASM_ADDR : return ("DISASM_ADDR"); 
            case jpgdbgMessage.LOCALS_WINDOW_ADDR : return ("LOCALS_WINDOW_ADDR"); 
            case jpgdbgMessage.REGS_WINDOW_ADDR : return ("REGS_WINDOW_ADDR"); 
            case jpgdbgMessage.DISASM_WINDOW_ADDR : return ("DISASM_WINDOW_ADDR"); 
            case jpgdbgMessage.CUSTOM_WINDOW_ADDR : return ("CUSTOM_WINDOW_ADDR"); 
            case jpgdbgMessage.MEMORY_WINDOW_ADDR : return ("MEMORY_WINDOW_ADDR"); 
            case jpgdbgMessage.EVENTS_WINDOW_ADDR : return ("EVENTS_WINDOW_ADDR"); 
            case jpgdbgMessage.ARGS_EDITOR_ADDR : return ("ARGS_EDITOR_ADDR"); 
            case jpgdbgMessage.STATUS_ADDR : return ("STATUS_ADDR"); 
            case jpgdbgMessage.FOCUS_ADDR : return ("FOCUS_ADDR"); 
            case jpgdbgMessage.MSGQ_WINDOW_ADDR : return ("MSGQ_WINDOW_ADDR"); 
            case jpgdbgMessage.SOURCE_LINE_ADDR : return ("SOURCE_LINE_ADDR"); 
            case jpgdbgMessage.DIALOG_ADDR : return ("DIALOG_ADDR"); 
            case jpgdbgMessage.EVENTS_ADDR : return ("EVENTS_ADDR"); 
            case jpgdbgMessage.LOCALS_ADDR : return ("LOCALS_ADDR"); 
            case jpgdbgMessage.MEMORY_ADDR : return ("MEMORY_ADDR"); 
            case jpgdbgMessage.MPI_MESSAGES_ADDR : return ("MPI_MESSAGES_ADDR"); 
            case jpgdbgMessage.REGS_ADDR : return ("REGS_ADDR"); 
            default : return ("UNKNOWN"); 
        }
    }
}
