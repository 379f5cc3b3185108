package fr.prineno.graphik.cogui.prj.edit.jgraph.transfer;

import java.awt.datatransfer.DataFlavor;

/**
 * Flavor of types dragged or copied from a type hierarchy to a graph editor. The data is an
 * ArrayList of DisplayedVertex, one type vertex per type, that the edition's factories turn into
 * vertices of the graph.
 */
public class HierarchyTransferableTreeNode {

	public static final DataFlavor NODE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.ArrayList", "Types");
}
