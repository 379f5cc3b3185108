/*
 * Toolbar toggle that animates a spring layout on a graph scene. Selecting the button creates a
 * fresh SpringLayout and runs one step. Each step revalidates the scene on the event thread and
 * schedules run on a shared background scheduler 10 ms later; run then hops back to the event
 * thread and either steps again or, once the layout says to stop, deselects the button.
 * Deselecting clears the running flag, which ends the loop, and calls updateCoords so the subclass
 * can record final positions. Add, remove and selection callbacks also trigger a step while
 * running.
 */
package fr.prineno.graphik.cogui.prj.visual;

import fr.prineno.graphik.cogui.prj.visual.layout.SpringLayout;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public abstract class ForceDirectedLayoutAction<N> extends AbstractAction implements Runnable, Presenter.Toolbar, ObjectSceneListener {

	/**
	 * Static, so every instance's layout steps share this one scheduler thread.
	 */
	private static ScheduledExecutorService EX = Executors.newSingleThreadScheduledExecutor();
	private SpringLayout<N> graphLayout2;
	private final GraphScene<N, CoguiEdge> scene;
	private JToggleButton toggleButton;
	/**
	 * Gates doTheJob; only the toggle's item listener changes it.
	 */
	private boolean running = false;

	public ForceDirectedLayoutAction() {
		this(null);
	}

	public ForceDirectedLayoutAction(GraphScene<N, CoguiEdge> context) {
		scene = context;
		// Only add, remove and focus events are registered here, so the hover, highlight and state
		// handlers are not reached through this registration.
		context.addObjectSceneListener(this,
				new ObjectSceneEventType[]{
					ObjectSceneEventType.OBJECT_ADDED,
					ObjectSceneEventType.OBJECT_REMOVED,
					ObjectSceneEventType.OBJECT_FOCUS_CHANGED});

		context.getView().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});
	}

	protected abstract void updateCoords();

	public void actionPerformed(ActionEvent ev) {
	}

	public void run() {
		// The scheduler calls run off the event thread, so run requeues itself onto it before
		// touching the layout or the button.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this);
			return;
		}
		// graphLayout2 is only assigned when the toggle is selected, so run relies on that having
		// happened first.
		if (graphLayout2.shouldExecuteStep()) {
			doTheJob();
		} else {
			// Deselecting fires the item listener, which clears running and calls updateCoords.
			toggleButton.setSelected(false);
			toggleButton.repaint();
		}
	}

	public Component getToolbarPresenter() {
		Image iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/forcelayout.png");
		ImageIcon icon = new ImageIcon(iconImage);
		toggleButton = new JToggleButton("Run layout");
		toggleButton.setIcon(icon);
		toggleButton.setToolTipText("Force directed layout");
		toggleButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				int state = e.getStateChange();
				if (state == ItemEvent.SELECTED) {
					running = true;
					toggleButton.setText("Stop layout");
					// A new layout is created on every start, so each run begins from fresh layout
					// state.
					graphLayout2 = new SpringLayout<N>(scene);
					doTheJob();
				} else {
					running = false;
					toggleButton.setText(" Run layout");
					updateCoords();
				}
			}
		});
		return toggleButton;
	}

	// LISTEN TO SCENE....................................
	public void objectAdded(ObjectSceneEvent event, Object addedObject) {
		doTheJob();
	}

	public void objectRemoved(ObjectSceneEvent event, Object removedObject) {
		doTheJob();
	}

	public void objectStateChanged(ObjectSceneEvent event, Object changedObject, ObjectState previousState, ObjectState newState) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void selectionChanged(ObjectSceneEvent event, Set<Object> previousSelection, Set<Object> newSelection) {
		doTheJob();
	}

	public void highlightingChanged(ObjectSceneEvent event, Set<Object> previousHighlighting, Set<Object> newHighlighting) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void hoverChanged(ObjectSceneEvent event, Object previousHoveredObject, Object newHoveredObject) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void focusChanged(ObjectSceneEvent event, Object previousFocusedObject, Object newFocusedObject) {
	}

	private void doTheJob() {
		if (running) {
			// Runs one layout step on the calling thread, which is the event thread from both run
			// and the item listener.
			graphLayout2.layoutGraph(graphLayout2.getGraph());
			try {
				// revalidate on the EDT, then schedule the next layout step
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						scene.validate();
						// Queues the next step 10 ms later; the chain stops once running is false
						// when doTheJob is next reached.
						EX.schedule(ForceDirectedLayoutAction.this, 10, TimeUnit.MILLISECONDS);
					}
				});

			} catch (Exception ex) {
				Exceptions.printStackTrace(ex);
			}
		}
	}
}
