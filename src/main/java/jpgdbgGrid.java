/*
 * Shows the debugged program's processes or threads as a grid of coloured buttons and lets the
 * user move the debugger's focus by clicking one. A STATE message goes from processMessage to
 * processState, which stores the totals and the current process and thread, snapshots the
 * arguments into this component's own message, and calls updateGrid. updateGrid derives the model
 * from the counts, colours one button per node by its state, grows the grid when needed, and puts
 * a thread sub-panel (built by updateThreadPanel, coloured by updateThreadList) in the selected
 * node's slot. All fields are static, so every instance shares one grid state. Clicks go through
 * GridButtonAction and ThreadAction, which send "proc N" or "thread N" text to the debugger
 * address.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class jpgdbgGrid extends jpgdbgComponent {

	private static final long serialVersionUID = 1L;

	private static int cur_state;
	private static int cur_process;
	private static int cur_thread;
	private static int cur_model;
	private static int tot_threads;
	private static int tot_processes;
	/**
	 * The previous totals start at -1, so the first updateGrid always counts as a change and
	 * disables any surplus buttons.
	 */
	private static int prev_tot_processes;
	private static int prev_tot_threads;
	/**
	 * One button per process, or per thread in TPAR, where the list index is the node number;
	 * buttons are only ever appended, so the list never shrinks.
	 */
	private static ArrayList<JButton> nodeList; 	
	private static GridButtonAction gba;
	private static ThreadAction tal;
	
	private static Color runColor = new Color(73,145,0);
	private static Color stopColor = new Color(183,13,13);
	private static Color sigColor = new Color(0,45,173);
	private static final int DEFAULT_ROWS = 2;
	/**
	 * Side length of the square node grid; it starts at 2, which makes four initial buttons, and
	 * only adjustLayout changes it, and only upward.
	 */
	private static int rows = DEFAULT_ROWS;
	/**
	 * Indexed by a state value: 0 running is green, 1 stopped is red, 2 and 3 are black, 4
	 * signaled is blue; callers check for -1 before indexing.
	 */
	private static Color[] stateColor = {runColor, stopColor, Color.BLACK, Color.BLACK, sigColor};
	/**
	 * Node whose grid slot holds threadPanel instead of its button; -1 makes the next updateGrid
	 * reinsert the panel.
	 */
	private static int selectedNode;
	/**
	 * Buttons inside threadPanel, one per thread of the selected node; updateGrid rebuilds the
	 * panel when this size differs from the thread count.
	 */
	private static ArrayList<JButton> threadList;
	private static JPanel threadPanel;
	
	jpgdbgGrid(int messageAddr, jpgdbg dbgObj)
	{
		super(messageAddr, dbgObj);
		init();
	}
	
	private void init()
	{
		cur_model = MODEL_UNKNOWN;
		cur_state = STATE_UNKNOWN;
		tot_processes = 0;
		tot_threads = 0;
		prev_tot_threads = -1;
		prev_tot_processes = -1;
		selectedNode = -1;
		// The grid and its button list are created before the slider listeners are registered,
		// because those listeners call zoomProcessGrid, which walks nodeList.
		init_processGrid();
		init_slider();
	}

	//======================================================================
	//status access methods
	public String getStatusString()
	{
		String statString =  "Total threads:   " + tot_threads + "\n"
								+ "Total processes: " + tot_processes + "\n"
								+ "Current thread:  " + cur_thread + "\n"
								+ "Current process: " + cur_process + "\n";

		String stateString;
		switch (cur_state)
		{
		case STATE_UNKNOWN:
			stateString = statString + "State:           UNKNOWN\n";
			break;
		case STATE_RUNNING:
			stateString = statString + "State:           RUNNING\n";
			break;
		case STATE_STOPPED:
			stateString = statString + "State:           STOPPED\n";
			break;
		case STATE_EXITED:
			stateString = statString + "State:           EXITED\n";
			break;
		case STATE_KILLED:
			stateString = statString + "State:           KILLED\n";
			break;
		case STATE_SIGNALED:
			stateString = statString + "State:           SIGNALED\n";
			break;
		default:
			// An unexpected state or model value is printed with its raw number instead of
			// failing.
			stateString = statString + "State:           unknown value: " + cur_state + "\n";
			break;
		}

		statString = stateString;
		switch (cur_model)
		{
		case MODEL_UNKNOWN:
			statString = stateString + "Model:           UNKNOWN\n";
			break;
		case MODEL_SERIAL: 
			statString = stateString + "Model:           SERIAL\n";
			break;
		case MODEL_PPAR: 
			statString = stateString + "Model:           PPAR\n";
			break;
		case MODEL_TPAR: 
			statString = stateString + "Model:           TPAR\n";
			break;
		case MODEL_HYBRID: 
			statString = stateString + "Model:           HYBRID\n";
			break;
		default:
			statString = stateString + "Model:           unknown value: " + cur_model + "\n";
			break;
		}
		return statString;
	}

	//methods available to Grid & Threads GUI
	synchronized void setSelectedNode(int selectedNode)
	{
		jpgdbgGrid.selectedNode = selectedNode;
	}
	
	synchronized int getSelectedNode()
	{
		return selectedNode;
	}

	synchronized void refreshGrid()
	{
		jpgdbgGui.procsThreadsGrid.updateUI(); 
	}
	
	synchronized int getFocusMinNode()
	{
		return 0;
	}
	
	/**
	 * Upper bound for a clickable node: 4 processes in PPAR gives 3; with zero nodes it gives -1,
	 * so GridButtonAction rejects every click.
	 */
	synchronized int getFocusMaxNode()
	{
		//TPAR model: nodes are threads, otherwise processes
		if (cur_model == MODEL_TPAR)
			return tot_threads - 1;
		else		
			return tot_processes - 1;
	}
	//======================================================================

	
	
	//cur_state values: UNKNOWN(-1), RUNNING(0), STOPPED(1), EXITED(2), KILLED(3), SIGNALED(4)
	private void processState(jpgdbgMessage msg)
	{	
		// Argument order: 0 total processes, 1 current process, 2 state, 3 a flag, 4 current
		// thread. A message with one or no int arguments changes nothing, and cur_thread keeps its
		// old value unless argument 3 is positive.
		int numArgs = msg.getNumIntArgs();
		int currMagic=0;
		if (numArgs > 1)
		{
			cur_state = msg.getIntArg(2);
			tot_processes = msg.getIntArg(0);
			tot_threads = getTotThrds(msg,false);

			cur_process = msg.getIntArg(1);
			
			if (numArgs > 3)
				currMagic = msg.getIntArg(3);
			
			if (currMagic > 0)
				cur_thread = msg.getIntArg(4); 
			
			// The args are copied into this component's own message under STATE, so later state
			// lookups read this snapshot.
			copyIntArgs(msg);
			// The snapshot just copied is passed rather than msg, so the grid reads the same
			// arguments that later lookups will see.
			updateGrid(this.message);
			updatePTDropDown(cur_model, cur_process, cur_thread);
		}
	}
	
	private void updatePTDropDown(int model, int process, int thread)
	{
		//Now update the threads combo dropdown via jpgdbgGui
		StringBuilder sb = new StringBuilder();
		
		// Builds the dropdown key for the current focus: hybrid process 2, thread 3 gives "2.3";
		// TPAR gives only the thread; any other model value leaves the key empty.
		if ((model == MODEL_SERIAL) || (model == MODEL_UNKNOWN))
		{
			//serial or unknown
			sb.append(String.valueOf(process));
		}
		else if (model == MODEL_PPAR)
		{
			//PPAR
			sb.append(String.valueOf(process));
		}
		else if (model == MODEL_TPAR)
		{
			//TPAR
			sb.append(String.valueOf(thread));
		}
		else if (model == MODEL_HYBRID)
		{
			//HYBRID
			sb.append(String.valueOf(process) +"." + String.valueOf(thread));
		}
		
		jpgdbgGui.currentPTDropDown_SelectItemSilently(sb.toString());
	}
	
	private void copyIntArgs(jpgdbgMessage msg)
	{
		// Old arguments are cleared first, so the message holds exactly the latest STATE
		// arguments.
		message.initIntArgs();
		message.setToken(jpgdbgParser.STATE);
		int numIntArgs = msg.getNumIntArgs();
		for (int i = 0; i < numIntArgs; i++)
			message.addIntArg(msg.getIntegerArg(i));
		
	}
	
	private void updateThreadPanel(int thrds)
	{
		// Cell size in pixels doubles with each slider step: slider 0 gives 4, slider 3 gives 32;
		// addButton and zoomProcessGrid use the same formula.
		int csize = 1<<(jpgdbgGui.zoomSlider.getValue()+2);
		threadPanel = new JPanel();
		int cols = 1;
		int tnum;
		threadPanel.setVisible(false);
		if (thrds > 1)
		{
			threadPanel.setBorder(BorderFactory.createBevelBorder
					(BevelBorder.RAISED, new Color(0, 0, 0), new Color(0, 0, 0), new Color(0, 0, 0), new Color(0,0,0)));
		}
		else
			threadPanel.setBorder(null);
		// Finds the smallest cols of at least 1 with 2^cols >= thrds; for 8 threads cols is 3 and
		// tnum is 2. Because cols goes in as the GridLayout row count, which is nonzero, the
		// layout fits the 8 buttons into 3 rows of 3 columns.
		for (cols = 1; ((1<<cols) < thrds); cols++);
		tnum = thrds / cols;
		threadPanel.setLayout(new GridLayout(cols, tnum, 1,1));
		threadPanel.setMaximumSize(new Dimension(csize,csize));
		threadPanel.setMinimumSize(new Dimension(csize,csize));
		threadPanel.setPreferredSize(new Dimension(csize,csize));
		threadPanel.setSize(new Dimension(csize,csize));
		
		// A new panel and button list replace the old ones on each call, and every thread button
		// shares the ThreadAction listener.
		threadList = new ArrayList<JButton>(thrds);
		BasicButtonUI bbui = new BasicButtonUI();
		for (int i = 0; i < thrds; i++)
		{
			JButton jbutton = new JButton();
			jbutton.setUI(bbui);
			jbutton.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			jbutton.addActionListener(tal);
			threadPanel.add(jbutton);
			threadList.add(jbutton);
		}
		
		threadPanel.setVisible(true);
	}

	//the magic node is: the thread number in the active process for tpar
	//its the process number in other models
	synchronized void updateThreadList(int magicNode,int cntThreads)
	{
		// Outside TPAR each button shows thread i of process magicNode. In TPAR, updateGrid passes
		// a count of 1, so the single button shows the state of thread magicNode in process 0.
		int st;
		for (int i = 0; i < cntThreads; i++)
		{
			if (cur_model != MODEL_TPAR)
			{
				st = getProcThreadState(message, magicNode,i);
			}
			else
			{
				//tpar case
				st = getProcThreadState(message,0,magicNode);
			}
			JButton j = threadList.get(i);

			if (st != -1) 
			{
				j.setEnabled(true);
				j.setBackground(stateColor[st]);
				j.setForeground(Color.WHITE);
				// With several threads the label is "process.thread", such as "2.1", which
				// ThreadAction parses; a single thread shows only the process number. The current
				// thread's button gets a raised bevel.
				if (cur_model != MODEL_TPAR)
				{
					//non tpar - magicNode holds Proc # for button
					//i holds thrd #
					if (cntThreads > 1)
						j.setText(magicNode + "." + i);
					else 
						j.setText(""+ magicNode);
					j.setToolTipText("Process " + magicNode + " "
						+ "Thread " + i);
					if (i == cur_thread)
						j.setBorder(BorderFactory.createBevelBorder
						(BevelBorder.RAISED, new Color(0, 0, 0), new Color(0, 0, 0), new Color(0, 0, 0), new Color(0,0,0)));			
					else
						j.setBorder(null);
				}
				else
				{
					//tpar
					j.setText(""+magicNode);
					j.setToolTipText("Process " + "0" + " "
						+ "Thread " + magicNode);
				}
			}
			else
			{
				disableButton(j);
			}
		}
		
	}
	/**
	 * All node and thread buttons are disabled, but the state reset and the repaint happen only
	 * when a thread panel has been built.
	 */
	public void closeGrid()
	{
		int outerLim;
		if (nodeList != null)
		{
			outerLim = nodeList.size();
			for (int i = 0; i < outerLim; i++)
			{
				JButton btn = nodeList.get(i);
				disableButton(btn);
			}
		}
		if (threadList != null)
		{
			outerLim = threadList.size();
			for (int i = 0; i < outerLim; i++)
			{
				JButton btn = threadList.get(i);
				disableButton(btn);
				if (i == cur_thread)
					btn.setBorder(null);
			}
			if (threadPanel != null)
				threadPanel.setBorder(null);
			cur_state = STATE_UNKNOWN;
			refreshGrid();
		}
	}
	
	private void updateGrid(jpgdbgMessage msgObj)
	{
		int cntThreads = 1;
		int totToDisplay;
		totToDisplay = 0;
		int st;
		cur_model = computeModel(tot_threads, tot_processes);
		
		switch (cur_model)
		{
		case MODEL_SERIAL:
			//this is the serial model
			//single process, single thread
			JButton btn = nodeList.get(0);
			if (cur_state != STATE_UNKNOWN)
				enableButton(btn,cur_state,"0","Process " + 0);
			else
				disableButton(btn);
			break;
		// After counting the current process's threads, hybrid falls through into PPAR, so both
		// share the process-button handling.
		case MODEL_HYBRID:
			//hybrid: multiple processes, each with threads
			cntThreads = getTotThrdsOnProc(msgObj,cur_process,false);
		case MODEL_PPAR:
			//ppar: multiple processes
			if (tot_processes > nodeList.size())
			{
				int startInd = nodeList.size();
				for (int i = startInd; i < tot_processes; i++)
					addButton(i);
				adjustLayout();
			}
			totToDisplay = tot_processes;

			for (int i = 0; i < totToDisplay; i++)
			{
				JButton jbutton = nodeList.get(i);
				st = getProcThreadState(msgObj, i,-1);
				if (st != -1)
					enableButton(jbutton, st, "" + i, "Process " + i);
				else
					disableButton(jbutton);
			}
			break;
		case MODEL_TPAR:
			//tpar. multiple threads in a single process
				if (tot_threads > nodeList.size())
				{
					int startInd = nodeList.size();
					for (int i = startInd; i < tot_threads; i++)
						addButton(i);
					adjustLayout();
				}
				for (int i = 0; i < tot_threads; i++)
				{
					JButton jbutton = nodeList.get(i);
					st = getProcThreadState(msgObj,0,i);
					//a strange coincidence here, the button text and the tool tip
					//can have the same data.
					if (st != -1)
						enableButton(jbutton, st, "" + i, "Process " + "0" + " " + "Thread " + i);
					else
						disableButton(jbutton);
				}
				break;
		default:
			break;
		}
		// When either total changes, buttons past the active count are blanked; nine buttons and a
		// drop to 4 processes disables indexes 4 to 8.
		if ((tot_processes != prev_tot_processes) || (tot_threads != prev_tot_threads))
		{
			int enabledLim = (cur_model == MODEL_TPAR) ? tot_threads : tot_processes;
			int outLim = nodeList.size();
			for (int i = enabledLim; i < outLim; i++)
			{
				//disable the buttons that no longer are valid
				JButton btn = nodeList.get(i);
				disableButton(btn);
			}
			prev_tot_processes = tot_processes;
			prev_tot_threads = tot_threads;
		}
		// The thread panel is rebuilt when the current node's thread count changes, and
		// selectedNode is reset so the block below puts the new panel into the grid.
		if ((threadList == null) || ((threadList != null) && (threadList.size() != cntThreads)))
		{
			//recreate the thread panels
			jpgdbgGui.procsThreadsScrollPane.setVisible(false);
			updateThreadPanel(cntThreads);
			selectedNode = -1; //reset the node.
		}
		
		// The focused node is the current thread in TPAR and the current process otherwise; when
		// it changes, the panel moves to its slot.
		int id = (cur_model == MODEL_TPAR) ? cur_thread : cur_process;
		if (selectedNode != id)
		{
			jpgdbgGui.procsThreadsScrollPane.setVisible(false);
			selectedNode = id;
			setThreadPanelNode(selectedNode);
		}
		updateThreadList(selectedNode,cntThreads);
		jpgdbgGui.procsThreadsScrollPane.setVisible(true);
	}
	
	private void adjustLayout()
	{
		// Side length is the rounded-up square root of the button count: 10 buttons give 4, a 4 by
		// 4 grid. The layout is replaced only when this grows.
		int testRows = (int) Math.ceil(Math.sqrt(nodeList.size()));
		if (testRows > rows)
		{
			rows = testRows;
			jpgdbgGui.procsThreadsGrid.setLayout(new GridLayout(rows,rows,1,1));
			
		}
	}

	private void disableButton(JButton btn)
	{
		btn.setToolTipText(null);
		btn.setText(null);
		btn.setEnabled(false);
		btn.setBackground(Color.WHITE);
	}
	
	private void enableButton(JButton btn, int st, String buttonText, String toolTipText)
	{
		// st must be 0 to 4, or the colour lookup throws.
		btn.setBackground(stateColor[st]);
		btn.setForeground(Color.WHITE);
		btn.setToolTipText(toolTipText);
		btn.setText(buttonText);
		btn.setEnabled(true);
	}
	
	@Override
	public synchronized void processMessage(jpgdbgMessage msg)
	{
		int token = msg.getToken();
		String dbgMsg;
		switch (token)
		{
		case jpgdbgParser.STATE:
			processState(msg);
			break;

		case jpgdbgParser.FONTCHANGE: 
			break;
		
		case jpgdbgParser.BREAK:
		case jpgdbgParser.UNBREAK:
		case jpgdbgParser.TEXT:
			//ignore
			break;
		default:
			dbgMsg = "jpgdbgGrid processMsg: unexpected msg token "+ String.valueOf(token); 
			jpgdbg.err.report(1, 3,dbgMsg,null);
			break;
		}
	}	

	private void zoomProcessGrid()
	{
		// Every node button and the thread panel take the new cell size, and the view scrolls to
		// keep the thread panel visible.
		int csize = 1<<(jpgdbgGui.zoomSlider.getValue()+2);
		jpgdbgGui.procsThreadsGrid.setVisible(false);
		for (int i = 0; i < nodeList.size(); i++)
		{
			JButton b = nodeList.get(i);
			b.setSize(new Dimension(csize,csize));
			b.setPreferredSize(new Dimension(csize,csize));
			b.setMaximumSize(new Dimension(csize,csize));
			b.setMinimumSize(new Dimension(csize,csize));
			if (i == selectedNode)
			{
				threadPanel.setSize(new Dimension(csize,csize));
				threadPanel.setPreferredSize(new Dimension(csize,csize));
				threadPanel.setMinimumSize(new Dimension(csize,csize));
				threadPanel.setMaximumSize(new Dimension(csize,csize));
			}
		}
		if (threadPanel!=null)
		{
			threadPanel.setSize(new Dimension(csize,csize));
			threadPanel.setPreferredSize(new Dimension(csize,csize));
			threadPanel.setMinimumSize(new Dimension(csize,csize));
			threadPanel.setMaximumSize(new Dimension(csize,csize));
			Rectangle r = threadPanel.getBounds();
			jpgdbgGui.procsThreadsGrid.scrollRectToVisible(r);
		}
		jpgdbgGui.procsThreadsGrid.setVisible(true);
	}
	
	private void init_slider()
	{
		final ChangeListener cl = new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				zoomProcessGrid();
			}
		};
		 //The listener needs to be added to the slider, the viewport needs to be refreshed.
		ActionListener smallCellListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A JSlider fires its change listener when setValue changes the value, so
				// zoomProcessGrid may run twice here.
				jpgdbgGui.zoomSlider.setValue(jpgdbgGui.zoomSlider.getMinimum());
				zoomProcessGrid();
			}	
		};
		jpgdbgGui.zoomSlider.addChangeListener(cl);
		jpgdbgGui.smallCellButton.addActionListener(smallCellListener);

		ActionListener bigCellListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jpgdbgGui.zoomSlider.setValue(jpgdbgGui.zoomSlider.getMaximum());
				zoomProcessGrid();
			}	
		};
		jpgdbgGui.bigCellButton.addActionListener(bigCellListener);	
	}
	
	public void init_processGrid()
	{
		nodeList = new ArrayList<JButton>();
		gba = new GridButtonAction();
		tal = new ThreadAction();

		// The initial 2 by 2 layout matches DEFAULT_ROWS, and rows*rows buttons fill it.
		jpgdbgGui.procsThreadsGrid.setLayout(new GridLayout(2,2,1,1));
		for (int i = 0; i < rows*rows; i++)
			addButton(i);
	}
	
	private void addButton(int node)
	{
		int csize = 1<<(jpgdbgGui.zoomSlider.getValue()+2);
		BasicButtonUI bbui = new BasicButtonUI();
		JButton jbutton = new JButton();
		jbutton.setUI(bbui);
		jbutton.addActionListener(gba);
		// New buttons start disabled and white, with the node number as tooltip, until
		// enableButton gives them a state.
		jbutton.setToolTipText(""+node);
		jbutton.setMaximumSize(new Dimension(csize,csize));
		jbutton.setMinimumSize(new Dimension(csize,csize));
		jbutton.setPreferredSize(new Dimension(csize,csize));
		jbutton.setSize(new Dimension(csize,csize));
		jbutton.setEnabled(false);
		jbutton.setBackground(Color.WHITE);
		jbutton.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		nodeList.add(jbutton);
		jpgdbgGui.procsThreadsGrid.add(jbutton);
	}
	synchronized void setThreadPanelNode(int node)
	{
		// The grid is refilled in index order with threadPanel in the chosen node's slot; a node
		// of -1 or past the end leaves every button in place.
		jpgdbgGui.procsThreadsGrid.removeAll();
		int outLim = nodeList.size();
		for (int i = 0; i < outLim; i++)
		{
			if (i == node)
			{
				jpgdbgGui.procsThreadsGrid.add(threadPanel);
			}
			else
			{
				JButton b = nodeList.get(i);
				jpgdbgGui.procsThreadsGrid.add(b);
			}
		}
	}
     
	synchronized void sendNodeChange(int nodeNum)
	{
		//This is making the assumption that the produced string is generating
		//a change of focus.
		
		if (nodeNum == selectedNode)
			//already the selected node
			return;
		message.setDestination(jpgdbgMessage.PGDBG_ADDR);
		if (cur_model != MODEL_TPAR)
		{
			// Outside TPAR node 3 sends "proc 3\n"; in TPAR it sends "thread 3\n".
			String reqStr = "proc ";
			reqStr += nodeNum;
			reqStr +="\n";
			message.setText(reqStr);
		}
		else
		{
			String reqStr = "thread ";
			reqStr += nodeNum;
			reqStr +="\n";
			message.setText(reqStr);
		}
		message.send();
	}
     
     synchronized void sendThreadChange(int tid)
     {
    	 
			message.setDestination(jpgdbgMessage.PGDBG_ADDR);
			String reqStr = "thread ";
			reqStr += tid;
			reqStr +="\n";
			message.setText(reqStr);   
			message.send();
     }
         
	class GridButtonAction implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			String s;
			// Enabled buttons carry their plain node number as text; disabled ones have null text,
			// and null text, non-numeric text or an out-of-range number is ignored.
			s = ((JButton) ae.getSource()).getText();
			if (s==null)
				return;
			int nodeNum;
			try
			{
				nodeNum = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe)
			{
				//the button text didn't parse as a number
				return;
			}
			if ((nodeNum < getFocusMinNode()) || (nodeNum > getFocusMaxNode()))
			{
				return;
			}
			sendNodeChange(nodeNum);
		}
	}
	class ThreadAction implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			String s;
			s = ((JButton) ae.getSource()).getText();
			// Only "process.thread" labels act: "240.1" sends thread 1. Labels without a period,
			// as in TPAR or with a single thread, do nothing.
			int indPer = s.indexOf('.');
			if (indPer != -1)
			{
				//button text is process.thread,
				//240.1 for example.
				int tid;
				String tidstr = s.substring(indPer + 1);
				try
				{
					tid = Integer.parseInt(tidstr);
				} catch (NumberFormatException nfe1)
				{
					return;
				}
				sendThreadChange(tid);
			}
		}
			
	}
}
