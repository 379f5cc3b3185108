/*
 * Builds the concept selection step. It reads the concept type hierarchy of the project found in
 * the global action context and shows it as a tree in a TypeSelectorPanel. The selector's property
 * change events are re-fired by this panel, so wizard code listening here can react to selection
 * changes. getConceptTypeList reads the chosen types back from the selector.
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

public final class VocViewVisualPanelConcept extends JPanel implements PropertyChangeListener {

    private TypeSelectorPanel selector;

    public VocViewVisualPanelConcept() {
        // A CoguiProject must be in the global lookup when this panel is built, because the result
        // is dereferenced below without a null check.
        CoguiProject project = Utilities.actionsGlobalContext().lookup(CoguiProject.class);
        initComponents();
        this.setLayout(new BorderLayout());

        String[] roots = project.getVocabulary().getConceptTypeHierarchy().getRoots();
        // An invisible container node keeps a hierarchy with several roots, for example two top
        // types, in one tree. Each root becomes a TypeTreeNode child built with true, where the
        // relation panel passes false.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (String aRoot : roots) {
            root.add(new TypeTreeNode(project, aRoot, true));
        }
        Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/concept_type.png", false);
        selector = new TypeSelectorPanel(project, root, null, leafIcon, false, true);
        // Registered so that propertyChange below can forward the selector's events.
        selector.addPropertyChangeListener(this);
        add(selector, BorderLayout.CENTER);

    }

    @Override
    public String getName() {
        return "Select concepts";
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
        // Forwards each selector event with this panel as the source, keeping the property name
        // and both values.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    public TypeSelectorPanel getTypeSelectorPanel() {
        return selector;
    }

    public List<String> getConceptTypeList() {
        // Delegates to the selector, so the list reflects the tree's selection at the moment of
        // the call.
        return selector.getTypeList();
    }
}
