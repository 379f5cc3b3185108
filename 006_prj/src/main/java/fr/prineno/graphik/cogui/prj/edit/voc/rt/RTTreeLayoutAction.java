/*
 * Provides a toolbar button that runs a tree layout over the relation type hierarchy graph, either
 * vertically or horizontally. The layout then saves the resulting node positions back into the
 * vocabulary model. actionPerformed builds the layout, seeds it with the model's root types, runs
 * it at once on the graph scene, and then copies every widget location back as a map from type id
 * to point.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.layout.MyTreeGraphLayout;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.graph.layout.TreeGraphLayoutAlignment;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.layout.SceneLayout;
import org.netbeans.api.visual.widget.Widget;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

/**
 * Toolbar action applying a tree layout to the relation type hierarchy graph.
 */
public final class RTTreeLayoutAction extends AbstractAction implements Presenter.Toolbar {

    //----- layout
    private SceneLayout sceneGraphLayout = null;
    // visual graph
    private final GraphScene<RelationType, CoguiEdge> context;
    // button IHM
    private JButton button;
    //
    private VocModel vmodel;
    private boolean vertical;

    //----- default Constructor
    public RTTreeLayoutAction() {
        // The no-argument form leaves the model and the scene null and picks the horizontal
        // layout.
        this(null, null, false);
    }

    //----- vmodel Constructor
    public RTTreeLayoutAction(VocModel vmodel, GraphScene<RelationType, CoguiEdge> context, boolean vertical) {
        this.context = context;
        this.vmodel = vmodel;
        this.vertical = vertical;
    }



//----- AUTOLAYOUT TREE
    public void actionPerformed(ActionEvent ev) {
        // An empty hierarchy skips the layout entirely, so no positions are written.
        if (vmodel.getRTHierarchy().getVertexCount() > 0) {
            MyTreeGraphLayout<RelationType, CoguiEdge> graphLayout2 = new MyTreeGraphLayout<>(50, 50, 80, 20, vertical, /* downward */true, TreeGraphLayoutAlignment.CENTER);
            RelationType[] roots = vmodel.getRTRoots();
            sceneGraphLayout = LayoutFactory.createSceneGraphLayout(context, graphLayout2);
            // The roots are set after the scene layout is created but before it runs. The tree
            // layout needs them to know where each tree starts.
            graphLayout2.setRootNodes(roots);
            sceneGraphLayout.invokeLayoutImmediately();
            // Positions are read back only after invokeLayoutImmediately, so the widgets already
            // hold their new locations.
            updateCoordinates();
        }//if
    }//actionPerformed

    /**
     * Update coordinates in RT hierarchy
     */
    private void updateCoordinates() {
        // get new locations
        HashMap<String, Point> updates = new HashMap<String, Point>();
        for (Object object : context.getNodes()) {
            Widget w = context.findWidget(object);
            Point point = w.getLocation();
            // Nodes without a widget location, and null nodes, are skipped, so the model keeps
            // their previous position.
            if (object != null && point != null) {
                updates.put(((RelationType) object).getId(), point);
            }
        }//for
        // update locations
        vmodel.setRTPositions(updates);
    }//updateCoordinates

    public Component getToolbarPresenter() {
        Image iconImage;
        if (vertical) {
            iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/sugi_vertic.gif");
        } else {
            iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/sugi_horiz.gif");
        }
        ImageIcon icon = new ImageIcon(iconImage);
        // Each call builds a new button and overwrites the field. The icon and tooltip depend on
        // the vertical flag given at construction.
        button = new JButton(this);
        button.setIcon(icon);
        if (vertical) {
            button.setToolTipText("Vertical tree layout");
        } else {
            button.setToolTipText("Horizontal tree layout");
        }
        return button;
    }//getToolbarPresenter

}//class RTTreeLayoutAction
