/*
 * Wraps one JGraphEdition in a docked view and keeps its status line current. The constructor
 * builds the layout, then registers the view as the edition's listener, so editorChanged refreshes
 * the selected or total count. It also registers as a mouse-motion listener on the edition's
 * component, so moves and drags update the coordinate label. A docking listener asks the project
 * to update its actions whenever focus changes between views.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.CoguiEditionListener;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.GraphEditionView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;

/**
 * Docked view of a graph edition: the edition's toolbars, the graph in a scroll pane and a status
 * line (selected and total objects, full or reduced display, mouse coordinates).
 */
public class StdaGraphEditionView extends StdaEditionCoguiView implements GraphEditionView, CoguiEditionListener,
		MouseMotionListener {

	protected JGraphEdition edition;

	/**
	 * label_total and label_mode get their text in createComponent; label_coordinates stays empty
	 * until the mouse first moves over the graph.
	 */
	protected JLabel label_selected = new JLabel("selected: 0"), label_total = new JLabel(),
			label_coordinates = new JLabel(), label_mode = new JLabel();

	/**
	 * Last mouse position divided by the edition scale; a drag shows its offset from there.
	 */
	private double x, y;

	public StdaGraphEditionView(String id, JGraphEdition edition) {
		super(id, edition.getName(), IconFactory.getViewIcon(), null);
		this.edition = edition;
		// edition must be assigned before this call because createComponent reads it; subclasses
		// that override createComponent are also reached from here.
		setComponent(createComponent());
		edition.addListener(this);
		edition.getComponent().addMouseMotionListener(this);
		// The edit actions act on the focused edition, so they are refreshed when the focus moves.
		addListener(new DockingWindowAdapter() {
			public void viewFocusChanged(View previouslyFocusedView, View focusedView) {
				StdaGraphEditionView.this.edition.getProject().updateActions();
			}
		});
	}

	protected JComponent createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel graphPanel = new JPanel(new BorderLayout());
		JToolBar toolbar = edition.createToolBar();
		if (toolbar != null)
			graphPanel.add(toolbar, BorderLayout.NORTH);
		// Only the graph component scrolls; the toolbars and the status line stay fixed around it.
		graphPanel.add(new JScrollPane(edition.getComponent()), BorderLayout.CENTER);
		JToolBar toolbar2 = edition.createSecondToolBar();
		if (toolbar2 != null)
			graphPanel.add(toolbar2, BorderLayout.SOUTH);
		panel.add(graphPanel, BorderLayout.CENTER);

		Font font = new Font("SansSerif", Font.PLAIN, 10);
		JPanel status = new JPanel(new BorderLayout());
		// A zero vertical gap keeps the status line as low as its 10-point labels.
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		JPanel counters = new JPanel(flowLayout);
		for (JLabel label : new JLabel[] { label_selected, label_total, label_mode, label_coordinates })
			label.setFont(font);
		counters.add(label_selected);
		counters.add(label_total);
		counters.add(Box.createHorizontalStrut(20));
		counters.add(label_mode);
		status.add(counters, BorderLayout.WEST);
		status.add(label_coordinates, BorderLayout.EAST);
		label_total.setText("/ " + edition.getAll().size());
		// Only a CGraphEdition has a full or reduced display; for other editions the mode label
		// stays empty.
		if (edition instanceof CGraphEdition)
			label_mode.setText(((CGraphEdition) edition).isReduced() ? "reduced" : "full");
		panel.add(status, BorderLayout.SOUTH);
		return panel;
	}

	public JGraphEdition getEdition() {
		return edition;
	}

	public CgObject getCurrentEditedObject() {
		return edition.getEditedObject();
	}

	/**
	 * A selection change updates the selected count; any other change recounts all objects of the
	 * edition for the total.
	 */
	public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
		if (selection)
			label_selected.setText("selected: " + edition.getSelectionCount());
		else
			label_total.setText("/ " + edition.getAll().size());
	}

	public void mouseMoved(MouseEvent e) {
		// Coordinates are in graph units, independent of zoom: at scale 2, a pointer at pixel 100
		// gives 50.
		x = e.getX() / edition.getScale();
		y = e.getY() / edition.getScale();
		label_coordinates.setText((int) x + ":" + (int) y);
	}

	public void mouseDragged(MouseEvent e) {
		// x and y are assigned only in mouseMoved, so the label shows the offset from where the
		// drag began: starting at 50 and dragging to pixel 160 at scale 2 gives 80, shown as 30.
		double x2 = e.getX() / edition.getScale();
		double y2 = e.getY() / edition.getScale();
		label_coordinates.setText((int) (x2 - x) + ":" + (int) (y2 - y));
	}
}
