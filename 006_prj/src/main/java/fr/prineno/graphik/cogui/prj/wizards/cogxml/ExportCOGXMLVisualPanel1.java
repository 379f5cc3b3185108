/*
 * Shows the first export step, where the user picks which project objects to export. The
 * constructor takes the current project from the global action context and builds a tree of its
 * files limited to a fixed list of MIME types. It hands that tree to a CGraphSelectorPanel that
 * fills the whole panel. Each property change from the selector is re-fired with this panel as the
 * source, so a listener registered here sees selection changes. getGraphList reads the current
 * selection straight from the selector, which is the only place the selection is held.
 */
package fr.prineno.graphik.cogui.prj.wizards.cogxml;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;
import fr.prineno.graphik.cogui.prj.util.CGraphTreeNode;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;

public final class ExportCOGXMLVisualPanel1 extends JPanel implements PropertyChangeListener {

    private CGraphSelectorPanel selector;
    /**
     * initComponents installs a GroupLayout first, then BorderLayout replaces it, so the selector
     * added later fills the centre.
     */
    public ExportCOGXMLVisualPanel1() {
        // The project is looked up rather than passed in, so this panel has to be built while a
        // CoguiProject is in the global context.
        CoguiProject prj = Utilities.actionsGlobalContext().lookup(CoguiProject.class);
        initComponents();
        setLayout(new BorderLayout());
        CGraphTreeNode root =
                new CGraphTreeNode(prj.getProjectDirectory(),
                        new String[] { "text/cogui-query+xml", "text/cogui-fact+xml",
                                "text/cogui-rule+xml", "text/cogui-pconst+xml",
                                "text/cogui-nconst+xml", "text/cogui-prototypic+xml", "text/x-beanshell" }, true);
        // Called before the tree is handed to the selector, so the selector only ever sees the
        // tree after this step.
        root.cleanEmptyFolders();

        Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/function.png", false);
        selector = new CGraphSelectorPanel(prj,
                root, null,
                leafIcon,
                false,
                true);

        // This panel listens to its own selector, so the selector's events can be re-fired from
        // here.
        selector.addPropertyChangeListener(this);
        add(selector, BorderLayout.CENTER);
    }

    @Override
    public String getName() {
        return "Select objects to export";
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }// </editor-fold>

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Component.firePropertyChange drops events whose old and new values are equal and
		// non-null, so a forwarded event with unchanged values reaches no listener.
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	/**
	 * Delegates on every call, so the result always reflects the selector's state at that moment.
	 */
	public List<FileObject> getGraphList() {
		return selector.getGraphList();
	}

}
