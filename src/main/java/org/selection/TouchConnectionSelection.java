/*
 * Reuses the node selection's hover and click calls for members, working on the inherited scene
 * and connectionList fields. Each call checks the index first and then writes a colour into the
 * diffuse colour field of the member's named material. InitScene and InitLists must have run
 * first; otherwise every call quietly does nothing.
 */
package org.selection;

import org.brararix.Unit;
import org.jallatix.Connection;
import org.web3d.x3d.sai.SFColor;

/**
 * Click selection of members (SELECTION action). Recolours the scene material
 * "member_material-i" of connectionList entry i: hover colour while over, otherwise
 * Unit.memberColor. The scene, the lists and clear() are the node selection's.
 */
public class TouchConnectionSelection extends TouchNodeSelection
{
	public TouchConnectionSelection()
	{
		System.out.println(this.getClass().toString() + ".TouchConnectionSelection()");
	}

	public void isOver(int selectedIndex, boolean mouseOver)
	{
		System.out.println(this.getClass().toString() + ".isOver()");
		if (!isValid(selectedIndex))
			return;
		setColor(selectedIndex, mouseOver ? Unit.getHighlightColor() : Unit.memberColor(connectionList.get(selectedIndex)));
	}

	/** Toggles the member's selection and recolours it. No undo entry is recorded. */
	public void isActive(int selectedIndex)
	{
		System.out.println(this.getClass().toString() + ".isActive()");
		if (!isValid(selectedIndex))
			return;
		Connection c = connectionList.get(selectedIndex);
		c.toggleSelected();
		setColor(selectedIndex, c.isSelected() ? Unit.getSelectedColor() : Unit.getHighlightColor());
	}

	/**
	 * The parent's isValid and setColor are private, so this class needs its own; this version
	 * bounds-checks connectionList instead of pointList and has no "U" name exclusion.
	 */
	private boolean isValid(int i)
	{
		return mainScene != null && connectionList != null && i >= 0 && i < connectionList.size();
	}

	private void setColor(int i, float[] color)
	{
		// Index i in connectionList must match the suffix of the material name in the scene, so
		// reordering the list without rebuilding the scene would recolour a different member.
		SFColor diffuseColorField = (SFColor)mainScene.getNamedNode("member_material-" + i).getField("diffuseColor");
		diffuseColorField.setValue(color);
	}
}
