/*
 * Combines several selected fact graphs into one by repeated summation with Solver5, optionally
 * normalizing and adding the knowledge base's individual graphs, and can store the result as a new
 * graph in the project. The work is started by the Sum button on the select panel, not by the
 * wizard's doTheWork, which returns false. sum runs its work inside a WaitingDialog: doWork
 * returns either an empty string or the caught exception, and sum inspects that value after show
 * returns. The select panel must be built first, because sum reads the selector and option widgets
 * it creates.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectModel;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.edit.util.Worker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class SumAndNormalizeAssistant implements IAssistant2 {
  public static final ImageIcon ASSISTANT_ICON = IconFactory.getImageIcon("sum_graph.gif");

  public static final String ASSISTANT_NAME = "Sum and Normalize facts...";

  public static final String ASSISTANT_SHORT_DESCRIPTION = "Sum and normalize a set of facts";

  public static final String ASSISTANT_LONG_DESCRIPTION = "Sum and normalize fact graphs in an importable graph";

  protected ICoguiProject pEnv;
  
  /**
   * Cached select panel; the widget fields below are created along with it and stay null until
   * createSelectPanel runs.
   */
  private JPanel panel_select = null;

  private JTextField textField = null;
  private JCheckBox checkStore = null;
  private JCheckBox checkNormalize = null;
  private JCheckBox checkIndividualGraphs = null;
  private JComboBox combo = null;
  private GraphSelectorPanel graphSelector = null;
  
  public SumAndNormalizeAssistant(ICoguiProject pEnv) {
      this.pEnv = pEnv;
  }

  public String getName() {return ASSISTANT_NAME;}

  public ImageIcon getIcon() {return ASSISTANT_ICON;}

  public String getShortDescription() {return ASSISTANT_SHORT_DESCRIPTION;}

  public String getLongDescription() {return ASSISTANT_LONG_DESCRIPTION;}

  /**
   * Builds a new edition on a fresh empty graph on every call; no code here links it to the sum
   * result.
   */
  public JGraphEdition getEdition() {return new CGraphEdition(pEnv, pEnv.getGraphSet(),
      new CGraph("_", ASSISTANT_NAME, null));}

  /**
   * Neither navigation step is allowed; everything happens on the single panel, as uniquePanel
   * reports.
   */
  public boolean back() {return false;}

  public boolean next() {return false;}
  
  /**
   * Built once and cached. The left column is the fact selector, rebuilt from the fact root on any
   * project-model change; the right column holds the storage options. Normalize starts checked and
   * individual-graph closure unchecked.
   */
  public JPanel createSelectPanel() {
      if (panel_select != null) return panel_select;
      JPanel panel = new JPanel(new BorderLayout(2, 2));
      
      JPanel selectorPanel = new JPanel(new GridLayout(0, 2));
      
      graphSelector = new GraphSelectorPanel(pEnv, pEnv.getProjectModel().getFactRoot(),
                                             "Select facts to sum", "Selected facts",
                                             IconFactory.getFactIcon(false));
      pEnv.getProjectModel().addTreeModelListener(new TreeModelListener() {
          private void refreshGraphs() {graphSelector.updateTree(pEnv.getProjectModel().getFactRoot());}
          public void treeNodesChanged(TreeModelEvent e) {refreshGraphs();}
          public void treeNodesInserted(TreeModelEvent e) {refreshGraphs();}
          public void treeNodesRemoved(TreeModelEvent e) {refreshGraphs();}
          public void treeStructureChanged(TreeModelEvent e) {refreshGraphs();}
      });
      selectorPanel.add(graphSelector);
      
      selectorPanel.add(getJPanelList());
      panel.add(selectorPanel, BorderLayout.CENTER);
      
      JPanel actionPanel = new JPanel();
      JPanel checkPanel = new JPanel(new GridLayout(2, 1));
      checkNormalize = new JCheckBox("Normalize");
      checkNormalize.setSelected(true);
      checkPanel.add(checkNormalize);
      checkIndividualGraphs = new JCheckBox("Individual graphs closure");
      checkIndividualGraphs.setSelected(false);
      checkPanel.add(checkIndividualGraphs);
      JButton jbuttonRules = new JButton("Sum");
      jbuttonRules.setIcon(IconFactory.getImageIcon("sum_graph.gif"));
      // This button is the only path that runs sum.
      jbuttonRules.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) { sum(); }
      });
      actionPanel.add(checkPanel);
      actionPanel.add(jbuttonRules);
      panel.add(actionPanel, BorderLayout.SOUTH);
      panel_select = panel;
      return panel_select;
  }
  
  /**
   * Storage options stay disabled until "store resulting graph" is ticked; the check box listener
   * enables or disables the name field, both labels and the set combo together.
   */
  private JPanel getJPanelList() {
      JPanel panelList = new JPanel(new VerticalFlowLayout());
      JideTitledBorder titleTree = new JideTitledBorder(new PartialGradientLineBorder(
              new Color[]{new Color(0,0,128), UIDefaultsLookup.getColor("control")}, 2, PartialGradientLineBorder.NORTH),
              "Store resulting graph in project", JideTitledBorder.LEADING, JideTitledBorder.TOP);
      panelList.setBorder(BorderFactory.createCompoundBorder(titleTree,
              BorderFactory.createEmptyBorder(2, 0, 0, 0)));
      final JLabel graphNameLabel = new JLabel("Graph name");
      graphNameLabel.setEnabled(false);
      final JLabel setNameLabel = new JLabel("Set of facts");
      setNameLabel.setEnabled(false);
      
      checkStore = new JCheckBox("store resulting graph");
      checkStore.setSelected(false);
      panelList.add(checkStore);
      checkStore.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              textField.setEnabled(checkStore.isSelected());
              graphNameLabel.setEnabled(checkStore.isSelected());
              textField.setEnabled(checkStore.isSelected());
              setNameLabel.setEnabled(checkStore.isSelected());
              combo.setEnabled(checkStore.isSelected());
          }
      });
          
      textField = new JTextField("");
      textField.setEnabled(false);
      panelList.add(graphNameLabel);
      panelList.add(textField);
          
      // Set names are the fact root's children as strings, gathered in a TreeSet so they appear
      // sorted and without duplicates. The list is read only here and not refreshed afterwards.
      ProjectModel.ProjectNode node = pEnv.getProjectModel().getFactRoot();
      TreeSet sets = new TreeSet();
      for(int i=0;i<node.getChildCount();i++) {
          Object set = node.getChildAt(i);
          sets.add(set.toString());
      }
      panelList.add(setNameLabel);
      combo = new JComboBox(sets.toArray());
      combo.setEnabled(false);
      panelList.add(combo);
      return panelList;
  }
  
  /**
   * At least one fact graph must be selected; otherwise an error is shown and the waiting dialog
   * is never opened.
   */
  protected void sum() {
      final ArrayList<CGraph> graphs = graphSelector.getGraphList();
      if (graphs.size() == 0) {
          JOptionPane.showMessageDialog(pEnv.getFrame(), "select facts for summation",
              "no graph", JOptionPane.ERROR_MESSAGE);
          return;
      }
      
      // Exceptions from the work are caught inside doWork and returned as its value, so they reach
      // sum through show instead of propagating.
      WaitingDialog waitDlg = new WaitingDialog(pEnv, "Commit to cogitant", true) {
      protected Object doWork() throws Exception {
      try {
          pEnv.saveEditions();
    
          CGraph sumGraph = null;
          // Several graphs are folded left to right: the first graph starts the sum and each next
          // one is summed into it with a new Solver5, normalizing at each step when the box is
          // checked. Example: A, B, C give sum(sum(A, B), C).
          if(graphs.size()!=1) {
              for (CGraph g : graphs) {
                  if (sumGraph == null)
                  sumGraph = g;
                  else {
                  Solver5 solver = new Solver5(pEnv.getVocabulary(), sumGraph);
                  sumGraph = solver.sum(g, checkNormalize.isSelected());
                  }
              }
          } else {
              // A single graph is cloned and only the clone is passed to normalize.
              sumGraph = (CGraph)graphs.get(0).clone();
              Solver5 solver = new Solver5(pEnv.getVocabulary(), sumGraph);
              if(checkNormalize.isSelected()) solver.normalize(sumGraph);
          }
          // Each individual graph is then summed in, always with normalization whatever the
          // Normalize box says.
          if(checkIndividualGraphs.isSelected()) {
              Iterator<CGraph> iGraphIterator = pEnv.getKnowledgeBase().getIndividualGraphSet().iteratorGraphs();
              while(iGraphIterator.hasNext()) {
                  Solver5 solver = new Solver5(pEnv.getVocabulary(), sumGraph);
                  sumGraph = solver.sum(iGraphIterator.next(), true);
              }
          }
    
          // The result is posted to the result view with an empty id set and no actions before any
          // storing is tried, so it is shown even if storing then fails.
          ArrayList<Action> actions = new ArrayList<Action>();
          pEnv.getViewHandler().getResultView().addMessage(sumGraph, new HashSet<String>(),
              CoguiConstants.COGUI_INFO, "sum graphs into "+sumGraph.getName(), actions);
          pEnv.getViewHandler().getResultView().restoreFocus();
          
          // Storing needs a non-blank name that finds no existing graph set by label; otherwise an
          // exception is returned and reported. The graph is then named, assigned to the chosen
          // set, added to both the project model and the knowledge base, and the project view is
          // refreshed and focused on it.
          if(checkStore.isSelected()) {
              String graph_name = textField.getText().trim();
              if(graph_name.trim().length()==0 || pEnv.getKnowledgeBase().searchGraphSetByLabel(graph_name)!=null) {
                  throw new Exception("Sum graph is built but not copied into the project. "+
                      "Please, give an original name for the file to insert. \n"+
                      "Resulting sum graph can alternatively be dropped from result view into the project tree.");
              }
              sumGraph.setName(graph_name);
              sumGraph.setSet(combo.getSelectedItem().toString());
              pEnv.getProjectModel().insertInModel(sumGraph);
              pEnv.getKnowledgeBase().addGraph(sumGraph);
              pEnv.reloadProjectModel();
              pEnv.getViewHandler().getProjectView().selectGraph(sumGraph);
              pEnv.dirtyGraphSet();
              pEnv.getViewHandler().getProjectView().restoreFocus();
          }
          return "";
      } catch(Exception e) { return e; }}};
      // A returned exception is printed and shown in an error dialog; the empty string means
      // success.
      Object o = waitDlg.show("cogitant");
      if (o instanceof Exception) {
          ((Exception)o).printStackTrace();
          JOptionPane.showMessageDialog(pEnv.getFrame(), o, "problem with sum and normalize wizard",
                  JOptionPane.ERROR_MESSAGE);
      }
  }
   
  public boolean uniquePanel() {return true;}
  
  /**
   * The wizard's work methods do nothing and report false, since summation is driven by the Sum
   * button.
   */
  public boolean doTheWork(Worker.Task task) {
      return false;
  }

  public boolean terminateTheWork(Worker.Task task) {
      return false;
  }
  
  public boolean doBackground() {return true;}

}
