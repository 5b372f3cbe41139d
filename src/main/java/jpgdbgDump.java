/*
 * Builds one hidden Swing window for showing dump output: a read-only text area in a scroll pane
 * in the centre, a bottom toolbar with a context combo box and Update, Lock, Reset and Close
 * buttons, a top toolbar with three labelled input fields plus Stop and Clear buttons, and File
 * and Options menus. The constructor only creates, styles and nests the components; it attaches no
 * listeners and never shows the frame. Every component is kept in a protected field so other code
 * can wire actions, fill the combo box, read the inputs and call setVisible.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class jpgdbgDump
{
	protected JFrame            jpgdbgDumpFrame;
	protected JScrollPane       dumpScrollPane;
	protected JTextArea         dumpTextArea;
	protected JPanel            dumpToolBarBottomPanel;
	protected JPanel            dumpComboBoxPanel;
	/**
	 * Declared raw, but it is created as a JComboBox of String, so items put in it are expected to
	 * be strings.
	 */
	protected JComboBox    		dumpContextComboBox;
	protected JPanel            dumpWindowButtonPanel;
	protected JButton           dumpUpdateButton;
	protected JToggleButton     dumpWindowLock;
	protected JPanel            dumpWindowButtonPanel2;
	protected JButton           dumpResetWindowButton;
	protected JButton           dumpCloseWindowButton;
	protected JPanel            dumpToolBarTopPanel;
	protected JPanel            dumpInputPanel1;
	protected JLabel            dumpInputLabel1;
	protected JTextField        dumpInput1;
	protected JPanel            dumpInput1FillerPanel2;
	protected JPanel            dumpInputPanel2;
	protected JLabel            dumpInputLabel2;
	protected JTextField        dumpInput2;
	protected JPanel            dumpUpdatePanel;
	protected JPanel            dumpInputPanel3;
	protected JLabel            dumpInputLabel3;
	protected JTextField        dumpInput3;
	protected JPanel             dumpInputButtonPanel;
	protected JPanel             dumpClearStopPanel;
	protected JButton           dumpInterruptButton;
	protected JButton           dumpClearInputButton;
	protected JMenuBar          dumpMenuBar;
	protected JMenu             dumpFileMenu;
	protected JMenuItem         dumpSaveMenuItem;
	protected JSeparator        dumpFileSeparator;
	protected JMenuItem         dumpCloseMenuItem;
	protected JMenu             dumpOptionsMenu;
	protected JMenuItem         dumpUpdateMenuItem;
	protected JSeparator        dumpResetSeparator;
	protected JMenuItem         dumpInterruptMenuItem;
	protected JSeparator        dumpUpdateSeparator;
	protected JMenuItem         dumpResetMenuItem;

	public jpgdbgDump()
	{

		// Four font instances are shared across components: the Dialog fonts go to buttons, the
		// combo box and the Update menu item, and the Monospaced fonts go to the input labels (14)
		// and input fields (12).
		Font dialog12 = new Font("Dialog", Font.PLAIN, 12);
		Font dialog14 = new Font("Dialog", Font.PLAIN, 14);
		Font monospaced12 = new Font("Monospaced", Font.PLAIN, 12);
		Font monospaced14 = new Font("Monospaced", Font.PLAIN, 14);

		jpgdbgDumpFrame = new JFrame();
		// The icon image is looked up with getResource, so it is resolved relative to this class's
		// package on the classpath, not the working directory.
		jpgdbgDumpFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("mountain_small.png")));
		jpgdbgDumpFrame.setTitle("jpgdbgDumpFrame");
		jpgdbgDumpFrame.setLocation(new Point(10, 20));
		jpgdbgDumpFrame.setSize(new Dimension(650, 410));
		// The frame starts hidden; whoever owns this object must make it visible.
		jpgdbgDumpFrame.setVisible(false);
		dumpScrollPane = new JScrollPane();
		dumpScrollPane.setBackground(Color.WHITE);
		dumpTextArea = new JTextArea();
		// The text area only displays results; users cannot type into it.
		dumpTextArea.setEditable(false);
		dumpToolBarBottomPanel = new JPanel();
		dumpToolBarBottomPanel.setLayout(new BorderLayout());
		dumpContextComboBox = new JComboBox<String>();
		dumpComboBoxPanel = new JPanel();
		// This panel uses JPanel's default FlowLayout, so the preferred size fixes the strip the
		// combo box sits in, 95 by 25 pixels.
		dumpComboBoxPanel.setPreferredSize(new Dimension(95, 25));
		dumpContextComboBox.setToolTipText("Select Context for Updates to this Window");
		dumpContextComboBox.setBackground(Color.WHITE);
		dumpContextComboBox.setFont(dialog12);
		dumpUpdateButton = new JButton();
		dumpUpdateButton.setText("Update");
		dumpUpdateButton.setToolTipText("Update Results");
		dumpUpdateButton.setFont(dialog12);
		dumpUpdateButton.setForeground(Color.BLACK);
		dumpWindowLock = new JToggleButton();
		dumpWindowLock.setText("Lock");
		dumpWindowLock.setToolTipText("Lock Window");
		dumpWindowLock.setFont(dialog12);
		dumpWindowLock.setForeground(Color.BLACK);
		dumpWindowLock.setSize(new Dimension(60, 25));
		dumpResetWindowButton = new JButton();
		dumpResetWindowButton.setText("Reset");
		dumpResetWindowButton.setToolTipText("Clear Window Results");
		dumpResetWindowButton.setFont(dialog12);
		dumpResetWindowButton.setForeground(Color.BLACK);
		dumpCloseWindowButton = new JButton();
		dumpCloseWindowButton.setText("Close");
		dumpCloseWindowButton.setToolTipText("Close Window");
		dumpCloseWindowButton.setFont(dialog12);
		dumpToolBarTopPanel = new JPanel();
		// A vertical gap of 3 pixels separates the North, Center and South rows of the top
		// toolbar.
		dumpToolBarTopPanel.setLayout(new BorderLayout(0, 3));
		dumpToolBarTopPanel.setVisible(true);
		dumpInputPanel1 = new JPanel();
		dumpInputPanel1.setLayout(new BorderLayout());
		// The three input rows start hidden while the update row below is visible, so by default
		// the top toolbar takes almost no height until code turns on the inputs it needs.
		dumpInputPanel1.setVisible(false);
		dumpInputLabel1 = new JLabel();
		dumpInputLabel1.setText("Input 1");
		dumpInputLabel1.setFont(monospaced14);
		dumpInputLabel1.setForeground(Color.BLACK);
		dumpInput1 = new JTextField();
		dumpInput1.setBackground(Color.WHITE);
		dumpInput1.setFont(monospaced12);
		dumpInput1.setForeground(Color.BLACK);
		dumpInputPanel2 = new JPanel();
		dumpInputPanel2.setLayout(new BorderLayout());
		dumpInputPanel2.setVisible(false);
		dumpInputLabel2 = new JLabel();
		dumpInputLabel2.setText("Input 2");
		dumpInputLabel2.setFont(monospaced14);
		dumpInputLabel2.setForeground(Color.BLACK);
		dumpInput2 = new JTextField();
		dumpInput2.setBackground(Color.WHITE);
		dumpInput2.setFont(monospaced12);
		dumpInput2.setForeground(Color.BLACK);
		dumpUpdatePanel = new JPanel();
		dumpUpdatePanel.setLayout(new BorderLayout());
		dumpUpdatePanel.setVisible(true);
		dumpInputPanel3 = new JPanel();
		dumpInputPanel3.setLayout(new BorderLayout());
		dumpInputPanel3.setVisible(false);
		dumpInputLabel3 = new JLabel();
		dumpInputLabel3.setText("Input 3");
		dumpInputLabel3.setFont(monospaced14);
		dumpInputLabel3.setForeground(Color.BLACK);
		dumpInput3 = new JTextField();
		dumpInput3.setBackground(Color.WHITE);
		dumpInput3.setFont(monospaced12);
		dumpInput3.setForeground(Color.BLACK);
		dumpInputButtonPanel = new JPanel();
		dumpInputButtonPanel.setLayout(new BorderLayout());
		dumpClearStopPanel = new JPanel();
		// The Stop and Clear buttons are also hidden at first, even though their parent row is
		// visible.
		dumpClearStopPanel.setVisible(false);
		dumpInterruptButton = new JButton();
		dumpInterruptButton.setText("Stop");
		dumpInterruptButton.setToolTipText("Interrupt Current Command");
		dumpInterruptButton.setSize(new Dimension(65, 25));
		dumpClearInputButton = new JButton();
		dumpClearInputButton.setText("Clear");
		dumpClearInputButton.setToolTipText("Clear Input Fields");
		dumpClearInputButton.setForeground(Color.BLACK);
		dumpFileMenu = new JMenu();
		dumpFileMenu.setMnemonic('F');
		dumpFileMenu.setText("File");
		dumpSaveMenuItem = new JMenuItem();
		dumpSaveMenuItem.setMnemonic('S');
		dumpSaveMenuItem.setText("Save...");
		dumpCloseMenuItem = new JMenuItem();
		dumpCloseMenuItem.setMnemonic('C');
		dumpCloseMenuItem.setText("Close");
		dumpOptionsMenu = new JMenu();
		dumpOptionsMenu.setMnemonic('O');
		dumpOptionsMenu.setText("Options");
		dumpUpdateMenuItem = new JMenuItem();
		dumpUpdateMenuItem.setMnemonic('U');
		dumpUpdateMenuItem.setText("Update");
		dumpUpdateMenuItem.setFont(dialog14);
		dumpInterruptMenuItem = new JMenuItem();
		// Ctrl+C on the Stop menu item lets the user interrupt the current command from the
		// keyboard whenever the menu bar receives the key event.
		dumpInterruptMenuItem.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		dumpInterruptMenuItem.setMnemonic('S');
		dumpInterruptMenuItem.setText("Stop");
		dumpResetMenuItem = new JMenuItem();
		dumpResetMenuItem.setMnemonic('R');
		dumpResetMenuItem.setText("Reset");
		// A JFrame's default content pane is a JPanel with BorderLayout, which makes this cast
		// hold and lets the plain strings act as the BorderLayout region names.
		JPanel contentPane = (JPanel) jpgdbgDumpFrame.getContentPane();
		contentPane.add(dumpScrollPane, "Center");
		contentPane.add(dumpToolBarBottomPanel, "South");
		contentPane.add(dumpToolBarTopPanel, "North");
		// Adding a component to a viewport makes it the viewport's view, so the text area becomes
		// the scrolled content.
		dumpScrollPane.getViewport().add(dumpTextArea, null, -1);
		dumpWindowButtonPanel = new JPanel();
		// The index -1 appends, so the Update button comes before Lock in this FlowLayout panel,
		// and Reset before Close in the second one.
		dumpWindowButtonPanel.add(dumpUpdateButton, null, -1);
		dumpWindowButtonPanel.add(dumpWindowLock, null, -1);
		dumpWindowButtonPanel2 = new JPanel();
		dumpWindowButtonPanel2.add(dumpResetWindowButton, null, -1);
		dumpWindowButtonPanel2.add(dumpCloseWindowButton, null, -1);
		// The combo box takes the stretchable centre of the bottom toolbar, with Update and Lock
		// on the right and Reset and Close on the left.
		dumpToolBarBottomPanel.add(dumpComboBoxPanel, "Center");
		dumpToolBarBottomPanel.add(dumpWindowButtonPanel, "East");
		dumpToolBarBottomPanel.add(dumpWindowButtonPanel2, "West");
		dumpComboBoxPanel.add(dumpContextComboBox, null, -1);
		// Input 1 goes on top, Input 2 in the middle, and the update row at the bottom; the update
		// row itself holds Input 3 above the Stop and Clear buttons, which sit at its right.
		dumpToolBarTopPanel.add(dumpInputPanel1, "North");
		dumpToolBarTopPanel.add(dumpInputPanel2, "Center");
		dumpToolBarTopPanel.add(dumpUpdatePanel, "South");
		dumpInputPanel1.add(dumpInputLabel1, "West");
		dumpInputPanel1.add(dumpInput1, "Center");
		dumpInput1FillerPanel2 = new JPanel();
		// The empty filler panel occupies the North slot of the first input row, adding space
		// between it and the window edge.
		dumpInputPanel1.add(dumpInput1FillerPanel2, "North");
		dumpInputPanel2.add(dumpInputLabel2, "West");
		dumpInputPanel2.add(dumpInput2, "Center");
		dumpUpdatePanel.add(dumpInputPanel3, "North");
		dumpUpdatePanel.add(dumpInputButtonPanel, "East");
		dumpInputPanel3.add(dumpInputLabel3, "West");
		dumpInputPanel3.add(dumpInput3, "Center");
		dumpInputButtonPanel.add(dumpClearStopPanel, "East");
		dumpClearStopPanel.add(dumpInterruptButton, null, -1);
		dumpClearStopPanel.add(dumpClearInputButton, null, -1);
		dumpMenuBar = new JMenuBar();
		dumpMenuBar.add(dumpFileMenu);
		dumpMenuBar.add(dumpOptionsMenu);
		dumpFileMenu.add(dumpSaveMenuItem);
		dumpFileSeparator = new JSeparator();
		dumpFileMenu.add(dumpFileSeparator);
		dumpFileMenu.add(dumpCloseMenuItem);
		dumpUpdateSeparator = new JSeparator();
		dumpResetSeparator = new JSeparator();
		// Options lists Update, Stop and Reset, with a separator between each pair, while File has
		// Save and Close split by one separator.
		dumpOptionsMenu.add(dumpUpdateMenuItem);
		dumpOptionsMenu.add(dumpUpdateSeparator);
		dumpOptionsMenu.add(dumpInterruptMenuItem);
		dumpOptionsMenu.add(dumpResetSeparator);
		dumpOptionsMenu.add(dumpResetMenuItem);
		// The menu bar is attached only after both menus are filled, which completes the window's
		// construction.
		jpgdbgDumpFrame.setJMenuBar(dumpMenuBar);
	}
}
