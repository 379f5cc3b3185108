package fr.prineno.graphik.cogui.edit.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.tree.TreeModel;

/**
 * The nodes of a tree as a list for a combo box: the root, then each node before its children,
 * in the tree's order.
 */
public class TreeListModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
	private static final long serialVersionUID = 1L;

	private List<Object> nodes = new ArrayList<Object>();
	private Object selected;

	public TreeListModel(TreeModel model) {
		if (model.getRoot() != null)
			add(model, model.getRoot());
	}

	private void add(TreeModel model, Object node) {
		nodes.add(node);
		for (int i = 0; i < model.getChildCount(node); i++)
			add(model, model.getChild(node, i));
	}

	public int getSize() {
		return nodes.size();
	}

	public Object getElementAt(int index) {
		return nodes.get(index);
	}

	public void setSelectedItem(Object item) {
		selected = item;
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem() {
		return selected;
	}
}
