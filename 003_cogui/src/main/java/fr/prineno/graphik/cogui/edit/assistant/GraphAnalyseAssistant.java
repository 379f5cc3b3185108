/*
 * Implements an assistant that shows one panel: a fact selector beside a read-only statistics
 * area, and an Analyze button. Pressing the button saves the open editions and runs the counts and
 * redundancy tests inside a waiting dialog. It then puts the returned report in the text area and
 * focuses the results view. The selector is rebuilt whenever the project tree changes. Wizard
 * navigation and the work phase are switched off, so all the work goes through the button.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Worker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Statistics about the facts the user picks: the number of graphs, concepts, relations and
 * individuals, and the facts that are redundant by the solver's own test (a projection of the
 * graph into itself that merges two objects). Each fact gets a line in the results view; a
 * redundant one names its redundant objects.
 */
public class GraphAnalyseAssistant implements IAssistant2 {
  public static final ImageIcon ASSISTANT_ICON = IconFactory.getImageIcon("analyse.png");

  public static final String ASSISTANT_NAME = "Analyze facts...";

  public static final String ASSISTANT_SHORT_DESCRIPTION = "Statistics about facts";

  public static final String ASSISTANT_LONG_DESCRIPTION = "Compute statistics about facts, find redundancies";

  protected ICoguiProject pEnv;

  /**
   * These stay null until createSelectPanel runs. The Analyze button it builds is the only caller
   * of analyse shown, so they are set by the time analyse reads them.
   */
  private JPanel panel_select = null;
  private GraphSelectorPanel graphSelector = null;
  private JTextArea report = null;

  public GraphAnalyseAssistant(ICoguiProject pEnv) {
      this.pEnv = pEnv;
  }

  public String getName() {return ASSISTANT_NAME;}

  public ImageIcon getIcon() {return ASSISTANT_ICON;}

  public String getShortDescription() {return ASSISTANT_SHORT_DESCRIPTION;}

  public String getLongDescription() {return ASSISTANT_LONG_DESCRIPTION;}

  /**
   * Each call returns a fresh edition on a new placeholder CGraph that carries the assistant name.
   */
  public JGraphEdition getEdition() {return new CGraphEdition(pEnv, pEnv.getGraphSet(),
      new CGraph("_", ASSISTANT_NAME, null));}

  /**
   * A single panel: the Analyze button runs the work.
   */
  public boolean back() {return false;}

  public boolean next() {return false;}

  public boolean uniquePanel() {return true;}

  public JPanel createSelectPanel() {
      // Later calls return the cached panel, which also keeps the tree listener below from being
      // registered more than once.
      if (panel_select != null) return panel_select;
      JPanel panel = new JPanel(new BorderLayout(2, 2));
      JPanel selectorPanel = new JPanel(new GridLayout(0, 2));
      graphSelector = new GraphSelectorPanel(pEnv, pEnv.getProjectModel().getFactRoot(),
                                             "Select facts to analyze", "Selected facts",
                                             IconFactory.getFactIcon(false));
      // Any change to the project tree, of whatever kind, rebuilds the selector from the current
      // fact root, so added or removed facts show up.
      pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
          private void refreshGraphs() {graphSelector.updateTree(pEnv.getProjectModel().getFactRoot());}
          public void treeNodesChanged(TreeModelEvent e) {refreshGraphs();}
          public void treeNodesInserted(TreeModelEvent e) {refreshGraphs();}
          public void treeNodesRemoved(TreeModelEvent e) {refreshGraphs();}
          public void treeStructureChanged(TreeModelEvent e) {refreshGraphs();}
      });
      selectorPanel.add(graphSelector);
      report = new JTextArea(12, 30);
      report.setEditable(false);
      report.setLineWrap(true);
      report.setWrapStyleWord(true);
      JScrollPane reportPane = new JScrollPane(report);
      reportPane.setBorder(BorderFactory.createTitledBorder("Statistics"));
      selectorPanel.add(reportPane);
      panel.add(selectorPanel, BorderLayout.CENTER);

      JPanel actionPanel = new JPanel();
      JButton analyseButton = new JButton("Analyze", ASSISTANT_ICON);
      analyseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) { analyse(); }
      });
      actionPanel.add(analyseButton);
      panel.add(actionPanel, BorderLayout.SOUTH);
      panel_select = panel;
      return panel_select;
  }

  protected void analyse() {
      final ArrayList<CGraph> graphs = graphSelector.getGraphList();
      // An empty selection stops here with an error message and leaves the report as it was.
      if (graphs.size() == 0) {
          JOptionPane.showMessageDialog(pEnv.getFrame(), "select facts to analyze",
              "no graph", JOptionPane.ERROR_MESSAGE);
          return;
      }
      // doWork hands back either the report string or the exception it caught instead of throwing,
      // so the caller decides how to show it.
      WaitingDialog waitDlg = new WaitingDialog(pEnv, "Analyze facts", true) {
          protected Object doWork() throws Exception {
              try {
                  // The editions are saved before the analysis so that graphs still open in
                  // editors are read as last edited.
                  pEnv.saveEditions();
                  return analyse(graphs);
              } catch(Exception e) { return e; }
          }};
      Object o = waitDlg.show("analyzing facts");
      // An exception is printed and shown in an error box; any other non-null value is taken as
      // the report text.
      if (o instanceof Exception) {
          ((Exception)o).printStackTrace();
          JOptionPane.showMessageDialog(pEnv.getFrame(), o, "problem with analyze wizard",
                  JOptionPane.ERROR_MESSAGE);
      } else if (o != null) {
          report.setText(o.toString());
          // Moves the caret to the start so the totals line is in view rather than the end of the
          // text.
          report.setCaretPosition(0);
          pEnv.getViewHandler().getResultView().restoreFocus();
      }
  }

  /**
   * Counts the concepts, relations and individuals of each graph and of all of them, and tests
   * each graph for redundancy; one message per graph goes to the results view (a warning with the
   * redundant objects for a redundant graph). Returns the report shown in the panel.
   */
  protected String analyse(List<CGraph> graphs) throws Exception {
      // The results view is cleared so that it holds only this run's messages.
      pEnv.getViewHandler().getResultView().clearMessages();
      int conceptCount = 0, relationCount = 0, redundantCount = 0;
      // Individuals are kept in sets, so the same individual named by several concepts counts
      // once, and the summary uses the union over all graphs. Example: graphs with individuals {a,
      // b} and {b, c} each report 2, and the summary reports 3.
      Set<String> allIndividuals = new HashSet<String>();
      StringBuilder lines = new StringBuilder();
      for (CGraph g : graphs) {
          Set<String> individuals = new HashSet<String>();
          for (Concept c : g.getConcepts())
              if (!c.isGeneric()) individuals.add(c.getIndividual());
          // The concept count includes generic concepts, while the individual count covers only
          // non-generic ones.
          int concepts = g.getConcepts().size();
          int relations = g.getRelations().size();
          conceptCount += concepts;
          relationCount += relations;
          allIndividuals.addAll(individuals);
          Set<String> redundancies = new HashSet<String>();
          // A redundant graph gets a second solver run that lists its redundant objects. For an
          // irredundant graph the redundancies set stays empty, so its message names no objects.
          boolean redundant = !new Solver5(pEnv.getVocabulary(), g).isIrredundant();
          if (redundant) {
              redundantCount++;
              redundancies.addAll(new Solver5(pEnv.getVocabulary(), g).computeRedundancies());
          }
          String line = g.getName() + ": " + concepts + " concept(s), " + relations + " relation(s), "
              + individuals.size() + " individual(s)"
              + (redundant ? ", redundant (" + redundancies.size() + " redundant object(s))" : ", irredundant");
          lines.append(line).append('\n');
          // Redundant graphs are posted as warnings and the others as info, each with its
          // redundant objects and an empty action list.
          pEnv.getViewHandler().getResultView().addMessage(g, redundancies, redundant ? CoguiConstants.COGUI_WARNING : CoguiConstants.COGUI_INFO, line,
              new ArrayList<Action>());
      }
      String summary = graphs.size() + " graph(s), " + conceptCount + " concept(s), " + relationCount
          + " relation(s), " + allIndividuals.size() + " individual(s), " + redundantCount
          + " redundant graph(s)";
      // The report is the totals line, a blank line, then one line per graph in selection order.
      return summary + "\n\n" + lines;
  }

  /**
   * The Analyze button does the work; the wizard's work phase is not used.
   */
  public boolean doTheWork(Worker.Task task) {
      return false;
  }

  public boolean terminateTheWork(Worker.Task task) {
      return false;
  }

  public boolean doBackground() {return true;}

}
