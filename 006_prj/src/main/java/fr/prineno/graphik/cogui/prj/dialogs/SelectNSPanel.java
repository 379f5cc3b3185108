/*
 * Shows the full URI of a vocabulary resource, namespace URI plus local name, and a combo to
 * choose its namespace prefix. "<base>" sits at index 0 and stands for the "cogui" prefix.
 * Choosing an entry rebuilds the URI and colours it blue or red by validity through setId. The "+"
 * button opens the namespace editor and reloads the combo. getNSPrefix returns the chosen prefix
 * and maps index 0 to "cogui".
 */
package fr.prineno.graphik.cogui.prj.dialogs;

import fr.prineno.graphik.cogui.prj.actions.EditNameSpacesAction;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.ImageUtilities;

/**
 * Panel to edit URI of resources of vocabulary.
 * Uses namespaces and checks validity of URI.
 */
public class SelectNSPanel extends JPanel {

    /**
     * Shows the current URI as text; setId colours it blue or red.
     */
    protected JLabel idLabel = new JLabel(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/identifier.gif", true));

    protected boolean ok = false;
    /**
     * Final because the anonymous listeners below read it.
     */
    protected final VocModel vmodel;

    private JComboBox comboPrefix;

    /**
     * Basic constructor
     */
    public SelectNSPanel(VocModel vm, String pNamespace, final String label) {
        vmodel = vm;
        this.setPreferredSize(new Dimension(300, 100));
        this.setLayout(new VerticalFlowLayout());
        // The first text is built from pNamespace's URI and is not coloured until the combo
        // selection changes.
        String nsURI = vmodel.getNS(pNamespace);
        idLabel.setText(nsURI + label);
        this.add(idLabel);

        FlowLayout flowLayout1 = new FlowLayout();
        flowLayout1.setAlignment(FlowLayout.LEFT);
        JPanel flowPanel = new JPanel(new VerticalFlowLayout());
        JPanel comboPanel = new JPanel();
        comboPanel.setLayout(flowLayout1);
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        Iterator<String> itPrefix = vmodel.iteratorNSPrefix();
        // "<base>" is always index 0, which is why index 0 is treated as the base namespace below;
        // the prefixes follow in iterator order.
        model.addElement("<base>");
        while (itPrefix.hasNext()) {
            model.addElement(itPrefix.next());
        }
        this.comboPrefix = new JComboBox(model);
        this.comboPrefix.setPreferredSize(new Dimension(100, 20));
        model.setSelectedItem(null);
        JButton buttonNS = new JButton("+");
        buttonNS.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The prefix is saved first because removeAllElements drops the selection; it is
                // restored once the list has been rebuilt.
                String currentPrefix = (String) comboPrefix.getSelectedItem();
                // The combo is reloaded only when EditNameSpacesAction.edit returns true.
                if (EditNameSpacesAction.edit(vmodel)) {
                    // recopier la liste des namespaces
                    Iterator<String> itPrefix = vmodel.iteratorNSPrefix();
                    model.removeAllElements();
                    model.addElement("<base>");
                    while (itPrefix.hasNext()) {
                        model.addElement(itPrefix.next());
                    }
                    comboPrefix.repaint();
                    comboPrefix.setSelectedItem(currentPrefix);
                }
            }
        });
        comboPanel.add(this.comboPrefix);
        comboPanel.add(buttonNS);
        flowPanel.add(new JLabel("Namespace"));
        flowPanel.add(comboPanel);

        // by default, select pNamespace
        // but if it's cogui select <base>.
        if ("cogui".equals(pNamespace)) {
            this.comboPrefix.getModel().setSelectedItem("<base>");
        } else {
            this.comboPrefix.getModel().setSelectedItem(pNamespace);
        }

        this.comboPrefix.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String ns;
                // Index 0 uses a fixed base URI instead of looking up a prefix in vmodel.
                if (SelectNSPanel.this.comboPrefix.getSelectedIndex() == 0) {
                    ns = "http://www.namespace.example/base#";
                    String prefix = "cogui";
                } else {
                    String prefix = (String) SelectNSPanel.this.comboPrefix.getSelectedItem();
                    ns = vmodel.getNS(prefix);
                }
                setId(ns, label);
            }
        });

        this.add(flowPanel);

    }

    private void setId(String ns, String localName) {
        idLabel.setText(ns + localName);
        String uri = ns + localName;
        boolean error = getScheme(uri) == null;
        if (ns.length()>0 && !error) {
            // local name must not contain separators
            error = localName.contains("/") || localName.contains(" ") || localName.contains(":");
        }
        idLabel.setForeground(error ? Color.red : Color.blue);        
    }

    /**
     * Returns namespace prefix as selected in combo.
     * Returns "cogui" if <base> is selected.
     */
    public String getNSPrefix() {
        // With no selection the index is -1, so the method falls through and returns
        // getSelectedItem.
        if (this.comboPrefix.getSelectedIndex() == 0) {
            return "cogui";
        } else {
            return (String) this.comboPrefix.getSelectedItem();
        }
    }

    /**
     * Returns the scheme of the URI, or null if it has none.
     */
    private String getScheme(String uri) {
        for ( int i = 0; i < uri.length() ; i++ )
        {
            char c = uri.charAt(i) ;
            if (c == ':')
                return uri.substring(0,i) ;
            if ( ! ( (c >= 'a' && c <='z') ||   (c >= 'A' && c <='Z')) )
                return null ;
        }
        return null ;
    }

}
