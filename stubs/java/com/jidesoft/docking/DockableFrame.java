package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Stand-in for the docking library: a frame shown as one tab of its manager's tabbed pane for its
 * (initSide, initIndex). What is added to it is its content. Like any component, it is showing
 * only while its tab is the visible one.
 */
public class DockableFrame extends JPanel
{
	private final String key;
	private int initSide;
	private int initIndex;
	private int dockID;
	private String tabTitle;
	private Action closeAction;
	boolean hidden;
	DefaultDockingManager manager;

	public DockableFrame(String key)
	{
		super(new BorderLayout());
		this.key = key;
		this.tabTitle = key;
	}

	public String getKey()
	{
		return key;
	}

	public int getInitSide()
	{
		return initSide;
	}

	public void setInitSide(int initSide)
	{
		this.initSide = initSide;
	}

	public int getInitIndex()
	{
		return initIndex;
	}

	public void setInitIndex(int initIndex)
	{
		this.initIndex = initIndex;
	}

	/** stored only */
	public void setDockID(int dockID)
	{
		this.dockID = dockID;
	}

	public String getTabTitle()
	{
		return tabTitle;
	}

	public void setTabTitle(String tabTitle)
	{
		this.tabTitle = tabTitle;
		if (manager != null) {
			manager.updateTab(this);
		}
	}

	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		if (manager != null) {
			manager.updateTab(this);
		}
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isAvailable()
	{
		return true;
	}

	/** runs instead of hiding when the user closes the tab */
	public void setCloseAction(Action closeAction)
	{
		this.closeAction = closeAction;
	}

	public Action getCloseAction()
	{
		return closeAction;
	}

	public Container getContentPane()
	{
		return this;
	}
}
