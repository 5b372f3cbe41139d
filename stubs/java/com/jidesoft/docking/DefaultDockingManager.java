/*
 * Keeps dockable frames as tabs in tabbed panes arranged by split panes, hides and restores them
 * and tells listeners; the loading and quiet flags decide when frames get placed and when
 * selection events go out.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Stand-in for the docking library's manager. Frames with the same (initSide, initIndex) share one
 * JideTabbedPane, in the order they were added. Each side is a band of its panes, left to right by
 * index, and the bands are stacked top to bottom by side, in split panes inside the content
 * container. The layout saved under the profile key is each frame's hidden flag and the selected
 * tabs. Floating, auto-hide and dragging are not offered.
 */
public class DefaultDockingManager implements DockingManager
{
	private static final String HIDDEN = "hidden";
	private static final String SELECTED = "selected";

	private final Container content;
	private final LinkedHashMap<String, DockableFrame> frames = new LinkedHashMap<String, DockableFrame>();
	private final TreeMap<Integer, TreeMap<Integer, JideTabbedPane>> panes = new TreeMap<Integer, TreeMap<Integer, JideTabbedPane>>();
	private final ArrayList<DockableFrameListener> listeners = new ArrayList<DockableFrameListener>();
	private TabbedPaneCustomizer customizer;
	private String profileKey;
	private boolean loading;
	private String activeKey;
	private boolean quiet;

	public DefaultDockingManager(RootPaneContainer root, Container content)
	{
		// The root container is ignored in this stub, while the library's manager uses it as the
		// main window.
		this.content = content;
		content.setLayout(new BorderLayout());
	}

	public void addFrame(DockableFrame frame)
	{
		frames.put(frame.getKey(), frame);
		frame.manager = this;
		frame.hidden = false;
		if (!loading) {
			place(frame, true);
		}
	}

	public void removeFrame(String key)
	{
		DockableFrame frame = frames.remove(key);
		if (frame != null) {
			unplace(frame);
			frame.manager = null;
		}
	}

	public DockableFrame getFrame(String key)
	{
		return frames.get(key);
	}

	public void showFrame(String key)
	{
		DockableFrame frame = key == null ? null : frames.get(key);
		if (frame == null || loading) {
			return;
		}
		frame.hidden = false;
		place(frame, true);
	}

	public void hideFrame(String key)
	{
		DockableFrame frame = key == null ? null : frames.get(key);
		if (frame == null || frame.hidden) {
			return;
		}
		frame.hidden = true;
		unplace(frame);
		fire(frame, false);
	}

	public String getActiveFrameKey()
	{
		return activeKey;
	}

	public List<String> getAllFrameNames()
	{
		return new ArrayList<String>(frames.keySet());
	}

	public void addDockableFrameListener(DockableFrameListener l)
	{
		listeners.add(l);
	}

	public void setProfileKey(String key)
	{
		profileKey = key;
	}

	/** frames added from now until loadLayoutData are laid out by the load */
	public void beginLoadLayoutData()
	{
		loading = true;
	}

	/** applies the saved layout, or shows every frame when none is saved */
	public void loadLayoutData()
	{
		Preferences node = node();
		List<String> hidden = list(node == null ? "" : node.get(HIDDEN, ""));
		List<String> selected = list(node == null ? "" : node.get(SELECTED, ""));
		loading = false;
		quiet = true;
		for (DockableFrame frame : frames.values()) {
			frame.hidden = hidden.contains(frame.getKey());
			if (frame.hidden) {
				unplace(frame);
			} else {
				place(frame, false);
			}
		}
		for (String key : selected) {
			select(frames.get(key));
		}
		quiet = false;
	}

	public void saveLayoutData()
	{
		Preferences node = node();
		if (node == null) {
			return;
		}
		StringBuilder hidden = new StringBuilder();
		for (DockableFrame frame : frames.values()) {
			if (frame.hidden) {
				hidden.append(frame.getKey()).append('\n');
			}
		}
		StringBuilder selected = new StringBuilder();
		for (TreeMap<Integer, JideTabbedPane> band : panes.values()) {
			for (JideTabbedPane pane : band.values()) {
				if (pane.getSelectedComponent() instanceof DockableFrame) {
					selected.append(((DockableFrame) pane.getSelectedComponent()).getKey()).append('\n');
				}
			}
		}
		node.put(HIDDEN, hidden.toString());
		node.put(SELECTED, selected.toString());
	}

	/** every frame shown, the first tab of each pane selected */
	public void resetToDefault()
	{
		loading = false;
		quiet = true;
		for (DockableFrame frame : frames.values()) {
			frame.hidden = false;
			place(frame, false);
		}
		for (TreeMap<Integer, JideTabbedPane> band : panes.values()) {
			for (JideTabbedPane pane : band.values()) {
				pane.setSelectedIndex(pane.getTabCount() > 0 ? 0 : -1);
			}
		}
		quiet = false;
	}

	public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer)
	{
		this.customizer = customizer;
		for (TreeMap<Integer, JideTabbedPane> band : panes.values()) {
			for (JideTabbedPane pane : band.values()) {
				customizer.customize(pane);
			}
		}
	}

	/** looks only: stored nowhere */
	public void setInitBounds(Rectangle bounds)
	{
	}

	public void setInitSplitPriority(int priority)
	{
	}

	/**
	 * Ignored in this stub; the library shows or hides the dockable frames' title bars with it.
	 */
	public void setShowTitleBar(boolean show)
	{
	}

	/**
	 * Ignored in this stub; the library shows or hides its workspace area with it.
	 */
	public void setShowWorkspace(boolean show)
	{
	}

	/**
	 * Ignored in this stub; in the library it makes dropping a dragged frame onto a tab easier.
	 */
	public void setEasyTabDock(boolean easy)
	{
	}

	/** the tab of the frame shows its current title and tool tip */
	void updateTab(DockableFrame frame)
	{
		JideTabbedPane pane = paneOf(frame, false);
		int i = pane == null ? -1 : pane.indexOfComponent(frame);
		if (i >= 0) {
			pane.setTitleAt(i, frame.getTabTitle());
			pane.setToolTipTextAt(i, frame.getToolTipText());
		}
	}

	private Preferences node()
	{
		return profileKey == null ? null : Preferences.userRoot().node(profileKey);
	}

	private static List<String> list(String joined)
	{
		return joined.isEmpty() ? new ArrayList<String>() : Arrays.asList(joined.split("\n"));
	}

	private JideTabbedPane paneOf(DockableFrame frame, boolean create)
	{
		TreeMap<Integer, JideTabbedPane> band = panes.get(frame.getInitSide());
		JideTabbedPane pane = band == null ? null : band.get(frame.getInitIndex());
		if (pane == null && create) {
			pane = newPane();
			panes.computeIfAbsent(frame.getInitSide(), s -> new TreeMap<Integer, JideTabbedPane>())
					.put(frame.getInitIndex(), pane);
		}
		return pane;
	}

	private JideTabbedPane newPane()
	{
		final JideTabbedPane pane = new JideTabbedPane();
		pane.setShowCloseButtonOnTab(true);
		pane.setUseDefaultShowCloseButtonOnTab(false);
		pane.setCloseAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource() instanceof DockableFrame ? e.getSource()
						: pane.getSelectedComponent();
				if (source instanceof DockableFrame) {
					close((DockableFrame) source);
				}
			}
		});
		pane.addChangeListener(e -> {
			if (!quiet && pane.getSelectedComponent() instanceof DockableFrame) {
				DockableFrame frame = (DockableFrame) pane.getSelectedComponent();
				activeKey = frame.getKey();
				fire(frame, true);
			}
		});
		if (customizer != null) {
			customizer.customize(pane);
		}
		return pane;
	}

	private void close(DockableFrame frame)
	{
		if (frame.getCloseAction() != null) {
			frame.getCloseAction().actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "close"));
		} else {
			hideFrame(frame.getKey());
		}
	}

	/** puts the frame's tab into its pane, in add order, and selects it when asked */
	private void place(DockableFrame frame, boolean selectIt)
	{
		JideTabbedPane pane = paneOf(frame, true);
		boolean wasEmpty = pane.getTabCount() == 0;
		if (pane.indexOfComponent(frame) < 0) {
			int at = 0;
			for (DockableFrame other : frames.values()) {
				if (other == frame) {
					break;
				}
				if (pane.indexOfComponent(other) >= 0) {
					at++;
				}
			}
			pane.insertTab(frame.getTabTitle(), null, frame, frame.getToolTipText(), at);
		}
		if (wasEmpty) {
			relayout();
		}
		if (selectIt) {
			select(frame);
		}
	}

	private void select(DockableFrame frame)
	{
		JideTabbedPane pane = frame == null || frame.hidden ? null : paneOf(frame, false);
		if (pane == null) {
			return;
		}
		activeKey = frame.getKey();
		if (pane.getSelectedComponent() == frame) {
			if (!quiet) {
				fire(frame, true);
			}
		} else {
			pane.setSelectedComponent(frame);
		}
	}

	private void unplace(DockableFrame frame)
	{
		JideTabbedPane pane = paneOf(frame, false);
		if (pane != null && pane.indexOfComponent(frame) >= 0) {
			pane.remove(frame);
			if (pane.getTabCount() == 0) {
				relayout();
			}
		}
		if (frame.getKey().equals(activeKey)) {
			activeKey = null;
		}
	}

	private void fire(DockableFrame frame, boolean tabShown)
	{
		DockableFrameEvent e = new DockableFrameEvent(frame);
		for (DockableFrameListener l : new ArrayList<DockableFrameListener>(listeners)) {
			if (tabShown) {
				l.dockableFrameTabShown(e);
			} else {
				l.dockableFrameHidden(e);
			}
		}
	}

	/** bands of non-empty panes, side by side within a side, sides stacked */
	private void relayout()
	{
		ArrayList<Component> bands = new ArrayList<Component>();
		for (Map<Integer, JideTabbedPane> band : panes.values()) {
			ArrayList<Component> row = new ArrayList<Component>();
			for (JideTabbedPane pane : band.values()) {
				if (pane.getTabCount() > 0) {
					row.add(pane);
				}
			}
			if (!row.isEmpty()) {
				bands.add(split(row, JSplitPane.HORIZONTAL_SPLIT));
			}
		}
		content.removeAll();
		if (!bands.isEmpty()) {
			content.add(split(bands, JSplitPane.VERTICAL_SPLIT), BorderLayout.CENTER);
		}
		content.revalidate();
		content.repaint();
	}

	private static Component split(List<Component> parts, int orientation)
	{
		if (parts.size() == 1) {
			return parts.get(0);
		}
		JSplitPane split = new JSplitPane(orientation, parts.get(0),
				split(parts.subList(1, parts.size()), orientation));
		split.setResizeWeight(1.0 / parts.size());
		split.setBorder(null);
		split.setContinuousLayout(true);
		((JComponent) split.getLeftComponent()).setMinimumSize(new Dimension(0, 0));
		return split;
	}
}
