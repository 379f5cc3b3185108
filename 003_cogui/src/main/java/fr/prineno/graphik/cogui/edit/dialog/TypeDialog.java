/*
 * Builds the type selection dialog lazily: the content pane holds OK and Cancel at the bottom and
 * a ConjunctiveTypePanel, filled from the initial types, in the centre. OK sets type_avail when
 * validation allows and disposes the dialog; Cancel clears it and disposes. The panel's plusAction
 * is overridden to grow the dialog whenever a row is added, and getTypes delegates to the panel.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog, owned by the main window, for choosing a conjunctive type from the vocabulary. The
 * chosen types are read with getTypes after it closes; isOK tells whether it closed with OK.
 * Only concept types are offered, whatever hierarchy the caller names.
 */
public class TypeDialog extends JDialog {

    private JPanel jContentPane = null;
    private Collection<String> initialType = null;
    /**
     * Becomes true only after OK passes validation; Cancel resets it. Closing the window any other
     * way leaves it as it was, false at first.
     */
    protected boolean type_avail = false;
    private JPanel buttonPanel = null;
    private JButton jButton = null;
    private JButton jButton1 = null;
    private ConjunctiveTypePanel cpanel = null;
    private JPanel typePane = null;

    protected ICoguiProject pEnv;

    public TypeDialog(ICoguiProject pEnv, int typeHierarchy, Collection<String> initial_type) {
        super(pEnv.getFrame(), "Type selection", true);
        this.pEnv = pEnv;
        this.initialType = initial_type;
        // The content is built before pack, so pack sizes the dialog to the panel with its initial
        // rows, never smaller than 300 by 200.
        initialize();

        setMinimumSize(new Dimension(300, 200));
        pack();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());

            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(getTypePane(), BorderLayout.CENTER);
        }
        return jContentPane;
    }

    /**
     * This method initializes buttonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.add(getJButton(), null);
            buttonPanel.add(getJButton1(), null);
            // Makes OK the default button, so Enter in the dialog triggers it.
            getRootPane().setDefaultButton(getJButton());
        }
        return buttonPanel;
    }

    /**
     * This hook is checked before OK closes the dialog; returning false keeps the dialog open with
     * type_avail unchanged. It always returns true here, and subclasses may override it.
     */
    public boolean validation() {
        return true;
    }

    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton() {
        if (jButton == null) {
            jButton = new JButton();
            jButton.setText("OK");
            jButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(validation()) {
                        type_avail = true;
                        dispose();
                    }
                }
            });
        }
        return jButton;
    }

    /**
     * This method initializes jButton1
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton1() {
        if (jButton1 == null) {
            jButton1 = new JButton();
            jButton1.setText("Cancel");
            jButton1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    type_avail = false;
                    dispose();
                }
            });
        }
        return jButton1;
    }

    private JPanel getTypePane() {
        if (typePane == null) {
            typePane = new JPanel(new BorderLayout());
            // A null collection gives the panel null, which builds no row; an empty collection
            // gives an empty array, and so one root row.
            String[] types = initialType == null ? null : initialType
                    .toArray(new String[initialType.size()]);
            cpanel = new ConjunctiveTypePanel(pEnv, types) {
                @Override
                public void plusAction() {
                    // Resizes to the new preferred size so the added row shows, then lays the
                    // dialog out again.
                    TypeDialog.this.setSize(TypeDialog.this
                            .getPreferredSize());
                    TypeDialog.this.validate();
                }
            };
            typePane.add(cpanel, BorderLayout.CENTER);
        }
        return typePane;
    }

    public boolean isOK() {
        return this.type_avail;
    }

    /**
     * The result is read from the panel's current rows; reading it also resets each combo to its
     * canonical label, or clears it when the label is unknown.
     */
    public String[] getTypes() {
        if (cpanel == null)
            return new String[0];
        return cpanel.getTypes();
    }

}
