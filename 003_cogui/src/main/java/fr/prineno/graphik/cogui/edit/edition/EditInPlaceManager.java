package fr.prineno.graphik.cogui.edit.edition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.jgraph.JGraph;

/**
 * Mouse listener of a graph that starts editing a vertex in place on a single click, without the
 * double click JGraph asks for.
 */
public class EditInPlaceManager extends MouseAdapter {

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 1 || !SwingUtilities.isLeftMouseButton(e) || !(e.getSource() instanceof JGraph))
			return;
		JGraph graph = (JGraph) e.getSource();
		Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
		if (cell instanceof CoguiGraphCell && graph.isCellEditable(cell))
			graph.startEditingAtCell(cell);
	}
}
