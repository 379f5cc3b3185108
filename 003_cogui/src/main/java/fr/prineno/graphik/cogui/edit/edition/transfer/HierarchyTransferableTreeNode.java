package fr.prineno.graphik.cogui.edit.edition.transfer;

import fr.prineno.graphik.cogui.edit.edition.gobject.TypeVertex;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Types dragged or copied from a type hierarchy to a graph editor, a module or another place of
 * the hierarchy. The data is an ArrayList of TypeVertex, one vertex per type, that the edition's
 * factories turn into vertices of the graph. As a string, the data is the ids of the types, one a
 * line.
 */
public class HierarchyTransferableTreeNode implements Transferable {

	public static final DataFlavor NODE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.ArrayList", "Types");

	private static final DataFlavor[] flavors = { NODE_FLAVOR, DataFlavor.stringFlavor };

	private ArrayList<TypeVertex> nodes;

	public HierarchyTransferableTreeNode(ArrayList<TypeVertex> nodes) {
		this.nodes = nodes;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (flavor == NODE_FLAVOR)
			return nodes;
		if (flavor == DataFlavor.stringFlavor) {
			StringBuilder ids = new StringBuilder();
			for (TypeVertex node : nodes)
				ids.append(node.getId()).append('\n');
			return ids.toString();
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
