/*
 * Shows a rule applier's graph in an editor view and lets the user apply rules one step at a time
 * or run them until no rule applies, then store the resulting graph as a project result.
 * setRuleApplyer installs the applier and the graph it works on, and createSecondToolBar builds
 * the three actions that drive it. The step action redraws the graph around the last rule's
 * hypothesis and conclusion and briefly lays out only the new vertices. The saturate action loops
 * on a RequestProcessor worker and hands label and view updates back to the Swing event thread.
 * The finished flag decides whether the step and saturate buttons are enabled.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import bsh.EvalError;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.ScriptContext;
import fr.prineno.graphik.cogui.edit.util.SmallButton;
import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;

public class RuleApplicationViewer extends CGraphViewer {

	static final String helpString = "use left buttons to see rule applications";

	/**
	 * Source of each rule application, and of its current graph, level, rule, hypothesis and
	 * conclusion ids; set by setRuleApplyer.
	 */
	protected IRuleApplyer ruleApplyer;

	protected JLabel labelLevel = new JLabel("-");
	protected JLabel labelRule = new JLabel(helpString);

	protected JButton buttonStore;
	protected JButton buttonNext;
	protected JButton buttonClosure;

	/**
	 * Becomes true once apply() reports that no rule applies, or as soon as saturation starts;
	 * while true, enableButtons disables the step and saturate buttons.
	 */
	protected boolean finished = true;

	/**
	 * Used only to build the "Goto script error" button when a rule script throws an EvalError;
	 * when null, script errors fall through to the generic handling.
	 */
	private ScriptContext scriptContext;

	public RuleApplicationViewer(ICoguiProject prj) {
		super(prj, null, new CGraph("_", "_", null), false);

		this.labelRule.setHorizontalAlignment(SwingConstants.RIGHT);
		this.labelLevel.setPreferredSize(new Dimension(100, 10));
		this.labelLevel.setFont(this.labelLevel.getFont().deriveFont(Font.BOLD));
		this.labelLevel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public String getTitle() {
		return "Application of rules on graph: " + this.editedObject.getName();
	}

	@Override
	public String getName() {
		return "Apply rules...";
	}

	/**
	 * Must be called before stepping: it switches the edited graph to the applier's graph, resets
	 * both labels and sets finished to false so the step and saturate buttons become usable again.
	 */
	public void setRuleApplyer(IRuleApplyer ruleApplyer, ScriptContext scriptContext) {
		this.ruleApplyer = ruleApplyer;
		this.editedObject = ruleApplyer.getGraph();
		this.scriptContext = scriptContext;
		this.labelLevel.setText("-");
		this.labelRule.setText(helpString);
		this.finished = false;
		this.enableButtons();
	}

	@Override
	public JToolBar createSecondToolBar() {

		JToolBar toolbar2 = new JToolBar();

		Action nextAction;
		Action closureAction;
		Action storeAction;

		// Stores whatever graph the applier holds now; it is always enabled, so a partly saturated
		// or interrupted graph can also be stored.
		storeAction = new EditorAction(this.project) {

			@Override
			public void updateState() {
				setEnabled(true);
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					CGraph g = RuleApplicationViewer.this.ruleApplyer.getGraph();
					HashSet<String> concerned = new HashSet<String>();
					// The ids of the last rule application are marked only when the applier has
					// one; with no application yet, the set of marked ids stays empty.
					if (RuleApplicationViewer.this.ruleApplyer.getHypothesis() != null) {
						concerned.addAll(RuleApplicationViewer.this.ruleApplyer.getHypothesis());
						concerned.addAll(RuleApplicationViewer.this.ruleApplyer.getConclusion());
					}
					RuleApplicationViewer.this.project.addResultMessage(g, concerned, null,
							"rule applications in " + g.getName(), null);
					RuleApplicationViewer.this.project.restoreResultFocus();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		storeAction.putValue(Action.SMALL_ICON,
				ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/store.gif", false));
		storeAction.putValue(Action.SHORT_DESCRIPTION, "Store resulting graph");

		buttonStore = new SmallButton(storeAction);

		nextAction = new EditorAction(this.project) {

			@Override
			public void updateState() {
				setEnabled(true);
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					buttonStore.setEnabled(true);
					// apply() returning false means no rule applied, so finished is set and
					// enableButtons at the end disables stepping.
					if (ruleApplyer.apply() == false) {
						finished = true;
					} else {

						// Positions are saved before clear() so vertices that are shown again keep
						// their place.
						savePositions();
						HashSet<String> concerned = new HashSet<String>();
						ArrayList<DisplayedVertex> displayedV = getAllVertices();
						// The ids shown now are carried over only when the view is below the
						// preferred limit; with a limit of 200, a view of 150 vertices keeps all
						// 150 plus the rule's ids, while a view of 250 shows only the rule's
						// hypothesis and conclusion.
						if (displayedV.size() < Preferences.getPreferredWholeGraphEditionLimit()) {
							for (DisplayedVertex dv : displayedV) {
								concerned.add(dv.getId());
							}
						}

						clear();

						Set<String> hypothesisSet = ruleApplyer.getHypothesis();
						Set<String> conclusionSet = ruleApplyer.getConclusion();
						concerned.addAll(hypothesisSet);
						concerned.addAll(conclusionSet);
						labelLevel.setText("level: " + ruleApplyer.getCurrentLevel());
						labelRule.setText("rule applied: " + ruleApplyer.getCurrentRule().getName());

						edit(concerned, false);

						// Hypothesis vertices are drawn gray and conclusion vertices magenta, so
						// the matched part and the added part can be told apart.
						highlight(hypothesisSet, null, Color.GRAY, true);
						highlight(conclusionSet, null, Color.MAGENTA, false);

						// only the vertices produced by the rule are moved by the layout
						final ArrayList<DisplayedVertex> to_move = new ArrayList<DisplayedVertex>();
						for (String id : conclusionSet) {
							to_move.add(getVertex(id));
						}

						// The move validator lets the spring layout move only cells whose
						// displayed vertex is in to_move, so existing vertices stay where they
						// were.
						final SpringLayoutManager slm = new SpringLayoutManager(
								new SpringLayout(RuleApplicationViewer.this.getComponent(), new IMoveValidator() {
									public boolean canMove(CoguiGraphCell cell, double dx, double dy) {
										return to_move.contains(cell.getDisplayedVertex());
									}
								}));

						try {
							// The layout runs on its own thread for about two seconds and then
							// stops, which keeps the 2000 ms sleep off the event thread.
							Thread t = new Thread(new Runnable() {
								public void run() {
									try {
										slm.start();
										Thread.sleep(2000);
										slm.stop();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							});

							t.start();

						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Scrolling is queued after the current event so it runs once the edit
						// above has been handled.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								scrollToVisible(true);
							}
						});

					}

				} catch (Exception ex) {
					// A script error shows its message with a button that opens the failing rule's
					// script; any other exception is printed and reported in a dialog.
					if (ex instanceof EvalError && scriptContext != null) {

						JPanel p = new JPanel(new VerticalFlowLayout());
						p.add(new JLabel(((EvalError) ex).getMessage()));
						p.add(new JButton(scriptContext.createDebugAction("Goto script error",
								(EvalError) ex, ruleApplyer.getCurrentRule())));
						JOptionPane.showMessageDialog(RuleApplicationViewer.this.project.getFrame(), p, "Script error",
								JOptionPane.ERROR_MESSAGE);
						Toolkit.getDefaultToolkit().beep();
					} else if (ex instanceof Exception) {
						ex.printStackTrace();
						String msg = "" + ex;
						JOptionPane.showMessageDialog(RuleApplicationViewer.this.project.getFrame(), msg,
								"interrupted by user", JOptionPane.ERROR_MESSAGE);
						Toolkit.getDefaultToolkit().beep();
					}
				}
				// Called on both the success and the failure path, so the buttons always match the
				// finished flag after a step.
				enableButtons();
			}
		};

		nextAction.putValue(Action.SMALL_ICON,
				ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/page-next.gif", false));
		nextAction.putValue(Action.SHORT_DESCRIPTION, "Apply rule step by step");

		buttonNext = new SmallButton(nextAction);
		buttonNext.setEnabled(true);

		closureAction = new EditorAction(this.project) {

			@Override
			public void updateState() {
				setEnabled(true);
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// 2 = number of worker threads
				RequestProcessor rp = new RequestProcessor("Closure action", 2, true);

				System.out.println(".actionPerformed()");

				// the saturation runs in the request processor, off the event thread
				rp.post(new Runnable() {
					public void run() {
						System.out.println(".run()");
						// Finished is set before the loop, so a saturation that fails or is
						// interrupted still leaves stepping disabled.
						finished = true;
						buttonStore.setEnabled(true);
						try {
							// Each successful apply() queues a label update on the event thread;
							// the loop ends when apply() returns false or throws.
							while (ruleApplyer.apply()) {
								final String levelText = "level: " + ruleApplyer.getCurrentLevel();
								final String ruleText = "rule applied: " + ruleApplyer.getCurrentRule().getName();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										labelLevel.setText(levelText);
										labelRule.setText(ruleText);
									}
								});
							}
							// Once the loop ends, the view is cleared and redrawn on the event
							// thread, and the graph is drawn only if its vertex count does not
							// exceed the forbid-edition limit.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Inside this nested runnable, setEnabled resolves to the
									// enclosing closure action, which is disabled here.
									setEnabled(false);
									clear();
									if (ruleApplyer.getGraph().getVertexCount() <= Preferences
											.getForbidWholeGraphEditionLimit()) {
										edit();
									}
									enableButtons();
								}
							});

						} catch (Throwable ex) {
							// Throwable is caught, but only EvalError and other Exceptions get a
							// dialog; an Error is swallowed here with no message.
							if (ex instanceof EvalError && scriptContext != null) {

								JPanel p = new JPanel(new VerticalFlowLayout());
								p.add(new JLabel(((EvalError) ex).getMessage()));
								p.add(new JButton(scriptContext.createDebugAction("Goto script error",
										(EvalError) ex, ruleApplyer.getCurrentRule())));
								JOptionPane.showMessageDialog(RuleApplicationViewer.this.project.getFrame(), p,
										"Script error", JOptionPane.ERROR_MESSAGE);
								Toolkit.getDefaultToolkit().beep();
							} else if (ex instanceof Exception) {
								String msg = "" + ex;
								// An interruption is recognised either by its message text or by
								// an exception class name ending in "Interrupted", and the user is
								// told that the graph can still be stored.
								if (msg.equals("interrupted") || ex.getClass().getName().endsWith("Interrupted")) {
									msg = "you have interrupted the saturation process. Current graph can be stored.";
								}

								JOptionPane.showMessageDialog(RuleApplicationViewer.this.project.getFrame(), msg,
										"interrupted by user", JOptionPane.ERROR_MESSAGE);
								Toolkit.getDefaultToolkit().beep();
							}

						}

					}
				});
			}
		};

		closureAction.putValue(Action.SMALL_ICON,
				ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/page-last.gif", false));
		closureAction.putValue(Action.SHORT_DESCRIPTION, "Saturate graph");

		buttonClosure = new SmallButton(closureAction);

		toolbar2.add(buttonNext);
		toolbar2.add(buttonClosure);
		toolbar2.addSeparator(new Dimension(50, 10));
		toolbar2.add(labelLevel);
		toolbar2.addSeparator(new Dimension(50, 10));
		toolbar2.add(labelRule);

		enableButtons();
		return toolbar2;
	}

	/**
	 * Step and saturate follow the finished flag, while store is always re-enabled.
	 */
	private void enableButtons() {
		buttonNext.setEnabled(!finished);
		buttonClosure.setEnabled(!finished);
		buttonStore.setEnabled(true);
	}

}
