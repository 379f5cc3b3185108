package fr.prineno.graphik.cogui.edit.util;

import fr.prineno.graphik.cogui.edit.project.ProjectModel;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the nodes of a TreeListModel as the project tree draws them, with their icon, each
 * indented by its depth.
 */
public class TreeListCellRenderer implements ListCellRenderer<Object> {
	private ProjectModel model;
	private DefaultTreeCellRenderer renderer;
	private JTree tree = new JTree();

	public TreeListCellRenderer(ProjectModel model, DefaultTreeCellRenderer renderer) {
		this.model = model;
		this.renderer = renderer;
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		if (value == null)
			return new JLabel(" ");
		JLabel label = (JLabel) renderer.getTreeCellRendererComponent(tree, value, isSelected, true,
				model.isLeaf(value), index, cellHasFocus);
		int depth = 0;
		if (value instanceof ProjectModel.ProjectNode) {
			ProjectModel.ProjectNode node = (ProjectModel.ProjectNode) value;
			label.setIcon(node.getIcon());
			// Depth below the first node of the list, the root of the listed tree.
			Object root = list.getModel().getSize() > 0 ? list.getModel().getElementAt(0) : null;
			depth = node.getLevel() - (root instanceof ProjectModel.ProjectNode ? ((ProjectModel.ProjectNode) root).getLevel() : 0);
		}
		// In the closed combo box (index -1) the selected node is not indented.
		label.setBorder(BorderFactory.createEmptyBorder(0, index < 0 ? 0 : 12 * depth, 0, 0));
		return label;
	}
}
