/*
 * Lets concept-type nodes dropped on the empty scene background be imported into the scene's
 * vocabulary. A drop is accepted only when the first dragged node comes from another vocabulary.
 * Each accepted type is imported at the drop point, every next one 30 pixels lower.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct.visual;

import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Point;
import java.awt.datatransfer.Transferable;

import org.netbeans.api.visual.action.AcceptProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.widget.Widget;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;

public class CTHSceneAcceptProvider implements AcceptProvider {

    private CTHierarchyScene scene;

    public CTHSceneAcceptProvider(CTHierarchyScene scene) {
        this.scene = scene;
    }

    @Override
    public ConnectorState isAcceptable(Widget widget, Point point, Transferable transferable) {

        // Drops on a node or edge widget are rejected; only the scene itself accepts.
        if (widget instanceof CTHierarchyScene) {
            Node[] nodes = NodeTransfer.nodes(transferable, NodeTransfer.DND_COPY_OR_MOVE);
            
            if(nodes != null && nodes.length >0 ) {
                VocModel    originVoc = nodes[0].getLookup().lookup(VocModel.class);
 
                if( originVoc != this.scene.getModel() ) {
                        return ConnectorState.ACCEPT;
                }
            }
        }
        
        return ConnectorState.REJECT;
    }

    @Override
    public void accept(Widget widget, Point point, Transferable transferable) {
        Node[] nodes = NodeTransfer.nodes(transferable, NodeTransfer.DND_COPY_OR_MOVE);
        
        if(nodes !=null) {
            int decal = 0;
            for(int i=0;i<nodes.length;++i) {
                Node node = nodes[i];
                if(node!=null) {
                    ConceptType item = node.getLookup().lookup(ConceptType.class);
                    VocModel    originVoc = node.getLookup().lookup(VocModel.class);
                    
                    // Each node is checked again, so types from the scene's own vocabulary are
                    // skipped even when the first node passed. The offset grows only for imported
                    // ones.
                    if( (item!=null) && ( originVoc!= this.scene.getModel() ) ) {
                        this.scene.getModel().importCT(originVoc, item.getId(), new Point(point.x,point.y+decal));
                        decal +=30;
                    }
                }
            }
        }

    }

}
