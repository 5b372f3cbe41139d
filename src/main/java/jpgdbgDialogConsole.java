import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

/** The dialog console handles user-input style responses by dynamically 
 * generating a dialog box to capture the button push as a keystroke response. */
public class jpgdbgDialogConsole extends jpgdbgComponent {

    private static final long serialVersionUID = 1L;
    /** dialogStrs and dialogKeystrokes will be parallel lists that store the strings associated with choices and
     * keystroke responses to them.  That is, there may be rows like:
     * 
     * 0   Yes   y
     * 1   ?     ?
     * N   No    n
     * 
     * i.e., dialogStr would be 'Yes' and dialogKeystrokes would be 'y'
     */
    private static ArrayList<String> dialogStrs = null;
    private static ArrayList<String> dialogKeystrokes = null;
    private String dialogMsg = null;
    /** Boolean flag to indicate if the dialog console is displaying dialog or not */
    private boolean displayingDialog = false;

    jpgdbgDialogConsole(int messageAddr, jpgdbg gui) {
        super(messageAddr, gui);
    }

    public boolean displayingDialog() {
        return displayingDialog;
    }

    /** Dynamically generates the necessary input dialog box, based on the choices provided to it by the debugger,
     * and feeds back the keystroke of the choice selected. There are two basic types of choices: (1) binary
     * choices of the general style yes/no, and (2) a choice from a menu of possibilities.
     */
    private void showDialog() {
        String keystroke;

        /* Special case: no choices were received, so just pop up a dialog with the message. */
        if (dialogStrs == null) {
            displayingDialog = true;            
            JOptionPane.showInternalInputDialog(jpgdbgGui, dialogMsg, "PGI Debugger",
                    JOptionPane.INFORMATION_MESSAGE);
            displayingDialog = false;
            return;
        }
        
        /* Normal case, pop up the dialog requested, or Okay message, if appropriate. */
        if (dialogKeystrokes.size() == 2){
            String firstKeystroke = dialogKeystrokes.get(0);
            String secondKeystroke = dialogKeystrokes.get(1);
            if (firstKeystroke.equals("y") && secondKeystroke.equals("n")
                    || firstKeystroke.equals("n") && secondKeystroke.equals("y")) {
                displayingDialog = true;
                int button_push = JOptionPane.YES_OPTION;
                if (dialogStrs.get(0).equals("OK")) {
                    JOptionPane.showMessageDialog(jpgdbgGui, dialogMsg,
                            "PGI Debugger Error", JOptionPane.ERROR_MESSAGE);
                } else if (dialogStrs.get(0).equals("WARN")) {
                    JOptionPane.showMessageDialog(jpgdbgGui, dialogMsg,
                            "PGI Debugger Warning", JOptionPane.WARNING_MESSAGE);
                } else {
                    button_push = JOptionPane.showConfirmDialog(jpgdbgGui, dialogMsg, "PGI Debugger",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                }
    
                if (button_push == JOptionPane.YES_OPTION) {
                    message.send("\u0007response y\n", jpgdbgMessage.PGDBG_ADDR);
                } else {
                    jpgdbgMessage.setUserStatus(jpgdbgMessage.USER_EXITING);
                    message.send("\u0007response n\n", jpgdbgMessage.PGDBG_ADDR);
                }
        
                displayingDialog = false;
                return;
            }
        }

        // If we get this far, then it's a choice from a menu of possibilities (or, a
        // choice from a single button).
        int numChoices = dialogStrs.size();
        Object[] choices = new Object[numChoices];
        for (int i=0; i<numChoices; i++) {
            choices[i] = dialogStrs.get(i);            
        }
        
        Object selection = null;
        
        displayingDialog = true;
        while (selection == null) {
            selection = JOptionPane.showInputDialog(jpgdbgGui, dialogMsg, "PGI Debugger",
                     JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
        }
        for (int j=0; j<numChoices; j++) {
            if (selection.equals(choices[j])) {
                keystroke = dialogKeystrokes.get(j);
                message.send("\u0007response " + keystroke + "\n", jpgdbgMessage.PGDBG_ADDR);
                break;
            }
        }

        displayingDialog = false;
    }

    /** Collects the parts of a dialog query from the debugger and shows the dialog
     * when the end of the query arrives. */
    public synchronized void processMessage(jpgdbgMessage m) {
        int token = m.getToken();
        switch (token) {
            case jpgdbgParser.BREAK:
            case jpgdbgParser.FONTCHANGE:
            case jpgdbgParser.TEXT:
            case jpgdbgParser.UNBREAK:
                // Ignored
                break;

            case jpgdbgParser.ELEQ:
                if (dialogMsg == null) {
                    jpgdbg.err.report(1, 3, "jpgdbgDialogConsole processMsg: "
                            + "ELEQ without STARTQ encountered.", null);
                }
                if (dialogStrs == null) {
                    dialogStrs = new ArrayList<String>(1);
                }
                if (dialogKeystrokes == null) {
                    dialogKeystrokes = new ArrayList<String>(1);
                }
                dialogKeystrokes.add(m.getStrArg(0));
                dialogStrs.add(m.getStrArg(1));
                break;

            case jpgdbgParser.ENDQ:
                if (dialogMsg == null) {
                    jpgdbg.err.report(1, 3, "jpgdbgDialogConsole processMsg: "
                            + "ENDQ without STARTQ encountered.", null);
                }
                showDialog();
                // Clear the values
                dialogStrs = null;
                dialogKeystrokes = null;
                dialogMsg = null;
                break;

            case jpgdbgParser.STARTQ:
                if (dialogMsg != null) {
                    jpgdbg.err.report(1, 3,
                            "jpgdbgDialogConsole processMsg: "
                            + "STARTQ/ENDQ mismatch encountered.", null);
                }
                dialogMsg = m.getStrArg(0);
                break;

            case jpgdbgParser.STATE:
                displayingDialog = false;
                break;

            default:
                jpgdbg.err.report(1, 3, "jpgdbgDialogConsole processMsg: "
                        + "unexpected msg token " + token, null);
                break;
        }
    }

    /** Marks that no dialog is being displayed. */
    public void processLocation() {
        displayingDialog = false;
    }

    /** Clears the dialog flag when the first frame has a valid address. */
    public void processUpDowns(ArrayList<UpDown> upDownData) {
        Iterator<UpDown> it = upDownData.iterator();
        if (it.hasNext()) {
            UpDown u_d = it.next();
            if (u_d.loc().address() >= 0)
                processLocation();
        }
    }
}
