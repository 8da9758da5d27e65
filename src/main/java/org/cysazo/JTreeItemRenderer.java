/*
 * Reuses the default tree renderer for selection colours and focus, then replaces its text and
 * icon: UnitEntry user objects get their label and an icon loaded from their icon path, and
 * anything else shows its string form with no icon.
 */
package org.cysazo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Shows UnitEntry leaves with their 64x64 icon and label; other nodes as plain text. */
public class JTreeItemRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// A value that is not a DefaultMutableTreeNode is treated as the user object itself; a
		// null one shows as the text "null".
		Object user = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode)value).getUserObject() : value;
		if (user instanceof UnitEntry) {
			UnitEntry entry = (UnitEntry)user;
			setText(entry.getLabel());
			setIcon(new ImageIcon(entry.getIconPath()));
		} else {
			setText(String.valueOf(user));
			// Drops the leaf or folder icon that the superclass call has just set.
			setIcon(null);
		}
		return this;
	}
}
