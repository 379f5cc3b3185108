/*
 * Lets the user step a rule applyer over a graph, one application at a time or all the way to
 * saturation, and shows the changed region after each step. setRuleApplyer binds the applyer and
 * its graph and resets the state, and createSecondToolBar builds the three buttons that drive it.
 * A step redraws the touched vertices, highlights hypothesis and conclusion, and briefly runs a
 * spring layout that may move only conclusion vertices. Saturation runs in a WaitingDialog until
 * the applyer reports nothing left to apply. The shared finished flag decides, through
 * enableButtons, whether the step and saturate buttons stay enabled.
 */
package fr.prineno.graphik.cogui.edit.edition;

import bsh.EvalError;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.ScriptContext;
import fr.prineno.graphik.cogui.edit.util.SmallButton;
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

public class RuleApplicationViewer extends CGraphViewer {
	static final String helpString = "use left buttons to see rule applications";
	protected IRuleApplyer ruleApplyer;
	protected JLabel labelLevel = new JLabel("-");
	protected JLabel labelRule = new JLabel(helpString);
	protected JButton buttonStore;
	protected JButton buttonNext;
	protected JButton buttonClosure;
	/**
	 * Starts true, so step and saturate stay disabled until setRuleApplyer clears it.
	 */
	protected boolean finished = true;
	/**
	 * Used only to build a "Goto script error" action when a bsh.EvalError comes out of a rule;
	 * when null, such errors fall through to the generic message.
	 */
	private ScriptContext scriptContext;

	public RuleApplicationViewer(ICoguiProject prj) {
		// editedObject starts as an empty graph and is replaced by the applyer's graph in
		// setRuleApplyer.
		super(prj, prj.getGraphSet(), new CGraph("_", "_", null), false);
		labelRule.setHorizontalAlignment(SwingConstants.RIGHT);
		labelLevel.setPreferredSize(new Dimension(100, 10));
		labelLevel.setFont(labelLevel.getFont().deriveFont(Font.BOLD));
		labelLevel.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	public String getTitle() {
		return "Application of rules on graph: " + editedObject.getName();
	}
	
	public String getName() { return "Apply rules..."; }
	
	
	/**
	 * Must run after createSecondToolBar, because enableButtons dereferences the buttons created
	 * there.
	 */
	public void setRuleApplyer(IRuleApplyer ruleApplyer, ScriptContext scriptContext) {
		this.ruleApplyer = ruleApplyer;
		editedObject = ruleApplyer.getGraph();
		this.scriptContext = scriptContext;

		labelLevel.setText("-");
		labelRule.setText(helpString);
		// Clearing finished before enableButtons turns the step and saturate buttons back on for
		// the new applyer.
		finished = false;
		enableButtons();
	}

	public JToolBar createSecondToolBar() {
		JToolBar toolbar2 = new JToolBar();
		
		Action storeAction = new EditorAction(project) {
			
			public void updateState() {
				setEnabled(true);
			}

			public void actionPerformed(ActionEvent e) {
				try {	
	  				CGraph g = ruleApplyer.getGraph();
	  				HashSet<String> concerned = new HashSet<String>();
	  				// Before any rule has been applied there is no hypothesis, so the stored graph
	  				// then carries no highlighted vertices.
	  				if(ruleApplyer.getHypothesis()!= null) {
	  					 // add rule neighbours in concerned vertices
	  					 concerned.addAll(ruleApplyer.getHypothesis());
	  					 concerned.addAll(ruleApplyer.getConclusion());
	  				}
	  				// The graph is passed as is, so the result view shows its state at the moment
	  				// of storing, including any partial saturation.
	  				project.getViewHandler().getResultView().addMessage(g, concerned, CoguiConstants.COGUI_INFO, "rule applications in "+g.getName(), null);
					project.getViewHandler().getResultView().restoreFocus();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		storeAction.putValue(Action.SMALL_ICON, IconFactory.getImageIcon("store.gif"));
		storeAction.putValue(Action.SHORT_DESCRIPTION, "Store resulting graph");
		buttonStore = new SmallButton(storeAction);		
		
		Action nextAction = new EditorAction(project) {
			
			public void updateState() {
				setEnabled(true);
			}

			public void actionPerformed(ActionEvent e) {
				try {	
					buttonStore.setEnabled(true);
  					// apply returns false when no rule can be applied any more, which ends the
  					// step-by-step session.
  					if(ruleApplyer.apply()) {
  						// rule applied
	  					 // save neighbours position
  						savePositions();

	  					 HashSet<String> concerned = new HashSet<String>();
						 // add concerned displayed vertices
						 ArrayList<DisplayedVertex> displayedV = getAllVertices();
						// Small views are redrawn whole, larger ones only around the rule. For
						// example, with a limit of 200, 150 displayed vertices are all kept plus
						// the rule's ids, while 300 are dropped and only hypothesis and conclusion
						// ids remain.
						if(displayedV.size() < Preferences.getPreferredWholeGraphEditionLimit()) {
							 for(DisplayedVertex dv:displayedV) concerned.add(dv.getId());
						}
						 clear();
	  					 Set<String> hypothesisSet = ruleApplyer.getHypothesis();
	  					 Set<String> conclusionSet = ruleApplyer.getConclusion();

						 concerned.addAll(hypothesisSet);
						 concerned.addAll(conclusionSet);
						 
						 labelLevel.setText("level: "+ruleApplyer.getCurrentLevel());
		  				 labelRule.setText("rule applied: "+ruleApplyer.getCurrentRule().getName());	
		  				 // Edits only the vertex ids gathered above; a Set removes duplicates
		  				 // between the hypothesis, the conclusion and the previously displayed
		  				 // vertices.
		  				 edit(concerned,false);
		  				 highlight(hypothesisSet, null, Color.gray, true);
		  				 highlight(conclusionSet, null, Color.magenta, false);	
		  				final ArrayList<DisplayedVertex> to_move = new ArrayList<DisplayedVertex>();
		  				// move conclusion elements:
		  				for(String id: conclusionSet) {
		  					 to_move.add(getVertex(id));
		  				}
		  				// start spring arrangement
		  				final SpringLayoutManager slm = new SpringLayoutManager(
		  					new SpringLayout(	getComponent(), 
		  										new IMoveValidator() {
		  					public boolean canMove(CoguiGraphCell cell, double dx, double dy) {
		  						// Only the newly concluded vertices may move, so the rest of the
		  						// drawing stays where the user saw it.
		  						return to_move.contains(cell.getDisplayedVertex());
		  					}
		  				}));
		  				  try {
		  					  // The layout runs on its own thread for about two seconds, so the
		  					  // event thread is not blocked while it animates.
		  					  Thread t = new Thread(new Runnable() {
		  							public void run() {
		  								try {
		  									slm.start();
		  									Thread.sleep(2000); 
		  									slm.stop();
		  								} catch(Exception e) {
		  									e.printStackTrace();
		  								}
		  							}
		  					   });
		  					  t.start();
		  				  } catch(Exception ex) {
		  					  ex.printStackTrace();
		  				  }
		  				  // Scrolling is queued on the event thread so it happens after the
		  				  // current edit has been processed.
		  				  SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									scrollToVisible(true);
								}
							});

						}
  					else {
  						// end
  						finished = true;
  					}
				} catch (Exception ex) {
					// Script errors from rules get a dialog with a button that jumps to the
					// failing script of the current rule.
					if((ex instanceof bsh.EvalError) && scriptContext != null) {
		  					JPanel p = new JPanel(new VerticalFlowLayout());
		  					p.add(new JLabel(((EvalError)ex).getMessage()));
		  					p.add(new JButton(scriptContext.createDebugAction("Goto script error", (EvalError)ex, ruleApplyer.getCurrentRule())));

							JOptionPane.showMessageDialog(project.getFrame(),
									p,
									"Script error",
									JOptionPane.ERROR_MESSAGE);	
							Toolkit.getDefaultToolkit().beep();
					} else if(ex instanceof Exception) {
						ex.printStackTrace();
  						String msg = ""+ex;
  						
						JOptionPane.showMessageDialog(project.getFrame(),
									msg,
								"interrupted by user",
								JOptionPane.ERROR_MESSAGE);		
						
						Toolkit.getDefaultToolkit().beep();
					}
				}
				// Runs after every outcome, so a step that returned false disables step and
				// saturate.
				enableButtons();
			}
		};
		nextAction.putValue(Action.SMALL_ICON, IconFactory.getImageIcon("page-next.gif"));
		nextAction.putValue(Action.SHORT_DESCRIPTION, "Apply rule step by step");		
		buttonNext = new SmallButton(nextAction);
		buttonNext.setEnabled(true);
		
		Action closureAction = new EditorAction(project) {
			
			public void updateState() {
				setEnabled(true);
			}

			public void actionPerformed(ActionEvent e) {
				WaitingDialog waitDlg = new WaitingDialog(
						project,
						"Commit task to "+ruleApplyer.getName(),
						true) {
					// Volatile because interruption sets it from the dialog while doWork polls it
					// in its loop.
					volatile boolean stopped = false;
					protected void interruption() {
						stopped = true;
					}
					protected Object doWork() throws Exception {
						// Set before the loop, so step and saturate are treated as done once
						// saturation has started.
						finished = true;
						buttonStore.setEnabled(true);
						try {
							do {
	  							if(!ruleApplyer.apply()) {
	  								setEnabled(false);
	  								clear();
									// Above the forbid limit the saturated graph is not drawn at
									// all, leaving only the cleared view.
									if(ruleApplyer.getGraph().getVertexCount() <= Preferences.getForbidWholeGraphEditionLimit()) {
									 	edit();
									}
									enableButtons();
									// An empty string means success; the caller reacts only to
									// Exception results.
									return "";
								}
				  				labelLevel.setText("level: "+ruleApplyer.getCurrentLevel());
				  				labelRule.setText("rule applied: "+ruleApplyer.getCurrentRule().getName());								
							} while(!stopped);
							
							// Returned rather than thrown, so the caller can recognise a user stop
							// by its message.
							return new Exception("interrupted");
						}
						catch (Throwable e) {
							// Any throwable, including a script EvalError, is handed back as the
							// dialog result for the checks below.
							return e;
						}
					}
				};
				Object o = waitDlg.show(ruleApplyer.getName());
  				if((o instanceof bsh.EvalError) && scriptContext != null) {

  					JPanel p = new JPanel(new VerticalFlowLayout());
  					p.add(new JLabel(((EvalError)o).getMessage()));
  					p.add(new JButton(scriptContext.createDebugAction("Goto script error", (EvalError)o, ruleApplyer.getCurrentRule())));

  					JOptionPane.showMessageDialog(project.getFrame(),
  							p,
  							"Script error",
  							JOptionPane.ERROR_MESSAGE);	
  					Toolkit.getDefaultToolkit().beep();
  				}  else if(o instanceof Exception) {
					String msg = ""+o;
					// A user stop is recognised either by the "interrupted" message or by an
					// exception class whose name ends in "Interrupted". Its text is then replaced
					// by a hint that the partial graph can still be stored.
					if("interrupted".equals(((Exception)o).getMessage()) || o.getClass().getName().endsWith("Interrupted")) {
						msg = "you have interrupted the saturation process. Current graph can be stored.";
					}
					JOptionPane.showMessageDialog(project.getFrame(),
						msg,
						"interrupted by user",
						JOptionPane.ERROR_MESSAGE);		
					Toolkit.getDefaultToolkit().beep();
				}
			}
		};
		closureAction.putValue(Action.SMALL_ICON, IconFactory.getImageIcon("page-last.gif"));
		closureAction.putValue(Action.SHORT_DESCRIPTION, "Saturate graph");
		buttonClosure = new SmallButton(closureAction);
		
		toolbar2.add(buttonNext);
		toolbar2.add(buttonClosure);
		toolbar2.add(buttonStore);
		toolbar2.addSeparator(new Dimension(50,10));
		toolbar2.add(labelLevel);
		toolbar2.addSeparator(new Dimension(50,10));
		toolbar2.add(labelRule);	
		
		// Applies the initial finished state, so a new viewer shows step and saturate disabled.
		enableButtons();
		
		return toolbar2;
	}	

	private void enableButtons() {
		buttonNext.setEnabled(!finished);
		buttonClosure.setEnabled(!finished);
		// Storing is always allowed, whether the session is finished or not.
		buttonStore.setEnabled(true);
	}
}
