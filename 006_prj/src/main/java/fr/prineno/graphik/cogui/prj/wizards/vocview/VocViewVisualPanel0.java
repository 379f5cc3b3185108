/*
 * Builds the first wizard step, where the user picks what to draw: concept and relation hierarchy
 * edges, relation signatures with a selection order, and data properties with a way to recognize
 * their data type. The constructor creates every widget, nests them in one vertical content panel,
 * and wires action listeners that enable or disable dependent options each time a controlling
 * checkbox or radio button is clicked. The widgets stay in fields and are handed out through
 * getters, so the wizard reads the user's choices straight from them. A help pane at the bottom
 * links to the GraphViz site, since the output is a .dot file.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.openide.util.Exceptions;

public final class VocViewVisualPanel0 extends JPanel implements PropertyChangeListener {

    private final JRadioButton rbConceptFirst;

    private final JRadioButton rbRelationFirst;

    private final JCheckBox cbShowCTypeHierarchyEdges;

    private final JCheckBox cbShowRTypeHierarchyEdges;

    private final JCheckBox cbShowSignatureEdges;

    private final JCheckBox cbShowDataProperties;

    private final JRadioButton rbBuiltInDataType;

    private final JRadioButton rbCustomDataType;

    private final JComboBox<String> jComboBox;

    public VocViewVisualPanel0(ICoguiProject project) {
        // initComponents installs a GroupLayout that the next line replaces at once, so only the
        // BorderLayout is in effect.
        initComponents();
        this.setLayout(new BorderLayout());
        JPanel checkContentPanel = new JPanel(new VerticalFlowLayout(0, 0, 3, true, true));
        checkContentPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        cbShowCTypeHierarchyEdges = new JCheckBox("Show hierarchy edges between concept types");
        cbShowCTypeHierarchyEdges.setSelected(true);
        cbShowRTypeHierarchyEdges = new JCheckBox("Show hierarchy edges between relation types");
        cbShowRTypeHierarchyEdges.setSelected(true);
        checkContentPanel.add(cbShowCTypeHierarchyEdges);
        checkContentPanel.add(cbShowRTypeHierarchyEdges);

        // show signature
        cbShowSignatureEdges = new JCheckBox("Show relation signatures");
        cbShowSignatureEdges.setSelected(true);
        checkContentPanel.add(cbShowSignatureEdges);

        // Select order
        final JPanel selectOrderPanel = new JPanel(new VerticalFlowLayout(0, 15, 3, true, true));
        Border selectOrderBorder = new TitledBorder("How to select the types ?");
        selectOrderPanel.setBorder(selectOrderBorder);

        // The group makes the two order choices mutually exclusive, with concept-first
        // preselected.
        ButtonGroup selectOrderGroup = new ButtonGroup();
        rbConceptFirst = new JRadioButton(
                "Select concepts first and wizard will helps you to select the corresponding relations");
        rbConceptFirst.setSelected(true);
        selectOrderGroup.add(rbConceptFirst);
        rbRelationFirst = new JRadioButton(
                "Select relations first and the wizard helps you select the required concepts involved in signatures");
        selectOrderGroup.add(rbRelationFirst);
        selectOrderPanel.add(rbConceptFirst);
        selectOrderPanel.add(rbRelationFirst);

        // In Swing, JPanel.setEnabled does not reach a panel's children, so each radio button is
        // toggled explicitly along with the panel. The state is recomputed from the checkbox on
        // every click: unticking signatures greys out both order choices, and ticking it again
        // restores them.
        cbShowSignatureEdges.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectOrderPanel.setEnabled(cbShowSignatureEdges.isSelected());
                rbConceptFirst.setEnabled(cbShowSignatureEdges.isSelected());
                rbRelationFirst.setEnabled(cbShowSignatureEdges.isSelected());
            }
        });
        checkContentPanel.add(selectOrderPanel);

        // show data property
        cbShowDataProperties = new JCheckBox(
                "Show Data Properties (i.e. binary relation types with a DataType as second parameter)");
        cbShowDataProperties.setSelected(true);
        checkContentPanel.add(cbShowDataProperties);

        // recognizing DataType
        final JPanel datatypePanel = new JPanel(new VerticalFlowLayout(0, 15, 3, true, true));
        Border datatypeBorder = new TitledBorder("How to recognize a DataType ?");
        datatypePanel.setBorder(datatypeBorder);

        // Same exclusive grouping as the order choices, with the built-in data type preselected.
        ButtonGroup datatypeGroup = new ButtonGroup();
        rbBuiltInDataType = new JRadioButton("CoGui built-in DataType");
        rbBuiltInDataType.setSelected(true);
        datatypeGroup.add(rbBuiltInDataType);
        rbCustomDataType = new JRadioButton("Select the concept type at the top of the DataType hierarchy");
        datatypeGroup.add(rbCustomDataType);
        datatypePanel.add(rbBuiltInDataType);
        datatypePanel.add(rbCustomDataType);

        final JPanel selectDataTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 25, 3));
        jComboBox = new JComboBox<>();
        // Fills the combo with the project's concept type labels before it is sized and added. The
        // list is built only here, so later vocabulary changes appear only if populateComboBox is
        // called again.
        populateComboBox(project.getVocModel());
        jComboBox.setMaximumSize(new Dimension(50, 12));
        selectDataTypePanel.add(jComboBox);
        datatypePanel.add(selectDataTypePanel);
        checkContentPanel.add(datatypePanel);
        // Three empty labels add blank rows below the data type group.
        checkContentPanel.add(new JLabel(""));
        checkContentPanel.add(new JLabel(""));
        checkContentPanel.add(new JLabel(""));

        // The combo is usable only when data properties are shown and the custom option is chosen.
        // For example, shown with custom gives enabled and editable, while shown with built-in, or
        // hidden with custom, gives disabled. Both radio buttons need this listener because a
        // ButtonGroup fires an action event only on the clicked button, not on the one it
        // deselects.
        rbCustomDataType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectDataTypePanel.setEnabled(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
                jComboBox.setEnabled(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
                jComboBox.setEditable(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
            }
        });
        // Applies the same condition when the user switches back to the built-in option, so the
        // combo is greyed out again.
        rbBuiltInDataType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectDataTypePanel.setEnabled(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
                jComboBox.setEnabled(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
                jComboBox.setEditable(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
            }
        });

        // Master switch for the whole data type group. It toggles the group's panel and both radio
        // buttons, then reapplies the combined condition to the combo, so a custom choice made
        // earlier becomes active again when the box is re-ticked.
        cbShowDataProperties.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                datatypePanel.setEnabled(cbShowDataProperties.isSelected());
                rbBuiltInDataType.setEnabled(cbShowDataProperties.isSelected());
                rbCustomDataType.setEnabled(cbShowDataProperties.isSelected());
                selectDataTypePanel.setEnabled(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
                jComboBox.setEnabled(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
                jComboBox.setEditable(
                        cbShowDataProperties.isSelected() && rbCustomDataType.isSelected());
            }
        });

        this.add(checkContentPanel, BorderLayout.CENTER);
        // The HTML content type makes the pane render the GraphViz link as a hyperlink, which the
        // listener below handles.
        JEditorPane ePane = new JEditorPane("text/html", "<html><small>"
                + "this wizard produces .dot files for <a href=\"http://www.graphviz.org\">"
                + "GraphViz</a> an open source graph visualization software.<small></html>");
        // Read-only and painted with the panel background so it reads as a label rather than as an
        // input field.
        ePane.setEditable(false);
        ePane.setBackground(UIManager.getColor("Panel.background"));
        ePane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                try {
                    // Only ACTIVATED (click) events open the browser; hover enter and exit events
                    // are ignored. Failures, such as a platform without Desktop support or a URL
                    // that cannot become a URI, are reported through Exceptions.printStackTrace
                    // instead of propagating into the Swing event thread.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        Desktop.getDesktop().browse(e.getURL().toURI());
                    }
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        });
        this.add(ePane, BorderLayout.SOUTH);
    }

    @Override
    public String getName() {
        // Fixed name for this step, overriding any name set with setName.
        return "What kind of view ?";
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
        // Re-fires each received event with this panel as the source, keeping the property name
        // and both values, so listeners registered on the panel see it.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    /**
     * @return the rbConceptFirst
     */
    public JRadioButton getRbConceptFirst() {
        return rbConceptFirst;
    }

    /**
     * Package-private, so it can be called again to refresh the list; removeAllItems runs first so
     * repeated calls do not duplicate entries. Labels are copied into a new list and sorted
     * ignoring case. For example, Zebra, apple, Mango becomes apple, Mango, Zebra, where a plain
     * compareTo would put apple last.
     */
    void populateComboBox(VocModel vmodel) {
        jComboBox.removeAllItems();
        ArrayList<String> ctLabels = new ArrayList<>();
        ctLabels.addAll(vmodel.getCTLabels());
        Collections.sort(ctLabels, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        for (String ctLabel : ctLabels) {
            jComboBox.addItem(ctLabel);
        }
        // Index -1 leaves nothing selected, so getSelectedItem returns null until the user picks
        // or types a type. This also holds when the vocabulary has no concept types.
        jComboBox.setSelectedIndex(-1);
    }

    /**
     * @return the rbRelationFirst
     */
    public JRadioButton getRbRelationFirst() {
        return rbRelationFirst;
    }

    /**
     * @return the cbShowCTypeHierarchyEdges
     */
    public JCheckBox getCbShowCTypeHierarchyEdges() {
        return cbShowCTypeHierarchyEdges;
    }

    /**
     * @return the cbShowRTypeHierarchyEdges
     */
    public JCheckBox getCbShowRTypeHierarchyEdges() {
        return cbShowRTypeHierarchyEdges;
    }

    /**
     * @return the cbShowSignatureEdges
     */
    public JCheckBox getCbShowSignatureEdges() {
        return cbShowSignatureEdges;
    }

    /**
     * @return the cbShowDataProperties
     */
    public JCheckBox getCbShowDataProperties() {
        return cbShowDataProperties;
    }

    /**
     * @return the rbBuiltInDataType
     */
    public JRadioButton getRbBuiltInDataType() {
        return rbBuiltInDataType;
    }

    /**
     * @return the rbCustomDataType
     */
    public JRadioButton getRbCustomDataType() {
        return rbCustomDataType;
    }

    /**
     * @return the jComboBox
     */
    public JComboBox<String> getjComboBox() {
        return jComboBox;
    }

}
