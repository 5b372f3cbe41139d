/*
 * Swing list model over two parallel string lists: the list shows displayNames, while
 * names_GetElementAt returns the entry in names at the same index.
 */
import java.util.ArrayList;

import javax.swing.AbstractListModel;

class DbgInfoListModel extends AbstractListModel {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> names;
	private ArrayList<String> displayNames;

	DbgInfoListModel() {
		names = new ArrayList<String>();
		displayNames = new ArrayList<String>();
	}

	DbgInfoListModel(DbgInfoListModel src) {
		setNames(src.names(), src.displayNames());
	}

	DbgInfoListModel(ArrayList<String> names, ArrayList<String> displayNames) {
		setNames(names, displayNames);
	}

	@Override
	public Object getElementAt(int index) {
		return displayNames.get(index);
	}

	@Override
	public int getSize() {
		// The size comes from displayNames alone; names is not consulted.
		return displayNames.size();
	}

	public ArrayList<String> names() { return names; }
	public ArrayList<String> displayNames() { return displayNames; }
	public Object names_GetElementAt(int index) { return names.get(index); }

	/**
	 * Clears this model's lists and copies the given contents into them, so later changes to the
	 * caller's lists do not reach the model; the two lists are not checked for equal length.
	 */
	public void setNames(ArrayList<String> names, ArrayList<String> displayNames) {
		if (this.names == null) {
			this.names = new ArrayList<String>();
		} else {
			this.names.clear();
		}

		if (this.displayNames == null) {
			this.displayNames = new ArrayList<String>();
		} else {
			this.displayNames.clear();
		}

		for (String i : names) {
			this.names.add(i);
		}

		for (String i : displayNames) {
			this.displayNames.add(i);
		}
	}
}
