/*
 * Builds the output step of the wizard. At the top are a target file field, a browse button and an
 * open-after-export checkbox. Below them is a two-column block, with rank and data property
 * options on the left and the layout direction on the right. The browse button opens a save dialog
 * rooted at the project directory and writes the chosen file back into the text field as a path
 * relative to the project. As in the other steps, the widgets themselves are exposed through
 * getters, so the wizard reads the choices directly from them.
 */
package fr.prineno.graphik.cogui.prj.wizards.vocview;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileUtil;

public final class VocViewVisualPanel3 extends JPanel {

    private JTextField textField;

    private final JCheckBox cbOpenDotFile;

    private final JCheckBox cbAlignSiblingRelations;

    private final JCheckBox cbAlignSiblingConcepts;

    private final JCheckBox cbHideInherited;

    private final JCheckBox cbDisplayDatatype;

    private JRadioButton rbBT;

    private JRadioButton rbTB;

    private JRadioButton rbLR;

    private JRadioButton rbRL;

    /**
     * Used by the browse listener and selectFile to reach the project directory; it is assigned
     * first in the constructor, before any listener exists.
     */
    private ICoguiProject prj;

    private JPanel dtPanel;

    public VocViewVisualPanel3(ICoguiProject project) {
        prj = project;
        initComponents();
        // Replaces the GroupLayout set by initComponents, so only this vertical flow layout is in
        // effect.
        this.setLayout(new VerticalFlowLayout(0, 5, 1, true, false));

        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(new JLabel("File:"), BorderLayout.WEST);

        textField = new JTextField();
        filePanel.add(textField, BorderLayout.CENTER);

        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null result means the dialog was cancelled, and the field keeps its current
                // text. Otherwise the file and the project go to CoguiUtilities.getRelativePath,
                // and that path's text replaces the field's content.
                File file = selectFile();
                if (file != null) {
                    Path path = CoguiUtilities.getRelativePath(file, prj);
                    textField.setText(path.toString());
                }
            }
        });
        filePanel.add(browseButton, BorderLayout.EAST);
        cbOpenDotFile = new JCheckBox("Open DOT file");
        cbOpenDotFile.setSelected(true);
        filePanel.add(cbOpenDotFile, BorderLayout.SOUTH);
        this.add(filePanel);

        // Zero rows with two columns lets GridLayout add rows as needed. Because lPanel is added
        // first, it becomes the left column, holding the rank and data property options, and
        // rPanel holds the layout sense.
        JPanel optionPanel = new JPanel(new GridLayout(0, 2));
        JPanel lPanel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
        JPanel rPanel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));

        optionPanel.add(lPanel);
        optionPanel.add(rPanel);
        // sense of layout

        JPanel sensePanel = new JPanel(new VerticalFlowLayout(0, 5, 1, true, false));
        sensePanel.setBorder(BorderFactory.createTitledBorder("Sense of layout"));
        rbLR = new JRadioButton("Left to Right");
        rbRL = new JRadioButton("Right to Left");
        rbTB = new JRadioButton("Top to Bottom");
        rbBT = new JRadioButton("Bottom to Top");

        // One group holds all four directions, so choosing one clears the others; Left to Right is
        // preselected below.
        ButtonGroup senseGroup = new ButtonGroup();
        senseGroup.add(rbLR);
        senseGroup.add(rbRL);
        senseGroup.add(rbTB);
        senseGroup.add(rbBT);

        sensePanel.add(rbLR);
        sensePanel.add(rbRL);
        sensePanel.add(rbTB);
        sensePanel.add(rbBT);

        rbLR.setSelected(true);
        rPanel.add(sensePanel);
        // rank options

        JPanel rankPanel = new JPanel(new VerticalFlowLayout());
        rankPanel.setBorder(BorderFactory.createTitledBorder("Rank options"));
        // Sibling relations start aligned, while sibling concepts start unaligned.
        cbAlignSiblingRelations = new JCheckBox("Align sibling relations");
        cbAlignSiblingRelations.setSelected(true);
        rankPanel.add(cbAlignSiblingRelations);
        cbAlignSiblingConcepts = new JCheckBox("Align sibling concepts");
        cbAlignSiblingConcepts.setSelected(false);
        rankPanel.add(cbAlignSiblingConcepts);
        lPanel.add(rankPanel);

        // DataProperty options
        dtPanel = new JPanel(new VerticalFlowLayout());
        dtPanel.setBorder(BorderFactory.createTitledBorder("DataProperties options"));
        cbHideInherited = new JCheckBox("Hide inherited DataProperties");
        cbHideInherited.setSelected(true);
        dtPanel.add(cbHideInherited);
        cbDisplayDatatype = new JCheckBox("Display datatype");
        cbDisplayDatatype.setSelected(true);
        dtPanel.add(cbDisplayDatatype);
        lPanel.add(dtPanel);

        this.add(optionPanel);

    }

    @Override
    public String getName() {
        return "Output options";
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

    private File selectFile() {

        File home = FileUtil.toFile(prj.getProjectDirectory());
        // FileChooserBuilder uses the given key to remember the last used directory under that
        // name, and the project directory is the starting point. The second setTitle call
        // overrides the first, so the dialog shows the later title. showSaveDialog returns null on
        // cancel, which the browse listener checks.
        return new FileChooserBuilder("export-dir").
                setAcceptAllFileFilterUsed(true).
                setTitle("Export to DOT format").
                setDefaultWorkingDirectory(home).
                setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        // Directories pass so the user can navigate. Files pass when their
                        // lower-cased name ends in .dot, so Graph.DOT matches but graph.gv does
                        // not, although the accept-all filter is still offered.
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".dot");
                    }

                    @Override
                    public String getDescription() {
                        return "DOT file format(graphviz)";
                    }

                }).
                setTitle("Choose target DOT file").
                setApproveText("Select ouput file").
                showSaveDialog();
    }

    /**
     * @return the output file name field
     */
    public JTextField getOutputFileNameField() {
        return textField;
    }

    /**
     * @return the cbOpenDOTFile
     */
    public JCheckBox getCbOpenDOTFile() {
        return cbOpenDotFile;
    }

    /**
     * @return the cbAlignSiblingRelations
     */
    public JCheckBox getCbAlignSiblingRelations() {
        return cbAlignSiblingRelations;
    }

    /**
     * @return the cbAlignSiblingConcepts
     */
    public JCheckBox getCbAlignSiblingConcepts() {
        return cbAlignSiblingConcepts;
    }

    /**
     * @return the rbLR
     */
    public JRadioButton getRbLR() {
        return rbLR;
    }

    /**
     * @return the rbRL
     */
    public JRadioButton getRbRL() {
        return rbRL;
    }

    /**
     * @return the rbTB
     */
    public JRadioButton getRbTB() {
        return rbTB;
    }

    /**
     * @return the rbBT
     */
    public JRadioButton getRbBT() {
        return rbBT;
    }

    /**
     * @return the cbHideInherited
     */
    public JCheckBox getCbHideInherited() {
        return cbHideInherited;
    }

    /**
     * @return the cbDisplayDatatype
     */
    public JCheckBox getCbDisplayDatatype() {
        return cbDisplayDatatype;
    }

    /**
     * @return the dtPanel
     */
    public JPanel getDtPanel() {
        return dtPanel;
    }

}
