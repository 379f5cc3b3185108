/*
 * Provides the wizard page where the user picks the rule graphs to apply before querying, together
 * with the options for applying them. It builds a tree of rule files from the project directory,
 * prunes its empty folders and puts the selector in the centre. Above the selector it places a
 * titled options box holding a scripts checkbox, plus a level-limit checkbox beside a numeric
 * field. The field is enabled only while the limit checkbox is selected. Property changes from the
 * selector, the limit checkbox and the field are all re-fired as this panel's own, and the getters
 * expose the chosen rules and the option widgets.
 */
package fr.prineno.graphik.cogui.prj.wizards.query;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;
import fr.prineno.graphik.cogui.prj.util.CGraphTreeNode;
import fr.prineno.graphik.cogui.edit.util.NumericTextField;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;

public final class QueryVisualPanel3 extends JPanel implements PropertyChangeListener  {
    private CGraphSelectorPanel selector;
    private JCheckBox cbAssociatedScripts;
    /**
     * Holds the level limit; it starts at 1 and stays disabled until cbLimitLevel is ticked.
     */
    private NumericTextField limitTextField;
    private JCheckBox cbLimitLevel;

    /**
     * @return the limitTextField
     */
    public NumericTextField getLimitTextField() {
        return limitTextField;
    }

    /**
     * @return the cbAssociatedScripts
     */
    public JCheckBox getCbAssociatedScripts() {
        return cbAssociatedScripts;
    }

    /**
     * @return the cbLimitLevel
     */
    public JCheckBox getCbLimitLevel() {
        return cbLimitLevel;
    }    

    /**
     * Creates new form QueryVisualPanel3
     */
    public QueryVisualPanel3() {
        CoguiProject project = Utilities.actionsGlobalContext().lookup(CoguiProject.class);

        // The GroupLayout set by initComponents is replaced right after, because every child here
        // is added with a BorderLayout position.
        initComponents();
        setLayout(new BorderLayout());
        CGraphTreeNode root = new CGraphTreeNode(project.getProjectDirectory(),"text/cogui-rule+xml");
        // After pruning, a leaf root means the tree has nothing left to offer, which the option
        // checkboxes below rely on.
        root.cleanEmptyFolders();
        
        Icon leafIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/rule.png", false);
        
        selector = new CGraphSelectorPanel(project,root, null, leafIcon, false, true);
        selector.addPropertyChangeListener(this);
        this.add(selector,BorderLayout.CENTER);
        JPanel optionsPanel = new JPanel(new VerticalFlowLayout(0,5,1,true,false));
        Border border = new TitledBorder("Application options");
        optionsPanel.setBorder(border);

        cbAssociatedScripts = new JCheckBox("Associated scripts");
        // Both options stay disabled when the pruned root is a leaf, so they can only be set when
        // the tree offers something to select.
        cbAssociatedScripts.setEnabled(!root.isLeaf());
        cbLimitLevel = new JCheckBox("Limit level");
        cbLimitLevel.setEnabled(!root.isLeaf());
        limitTextField = new NumericTextField(5, false, false);
        limitTextField.setText("1");
        limitTextField.setEnabled(false);
        // Ties the field's enabled state to the checkbox: ticking enables it and unticking
        // disables it, while the text keeps its last value.
        cbLimitLevel.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                limitTextField.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
            }
        });
   
        // Left alignment and zero gaps keep the checkbox and the number field together on one line
        // inside the options box.
        FlowLayout levelLayout = new java.awt.FlowLayout(java.awt.FlowLayout.LEFT);        
        levelLayout.setHgap(0);
        levelLayout.setVgap(0);
        JPanel levelPanel = new javax.swing.JPanel(levelLayout);
        levelPanel.add(cbLimitLevel);
        // Registering here means every property change of the checkbox and of the field, not only
        // the selector's, is forwarded through propertyChange.
        cbLimitLevel.addPropertyChangeListener(this);
        levelPanel.add(limitTextField);
        limitTextField.addPropertyChangeListener(this);

        optionsPanel.add(cbAssociatedScripts);

        optionsPanel.add(levelPanel);

        this.add(optionsPanel, BorderLayout.NORTH);        
    }

    @Override
    public String getName() {
        // Used as this page's label in the wizard's step list.
        return "Select rules to apply";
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
        // Forwards with the same name and values; equal non-null old and new values are dropped,
        // as for any Swing property event.
        this.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }
    
    public List<FileObject> getGraphList()
    {
        // Returns whatever the selector currently reports as selected.
        return selector.getGraphList();
    }    

}
