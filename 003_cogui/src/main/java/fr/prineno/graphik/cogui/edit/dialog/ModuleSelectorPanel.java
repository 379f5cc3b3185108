/*
 * Toolbar for choosing the current module from a combo box and whether its elements are
 * highlighted among all elements or shown alone. Changing the mode or the selected module calls
 * the project's updateModuleDisplay. The combo box always starts with a "no module" entry,
 * followed by module labels in the project's language. refreshModuleList rebuilds those labels
 * from the vocabulary, while addModule appends one. Components are created lazily by their
 * getters, which initialize calls once from the constructor.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Toolbar for module selection
 */

public class ModuleSelectorPanel extends JPanel {
    // state of the panel
    // - HIGHLIGHTED: all elements are displayed, but elements of
    // selected module are highlighted
    // - FILTERED: only module elements are displayed

    public static final int HIGHLIGHTED = 0;

    public static final int FILTERED = 1;

    /**
     * Current display mode, HIGHLIGHTED or FILTERED; only the radio buttons' listeners change it.
     */
    protected int state = HIGHLIGHTED;

    private static final long serialVersionUID = 1L;

    private JPanel jPanel = null;

    private JPanel jPanel1 = null;

    private ButtonGroup buttonGroup = new ButtonGroup();

    private JRadioButton jRadioButtonHighlight = null;

    private JRadioButton jRadioButtonFilter = null;

    private JLabel jLabel = null;

    private JComboBox jComboBox = null;

    private ICoguiProject pEnv;

    public ModuleSelectorPanel(ICoguiProject pEnv) {
        super();
        this.pEnv = pEnv;
        initialize();
    }

    /**
     * Radio buttons sit on the east side and the module chooser fills the centre.
     */
    private void initialize() {
        this.setSize(300, 200);
        this.setLayout(new BorderLayout());
        this.add(getJPanel(), BorderLayout.EAST);
        this.add(getJPanel1(), BorderLayout.CENTER);
    }

    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            VerticalFlowLayout vLayout = new VerticalFlowLayout();
            vLayout.setVgap(1);
            jPanel.setLayout(vLayout);
            jPanel.add(getJRadioButtonHighlight());
            jPanel.add(getJRadioButtonFilter());
        }
        return jPanel;
    }

    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            jLabel = new JLabel();
            jLabel.setText("Current module:");
            jLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
            jLabel.setHorizontalAlignment(SwingConstants.LEFT);

            VerticalFlowLayout vLayout = new VerticalFlowLayout();
            vLayout.setVgap(1);
            jPanel1 = new JPanel(vLayout);
            jPanel1.add(jLabel, BorderLayout.WEST);
            jPanel1.add(getJComboBox(), BorderLayout.CENTER);
        }
        return jPanel1;
    }

    /**
     * Neither radio button starts selected; refreshModuleList selects the one matching state.
     */
    private JRadioButton getJRadioButtonHighlight() {
        if (jRadioButtonHighlight == null) {
            jRadioButtonHighlight = new JRadioButton();
            jRadioButtonHighlight.setText("Highlighted");
            jRadioButtonHighlight.setFont(new Font("SansSerif", Font.PLAIN, 10));
            jRadioButtonHighlight.setToolTipText("elements of current module are higlighted");
            jRadioButtonHighlight.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    // Reacts only to a selection that changes the mode. The deselect event of the
                    // other button is ignored, and refreshModuleList reselecting the current mode
                    // does not trigger an update.
                    if (e.getStateChange() == ItemEvent.SELECTED && state == FILTERED) {
                        state = HIGHLIGHTED;
                        pEnv.updateModuleDisplay();
                    }
                }
            });
            buttonGroup.add(jRadioButtonHighlight);
        }
        return jRadioButtonHighlight;
    }

    private JRadioButton getJRadioButtonFilter() {
        if (jRadioButtonFilter == null) {
            jRadioButtonFilter = new JRadioButton();
            jRadioButtonFilter.setToolTipText("only elements of current module appear below");
            jRadioButtonFilter.setFont(new Font("SansSerif", Font.PLAIN, 10));
            jRadioButtonFilter.setText("Filtered");
            jRadioButtonFilter.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && state == HIGHLIGHTED) {
                        state = FILTERED;
                        pEnv.updateModuleDisplay();
                    }
                }
            });
            buttonGroup.add(jRadioButtonFilter);
        }
        return jRadioButtonFilter;
    }

    /**
     * Starts with only the "no module" entry, selected at index 0, until modules are added or the
     * list is refreshed.
     */
    private JComboBox getJComboBox() {
        if (jComboBox == null) {
            Vector<String> module_labels = new Vector<String>();
            module_labels.addElement("no module");
            jComboBox = new JComboBox(module_labels.toArray());
            jComboBox.setSelectedIndex(0);

            jComboBox.setFont(new Font("SansSerif", Font.PLAIN, 10));
            // Any item event triggers an update. A single change of selection produces a deselect
            // and a select event, and refreshModuleList's remove and add calls produce more, so
            // the display can update several times for one change.
            jComboBox.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    pEnv.updateModuleDisplay();
                }
            });
        }
        return jComboBox;
    }

    /**
     * Appends the module's label in the project's language; the current selection is not changed.
     */
    public void addModule(Module new_module) {
        this.jComboBox.addItem(pEnv.getVocabulary().getModuleLabel(new_module.getId(),
                pEnv.getLanguage()));
    }

    /**
     * Rebuilding resets the selection: the first item added to the emptied combo box, "no module",
     * becomes selected, so callers that need the previous module must select it again with
     * setCurrentModuleLabel.
     */
    public void refreshModuleList() {
        this.jComboBox.removeAllItems();
        jComboBox.addItem("no module");
        Iterator<Module> i = pEnv.getVocabulary().iteratorModules();
        while (i.hasNext()) {
            Module module = i.next();
            jComboBox.addItem(pEnv.getVocabulary().getModuleLabel(module.getId(),
                    pEnv.getLanguage()));
        }
        if (state == FILTERED)
            jRadioButtonFilter.setSelected(true);
        if (state == HIGHLIGHTED)
            jRadioButtonHighlight.setSelected(true);
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the selected label, which is "no module" when no module is chosen.
     */
    public String getCurrentModuleLabel() {
        return (String) jComboBox.getSelectedItem();
    }

    /**
     * Search starts at index 1, so the "no module" entry is never matched. With duplicate labels
     * the first one wins, and an unknown label leaves the selection unchanged. The label must not
     * be null, since equals is called on it.
     */
    public void setCurrentModuleLabel(String label) {
        for (int i = 1; i < jComboBox.getItemCount(); i++)
            if (label.equals(jComboBox.getItemAt(i))) {
                jComboBox.setSelectedIndex(i);
                return;
            }
    }

}
