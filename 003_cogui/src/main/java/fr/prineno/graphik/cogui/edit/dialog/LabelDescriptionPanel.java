/*
 * Builds a small form with a one-line label field above a wrapping description area, optionally
 * pre-filled through the two-argument constructor. getLabel and getDescription then read back
 * whatever the user has typed. The components are created once by initGUI, so both constructors
 * must call it before any text is set.
 */
package fr.prineno.graphik.cogui.edit.dialog;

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
import javax.swing.ScrollPaneConstants;

public class LabelDescriptionPanel extends javax.swing.JPanel {
	private JPanel jPanel1;
	private JTextField jTextFieldLabel;
	private JPanel jPanel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JTextArea jTextArea1;
	private JPanel jPanel2;

	private Font font = new Font("SansSerif", Font.PLAIN, 11);

	/**
	 * Main method to display this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new LabelDescriptionPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public LabelDescriptionPanel() {
		super();
		initGUI();
	}

	/**
	 * Calls initGUI first, because the text components are null until it runs; the given texts
	 * then replace the placeholder texts that initGUI sets.
	 */
	public LabelDescriptionPanel(String label, String description) {
		super();
		initGUI();
		jTextFieldLabel.setText(label);
		jTextArea1.setText(description);
	}

	private void initGUI() {
		// Any exception during construction is printed and swallowed, leaving the panel partly
		// built.
		try {
			jPanel1 = new JPanel();
			VerticalFlowLayout jPanel1Layout = new VerticalFlowLayout();
			jPanel1Layout.setVgap(0);
			// Three child panels are added to this panel in order: the label column, the
			// description area, then an empty panel.
			this.add(jPanel1);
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
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				this.add(jPanel2);
				jPanel2.setLayout(jPanel2Layout);
				{
					jTextArea1 = new JTextArea();
					jTextArea1.setText("jTextArea1");
					jTextArea1.setFont(font);
					jTextArea1.setWrapStyleWord(true);
					jTextArea1.setLineWrap(true);
					// Word wrapping plus a horizontal bar that is never shown keeps long
					// descriptions inside the 200-pixel width, while the vertical bar is always
					// shown.
					JScrollPane scrollPane = new JScrollPane(jTextArea1,
							ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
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
				this.add(jPanel3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLabel() {
		return jTextFieldLabel.getText();
	}

	public String getDescription() {
		return jTextArea1.getText();
	}
}
