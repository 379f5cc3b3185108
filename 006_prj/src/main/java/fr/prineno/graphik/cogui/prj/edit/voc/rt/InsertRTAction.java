/*
 * Toolbar action that adds a new relation type to the vocabulary model at a staggered position,
 * gives it a default two-argument signature when preferred concept-type roots exist, and sets the
 * tooltip of the widget the scene shows for it. The no-argument constructor leaves model and scene
 * null, so actionPerformed relies on the two-argument constructor.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTWidget;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.netbeans.api.visual.graph.GraphScene;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public final class InsertRTAction extends AbstractAction implements Presenter.Toolbar {

    private final GraphScene context;
    private JButton button;
    private VocModel vmodel;
    /**
     * Added to both coordinates of each new type and raised by 30 after each insert, so successive
     * types land at (20,20), (50,50), (80,80) and so on.
     */
    private int decalage = 0;

    public InsertRTAction() {
        this(null, null);
    }

    public InsertRTAction(VocModel model, GraphScene context) {
        this.context = context;
        this.vmodel = model;
        putValue(NAME, "Insert relation type");
        putValue(SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/insert_rt.gif", false));
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String[] preferredRoots = vmodel.getPreferredCTRoot();
        RelationType rt = vmodel.addRT(null, new Point(20 + decalage, 20 + decalage));
        decalage += 30;

        // si des racines préférées existent, elles forment la signature par défaut
        if (preferredRoots.length > 0) {
            // installer uniquement la racine pour la source et la cible de la relation
            ArrayList<String[]> signature = new ArrayList<>();
            // Both argument positions get the same array of all preferred roots; with no preferred
            // roots the signature set by addRT is left as it is.
            signature.add(preferredRoots);
            signature.add(preferredRoots);
            vmodel.setSignature(rt.getId(), signature);
        }
        // The scene may have no widget for the new type yet; the tooltip is then skipped.
        RTWidget w = (RTWidget) context.findWidget(rt);
        if (w != null) {
            w.setToolTipText(CoguiUtilities.getTooltipText(vmodel, rt));
        }

    }

    @Override
    public Component getToolbarPresenter() {
        Image image = org.openide.util.ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/insert_rt.gif");
        ImageIcon icon = new ImageIcon(image);
        // A new button is made on every call; the field keeps only the latest one.
        button = new JButton(this);
        button.setIcon(icon);
        button.setToolTipText("Insert new relation type");
        return button;
    }
}
