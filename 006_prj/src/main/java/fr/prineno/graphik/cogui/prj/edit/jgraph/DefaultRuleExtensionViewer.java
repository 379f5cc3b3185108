/*
 * Shows a list of graphs derived from an initial graph one at a time and lets the user step
 * backward and forward through them or store the shown one as a project result message.
 * setExtensions installs the list, resets currentIndex to 0 and makes the first graph the edited
 * object. createSecondToolBar builds the previous, next and store buttons and the labels. The step
 * actions move currentIndex, clear and re-edit the view, then schedule a scroll. enableButtons
 * uses the buttons created by createSecondToolBar, so the toolbar must be built before
 * setExtensions is called.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.edit.util.SmallButton;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;

public class DefaultRuleExtensionViewer extends CGraphViewer {

	static final String helpString = "use left buttons to see next extension";
	/**
	 * Graphs to browse; currentIndex selects the one displayed. The list must hold at least one
	 * graph when passed to setExtensions, because it reads element 0.
	 */
	protected ArrayList<CGraph> extensions;
	/**
	 * Only its name is used, in the text of the stored result message.
	 */
	protected CGraph initialGraph;
	protected JLabel labelLevel = new JLabel("-");
	protected JLabel labelRule = new JLabel(helpString);
	protected JButton buttonStore;
	protected JButton buttonNext;
	protected JButton buttonPrev;
	protected boolean finished = true;

	/**
	 * Index into extensions of the displayed graph; enableButtons keeps it within 0..size-1 by
	 * disabling the step buttons at each end.
	 */
	protected int currentIndex = 0;

	public DefaultRuleExtensionViewer(final ICoguiProject prj) {
		// The viewer starts on a new CGraph named "_" and is not editable; setExtensions later
		// replaces editedObject with a real extension.
		super(prj, null, new CGraph("_", "_", null), false);
                labelRule.setHorizontalAlignment(SwingConstants.RIGHT);
		// Gives the level label a fixed preferred width of 100 pixels in the second toolbar.
		labelLevel.setPreferredSize(new Dimension(100, 10));
		labelLevel.setFont(labelLevel.getFont().deriveFont(Font.BOLD));
		labelLevel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public String getTitle() {
		// Built from the current edited object, so the title follows whichever extension is shown.
		return "Search extensions on graph: " + this.editedObject.getName();
	}

	@Override
	public String getName() {
		return "Apply default rules...";
	}

	/**
	 * Resets the index and labels but does not itself clear or re-edit the view. An empty list
	 * makes get(0) throw IndexOutOfBoundsException before any state changes except the two fields
	 * above.
	 */
	public void setExtensions(CGraph initialGraph, ArrayList<CGraph> extensions) {
		this.extensions = extensions;
		this.initialGraph = initialGraph;
		this.editedObject = extensions.get(0);
		this.currentIndex = 0;
		labelLevel.setText("-");
		labelRule.setText(helpString);
                this.finished = false;
		this.enableButtons();
	}

	public JToolBar createSecondToolBar() {
		JToolBar toolbar2 = new JToolBar();

		// Store action: posts the extension at currentIndex to the project results, labelled as a
		// valid extension of initialGraph's name, then brings the results back into focus. Any
		// exception is printed, shown in an error dialog and followed by a beep.
		EditorAction storeAction = new EditorAction(this.project) {
			@Override
			// Override to enable/disable button
			public void updateState() {
				// Always reports enabled here; the real enabled state of each button is set
				// through enableButtons.
				setEnabled(true);
			}

			public void actionPerformed(ActionEvent e) {
				try {
					CGraph g = extensions.get(currentIndex);
					DefaultRuleExtensionViewer.this.project.addResultMessage(g, null, null,"valid extension of "+initialGraph.getName(), null);
					DefaultRuleExtensionViewer.this.project.restoreResultFocus();
				}
				catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(project.getFrame(),
							ex + "", "Store failed",
							JOptionPane.ERROR_MESSAGE);
					Toolkit.getDefaultToolkit().beep();
				}
			}
		};

		storeAction.putValue(Action.SMALL_ICON, ImageUtilities
				.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/store.gif",
						false));
		storeAction
				.putValue(Action.SHORT_DESCRIPTION, "Store this extension");

		this.buttonStore = new SmallButton(storeAction);

		Action nextAction = new EditorAction(this.project) {
			@Override
			// Override to enable/disable button
			public void updateState() {
				setEnabled(true);
			}

			public void actionPerformed(ActionEvent e) {
				try {
                                    // Next: the index is incremented before reading the list. With
                                    // 3 extensions at index 1 it moves to 2, and enableButtons
                                    // then disables Next because 2 < 2 fails. The view is cleared
                                    // before edit so cells of the previous graph do not remain.
                                    buttonStore.setEnabled(true);
                                    ++currentIndex;
                                    editedObject = extensions.get(currentIndex);
                                    DefaultRuleExtensionViewer.this.clear();
                                    DefaultRuleExtensionViewer.this.edit();
                                    // The scroll is queued on the event thread so it runs after
                                    // the re-edit has been processed.
                                    SwingUtilities.invokeLater(new Runnable() {
                                    	public void run() {
                                            scrollToVisible(true);
                                    	}
                                    });
				}
				catch (Exception ex) {
					if (ex instanceof Exception) {
						ex.printStackTrace();
						String msg = ex + "";
						JOptionPane.showMessageDialog(project.getFrame(),
								msg, "interrupted by user",
								JOptionPane.ERROR_MESSAGE);
						Toolkit.getDefaultToolkit().beep();
					}
				}
                                // Runs after both success and failure, so button states always
                                // follow currentIndex.
                                enableButtons();
			}
		};

		Action prevAction = new EditorAction(this.project) {
			@Override
			// Override to enable/disable button
			public void updateState() {
				setEnabled(true);
			}

			public void actionPerformed(ActionEvent e) {
				try {
                                    // Previous mirrors Next: from index 1 it moves to 0, after
                                    // which Previous is disabled.
                                    --currentIndex;
                                    editedObject = extensions.get(currentIndex);
                                    DefaultRuleExtensionViewer.this.clear();
                                    DefaultRuleExtensionViewer.this.edit();
                                    SwingUtilities.invokeLater(new Runnable() {
                                    	public void run() {
                                    		scrollToVisible(true);
                                    	}
                                    });
				}
				catch (Exception ex) {
					if (ex instanceof Exception) {
						ex.printStackTrace();
						String msg = ex + "";
						JOptionPane.showMessageDialog(project.getFrame(),
								msg, "interrupted by user",
								JOptionPane.ERROR_MESSAGE);
						Toolkit.getDefaultToolkit().beep();
					}
				}
                                enableButtons();
			}
		};

		nextAction.putValue(Action.SMALL_ICON, ImageUtilities
				.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/page-next.gif",
						false));
		nextAction.putValue(Action.SHORT_DESCRIPTION,
				"Search next valid extension");
		prevAction.putValue(Action.SMALL_ICON, ImageUtilities
				.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/page-prev.gif",
						false));
		prevAction.putValue(Action.SHORT_DESCRIPTION,
				"Show previous valid extension");
		this.buttonNext = new SmallButton(nextAction);
		this.buttonNext.setEnabled(true);
		this.buttonPrev = new SmallButton(prevAction);
		// Previous starts disabled because currentIndex starts at 0.
		this.buttonPrev.setEnabled(false);

		toolbar2.add(this.buttonPrev);
		toolbar2.add(this.buttonNext);
		toolbar2.add(this.buttonStore);
		toolbar2.addSeparator(new Dimension(50, 10));

		toolbar2.add(this.labelLevel);

		toolbar2.addSeparator(new Dimension(50, 10));

		toolbar2.add(this.labelRule);
		// If extensions is still null, Next is disabled here.
		this.enableButtons();
		return toolbar2;
	}

    /**
     * Next is enabled only when a list is set and currentIndex < size-1, and Previous only when
     * currentIndex > 0; Store is always enabled. With one extension, both step buttons are off.
     */
    private void enableButtons() {
            this.buttonNext
                            .setEnabled(this.extensions != null && this.currentIndex < this.extensions
                                            .size() - 1);
            this.buttonPrev.setEnabled(this.currentIndex > 0);
            this.buttonStore.setEnabled(true);
    }

}
