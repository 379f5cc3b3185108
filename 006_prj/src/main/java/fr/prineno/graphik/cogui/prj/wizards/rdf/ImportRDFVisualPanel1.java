/*
 * Swing form for the first step of an RDF import, exposing its widgets through getters so a wizard
 * panel can read them. It has a file path field whose Browse button opens a chooser filtered to
 * RDF-family extensions. Below that is a titled group of four mutually exclusive input format
 * buttons, with Automatically selected at start. The same group holds a default xml:base field
 * prefilled with the Cogui namespace.
 */
package fr.prineno.graphik.cogui.prj.wizards.rdf;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;

/**
 * Panel to select the RDF file to import.
 */
public final class ImportRDFVisualPanel1 extends JPanel {

    /**
     * Creates new form ImportRDFVisualPanel1
     */
    public ImportRDFVisualPanel1() {

        // initComponents installs a GroupLayout, which the next line replaces, so the vertical
        // flow layout governs placement.
        initComponents();

        this.setLayout(new VerticalFlowLayout(0, 5, 1, true, false));

        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(new JLabel("File:"), BorderLayout.WEST);
        textField = new JTextField();
        filePanel.add(textField, BorderLayout.CENTER);
        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = selectFile();
                // The path field changes only when the chooser returns a file.
                if (file != null) {
                    textField.setText(file.getPath());
                }
            }
        });
        filePanel.add(browseButton, BorderLayout.EAST);
        this.add(filePanel);

        // Input format
        JPanel importFormatPanel = new JPanel(new VerticalFlowLayout(0, 5, 1, true, false));
        setTitledBorder(importFormatPanel, "Input format");

        this.rbAutomaticFormat = new JRadioButton("Automatically (with file extension)");
        this.rbXMLFormat = new JRadioButton("RDF/XML");
        this.rbN3Format = new JRadioButton("Notation3 (N3)");
        this.rbTurtleFormat = new JRadioButton("Turtle");
        // Grouping the four buttons lets only one format be selected at a time.
        ButtonGroup group3 = new ButtonGroup();
        group3.add(this.rbAutomaticFormat);
        group3.add(this.rbXMLFormat);
        group3.add(this.rbN3Format);
        group3.add(this.rbTurtleFormat);
        
        rbAutomaticFormat.setSelected(true);

        importFormatPanel.add(this.rbAutomaticFormat);
        importFormatPanel.add(this.rbXMLFormat);
        importFormatPanel.add(this.rbN3Format);
        importFormatPanel.add(this.rbTurtleFormat);


        JPanel xmlBasePanel = new JPanel(new VerticalFlowLayout(0, 5, 0, true, false));
        xmlBasePanel.add(new JLabel("<html><i>Default xml:base</i><html>"));
        // Prefilled with the Cogui namespace, 30 columns wide.
        xmlBaseTextField = new JTextField("http://www.prineno.fr/cogui#", 30);
        xmlBasePanel.add(xmlBaseTextField);
        
        importFormatPanel.add(xmlBasePanel);

        this.add(importFormatPanel);
    }

    public JRadioButton getRbAutomaticFormat() {
        return rbAutomaticFormat;
    }

    public JRadioButton getRbXMLFormat() {
        return rbXMLFormat;
    }

    public JRadioButton getRbN3Format() {
        return rbN3Format;
    }

    public JRadioButton getRbTurtleFormat() {
        return rbTurtleFormat;
    }

    public JTextField getXmlBaseField() {
        return xmlBaseTextField;
    }
    
	@Override
    public String getName() {
        // Fixed name reported for this panel, regardless of the form's contents.
        return "Select file to import";
    }

    public JTextField getFileNameField() {
        return textField;
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 621,
                Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 419,
                Short.MAX_VALUE));
    }

    private void setTitledBorder(JPanel panel, String title) {
        Border border = new TitledBorder(title);
        panel.setBorder(border);
    }

    private File selectFile() {
        File home = new File(System.getProperty("user.home"));
        // The "import-dir" key lets the chooser remember its directory between uses, and the home
        // directory is the starting point otherwise. The later setTitle call overrides the first
        // one.
        return new FileChooserBuilder("import-dir")
                .setTitle("Import RDFS")
                .setDefaultWorkingDirectory(home)
                .setFileFilter(new FileFilter() {

                    @Override
                    public boolean accept(File f) {
                        // Directories are accepted so the user can navigate. Names are lowercased,
                        // so "Data.RDF" matches. The N-Triples test uses contains, so
                        // "data.n-triples" is accepted too.
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".rdf")
                                || f.getName().toLowerCase().endsWith(".rdfs")
                                || f.getName().toLowerCase().endsWith(".owl")
                                || f.getName().toLowerCase().endsWith(".ttl")
                                || f.getName().toLowerCase().endsWith(".turtle")
                                || f.getName().toLowerCase().endsWith(".nt")
                                || f.getName().toLowerCase().endsWith(".n3")
                                || f.getName().toLowerCase().contains(".n-triple");
                    }

                    @Override
                    public String getDescription() {
                        return "RDFS file format";
                    }
                })
                .setTitle("Select rdfs file to import")
                .setApproveText("Import")
                .showOpenDialog();
    }

    private JTextField textField;
    private JRadioButton rbAutomaticFormat;
    private JRadioButton rbXMLFormat;
    private JRadioButton rbN3Format;
    private JRadioButton rbTurtleFormat;
    /**
     * Field initializers run before the constructor body, so this null is overwritten when the
     * constructor assigns the field.
     */
    private JTextField xmlBaseTextField = null;
}
