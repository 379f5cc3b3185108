/*
 * Holds the colours, gradient flag and shape of one kind of vertex and builds the page that edits
 * them. The page has three colour buttons, a gradient check box, a shape combo and a live preview.
 * getEditor must run before valid, verify or paintPreview, since those read the widgets it
 * creates. valid first compares the stored fields with the widgets and then lets verify copy the
 * widget values into the fields. It then writes the fields to Preferences under keys that end with
 * kind, and asks the current project to refresh its graphs if anything changed.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectManager;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Appearance of the concept vertices: background, foreground and border colours, gradient and
 * shape. The other Appearance pages pass their own kind to the protected constructor; the kind
 * ends the Preferences keys ("backgroundColor" + kind, "gradient" + kind, "shape" + kind ...)
 * that the vertices read when they are drawn.
 */
public class AppearanceConcept extends CoguiPref {

	/**
	 * The preview tests only "ellipse" and "rounded_rectangle"; any other stored shape is drawn as
	 * a rectangle.
	 */
	static final String[] SHAPES = { "rectangle", "ellipse", "rounded_rectangle" };

	protected String kind, title;

	protected Color background, foreground, border;

	protected boolean gradient;

	protected String shape;

	protected ColorButton buttonBackground, buttonForeground, buttonBorder;

	protected JCheckBox checkBoxGradient;

	protected JComboBox comboShape;

	protected JComponent preview;

	public AppearanceConcept() {
		this("Concept", "Concept appearance", Preferences.backgroundColorConcept(),
				Preferences.foregroundColorConcept(), Preferences.borderColorConcept(),
				Preferences.gradientConcept(), Preferences.shapeConcept());
	}

	protected AppearanceConcept(String kind, String title, Color background, Color foreground,
			Color border, boolean gradient, String shape) {
		this.kind = kind;
		this.title = title;
		this.background = background;
		this.foreground = foreground;
		this.border = border;
		this.gradient = gradient;
		this.shape = shape;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Stores the page and, when something changed, redraws the graphs of the open editors.
	 */
	public boolean valid() {
		// This must be computed before verify, because verify overwrites the fields with the
		// widget values and the comparison would then always be false.
		boolean changed = !background.equals(buttonBackground.getColor())
				|| !foreground.equals(buttonForeground.getColor())
				|| !border.equals(buttonBorder.getColor())
				|| gradient != checkBoxGradient.isSelected()
				|| !shape.equals(comboShape.getSelectedItem());
		// When verify returns false, nothing is written and the page reports failure.
		if (!verify())
			return false;
		Preferences.putColor("backgroundColor" + kind, background);
		Preferences.putColor("foregroundColor" + kind, foreground);
		Preferences.putColor("borderColor" + kind, border);
		Preferences.putBoolean("gradient" + kind, gradient);
		Preferences.put("shape" + kind, shape);
		// The refresh is skipped when no project is current or it is closed; the preferences are
		// still saved.
		ICoguiProject project = ProjectManager.instance().getCurrentEnvironment();
		if (changed && project != null && !project.isClosed())
			project.refreshGraphs();
		return true;
	}

	/**
	 * Copies the widget state into the fields; this is the only place the fields take the user's
	 * edits.
	 */
	protected boolean verify() {
		background = buttonBackground.getColor();
		foreground = buttonForeground.getColor();
		border = buttonBorder.getColor();
		gradient = checkBoxGradient.isSelected();
		shape = (String) comboShape.getSelectedItem();
		return true;
	}

	public JComponent getEditor() {
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		// One listener is shared by every widget. It reads preview only when a user action fires,
		// and by then preview has been assigned further down.
		ActionListener repaint = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				preview.repaint();
			}
		};
		JPanel buttons = new JPanel(new VerticalFlowLayout());
		buttonBackground = new ColorButton("background", background, repaint);
		buttonForeground = new ColorButton("foreground", foreground, repaint);
		buttonBorder = new ColorButton("border", border, repaint);
		checkBoxGradient = new JCheckBox("gradient", gradient);
		checkBoxGradient.addActionListener(repaint);
		JPanel shapePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		JLabel label = new JLabel("vertex shape:");
		comboShape = new JComboBox(SHAPES);
		// A non-editable JComboBox ignores a value that is not in SHAPES, so the first item,
		// "rectangle", stays selected.
		comboShape.setSelectedItem(shape);
		comboShape.addActionListener(repaint);
		shapePanel.add(label);
		shapePanel.add(comboShape);
		for (JComponent c : new JComponent[] { buttonBackground, buttonForeground, buttonBorder,
				checkBoxGradient, label, comboShape }) {
			c.setFont(font);
		}
		buttons.add(buttonBackground);
		buttons.add(buttonForeground);
		buttons.add(buttonBorder);
		buttons.add(checkBoxGradient);
		buttons.add(shapePanel);

		preview = new JComponent() {
			protected void paintComponent(Graphics g) {
				// Drawing on a copy keeps the antialiasing hint, paint and stroke off the
				// component's own Graphics; paintPreview disposes the copy.
				paintPreview((Graphics2D) g.create(), getWidth(), getHeight());
			}
		};
		preview.setPreferredSize(new Dimension(140, 60));

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(buttons);
		panel.add(preview);
		return panel;
	}

	/**
	 * Draws a sample vertex with the colours and shape chosen on the page, as the graph editors
	 * draw it: a gradient goes from white to the background colour.
	 */
	protected void paintPreview(Graphics2D g, int width, int height) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Shape s;
		String sh = (String) comboShape.getSelectedItem();
		// The shape is inset 10 pixels on each side, so the preferred 140 by 60 preview gives a
		// 120 by 40 shape.
		if ("ellipse".equals(sh))
			s = new Ellipse2D.Double(10, 10, width - 20, height - 20);
		else if ("rounded_rectangle".equals(sh))
			s = new RoundRectangle2D.Double(10, 10, width - 20, height - 20, 15, 15);
		else
			s = new Rectangle2D.Double(10, 10, width - 20, height - 20);
		Color bg = buttonBackground.getColor();
		// The gradient runs between the inset corners, from white at (10, 10) to the background
		// colour at (width - 10, height - 10).
		if (checkBoxGradient.isSelected())
			g.setPaint(new GradientPaint(10, 10, Color.white, width - 10, height - 10, bg));
		else
			g.setPaint(bg);
		g.fill(s);
		g.setStroke(new BasicStroke(1));
		g.setColor(buttonBorder.getColor());
		g.draw(s);
		g.setColor(buttonForeground.getColor());
		g.setFont(new Font("SansSerif", Font.BOLD, 11));
		int w = g.getFontMetrics().stringWidth(kind);
		// The text is centred horizontally; with width 140 and a text 50 wide it starts at x = 45.
		// The baseline sits 4 pixels below the middle.
		g.drawString(kind, (width - w) / 2, height / 2 + 4);
		g.dispose();
	}

	/**
	 * A button showing a colour swatch; a click opens a colour chooser and OK there keeps the
	 * chosen colour.
	 */
	@SuppressWarnings("serial")
	protected static class ColorButton extends JButton {

		protected Color color;

		public ColorButton(String text, Color initial, final ActionListener changed) {
			super(text);
			// color is read by the icon's paintIcon on every repaint, so the swatch always shows
			// the current value.
			color = initial;
			setHorizontalAlignment(LEFT);
			setIcon(new Icon() {
				public int getIconWidth() {
					return 60;
				}

				public int getIconHeight() {
					return 14;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					// A dark grey 60 by 14 rectangle is drawn first, and the colour fills the 58
					// by 12 area inside it, leaving a one pixel frame.
					g.setColor(new Color(70, 70, 70));
					g.fillRect(x, y, getIconWidth(), getIconHeight());
					g.setColor(color);
					g.fillRect(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2);
				}
			});
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Color c = JColorChooser.showDialog(ColorButton.this, "Change color", color);
					// showDialog returns null on cancel, so the colour is kept and the preview is
					// not repainted.
					if (c != null) {
						setColor(c);
						changed.actionPerformed(e);
					}
				}
			});
		}

		public Color getColor() {
			return color;
		}

		/**
		 * Repainting redraws the swatch. This method does not notify the change listener; only a
		 * click that ends with OK does.
		 */
		public void setColor(Color c) {
			color = c;
			repaint();
		}
	}
}
