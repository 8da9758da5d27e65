/*
 * Immutable value set once in its constructor and never changed afterwards. The tree renders it
 * through toString, so the label is the visible text, while callers read the icon path and unit
 * type through the getters.
 */
package org.cysazo;

/**
 * User object of a configuration leaf in NewProject's tree: display label, path of the 64x64 tree
 * icon, and the unit type it creates.
 */
public class UnitEntry
{
	private final String label;
	private final String iconPath;
	private final MainWindow.UnitType unit;

	public UnitEntry(String label, String iconPath, MainWindow.UnitType unit)
	{
		this.label = label;
		this.iconPath = iconPath;
		this.unit = unit;
	}

	public String getLabel() { return label; }

	public String getIconPath() { return iconPath; }

	public MainWindow.UnitType getUnit() { return unit; }

	/** The JTree text. */
	@Override
	public String toString() { return label; }
}
