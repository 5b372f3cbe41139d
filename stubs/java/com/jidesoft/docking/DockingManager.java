package com.jidesoft.docking;

import java.awt.Rectangle;
import java.util.List;

import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Stand-in for the docking library: lays dockable frames out in tabbed panes and keeps their
 * layout in java.util.prefs under the profile key.
 */
public interface DockingManager
{
	/** applied to every tabbed pane the manager makes */
	interface TabbedPaneCustomizer
	{
		void customize(JideTabbedPane tabbedPane);
	}

	void addFrame(DockableFrame frame);

	void removeFrame(String key);

	DockableFrame getFrame(String key);

	void showFrame(String key);

	void hideFrame(String key);

	String getActiveFrameKey();

	List<String> getAllFrameNames();

	void addDockableFrameListener(DockableFrameListener l);

	void setProfileKey(String key);

	void beginLoadLayoutData();

	void loadLayoutData();

	void saveLayoutData();

	void resetToDefault();

	void setInitBounds(Rectangle bounds);

	void setInitSplitPriority(int priority);

	void setShowTitleBar(boolean show);

	void setShowWorkspace(boolean show);

	void setEasyTabDock(boolean easy);

	void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer);
}
