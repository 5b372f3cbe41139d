import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * List model for the row header. It shows display names and keeps the raw names at the same
 * indices.
 */
class RegistersListModel extends AbstractListModel 
{
	private static final long serialVersionUID = 1L;
	
	private ArrayList<String> names;
	private ArrayList<String> displayNames;

	RegistersListModel()
	{
		names = new ArrayList<String>();
		displayNames = new ArrayList<String>();
	}
	
	/**
	 * Both lists are copied, so the new model can change without affecting r.
	 */
	RegistersListModel(RegistersListModel r)
	{
		names = new ArrayList<String>();
		displayNames = new ArrayList<String>();
		
		for (String s : r.names)
			names.add(s);
		
		for (String s : r.displayNames)
			displayNames.add(s);
	}
	
	// The constructor accepts the dataVector as an argument.  The list 
	// of register names (extracted from it) is converted to the proper data 
	// object to make up the list represented by this data model.  Use the 
	// getElementAt() method to access the individual list elements.  
	RegistersListModel(ArrayList<RegisterGroup> dataVector) 
	{
		names = new ArrayList<String>();
		displayNames = new ArrayList<String>();

		this.setAllNames(dataVector);
	} 

	// Override the following two methods:
	public Object getElementAt(int index)
	{
		return displayNames.get(index);
	}

	// Express how many elements there should be in the registerModel.
	public int getSize() 
	{
		return displayNames.size();
	}

	public ArrayList<String> names()
	{
		return names;
	}
	
	public ArrayList<String> displayNames()
	{
		return displayNames;
	}
	
	// Give access to the set of names.  The path 
	//		getModel().getElementAt(index)
	// cannot be used because getElementAt has been overridden to access 
	// the set of display names.
	public Object names_GetElementAt(int index)
	{
		return names.get(index);
	}
	
	private void setAllNames(ArrayList<RegisterGroup> dataVector)
	{
		// Names come only from the first group; the other groups are not read. An empty input
		// leaves both lists empty.
		if (!dataVector.isEmpty())
		{
			for (Register r : dataVector.get(0).registers()) {
				names.add(r.name());
				displayNames.add(r.displayName());
			}
		}
	}
	
	// Only the registers names should change upon the addition/subtraction of
	// registers.
	public void updateNames(ArrayList<RegisterGroup> dataVector)
	{
		// No list-data event is fired, so an attached JList does not refresh on its own.
		names.clear();
		displayNames.clear();
		
		this.setAllNames(dataVector);
	}
}
