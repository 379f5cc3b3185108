/*
 * Swing form for entering a label and a multi-line description, read back through getLabel and
 * getDescription. initGUI builds three sub-panels placed side by side by JPanel's default
 * FlowLayout: the label caption and field stacked by VerticalFlowLayout, the description caption
 * and scrolled text area in a BorderLayout, and an empty panel. main only shows the form in a
 * frame.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LabelDescriptionPanel extends javax.swing.JPanel {
    private JPanel jPanel1;
    private JTextField jTextFieldLabel;
    private JPanel jPanel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private JTextArea jTextArea1;
    private JPanel jPanel2;
    /**
     * Shared 11-point font for both captions and both text fields.
     */
    private Font font = new Font("SansSerif",Font.PLAIN,11);

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new LabelDescriptionPanel());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
    public LabelDescriptionPanel() {
        initGUI();
    }
    
    /**
     * Fills the fields after initGUI; the no-argument constructor keeps the placeholder texts
     * "jTextField1" and "jTextArea1".
     */
    public LabelDescriptionPanel(String label, String description) {
        initGUI();
        jTextFieldLabel.setText(label);
        jTextArea1.setText(description);
    }
    private void initGUI() {
        try {
            {
                jPanel1 = new JPanel();
                VerticalFlowLayout jPanel1Layout = new VerticalFlowLayout();
                // A zero vertical gap keeps the caption directly above its field.
                jPanel1Layout.setVgap(0);
                add(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                {
                    jLabel2 = new JLabel();
                    jLabel2.setFont(font);
                    jPanel1.add(jLabel2);
                    jLabel2.setText("Label");
                }
                {
                    jTextFieldLabel = new JTextField();
                    jTextFieldLabel.setFont(font);
                    jPanel1.add(jTextFieldLabel);
                    jTextFieldLabel.setText("jTextField1");
                    jTextFieldLabel.setPreferredSize(new Dimension(150, 20));
                }
            }
            {
                jPanel2 = new JPanel();
                BorderLayout jPanel2Layout = new BorderLayout();
                add(jPanel2);
                jPanel2.setLayout(jPanel2Layout);
                {
                    jTextArea1 = new JTextArea();
                    jTextArea1.setText("jTextArea1");
                    jTextArea1.setFont(font);
                    jTextArea1.setWrapStyleWord(true);
                    jTextArea1.setLineWrap(true);
                    // Word wrapping with the horizontal scrollbar off keeps long descriptions
                    // within the 200-pixel width, so the text only ever scrolls vertically.
                    JScrollPane scrollPane = new JScrollPane(jTextArea1,
                            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    scrollPane.setPreferredSize(new Dimension(200, 55));
                    jPanel2.add(scrollPane, BorderLayout.CENTER);
                }
                {
                    jLabel1 = new JLabel();
                    jPanel2.add(jLabel1, BorderLayout.NORTH);
                    jLabel1.setText("Description");
                    jLabel1.setFont(font);
                }
            }
            {
                jPanel3 = new JPanel();
                add(jPanel3);
                
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Both getters return the live text, so they reflect whatever the user has typed at the time
     * of the call.
     */
    public String getLabel() {
        return jTextFieldLabel.getText();
    }
    
    public String getDescription() {
        return jTextArea1.getText();
    }

}
