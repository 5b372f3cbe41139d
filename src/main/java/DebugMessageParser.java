import com.pgroup.util.DebugTrace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class DebugMessageParser {

	private Document document;

	private int tag;
	private int majorVersion;
	private int minorVersion;
	private ArrayList <Integer> procs;
	private ArrayList <Integer> threads;

	public static final int TAG_DUMPFILE_FTR = 0;
	public static final int TAG_DUMPFILE_HDR = 1;
	public static final int TAG_HANDSHAKE = 2;
	public static final int TAG_HISTORY = 3;
	public static final int TAG_LOCATION = 4;
	public static final int TAG_REGISTERS = 5;
	public static final int TAG_REGSINFO = 6;
	public static final int TAG_STACK = 7;
	public static final int TAG_UPDOWN = 8;
	public static final int TAG_USERERROR = 9;
	public static final int TAG_USERINFO = 10;
	public static final int TAG_USERSTATUS = 11;
	public static final int TAG_FILES = 12;
	public static final int TAG_DYNLIB = 13;

	public static final String STR_DUMPFILE = "DUMPFILE";
	public static final String STR_DUMPFILE_FTR = "DUMPFILE FOOTER";
	public static final String STR_DUMPFILE_HDR = "DUMPFILE HEADER";
	public static final String STR_HANDSHAKE = "HANDSHAKE";
	public static final String STR_HISTORY = "HISTORY";
	public static final String STR_LOCATION = "LOCATION";
	public static final String STR_REGISTERS = "REGISTERS";
	public static final String STR_REGSINFO = "REGSINFO";
	public static final String STR_STACK = "STACK";
	public static final String STR_UPDOWN = "UPDOWN";
	public static final String STR_USERERROR = "USERERROR";
	public static final String STR_USERINFO = "USERINFO";
	public static final String STR_USERSTATUS = "USERSTATUS";
	public static final String STR_FILES = "FILES";
	public static final String STR_DYNLIB = "DYNLIB";

	// The following constants represent tag names and their attributes in
	// xml messages from the debug engine.
	private static final String HEADER = "header";
	private static final String TAG = "tag";
	private static final String VER_MAJOR = "ver_major";
	private static final String VER_MINOR = "ver_minor";
	private static final String ADDRESS = "address";
	private static final String BODY = "body";
	private static final String CMDPORT = "cmdport";
	private static final String COMPONENT = "component";
	private static final String COMPOSITE = "composite";
	private static final String DEFAULT = "default";
	private static final String DONE = "done";
	private static final String DISPLAYNAME = "displayname";
	private static final String DVSN = "dvsn";
	private static final String EDITABLE = "editable";
	private static final String FILETIME = "filetime";
	private static final String FMT = "fmt";
	private static final String FORMAT = "format";
	private static final String FORMATS = "formats";
	private static final String FRAME = "frame";
	private static final String FRAME_NUMBER = "frame_number";
	private static final String HISTITEM = "histitem";
	private static final String IOPORT = "ioport";
	private static final String MPIPORT = "mpiport";
	private static final String IS_CURRENT = "is_current";
	private static final String LICENSE_IS_CDK = "license_is_cdk";
	private static final String LICENSE_LIMIT = "license_limit";
	private static final String LICENSE_OK = "license_ok";
	private static final String LINE_NUMBER = "line_number";
	private static final String LOCATION = "location";
	private static final String MODES = "modes";
	private static final String NAME = "name";
	private static final String NBYTES = "nbytes";
	private static final String OSNAME = "osname";
	private static final String PC = "pc";
	private static final String PGDEBUG_BITNESS = "pgdebug_bitness";
	private static final String PROCESS = "process";
	private static final String PROCESSOR_BITNESS = "processor_bitness";
	private static final String PTSET = "ptset";
	private static final String REG = "reg";
	private static final String REGGRP = "reggrp";
	private static final String REGGRPINFO = "reggrpinfo";
	private static final String REGSINFOGRP = "regsinfogrp";
	private static final String REGS = "regs";
	private static final String ROUTINE_NAME = "routine_name";
	private static final String STATUS = "status";
	private static final String SRCFILE = "srcfile";
	private static final String THREAD = "thread";
	private static final String TYPE = "type";
	private static final String UPDOWN = "updown";
	private static final String USERERROR = "usererror";
	private static final String USERINFO = "userinfo";
	private static final String USERSTATUS = "userstatus";
	private static final String USERNAME = "username";
	private static final String VALUE = "value";
	private static final String VERSION = "version";
	private static final String WARNSTR = "warnstr";

	private final DebugTrace dbgTrace = new DebugTrace (false, "DebugMessageParser --");


	/**
	 * Constructor
	 */
	public DebugMessageParser()
	{
		// -1 marks tag and versions as not yet read from any header.
		document = null;
		tag = -1;
		majorVersion = -1;
		minorVersion = -1;
		procs = new ArrayList <Integer> ();
		threads = new ArrayList <Integer> ();
	}

    /**
     * The debug engine streams multiple xml messages.  Each message starts with a bracketed
     * number ([0.012]), followed by the message body.  The body is enclosed in quotes (") or
     * colons (:).  Use this method to split the streamed input into its individual parts, based
     * on the delimiters.  The delimiters are removed in the return value.
     *
     * @param Message - String containing one or more encapsulated XML messages
     *
     * @return A String array, with each element being one xml message
     */
	public static String[] splitXmlMsgs (String Message)
	{
		// Each message starts with a bracketed number such as [0.012], then optional letters,
		// digits, quotes, dashes, '=', '!', ':', ',' and blanks, and ends at the last ':' or '"'
		// before the XML. For example, "[0.012] HANDSHAKE:<msg/>" splits into "" and "<msg/>". A
		// delimiter at the very start always yields a leading empty element. Trailing empty
		// elements are dropped by String.split.
		return Message.split("\\[[0-9]+\\.*[0-9]*\\]\\s*[a-zA-Z0-9\"\\-=!:, \t]*[:\"]");
	}

	/**
	 * Return the tag identifier
	 *
	 */
	 public int getTag()
	 {
		 return tag;
	 }

	/**
	 * Return the major version number
	 *
     * @return -1 if no valid major version number was found
	 */
	 public int getMajorVersion()
	 {
		 return majorVersion;
	 }

	/**
	 * Return the minor version number
	 *
     * @return -1 if no valid minor version number was found
	 */
	 public int getMinorVersion()
	 {
		 return minorVersion;
	 }

	 /**
	  * Load the XML message
	  *
	  * @param Message - The xml contents to be parsed
	  */
	 public void loadMessage (String Message)
	 {

		 DocumentBuilder db = getDocumentBuilder();
		 if (db == null)
		 {
			 return;
		 }

		 // A newline before an XML declaration makes the parse fail, so a single leading newline
		 // is stripped first.
		 Message = removeLeadingBlank(Message);

		 // The message text holds the engine's bytes one char each, so ISO-8859-1 gives them back
		 // unchanged. The parser then detects the encoding from the bytes and any XML declaration.
		 java.io.InputStream is = new ByteArrayInputStream (Message.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));

		 try
		 {
			 // At this point, the message is substantially fully parsed.  Certain informational
			 // header areas are left free for the caller to access but most of the tag-related
			 // areas require more work by the caller.
			 //
			 document = db.parse (is);
		 }
		 catch (SAXException sxe) {
			 // After any parse failure document is null. Every getter then returns its empty,
			 // false, -1 or null default.
			 document = null;
		 }
		 catch (IOException ioe) {
			 document = null;
		 }

		 // The header is read only after a successful parse. tag, majorVersion, minorVersion and
		 // the process and thread lists start empty for each message, so a malformed one or a
		 // header without them leaves nothing from an earlier message.
		 tag = -1;
		 majorVersion = -1;
		 minorVersion = -1;
		 procs.clear();
		 threads.clear();
		 processMsgHeader();
	 }

	 /**
	  * Retrieve the compiler version, dvsn
	  *
		* @return The dvsn string
	  */
	 public String getHSdvsn()
	 {
		 String retval = "";
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node dvsnNode = getUniqueChildNodeByName (bodyNode, DVSN);
		 if (dvsnNode != null)
		 {
			 retval = dvsnNode.getTextContent();
		 }

		 return retval;
	 }

	 /**
	  * Retrieve the compiler license status
	  *
		* @return The LicenseOK status
	  */
	 public boolean getHSLicenseOK()
	 {
		 boolean retval = false;
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node licenseOkNode = getUniqueChildNodeByName (bodyNode, LICENSE_OK);
		 if (licenseOkNode != null)
		 {
			 retval = Boolean.parseBoolean(licenseOkNode.getTextContent());
		 }

		 return retval;
	 }

	 /**
	  * Retrieve whether the compiler license is a CDK license
	  *
		* @return The license_is_cdk flag, false if not present
	  */
	 public boolean getHSLicenseIsCDK()
	 {
		 boolean retval = false;
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node licenseIsCdkNode = getUniqueChildNodeByName (bodyNode, LICENSE_IS_CDK);
		 if (licenseIsCdkNode != null)
		 {
			 retval = Boolean.parseBoolean(licenseIsCdkNode.getTextContent());
		 }

		 return retval;
	 }

	 /**
	  * Retrieve the compiler license limit string
	  *
		* @return The license_limit string
	  */
	 public String getHSLicenseLimit()
	 {
		 String retval = "";
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node licenseLimitNode = getUniqueChildNodeByName (bodyNode, LICENSE_LIMIT);
		 if (licenseLimitNode != null)
		 {
			 retval = licenseLimitNode.getTextContent();
		 }

		 return retval;
	 }

	 /**
	  * Retrieve the OS name
	  *
		* @return The OS name string
	  */
	 public String getHSOSName()
	 {
		 String retval = "";
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node osNameNode = getUniqueChildNodeByName (bodyNode, OSNAME);
		 if (osNameNode != null)
		 {
			 retval = osNameNode.getTextContent();
		 }

		 return retval;
	 }

	 /**
	  * Retrieve the debugger executable's bitness
	  *
		* @return The bit number string (32 or 64)
	  */
	 public String getHSPgdebugBitness()
	 {
		 String retval = "";
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node pgdebugBitnessNode = getUniqueChildNodeByName (bodyNode, PGDEBUG_BITNESS);
		 if (pgdebugBitnessNode != null)
		 {
			 retval = pgdebugBitnessNode.getTextContent();
		 }

		 return retval;
	 }

	 /**
	  * Retrieve the bitness of the processor we are running on, Intel-style
	  *
		* @return The bit number string (32 or 64)
	  */
	 public String getHSProcessorBitness()
	 {
		 String retval = "";
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node processorBitnessNode = getUniqueChildNodeByName (bodyNode, PROCESSOR_BITNESS);
		 if (processorBitnessNode != null)
		 {
			 retval = processorBitnessNode.getTextContent();
		 }

		 return retval;
	 }

	 /**
	  * Retrieve the debugger version
	  *
		* @return The version string
	  */
	 public String getHSVersion()
	 {
		 String retval = "";
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 return retval;
		 }

		 Node versionNode = getUniqueChildNodeByName (bodyNode, VERSION);
		 if (versionNode != null)
		 {
			 retval = versionNode.getTextContent();
		 }

		 return retval;
	 }

	 /**
	  * Process a dump file header, storing relevant information.
	  *
		*/
	 public Dumpfile processDumpfileHeader()
	 {
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 // Returns null when there is no document or body. Absent fields default to "", 0, 0
			 // and false.
			 return null;
		 }

		 Node statusNode = getUniqueChildNodeByName (bodyNode, STATUS);
		 Node srcfileNode = getUniqueChildNodeByName (bodyNode, SRCFILE);
		 Node nbytesNode = getUniqueChildNodeByName (bodyNode, NBYTES);
		 Node filetimeNode = getUniqueChildNodeByName (bodyNode, FILETIME);
		 Node doneNode = getUniqueChildNodeByName (bodyNode, DONE);

		 String status = "";
		 if (statusNode != null)
		 {
			status = statusNode.getTextContent();
		 }

		 String srcfile = "";
		 if (srcfileNode != null)
		 {
			srcfile = srcfileNode.getTextContent();
		 }

		 int nbytes = 0;
		 if (nbytesNode != null)
		 {
			// new Integer throws NumberFormatException when nbytes is not a decimal int.
			nbytes = new Integer (nbytesNode.getTextContent());
		 }

		 // The seconds since 1/1/1970 might outgrow an Integer some day so we used a Long.
		 //
		 long filetime = 0;
		 if (filetimeNode != null)
		 {
			filetime = new Long (filetimeNode.getTextContent());
		 }

		 boolean done = false;
		 if (doneNode != null)
		 {
			// parseBoolean is true only for "true", ignoring case. Any other text gives false.
			done  = Boolean.parseBoolean(doneNode.getTextContent());
		 }

		 return new Dumpfile (srcfile, nbytes, filetime, status, done);
	 }

	 /**
	  * Get the status message from a dump file footer
	  *
	  * @return - A String representing the status extracted from the message
	  */
	 public String processDumpfileFooter()
	 {
		 Node bodyNode = getBodyNode();

		 if (bodyNode == null)
		 {
			 // With no document or body this returns null. A body without a status returns "".
			 return null;
		 }

		 Node statusNode = getUniqueChildNodeByName (bodyNode, STATUS);
		 String retstr = "";
		 if (statusNode != null)
		 {
			 retstr = statusNode.getTextContent();
		 }
		 return retstr;
	 }

	 /**
	  * Get all of the history items currently in the message as an ArrayList<String>
	  *
	  * @return - ArrayList<String> containing the history items, an empty ArrayList if there were no history items
	  */
	 public ArrayList<String> processHistory()
	 {
		 ArrayList<String> retval = new ArrayList<String>();

		 if (document == null)
		 {
			 return retval;
		 }

		 // Every "histitem" element in the document is collected, in document order.
		 NodeList histitemsNl = document.getElementsByTagName(HISTITEM);
		 int numhistitems = histitemsNl.getLength();

		 for (int i = 0;  i < numhistitems;  i++)
		 {
			 retval.add (histitemsNl.item(i).getTextContent());
		 }

		 return retval;
	 }

	 /**
	  * Parse a user message and return it as a StringBuilder
	  *
	  * @param msgTag - Tag of the specific message to retrieve
	  *
	  * @return - StringBuilder contents of the parsed message, null if there was an error
	  */
	 public StringBuilder processUserMsg (int msgTag)
	 {
		 // Since there can be only one, the parsing convenience routines are easy to use.

		 Node bodyNode = getBodyNode();
		 if (bodyNode == null)
		 {
			 return (null);
		 }

		 StringBuilder retval = new StringBuilder();
		 Node msgNode = null;

		 // Tags other than USERERROR, USERINFO and USERSTATUS leave msgNode null, so null is
		 // returned.
		 switch (msgTag)
		 {
		 case TAG_USERERROR:
			 msgNode = getUniqueChildNodeByName (bodyNode, USERERROR);
			 break;

		 case TAG_USERINFO:
			 msgNode = getUniqueChildNodeByName (bodyNode, USERINFO);
			 break;

		 case TAG_USERSTATUS:
			 msgNode = getUniqueChildNodeByName (bodyNode, USERSTATUS);
			 break;
		 }

		 if (msgNode != null)
		 {
			 retval.append (msgNode.getTextContent());
		 }
		 else
		 {
			 // A missing message node gives null, not an empty StringBuilder.
			 retval = null;
		 }

		 return retval;
	 }

	 /**
	  * Parse a location message extracting relevant location information
	  *
	  * @return - A DbgLocation object containing the location information
	  * extracted from the location message, null if nothing was parsed
	  */
	 public DbgLocation processLocation()
	 {
		 Node bodyNode = getBodyNode();
		 if (bodyNode == null)
		 {
			 return null;
		 }

		 Node locationNode = getUniqueChildNodeByName (bodyNode, LOCATION);
		 return (processLocation (locationNode));
	 }

	 /**
	  * Process the register group information - format and edit information
	  *
	  * @return An ArrayList of RegisterGroupInfo objects describing each of the register groups
	  */
	 public ArrayList<RegisterGroupInfo> processRegisterInfo()
	 {
		 ArrayList<RegisterGroupInfo> retval = new ArrayList<RegisterGroupInfo>();

		 if (document == null)
		 {
			return retval;
		 }

		 NodeList regsinfogrpsNl = document.getElementsByTagName(REGSINFOGRP);
		 int numregsinfogrps = regsinfogrpsNl.getLength();
		 Node regsinfogrpNode;

		 for (int n = 0;  n < numregsinfogrps;  n++)
		 {

			 regsinfogrpNode = regsinfogrpsNl.item(n);
			 Node nameNode = getUniqueChildNodeByName (regsinfogrpNode, NAME);
			 // Groups without a name are skipped entirely.
			 if (nameNode == null)
			 {
				 continue;
			 }

			 String grpName = nameNode.getTextContent();
			 RegisterGroupInfo rgi = new RegisterGroupInfo (grpName);

			 Node formatsNode = getUniqueChildNodeByName (regsinfogrpNode, FORMATS);
			 if (formatsNode != null )
			 {
				 // For each "fmt" (format) node, retrieve the tag and displayname sub-nodes.
				 //
				 ArrayList<Node> fmtnodes = getAllChildNodesByName (formatsNode, FMT);
				 for (Node fmtNode : fmtnodes)
				 {
					 Node tagNode = getUniqueChildNodeByName (fmtNode, TAG);
					 Node displaynameNode = getUniqueChildNodeByName (fmtNode, DISPLAYNAME);
					 // A format entry needs both a tag and a display name, or it is ignored.
					 if (tagNode != null &&  displaynameNode != null)
					 {
						 rgi.addFormat (tagNode.getTextContent(),  displaynameNode.getTextContent());
					 }
				 }

				 NamedNodeMap attrs = formatsNode.getAttributes();
				 if (attrs != null)
				 {
					 Node attr = attrs.getNamedItem(DEFAULT);
					 if (attr != null)
					 {
						 rgi.formatDefault_Set (attr.getTextContent());
					 }
				 }
			 }

			 Node modesNode = getUniqueChildNodeByName (regsinfogrpNode, MODES);
			 if (modesNode != null )
			 {
				 // For each entry in the "modes" node (format), retrieve the node name.
				 //
				 ArrayList<Node> modenodes = getAllChildNodes (modesNode);
				 for (Node modeNode : modenodes)
				 {
					 // Only element children count as modes. The whitespace text nodes between
					 // them are skipped.
					 if (modeNode.getNodeType() == Node.ELEMENT_NODE)
					 {
						 String key = modeNode.getNodeName();
						 rgi.addMode (key);
					 }
				 }

				 NamedNodeMap attrs = modesNode.getAttributes();
				 if (attrs != null)
				 {
					 Node attr = attrs.getNamedItem(DEFAULT);
					 if (attr != null)
					 {
						 rgi.modeDefault_Set (attr.getTextContent());
					 }
				 }
			 }

			 retval.add (rgi);
		 }

		 return retval;
	 }

	 /**
	  * Parse the register group message, extracting register name (when there are no sub
	  * registers) and xx_sub_y/xx_sub_z associations.  This basically processes all of the
	  * entries for one register group.  The debug engine may send updated register group info
	  * and the calling method must detect and replace this obsolete data.
	  *
	  * @return An ArrayList of RegisterGroup objects containing data constructed from the parsed
	  * results.
	  */
	 public ArrayList<RegisterGroup> processRegisterGroups()
	 {
		 ArrayList<RegisterGroup> retval = new ArrayList<RegisterGroup>();

		 if (document == null)
		 {
			return retval;
		 }

		 NodeList regsNl = document.getElementsByTagName(REGGRP);
		 int numregs = regsNl.getLength();

		 for (int n = 0;  n < numregs;  n++)
		 {
			 // processRegisterGroup returns null for an incomplete group, so the list may contain
			 // null entries.
			 retval.add (processRegisterGroup (regsNl.item(n)));
		 }

		 return retval;
	 }
	 /**
	  * Process a stack frame, returning an ArrayList of StackFrame objects
	  *
		* @return An ArrayList of StackFrame objects describing the stack frames.
	  */
	 public ArrayList<StackFrame> processStackFrames()
	 {
		 ArrayList<StackFrame> retval = new ArrayList<StackFrame>();

		 if (document == null)
		 {
			return retval;
		 }

		 NodeList frameNl = document.getElementsByTagName(FRAME);
		 int numframes = frameNl.getLength();

		 for (int n = 0;  n < numframes;  n++)
		 {
			// Each frame adds one or two entries, because a warning becomes a second entry.
			retval.addAll (processStackFrame (frameNl.item(n)));
		 }

		 return retval;
	 }

	 /**
	  * Process the updown information
	  *
	  * @returns an UpDown object containing the results of the parse, null if nothing was parsed.
	  *
	  */
	 public UpDown processUpDown()
	 {
		 Node bodyNode = getBodyNode();
		 if (bodyNode == null)
		 {
			return null;
		 }

		 int nUpDown = -1;
		 Node upDownNode = getUniqueChildNodeByName (bodyNode, UPDOWN);
		 Node frameNumberNode = getUniqueChildNodeByName (upDownNode, FRAME_NUMBER);
		 if (frameNumberNode != null)
		 {
			 // An absent frame number leaves nUpDown at -1.
			 nUpDown = new Integer (frameNumberNode.getTextContent());
		 }

		 Node locationNode = getUniqueChildNodeByName (bodyNode, LOCATION);
		 DbgLocation dl = processLocation (locationNode);
		 return new UpDown (nUpDown, dl);
	 }

	 /**
	  * Process the files message contents, returning a list of file names to be used for source
	  * file searching
	  *
	  * @return ArrayList of Strings representing directories to be searched for source code
	  */
	 public ArrayList<String> processFiles()
	 {
		 ArrayList<String> retval = new ArrayList<String>();

		 if (document == null)
		 {
			return retval;
		 }

		 // Every "name" element in the document is collected, at any depth, in document order.
		 NodeList nameNl = document.getElementsByTagName(NAME);
		 int numnames = nameNl.getLength();

		 for (int n = 0;  n < numnames;  n++)
		 {
			retval.add (nameNl.item(n).getTextContent());
		 }

		 return retval;
	 }
	/**
	 * Retrieve the body node, calling routines will search within for architecture-specific info
	 *
	 */
	private Node getBodyNode()
	{
		if (document == null)
		{
			return null;
		}

		NodeList bodynl = document.getElementsByTagName (BODY);
		if (bodynl == null)
		{
			return null;
		}

		// Only the first "body" element in document order is used, at any depth.
		Node bodyNode = bodynl.item(0);
		if (bodyNode == null)
		{
			return null;
		}

		return bodyNode;
	}

	/**
	 * Perform a search of all child nodes for the specified node name, collecting them
	 * into an ArrayList
	 *
	 * @param rootNode - Starting location for the search
	 * @param childName - Name of the child node to search for
	 *
	 * @return An ArrayList container with all (direct) children named childName.  May be empty
	 *
	 */
	private ArrayList<Node> getAllChildNodesByName (Node rootNode, String childName)
	{
		ArrayList<Node> retval = new ArrayList<Node>();
		Node curNode;

		if (rootNode.hasChildNodes() == false)
		{
			return retval;
		}

		NodeList cnl = rootNode.getChildNodes();
		int nChildren = cnl.getLength();
		for  (int i = 0;  i < nChildren;  i++)
		{
			curNode = cnl.item(i);
			if (curNode.getNodeName().equals (childName))
			{
				retval.add (curNode);
			}
		}
		return retval;
	}

	/**
	 * Perform a search of all child nodes, collecting them into an ArrayList
	 *
	 * @param rootNode - Starting location for the search
	 *
	 * @return An ArrayList container with all (direct) children.  May be empty
	 *
	 */
	private ArrayList<Node> getAllChildNodes (Node rootNode)
	{
		ArrayList<Node> retval = new ArrayList<Node>();

		if (rootNode.hasChildNodes() == false)
		{
			return retval;
		}

		NodeList cnl = rootNode.getChildNodes();
		int nChildren = cnl.getLength();
		for  (int i = 0;  i < nChildren;  i++)
		{
			retval.add (cnl.item(i));
		}
		return retval;
	}

	/**
	 * Retrieve a new DocumentBuilder to prepare messages for parsing
	 *
	 * @return A DocumentBuilder object, null if there was an error
	 */
	private DocumentBuilder getDocumentBuilder()
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder retval = null;

		// Keep external entities and DTDs from being resolved while parsing
		try {
			dbf.setFeature ("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException pce)
		{
			// the parser does not support these features; continue with its defaults
		}
		// The features above are best effort. An unsupported one skips the rest of that try block,
		// and parsing continues with the defaults.
		dbf.setExpandEntityReferences (false);

		try {
			retval = dbf.newDocumentBuilder();
			OutputStreamWriter s = new OutputStreamWriter (System.err, "UTF-8");

			// error and fatalError rethrow, which makes parse() throw SAXException and leaves
			// document null. Warnings are only printed to System.err.
			retval.setErrorHandler (new DebugMessageParser.ErrorHandlerImpl (new PrintWriter (s, true)));
		}
		catch (ParserConfigurationException pce)
		{
			retval = null;
		}
		catch (UnsupportedEncodingException uee)
		{
			// This runs after newDocumentBuilder() succeeded, so retval is non-null here and the
			// parser keeps its default error handling.
			retval.setErrorHandler (null);
		}

		return retval;
	}

	/**
	 * Retrieve uniquely-named child Node for the passed parent Node
	 *
	 * @param parentNode - Node object to retrieve the child node from
	 * @param childName - String denoting the name of the child node to obtain
	 *
	 * @return A Node object representing the child, null if the child name was not found
	 */
	private Node getUniqueChildNodeByName (Node parentNode, String childName)
	{
		// a missing parent element has no children
		if (parentNode == null) return null;

		NodeList cnl = parentNode.getChildNodes();

		for (int i = 0;  i < cnl.getLength();  i++)
		{
			Node curNode = cnl.item(i);
			if (curNode.getNodeName().equals(childName))
			{
				return curNode;
			}
		}

		return null;
	}

	/**
	 * Parse a location node for location information.
	 *
	 * @return a DbgLocation object filled in with the location information from the parse message
	 */
	private DbgLocation processLocation (Node locationNode)
	{

		Node srcfilenle = getUniqueChildNodeByName (locationNode, SRCFILE);
		Node linenumbernle = getUniqueChildNodeByName (locationNode, LINE_NUMBER);
		Node routinenamenle = getUniqueChildNodeByName (locationNode, ROUTINE_NAME);
		Node addressnle = getUniqueChildNodeByName (locationNode, ADDRESS);
		Node pcnle = getUniqueChildNodeByName (locationNode, PC);

		int line_number = -1;
		String srcfile = "";
		String routine_name = "";
		long address = -1;
		long pc = -1;

		if (srcfilenle != null)
		{
			srcfile = srcfilenle.getTextContent();
		}
		if (linenumbernle != null)
		{
			line_number = new Integer (linenumbernle.getTextContent());
		}
		if (routinenamenle != null)
		{
			routine_name = routinenamenle.getTextContent();
		}
		if (addressnle != null)
		{
			// replaceFirst drops the first "0x" wherever it occurs, so "0x7ffe" becomes "7ffe",
			// which is 32766. Values of 16 hex digits with the top bit set exceed long and throw
			// NumberFormatException.
			String addressStr = addressnle.getTextContent().replaceFirst ("0x", "");
			address = Long.parseLong (addressStr,  16);
		}
		if (pcnle != null)
		{
			String pcStr = pcnle.getTextContent().replaceFirst ("0x", "");
			pc = Long.parseLong (pcStr,  16);
		}

		return new DbgLocation (srcfile, line_number, routine_name, address, pc);
	}

	/**
	 * Process the message header areas to obtain relevant informational details
	 *
	 */
	private void processMsgHeader()
	{
		if (document == null)
		{
			return;
		}

		NodeList headerNl = document.getElementsByTagName (HEADER);
		if (headerNl == null)
		{
			return;
		}

		Node headerNode = headerNl.item(0);
		if (headerNode == null)
		{
			return;
		}

		Node tagNle = getUniqueChildNodeByName (headerNode, TAG);
		if (tagNle != null)
		{
			String tagStr = tagNle.getTextContent();

			if      (tagStr.equals (STR_DUMPFILE_FTR))
			{
				tag = TAG_DUMPFILE_FTR;
			}
			else if (tagStr.equals (STR_DUMPFILE_HDR))
			{
				tag = TAG_DUMPFILE_HDR;
			}
			else if (tagStr.equals (STR_HANDSHAKE))
			{
				tag = TAG_HANDSHAKE;
			}
			else if (tagStr.equals (STR_HISTORY))
			{
				tag = TAG_HISTORY;
			}
			else if (tagStr.equals (STR_LOCATION))
			{
				tag = TAG_LOCATION;
			}
			else if (tagStr.equals (STR_REGISTERS))
			{
				tag = TAG_REGISTERS;
			}
			else if (tagStr.equals (STR_REGSINFO))
			{
				tag = TAG_REGSINFO;
			}
			else if (tagStr.equals (STR_STACK))
			{
				tag = TAG_STACK;
			}
			else if (tagStr.equals (STR_UPDOWN))
			{
				tag = TAG_UPDOWN;
			}
			else if (tagStr.equals (STR_USERERROR))
			{
				tag = TAG_USERERROR;
			}
			else if (tagStr.equals (STR_USERINFO))
			{
				tag = TAG_USERINFO;
			}
			else if (tagStr.equals (STR_USERSTATUS))
			{
				tag = TAG_USERSTATUS;
			}
			else if (tagStr.equals (STR_FILES))
			{
				tag = TAG_FILES;
			}
			else if (tagStr.equals (STR_DYNLIB))
			{
				tag = TAG_DYNLIB;
			}
			else
			{
				// An unknown tag is reported and tag keeps its previous value. Version and process
				// data are still read.
				jpgdbg.err.report (
						1,
						3,
						"Unexpected XML tag encountered in message parsing: " + tagStr + ".\n",
						null
						);
			}
		}

		Node nle = getUniqueChildNodeByName (headerNode, VER_MAJOR);
		if (nle != null)
		{
			// new Integer throws NumberFormatException for a non-numeric version. The fields stay
			// -1 until a header supplies them.
			majorVersion = new Integer (nle.getTextContent());
		}

		nle = getUniqueChildNodeByName (headerNode, VER_MINOR);
		if (nle != null)
		{
			minorVersion = new Integer (nle.getTextContent());
		}

		nle = getUniqueChildNodeByName (headerNode, PTSET);
		if (nle != null)
		{
			ArrayList<Node> peles = getAllChildNodesByName (nle, PROCESS);
			Node pnode;
			for (int i = 0;  i < peles.size();  i++)
			{
				pnode = peles.get(i);
				// Every register group built later receives the ids of this header. A non-numeric
				// id throws NumberFormatException.
				procs.add (Integer.valueOf (pnode.getTextContent()));
			}

			ArrayList<Node> teles = getAllChildNodesByName (nle, THREAD);
			Node tnode;
			for (int i = 0;  i < teles.size();  i++)
			{
				tnode = teles.get(i);
				threads.add (Integer.valueOf (tnode.getTextContent()));
			}
		}
	}

	/**
	 * Process a single register group message.  No information is cached between calls.
	 * The calling method should reparse all group information when there is a change in
	 * group definition.
	 *
	 * @param reggrpInfoNode - The XML group subtree
	 *
	 * @return A valid RegisterGroup object if the group parse succeeded, null for failure
	 *
	 */
	private RegisterGroup processRegisterGroup (Node reggrpInfoNode)
	{
		Node rgTempNode = getUniqueChildNodeByName (reggrpInfoNode, REGGRPINFO);
		if (rgTempNode == null)
		{
			return null;
		}

		Node formatNode  = getUniqueChildNodeByName (rgTempNode, FORMAT);
		Node tagNode  = getUniqueChildNodeByName (rgTempNode, TAG);
		Node usernameNode  = getUniqueChildNodeByName (rgTempNode, USERNAME);
		Node editableNode = getUniqueChildNodeByName (rgTempNode, EDITABLE);

		if (formatNode == null || tagNode == null || usernameNode == null || editableNode == null)
		{
			return null;
		}

		RegisterGroup result = new RegisterGroup (formatNode.getTextContent(), tagNode.getTextContent(), usernameNode.getTextContent(), editableNode.getTextContent());

		// Run a check on certain formats in order to determine if "dreg" or "dd" prefixes are needed.
		// Determination is made based on format and information must match the group display settings
		// as defined in REGSINFO
		//
		// Selection is based on register group type and format information.
		//
		boolean getDReg = false;
		String formatStr = formatNode.getTextContent().toLowerCase();
		// && binds tighter than ||, so the "hexadecimal, 64-bit" test applies to any group tag.
		// Only the double precision test is limited to XMM or YMM tags.
		if (    ((tagNode.getTextContent().equalsIgnoreCase ("XMM")) || (tagNode.getTextContent().equalsIgnoreCase ("YMM")))
		    &&  (formatStr.indexOf ("double precision floating point") >= 0)		// avx (and others?)
		    ||  (formatStr.indexOf ("hexadecimal, 64-bit") >= 0)					// mmx
				)
		{
			getDReg = true;
		}

		for (Integer p: procs)
		{
			result.addProc (p);
		}
		for (Integer t: threads)
		{
			result.addThread (t);
		}

		Node regsNode = getUniqueChildNodeByName (reggrpInfoNode, REGS);
		if (regsNode == null)
		{
			return null;
		}

		ArrayList<Node> regnles = getAllChildNodesByName (regsNode, REG);
		for (Node regnle : regnles)
		{
			String theType = null;
			NamedNodeMap attrs = regnle.getAttributes();

			if (attrs != null)
			{
				Node nLenode = attrs.getNamedItem(TYPE);
				if (nLenode != null)
				{
					theType = nLenode.getTextContent();
				}
			}

			// Registers without a "type" attribute are skipped.
			if (theType == null)
			{
				continue;
			}

			if (theType.equals (COMPOSITE))
			{
				// Unpack a composite - "dreg" name prefixing was retrieved above
				// "composite" members are complex structures, retrieve them and build the sub regs
				//
				boolean first = true;
				Node nname = getUniqueChildNodeByName (regnle, NAME);
				if (nname == null)
				{
					// A composite without a name ends the whole register loop. Registers after it
					// in this group are not added.
					break;
				}

				String name = nname.getTextContent();

				ArrayList<Node> cnles = getAllChildNodesByName (regnle, COMPONENT);
				for (Node cnle : cnles)
				{
					Node cnnNode = getUniqueChildNodeByName (cnle, NAME);
					Node cnvNode = getUniqueChildNodeByName (cnle, VALUE);

					if (cnnNode == null || cnvNode == null)
					{
						continue;
					}

					String cname = cnnNode.getTextContent();
					String name_int = null;

					if (getDReg)
					{
						// With the "d" prefix, name "xmm0" and component "1" give the internal
						// name "xmm0d1". Without it they give "xmm01".
						name_int = name + "d" + cname;		// build the js-internal name, dregs
					}
					else
					{
						name_int = name + cname;			// build the js-internal name
					}

					// Only the first component's display name carries the register name
					String name_disp = null;
					// For components "0" and "1" of "xmm0", the display names are "xmm0 0" and
					// then "1".
					if (first)
					{
						name_disp = name + " " + cname;
						first = false;
					}
					else
					{
						name_disp = cname;
					}

					result.addRegister (name_int,  name_disp,  cnvNode.getTextContent());
				}
			}
			else
			{
				Node rName = getUniqueChildNodeByName (regnle, NAME);
				Node rValue = getUniqueChildNodeByName (regnle, VALUE);

				// A plain register without both a name and a value is skipped. Its name serves as
				// both the internal and the display name.
				if (rName == null || rValue == null)
				{
					continue;
				}

				// All other register display types are passed along unmodified.  We attempt to use
				// the display name as the internal name leaving the display name unmodified.
				//
				result.addRegister (rName.getTextContent(),  rName.getTextContent(),  rValue.getTextContent());
			}
		}

		return result;
	}

	/**
	 * Process a single stack frame from a stack message
	 *
	 * @param stackframeNode - The XML subtree for the frame of interest
	 *
	 * @return An ArrayList of StackFrame objects, may be empty if there is no pertinent data
	 *
	 */
	private 	ArrayList<StackFrame> processStackFrame (Node stackframeNode)
	{
		ArrayList<StackFrame> retval = new ArrayList <StackFrame> ();

		Node frameNumberNle = getUniqueChildNodeByName (stackframeNode, FRAME_NUMBER);
		Node routineNameNle = getUniqueChildNodeByName (stackframeNode, ROUTINE_NAME);
		Node lineNumberNle = getUniqueChildNodeByName (stackframeNode, LINE_NUMBER);
		Node srcFileNle = getUniqueChildNodeByName (stackframeNode, SRCFILE);
		Node addressNle = getUniqueChildNodeByName (stackframeNode, ADDRESS);
		Node isCurrentNle = getUniqueChildNodeByName (stackframeNode, IS_CURRENT);
		Node warnStrNle = getUniqueChildNodeByName (stackframeNode, WARNSTR);

		// Integer.valueOf throws NumberFormatException for non-numeric frame or line text.
		// Boolean.valueOf is true only for "true", ignoring case.
		int frameNumber = (frameNumberNle != null ? Integer.valueOf (frameNumberNle.getTextContent()) : -1);
		String routineName = (routineNameNle != null ? routineNameNle.getTextContent() : "");
		int lineNumber = (lineNumberNle != null ? Integer.valueOf (lineNumberNle.getTextContent()) : -1);
		String srcFile = (srcFileNle != null ? srcFileNle.getTextContent() : "");
		String address = (addressNle != null ? addressNle.getTextContent() : "");
		boolean isCurrent = (isCurrentNle != null ? Boolean.valueOf (isCurrentNle.getTextContent()) : false);

		retval.add (new StackFrame (frameNumber, routineName, lineNumber, srcFile, address, isCurrent, ""));

		// A warning is returned as an extra StackFrame after the real one, with -1 numbers, empty
		// strings and the warning text.
		if (warnStrNle != null)
		{
			String warnStr = warnStrNle.getTextContent();
			retval.add(new StackFrame (-1, "", -1, "", "", false, warnStr));
		}

		return retval;
	}

	/**
	 * Inspect the string for a leading newline ("\n") and remove it if found.
	 *
	 */
	private String removeLeadingBlank (String Message)
	{
		String retval = Message;

		// Only one newline at position 0 is removed. Other leading whitespace stays.
		if (retval.indexOf ("\n") == 0)
		{
			retval = retval.replaceFirst ("\n", "");
		}

		return (retval);
	}

	/**
	 * Retrieve the cmdport from the last message
	 *
	 * @return The port number as a string or null if nothing was parsed
	 */
	public String getPgdispNewCmdPort()
	{
		Node bodyNode = getBodyNode();
		if (bodyNode == null)
		{
		   // null means no document or body. "" means the body has no such element. The same
		   // applies to the other port and status getters.
		   return null;
		}

		Node cmdPortNode = getUniqueChildNodeByName (bodyNode, CMDPORT);
		String retval = "";

		if (cmdPortNode != null)
		{
			retval = cmdPortNode.getTextContent();
		}
		return retval;
	}

	/**
	 * Retrieve the ioport from the last message
	 *
	 * @return The port number as a string or null if nothing was parsed
	 */
	public String getPgdispNewIOPort()
	{
		Node bodyNode = getBodyNode();
		if (bodyNode == null)
		{
		   return null;
		}

		Node ioPortNode = getUniqueChildNodeByName (bodyNode, IOPORT);
		String retval = "";

		if (ioPortNode != null)
		{
			retval = ioPortNode.getTextContent();
		}
		return retval;
	}

	/**
	 * Retrieve the mpiport from the last message
	 *
	 * @return The port number as a string or null if nothing was parsed
	 */
	public String getPgdispNewMpiPort()
	{
		Node bodyNode = getBodyNode();
		if (bodyNode == null)
		{
		   return null;
		}

		Node mpiPortNode = getUniqueChildNodeByName (bodyNode, MPIPORT);
		String retval = "";

		if (mpiPortNode != null)
		{
			retval = mpiPortNode.getTextContent();
		}
		return retval;
	}

	/**
	 * Retrieve the status from the last message
	 *
	 * @return Status as a string or null if nothing was parsed
	 */
	public String getPgdispNewStatus()
	{
		Node bodyNode = getBodyNode();
		if (bodyNode == null)
		{
		   return null;
		}

		Node statusNode = getUniqueChildNodeByName (bodyNode, STATUS);
		String retval = "";

		if (statusNode != null)
		{
			retval = statusNode.getTextContent();
		}
		return retval;
	}

	/**
	 * Error handler to report errors and warnings
	 *
	 */
	private static class ErrorHandlerImpl implements ErrorHandler
	{
		private PrintWriter out;
	
		ErrorHandlerImpl (PrintWriter out)
		{
			this.out = out;
		}
	
		private String getParseExceptionInfo (SAXParseException spe)
		{
			String systemId = spe.getSystemId();
	
			if (systemId == null)
			{
				// A null system id is shown as the text "null" in the report.
				systemId = "null";
			}
	
			String info = "URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
	
			return info;
		}
	
		// The following methods are standard SAX ErrorHandler methods.
		// See SAX documentation for more info.
	
		@Override
		public void warning (SAXParseException spe) throws SAXException
		{
			out.println ("Warning: " + getParseExceptionInfo(spe));
		}
	
		@Override
		public void error (SAXParseException spe) throws SAXException
		{
			String message = "Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
	
		@Override
		public void fatalError (SAXParseException spe) throws SAXException
		{
			String message = "Fatal Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}
	}

}
