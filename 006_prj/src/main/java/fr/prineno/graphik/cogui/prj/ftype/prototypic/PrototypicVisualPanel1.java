/*
 * A wizard panel that asks whether a concept type or a relation type is wanted, using two mutually
 * exclusive radio buttons. A label above the buttons changes to match the choice. The caller reads
 * the choice through the concept-type button.
 */
package fr.prineno.graphik.cogui.prj.ftype.prototypic;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class PrototypicVisualPanel1 extends JPanel {

    private JRadioButton rbCT;
    private JRadioButton rbRT;
    private JLabel label;

    public PrototypicVisualPanel1() {
        initComponents();
        // Replaces the GroupLayout that initComponents has just installed.
        this.setLayout(new VerticalFlowLayout(
                0, 5, 1, true, false));
        JPanel typeOptionPanel = new JPanel(new VerticalFlowLayout());

        rbCT = new JRadioButton("Concept type");
        rbRT = new JRadioButton("Relation type");
        // The group makes the two buttons exclusive. Neither starts selected, so the label first
        // reads "Select a type".
        ButtonGroup group = new ButtonGroup();
        group.add(rbCT);
        group.add(rbRT);
        typeOptionPanel.add(rbCT);
        typeOptionPanel.add(rbRT);
        rbCT.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    label.setText("Select a concept type");
                } else {
                    label.setText("Select a relation type");
                }
            }
        });
        label = new JLabel("Select a type");
        add(label);
        add(typeOptionPanel);
    }

    @Override
    public String getName() {
        return "Select a type";
    }

    private void initComponents() {

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));

    }

    /**
     * isSelected on this button is false both when the relation type is chosen and when nothing is
     * chosen.
     */
    public JRadioButton getRbCT() {
        return rbCT;
    }


}
