/*
 * Handles drag and drop of relation type nodes onto the hierarchy scene. isAcceptable allows a
 * drop only on the scene itself and only when the first dragged node comes from a different
 * VocModel. accept imports each dragged relation type from its own origin model into the scene's
 * model at the drop point.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt.visual;

import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Point;
import java.awt.datatransfer.Transferable;

import org.netbeans.api.visual.action.AcceptProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.widget.Widget;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;

public class RTHSceneAcceptProvider implements AcceptProvider {
    private RTHierarchyScene scene;

    public RTHSceneAcceptProvider(RTHierarchyScene scene) {
        this.scene = scene;
    }

    @Override
    public ConnectorState isAcceptable(Widget widget, Point point, Transferable transferable) {
        // Drops on widgets inside the scene are rejected; only the scene background accepts.
        if (widget instanceof RTHierarchyScene) {
            Node[] nodes = NodeTransfer.nodes(transferable,
                                               NodeTransfer.DND_COPY_OR_MOVE);
            if (nodes != null && nodes.length > 0) {
                //Check if it is the same project, to allow or not the transfert...
                VocModel originVoc = nodes[0].getLookup().lookup(VocModel.class);
                // Only the first node's origin model is checked here; accept checks each node
                // again.
                return (originVoc != scene.getModel()) ? ConnectorState.ACCEPT : ConnectorState.REJECT;
            }
        }
        return ConnectorState.REJECT;
    }

    @Override
    public void accept(Widget widget, Point point, Transferable transferable) {
        Node[] nodes = NodeTransfer.nodes(transferable,
                                           NodeTransfer.DND_COPY_OR_MOVE);
        if (nodes != null) {
        // Imported types are stacked 30 units apart; a drop at (50, 40) with two types places them
        // at (50, 40) and (50, 70).
        int decal = 0;
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            if (node != null) {
                RelationType item = node.getLookup().lookup(RelationType.class);
                VocModel originVoc = node.getLookup().lookup(VocModel.class);
                if (item != null && originVoc != scene.getModel()) {
                    scene.getModel().importRT(originVoc,item.getId(), new Point(point.x, point.y + decal));
                    decal += 30;
                }
            }
        }
        }

    }
}
