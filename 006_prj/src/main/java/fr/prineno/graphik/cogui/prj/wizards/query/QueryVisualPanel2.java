/*
 * Provides the wizard page where the user picks the fact graphs to query. The constructor takes
 * the project from the global action context and builds a tree of the project directory restricted
 * to the fact file type. It prunes empty folders from that tree and shows it in a selector panel,
 * with a checkbox above it that starts selected. Property changes from the selector are re-fired
 * as this panel's own. The chosen files and the checkbox are read back through the getters.
 */
package fr.prineno.graphik.cogui.prj.wizards.query;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;
import fr.prineno.graphik.cogui.prj.util.CGraphTreeNode;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;

public final class QueryVisualPanel2 extends JPanel implements PropertyChangeListener
{
    private CGraphSelectorPanel selector;
    private JCheckBox cbSeparately;
    
    /**
     * Creates new form QueryVisualPanel2
     */
    public QueryVisualPanel2() {
        // Requires a project in the global selection, since the calls below use it without a null
        // check.
        CoguiProject project = Utilities.actionsGlobalContext().lookup(CoguiProject.class);

        // initComponents installs a GroupLayout, so the BorderLayout has to be set after it: the
        // children below are added with BorderLayout positions.
        initComponents();
        setLayout(new BorderLayout());
        CGraphTreeNode root = new CGraphTreeNode(project.getProjectDirectory(),"text/cogui-fact+xml");
        root.cleanEmptyFolders();

        Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/fact.png", false);

        selector = new CGraphSelectorPanel(project,root, null, leafIcon,false, true);
        selector.addPropertyChangeListener(this);
        this.add(selector,BorderLayout.CENTER);
        
        JPanel optionPanel = new JPanel(new VerticalFlowLayout());
        cbSeparately = new JCheckBox("Each fact is queried separately");
        cbSeparately.setSelected(true);
        optionPanel.add(cbSeparately);
        this.add(optionPanel, BorderLayout.NORTH);        
    }
    
    @Override
    public String getName() {
        // This title is also the step label, because the wizard action builds its step list from
        // each page component's name.
        return "Select facts to query";
    }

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
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Re-fires with the same name and values so listeners on this page see the selector's
        // changes; as with any Swing property event, nothing is sent when old and new values are
        // equal and non-null.
        this.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }
    
    public List<FileObject> getGraphList()
    {
        return selector.getGraphList();
    }

    /**
     * @return the cbSeparately
     */
    public JCheckBox getCbSeparately() {
        return cbSeparately;
    }


}
