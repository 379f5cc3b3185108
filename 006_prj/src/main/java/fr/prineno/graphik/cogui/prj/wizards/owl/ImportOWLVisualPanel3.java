/*
 * Builds the Swing form for the wizard's output step: a text field for the Datalog+ target path, a
 * Browse button that fills it from a save dialog, and a checkbox, selected by default, for opening
 * the result afterwards. ImportOWLWizardPanel3 reads the field and checkbox through the two
 * getters in storeSettings and validate. getName supplies the step name and title that the wizard
 * action takes from each panel component.
 */
package fr.prineno.graphik.cogui.prj.wizards.owl;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;

/**
 * Output file panel of the OWL to Datalog+ conversion wizard.
 */
public final class ImportOWLVisualPanel3 extends JPanel {
    
    private JTextField textField;
    private JCheckBox cbOpenDlgpFile;
    
    public ImportOWLVisualPanel3() {
        
        // initComponents installs a GroupLayout first; the next line replaces it, so only
        // VerticalFlowLayout positions filePanel.
        initComponents();
        setLayout(new VerticalFlowLayout(FlowLayout.LEFT,5,1,true,false));
        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(new JLabel("File:"), BorderLayout.WEST);
        textField = new JTextField();
        filePanel.add(textField, BorderLayout.CENTER);
        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = selectFile();
                // selectFile returns null when the dialog is cancelled, leaving any typed path
                // unchanged.
                if(file != null) {
                    textField.setText(file.getPath());
                }
            }
        });
        filePanel.add(browseButton, BorderLayout.EAST);
        cbOpenDlgpFile = new JCheckBox("Open Datalog+ file");
        cbOpenDlgpFile.setSelected(true);
        // Placed in SOUTH of the same BorderLayout panel so it sits below the label, field and
        // button row.
        filePanel.add(cbOpenDlgpFile, BorderLayout.SOUTH);
        add(filePanel);
    }
    
    /**
     * Overridden so the wizard's step list and its "{0}" title format show this text.
     */
    @Override
    public String getName() {
        return "Choose an output file";
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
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
    
    
    private File selectFile() {
        // The home directory is only the default starting point; the "import-dir" key lets
        // FileChooserBuilder reuse the last directory chosen under that key.
        File home = new File(System.getProperty("user.home"));        
        return new FileChooserBuilder( "import-dir" )
                                .setAcceptAllFileFilterUsed(true)
                                .setTitle("Export to Datalog+")
                                .setDefaultWorkingDirectory(home)
                                .setFileFilter(new FileFilter() {
                                    @Override
                                    public boolean accept(File f) {
                                        // Lower-casing makes the match case-insensitive, e.g.
                                        // "Onto.DLGP" is listed; directories stay visible so the
                                        // user can navigate.
                                        return f.isDirectory() || 
                                                f.getName().toLowerCase().endsWith(".dlp") || 
                                                f.getName().toLowerCase().endsWith(".dlgp") || 
                                                f.getName().toLowerCase().endsWith(".dlg");
                                    }                                    
                                    @Override
                                    public String getDescription() {
                                        return "Datalog+ file format";
                                    }
                                })
                                .setTitle("Choose target dlgp file")
                                .setApproveText("Select ouput file")
                                .showSaveDialog();
    }
    
    /**
     * Returns the live field, read when the wizard stores settings or validates the panel.
     */
    public JTextField getOutputFileNameField() {
        return textField;
    }
    
    public JCheckBox getCbOpenDlgpFile() {
        return cbOpenDlgpFile;
    }
    
    
}
