package fr.prineno.graphik.cogui.edit.prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows one preference page under a title bar; clicking the title folds or unfolds the page.
 * The page editor is built once, here, so the page's valid() always finds its widgets.
 */
@SuppressWarnings("serial")
public class PropertyOptionPanel extends JPanel {

	protected CoguiPref pref;

	protected JComponent editor;

	protected JButton titleButton;

	public PropertyOptionPanel(CoguiPref pref, boolean expanded) {
		super(new BorderLayout());
		this.pref = pref;
		setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));

		titleButton = new JButton();
		titleButton.setFont(new Font("SansSerif", Font.BOLD, 11));
		titleButton.setHorizontalAlignment(SwingConstants.LEFT);
		titleButton.setBorderPainted(false);
		titleButton.setContentAreaFilled(false);
		titleButton.setFocusPainted(false);
		titleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setExpanded(!editor.isVisible());
			}
		});
		add(titleButton, BorderLayout.NORTH);

		editor = pref.getEditor();
		add(editor, BorderLayout.CENTER);
		setExpanded(expanded);
	}

	public void setExpanded(boolean expanded) {
		editor.setVisible(expanded);
		titleButton.setText((expanded ? "\u25BE " : "\u25B8 ") + pref.getTitle());
		revalidate();
		repaint();
	}
}
