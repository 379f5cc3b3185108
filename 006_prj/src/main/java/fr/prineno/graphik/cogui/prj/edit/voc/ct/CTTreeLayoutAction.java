/*
 * Toolbar action that arranges the concept-type graph scene as a tree and stores the resulting
 * node positions in the vocabulary model. actionPerformed builds a MyTreeGraphLayout rooted at the
 * model's concept-type roots and wraps it in a scene layout. It runs the layout at once, then
 * updateCoordinates copies each node widget's location, keyed by concept-type id, into the model.
 * The vertical flag selects the layout orientation as well as the toolbar icon and tooltip.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.layout.MyTreeGraphLayout;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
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
 * This action performs layout of a graph scene.
 *
 * 
 */
public final class CTTreeLayoutAction extends AbstractAction implements Presenter.Toolbar {
    /**
     * Rebuilt on every actionPerformed call, so each click lays out the scene's current nodes
     * afresh.
     */
    private SceneLayout sceneGraphLayout = null;
    private final GraphScene<ConceptType, CoguiEdge> context;
    private JButton button;
    private boolean running = false;

    private VocModel vmodel;
    private boolean vertical;

    public CTTreeLayoutAction() {
        // Leaves the model and scene null and selects the horizontal orientation.
        this(null, null, false);
    }

    public CTTreeLayoutAction(VocModel vmodel, GraphScene<ConceptType, CoguiEdge> context, boolean vertical) {
        this.context = context;
        this.vmodel = vmodel;
        this.vertical = vertical;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // When the hierarchy has no vertices, nothing is laid out or saved.
        if (vmodel.getCTHierarchy().getVertexCount()>0) {

            ConceptType[] roots=vmodel.getCTRoots();

            MyTreeGraphLayout<ConceptType, CoguiEdge> graphLayout = new MyTreeGraphLayout<ConceptType, CoguiEdge> (50, 50, 80, 20,
                    vertical, true, TreeGraphLayoutAlignment.CENTER);

            this.sceneGraphLayout = LayoutFactory.createSceneGraphLayout(this.context, graphLayout);

            // Roots are set after the scene layout is created but before it runs, so the tree
            // grows from the model's roots.
            graphLayout.setRootNodes(roots);
            this.sceneGraphLayout.invokeLayoutImmediately();
            // The layout only moves widgets, so their new locations must be copied back into the
            // model here.
            updateCoordinates();
        }
    }

// when layout is performed, update node position in the pictures
    private void updateCoordinates() {
        HashMap<String, Point> updates = new HashMap<String, Point>();

        for (Object object : context.getNodes()) {
            Widget widget = context.findWidget(object);

            Point point = widget.getLocation();

            // Only nodes with a location are recorded. Each node is cast to ConceptType, whose id
            // is the key that setCTPositions receives.
            if (object != null && point != null) {
                updates.put(((ConceptType) object).getId(), point);
            }
        }
        System.out.println("update coords=" + updates.size());
        vmodel.setCTPositions(updates);
    }

    @Override
    public Component getToolbarPresenter() {

        Image iconImage;
        if (this.vertical) {
            iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/sugi_vertic.gif");

        } else {
            iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/sugi_horiz.gif");
        }

        ImageIcon icon = new ImageIcon(iconImage);

        // The button is bound to this action, so a click runs actionPerformed. The icon and
        // tooltip set below replace the action's own.
        this.button = new JButton(this);
        this.button.setIcon(icon);

        if (this.vertical) {
            this.button.setToolTipText("Vertical tree layout");
        } else {
            this.button.setToolTipText("Horizontal tree layout");
        }

        return this.button;
    }
}
