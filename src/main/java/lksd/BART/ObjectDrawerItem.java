package lksd.BART;

/**
 * Data class for a drawer list item.
 */
public class ObjectDrawerItem {
    public int icon;
    public String name;
	/**
	 * Always starts false when constructed.
	 */
	public boolean checked;

    //constructor
    public ObjectDrawerItem(int icon, String name) {
        // the drawer icon
        this.icon = icon;
        // name appeared in Drawer List
        this.name = name;
        // is that item checked initially
        this.checked = false;
    }
}
