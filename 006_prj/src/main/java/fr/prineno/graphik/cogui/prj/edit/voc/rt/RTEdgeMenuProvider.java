/*
 * Gives a relation-type hierarchy edge widget a popup menu with a single Delete item. Delete
 * removes the edge from the scene, revalidates the scene, then removes the edge between the same
 * source and target ids from the vocabulary model.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.voc.RelationType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.widget.Widget;

/**
 *
 * Menu provider of a relation type edge.
 *
 *
 */
public class RTEdgeMenuProvider implements PopupMenuProvider {

    /**
     * Overwritten on every menu build, so it only ever holds the item of the most recent menu.
     */
    private JMenuItem deleteEdge;

    private JPopupMenu buildMenu(final Widget currentWidget) {
        JPopupMenu menu = new JPopupMenu("Menu edge");

        deleteEdge = new JMenuItem("Delete");
        deleteEdge.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RTHierarchyScene scene = (RTHierarchyScene) currentWidget.getScene();
                CoguiEdge edge = (CoguiEdge) scene.findObject(currentWidget);
                // Both endpoints are read before removeEdge, while the scene still holds the edge,
                // because the model call needs their ids afterwards.
                RelationType source = scene.getEdgeSource(edge);
                RelationType target = scene.getEdgeTarget(edge);
                scene.removeEdge(edge);
                scene.validate();
                scene.getModel().removeRTEdge(source.getId(), target.getId());
            }
        });
        menu.add(deleteEdge);
        return menu;
    }

    @Override
    public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
        return buildMenu(widget);
    }
}
