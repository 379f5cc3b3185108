/*
 * Builds the relation selection step in the same way as the concept step. It takes the relation
 * type hierarchy of the project in the global action context, hangs each root under one invisible
 * tree node, and shows the tree in a TypeSelectorPanel with a relation icon. The selector's
 * property change events are forwarded through this panel. getRelationTypeList returns the types
 * currently chosen in the tree.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.TypeSelectorPanel;
import fr.prineno.graphik.cogui.prj.util.TypeTreeNode;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;

public final class VocViewVisualPanelRelation extends JPanel implements PropertyChangeListener {

    private TypeSelectorPanel selector;

    public VocViewVisualPanelRelation() {
        // A CoguiProject must be in the global lookup at construction, because the result is used
        // below without a null check.
        CoguiProject project = Utilities.actionsGlobalContext().lookup(CoguiProject.class);
        initComponents();
        this.setLayout(new BorderLayout());
        String[] roots = project.getVocabulary().getRelationTypeHierarchy().getRoots();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (String aRoot : roots) {
            // Built with false here, where the concept panel passes true for its concept roots.
            // The hidden parent node lets several roots share one tree.
            root.add(new TypeTreeNode(project, aRoot, false));
        }
        Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/relation_type.png", false);
        selector = new TypeSelectorPanel(project, root, null, leafIcon, false, true);
        this.add(selector, BorderLayout.CENTER);
        // This panel listens to the selector so that propertyChange below can re-fire its events.
        selector.addPropertyChangeListener(this);
    }

    /**
     * @return the relation type selector
     */
    public TypeSelectorPanel getTypeSelectorPanel() {
        return selector;
    }

    @Override
    public String getName() {
        return "Select relations";
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Re-fires each selector event with this panel as the source, so wizard code listening
        // here sees selection changes.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    public List<String> getRelationTypeList() {
        // Delegates to the selector, so the list reflects the tree's selection at the moment of
        // the call.
        return selector.getTypeList();
    }

}
