/*
 * Offers a one-item popup menu on edges of the concept type hierarchy scene. Its Delete entry
 * removes the edge first from the scene and then, by the ids of its two end types, from the
 * vocabulary model.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;

public class CTEdgeMenuProvider implements PopupMenuProvider {

	private JMenuItem deleteEdge;

	/**
	 * A new menu and listener are built on every popup request, so each Delete item stays bound to
	 * the widget it was opened on.
	 */
	private JPopupMenu buildMenu(final Widget widget) {
		JPopupMenu menu = new JPopupMenu("Menu edge");

		deleteEdge = new JMenuItem("Delete");
		deleteEdge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CTHierarchyScene scene = (CTHierarchyScene) widget.getScene();
				CoguiEdge edge = (CoguiEdge) scene.findObject(widget);
				// Source and target are read before removeEdge, which drops the edge's links to
				// its ends.
				ConceptType vSource = scene.getEdgeSource(edge);
				ConceptType vTarget = scene.getEdgeTarget(edge);
				scene.removeEdge(edge);
				scene.validate();

				scene.getModel().removeCTEdge(vSource.getId(), vTarget.getId());
			}
		});
		menu.add(deleteEdge);

		return menu;
	}

	public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
		return buildMenu(widget);
	}
}
