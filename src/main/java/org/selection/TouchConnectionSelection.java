package org.selection;

import org.brararix.Unit;
import org.jallatix.Connection;
import org.lornelia.Column;
import org.web3d.x3d.sai.SFColor;

/**
 * Click selection of members (SELECTION action). Recolours the scene material
 * "member_material-i" of connectionList entry i: hover colour while over, otherwise the selected
 * colour or the layer colour, in the same test order as Unit.updateColor. The scene, the lists
 * and clear() are the node selection's.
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
		setColor(selectedIndex, mouseOver ? Unit.getHighlightColor() : plainColor(connectionList.get(selectedIndex)));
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

	/** Selected colour, else the layer colour: B-B bottom, T-T top, T-B web, else column. */
	private static float[] plainColor(Connection c)
	{
		String n1 = c.getP1().getName();
		String n2 = c.getP2().getName();
		if (c.isSelected())
			return Unit.getSelectedColor();
		if (n1.startsWith("B") && n2.startsWith("B"))
			return Unit.getBotColor();
		if (n1.startsWith("T") && n2.startsWith("T"))
			return Unit.getTopColor();
		if (n1.startsWith("T") && n2.startsWith("B") || n1.startsWith("B") && n2.startsWith("T"))
			return Unit.getWebColor();
		if (c.isColumn())
			return Column.getColumnColor();
		// Same fallback as updateColor: a fresh (black) colour.
		return new float[3];
	}

	private boolean isValid(int i)
	{
		return mainScene != null && connectionList != null && i >= 0 && i < connectionList.size();
	}

	private void setColor(int i, float[] color)
	{
		SFColor diffuseColorField = (SFColor)mainScene.getNamedNode("member_material-" + i).getField("diffuseColor");
		diffuseColorField.setValue(color);
	}
}
