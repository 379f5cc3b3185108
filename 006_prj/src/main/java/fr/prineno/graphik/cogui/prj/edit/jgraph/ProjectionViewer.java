/*
 * Steps through a list of projections one at a time. For each, it shows the projection's target
 * graph with the ids of the target vertices passed to edit, an "n/total" counter and the graph's
 * set/name. setProjections resets the state and shows the first projection if there is one. The
 * first, previous, next and last actions in the second toolbar move the shared cursor and call
 * editProjection. A deferred enableButtons then updates the four buttons from cursor, so
 * createSecondToolBar must have created them before that runs. A cursor of -1 means nothing is
 * shown.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.edit.util.SmallButton;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class ProjectionViewer extends CGraphViewer {

	/**
	 * Projections being browsed; cursor indexes into this list.
	 */
	protected ArrayList<Projection> projs;
        
	static final String helpString = "use left buttons to see the projections";
	/**
	 * Shows the help text until a projection is displayed, then "Fact: "; labelProj2 then carries
	 * the target graph's set/name.
	 */
	protected JLabel labelProj1 = new JLabel(helpString);
	protected JLabel labelProj2 = new JLabel();
	protected JLabel counter = new JLabel("/");
	protected JButton buttonNext;
	protected JButton buttonPrev;
	protected JButton buttonFirst;
	protected JButton buttonLast;
        
	/**
	 * -1 while no projection is shown, otherwise 0..projs.size()-1.
	 */
	private int cursor = -1;

	public ProjectionViewer(final ICoguiProject prj) {
		// Starts on a new non-editable graph until a projection's target graph replaces
		// editedObject.
		super(prj, null, new CGraph("_", "Query facts...", null), false);
		this.labelProj1.setHorizontalAlignment(SwingConstants.RIGHT);
		this.labelProj2.setFont(new Font("SansSerif", Font.BOLD, 12));

		this.counter.setPreferredSize(new Dimension(100, 10));
		this.counter.setFont(this.counter.getFont().deriveFont(Font.BOLD));
		this.counter.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public String getTitle() {
		return "Projections in graph: " + this.editedObject.getName();
	}

        @Override
	public String getName() {
		return "Query facts...";
	}

	/**
	 * Clears the view and labels, then tries index 0 through the same ++cursor test the Next
	 * action uses. With 3 projections the cursor becomes 0 and the counter reads "1/3". With an
	 * empty list the cursor returns to -1 and the view stays cleared. projs must not be null,
	 * since size() is called on it. Scrolling and button updates are queued to run after the edit.
	 */
	public void setProjections(final ArrayList<Projection> projs) {
		cursor = -1;
		this.clear();
		this.counter.setText("/");
		this.labelProj1.setText(helpString);
		this.labelProj2.setText("");
		this.projs = projs;
		if (++cursor < projs.size() && cursor >= 0) {
			this.editProjection();
		}
		else {
			--cursor;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				scrollToVisible(true);
				enableButtons();
			}
		});
        }

	private void editProjection() {
		// Assumes every element is a DefaultProjection; any other Projection type throws
		// ClassCastException here.
		DefaultProjection proj = (DefaultProjection) this.projs.get(this.cursor);
		// LinkedHashSet keeps the target vertices' ids in iteration order and drops duplicate ids.
		Set<String> concerned = new LinkedHashSet<String>();
		for (CgObject cog : proj.getTargetVertices()) {
			concerned.add(cog.getId());
		}
		String s = proj.getTargetGraph().getSet() + "/"
				+ proj.getTargetGraph().getName();
		// The counter is one-based: cursor 2 of 5 projections shows "3/5".
		this.counter.setText("" + (this.cursor + 1) + "/" + this.projs.size());
		this.labelProj1.setText("Fact: ");
		this.labelProj2.setText(s);

		// editedObject is replaced before clear and edit so the view is rebuilt from the new
		// target graph, and getTitle names that graph.
		this.editedObject = proj.getTargetGraph();
                
		this.clear();
                
		this.edit(concerned, false);
	}

	/**
	 * Next and Last need a list and cursor < size-1; Previous and First need cursor > 0. With 4
	 * projections at cursor 3, Next and Last are off and Previous and First are on. With an empty
	 * list (cursor -1), all four are off.
	 */
	private void enableButtons() {
		ProjectionViewer.this.buttonNext
				.setEnabled(this.projs != null
                                && this.cursor < this.projs
										.size() - 1);
		ProjectionViewer.this.buttonLast
                                .setEnabled(this.projs != null && this.cursor < this.projs
                                                .size() - 1);
		ProjectionViewer.this.buttonPrev
				.setEnabled(this.cursor > 0);
		ProjectionViewer.this.buttonFirst.setEnabled(this.cursor
				> 0);
	}

	@Override
	public JToolBar createSecondToolBar() {
                JToolBar toolbar2 = new JToolBar();

                EditorAction nextAction = new EditorAction(this.project) {

                    @Override
                    public void updateState() {
                            setEnabled(true);
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                            // Pre-increments, then undoes the step if it runs past the end. With 2
                            // projections at cursor 1, it goes to 2, fails the test and returns to
                            // 1, so nothing is re-edited.
                            if (++cursor < projs.size() && cursor >= 0) {
                                    editProjection();
                            }
                            else {
                                    --cursor;
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                            scrollToVisible(true);
                                            enableButtons();
                                    }
                            });
                    }
                };
                nextAction.putValue(Action.SMALL_ICON, ImageUtilities
                                .loadImageIcon(
                                                "fr/prineno/graphik/cogui/prj/icons/page-next.gif",
                                                false));
                nextAction.putValue(Action.SHORT_DESCRIPTION, "Next projection");
                this.buttonNext = new SmallButton(nextAction);

                Action prevAction = new EditorAction(this.project) {

                    @Override
                    public void updateState() {
                            setEnabled(true);
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                            // Symmetric to Next: at cursor 0 it goes to -1, fails and returns to
                            // 0. On an empty list it goes from -1 to -2 and back to -1.
                            if (--cursor >= 0 && cursor < projs.size()) {
                                    editProjection();
                            }
                            else {
                                    ++cursor;
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                            try {
                                                    this.wait(1000);
                                            }
                                            catch (Exception e) {
                                            }
                                            scrollToVisible(true);
                                            enableButtons();
                                    }
                            });
                    }
                };
                prevAction.putValue(Action.SMALL_ICON, ImageUtilities
                                .loadImageIcon(
                                                "fr/prineno/graphik/cogui/prj/icons/page-prev.gif",
                                                false));
                prevAction.putValue(Action.SHORT_DESCRIPTION, "Previous projection");
                this.buttonPrev = new SmallButton(prevAction);

                Action firstAction = new EditorAction(this.project) {

                    @Override
                    public void updateState() {
                            setEnabled(true);
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                            // Only jumps when the list is non-empty; otherwise the cursor and the
                            // view are left as they are.
                            if (projs.size() > 0) {
                                    cursor = 0;
                                    editProjection();
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                            try {
                                                    this.wait(1000);
                                            }
                                            catch (Exception e) {
                                            }
                                            scrollToVisible(true);
                                            enableButtons();
                                    }
                            });
                    }
                };
                firstAction.putValue(Action.SMALL_ICON, ImageUtilities
                                .loadImageIcon(
                                                "fr/prineno/graphik/cogui/prj/icons/page-first.gif",
                                                false));
                firstAction.putValue(Action.SHORT_DESCRIPTION, "First projection");
                this.buttonFirst = new SmallButton(firstAction);

                EditorAction lastAction = new EditorAction(this.project) {

                    @Override
                    public void updateState() {
                            setEnabled(true);
                    }

                    @Override
                    public void actionPerformed(ActionEvent e) {
                            if (projs.size() > 0) {
                                    // Jumps to the last index, e.g. 4 for a list of 5.
                                    cursor = projs.size() - 1;
                                    editProjection();
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                            scrollToVisible(true);
                                            enableButtons();
                                    }
                            });
                    }
                };
                lastAction.putValue(Action.SMALL_ICON, ImageUtilities
                                .loadImageIcon(
                                                "fr/prineno/graphik/cogui/prj/icons/page-last.gif",
                                                false));
                lastAction.putValue(Action.SHORT_DESCRIPTION, "Last projection");
                this.buttonLast = new SmallButton(lastAction);

                // Toolbar order is first, previous, next, last, then the counter and the two fact
                // labels separated by 50-pixel gaps.
                toolbar2.add(this.buttonFirst);
                toolbar2.add(this.buttonPrev);
                toolbar2.add(this.buttonNext);
                toolbar2.add(this.buttonLast);
                toolbar2.addSeparator(new Dimension(50, 10));

                toolbar2.add(this.counter);

                toolbar2.addSeparator(new Dimension(50, 10));

                toolbar2.add(this.labelProj1);
                toolbar2.add(this.labelProj2);
                // Before any setProjections call, projs is null and cursor is -1, so all four
                // navigation buttons start disabled.
                this.enableButtons();
                return toolbar2;
	}

}
