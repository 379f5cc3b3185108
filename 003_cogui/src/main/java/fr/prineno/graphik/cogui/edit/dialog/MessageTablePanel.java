/*
 * Shows project messages (errors, warnings, info and project notices) in a sortable table and
 * links each row to the graph, rule or type hierarchy it concerns. The addMessage overloads append
 * to the shared messages list, which MessageTableModel reads through a TableSorter; every lookup
 * first maps the view row back to a list index with modelIndex. Selecting a row highlights the
 * concerned objects and edges in an edition that is already open. Double-click opens the concerned
 * edition through editConcernedObjects, and right-click shows a popup with the message's own
 * actions. Dragging a row exports its graph.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CoguiConstants;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.transfer.ProjectTransferableTreeNode;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MessageTablePanel extends JPanel {
  /**
   * Colour handed to every highlight call; the one-argument constructor uses red.
   */
  protected Color hcolor;

  /**
   * Backing list kept in insertion order; the table model reads rows straight from it, so each
   * change must be followed by a fire event on the wrapped model or the view goes stale.
   */
  ArrayList<ErrorMessage> messages = new ArrayList<ErrorMessage>();
  /**
   * Wraps MessageTableModel; once the user sorts, view rows no longer match list indexes, which is
   * why every lookup goes through modelIndex.
   */
  protected TableSorter tabModel = null;
  protected JTable jTable = null;

  protected ICoguiProject pEnv;

  public MessageTablePanel(ICoguiProject pEnv) {
    this(pEnv, Color.red);
  }

  public MessageTablePanel(ICoguiProject pEnv, Color highlight_color) {
    this.pEnv = pEnv;
    this.hcolor = highlight_color;
    setLayout(new BorderLayout());

    tabModel = new TableSorter(new MessageTableModel());
    jTable = new JTable(tabModel);

    jTable.setDragEnabled(true);
    // Dragging a row goes through MessageTransferHandler, which only produces data for messages
    // that carry a graph.
    jTable.setTransferHandler(new MessageTransferHandler());
    // only one row will be selected
    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    TableColumn column = null;
		
		    // first column : print the error icon
		    column = jTable.getColumnModel().getColumn(0);
		    // Fixed 20 pixel column that only holds the message type icon.
		    column.setMaxWidth(20);
		    column.setMinWidth(20);
		    column.setResizable(false);
		
		    // second column : origin
		    column = jTable.getColumnModel().getColumn(1);
		    column.setMinWidth(50);
		    column.setPreferredWidth(100);
		
		    // third column : description with a custom cell renderer which
    // allows
		    // multiline cells
		    column = jTable.getColumnModel().getColumn(2);
		    column.setPreferredWidth(400);
		    // The wrapping renderer also raises the height of each row to fit its text, overriding
		    // the default height of 20 set below.
		    column.setCellRenderer(new DescriptionCellRenderer());

    // The header is handed to the sorter, which the tooltip says reacts to header clicks to change
    // the sort order.
    tabModel.setTableHeader(jTable.getTableHeader());
    jTable.getTableHeader().setToolTipText("Click to specify sorting");
    jTable.setRowHeight(20);

    JScrollPane scrollPane = new JScrollPane();
    this.add(scrollPane, BorderLayout.CENTER);
    scrollPane.setViewportView(jTable);

    // The listener is on the panel, not the table: losing focus removes any highlight left in the
    // focused graph edition.
    addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        Edition edition = pEnv.getViewHandler().getFocusedEdition();
        if (edition != null && edition instanceof JGraphEdition) {
          ((JGraphEdition) edition).unHighlight();
        }
      }
    });

    // Ask to be notified of selection changes.
    ListSelectionModel rowSM = jTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {

        // Ignore extra messages.
        if (e.getValueIsAdjusting())
          return;

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        // With nothing selected, any highlight shown for a previous row is removed.
        if (lsm.isSelectionEmpty()) {
          Edition edition = pEnv.getViewHandler().getFocusedEdition();
          if (edition != null && edition instanceof JGraphEdition) {
            ((JGraphEdition) edition).unHighlight();
          }
        } else {
          // Find out which indexes are selected.
          int selectedRow = lsm.getMinSelectionIndex();
          // Converts the view row to a list index, because sorting reorders rows only in the view.
          int selectedMessage = tabModel.modelIndex(selectedRow);
					ErrorMessage errmsg = messages.get(selectedMessage);

          // A graph message only acts when an edition for that graph id is already open. A reduced
          // CGraphEdition is re-edited so that the concerned objects are shown. Any other edition
          // is brought to the front and highlighted directly.
          if (errmsg.getGraph() != null) {
            Edition ed = pEnv.getEditionHandler().getEdition(
                errmsg.getGraph().getId());
            if (ed != null) {
              if (ed instanceof CGraphEdition
                  && ((CGraphEdition) ed).isReduced()) { // representation is
                // reduced
                // edit the
                // concerned objects
                editConcernedObjects(errmsg, false);
                // highlight is done in editConcernedObjects
              } else {
                // to modify the focus
                pEnv.getEditionHandler().selectEdition(ed);

                if (ed instanceof JGraphEdition) {
                  ((JGraphEdition) ed).highlight(errmsg.concerned_objs,
                      errmsg.concerned_edges, hcolor);
                }
              }
            }
          } else if (errmsg.numTypeHierarchy > 0
              && pEnv.getEditionHandler().getEdition(errmsg.numTypeHierarchy) != null) {
            // This branch needs numTypeHierarchy > 0 and an open edition, while
            // editConcernedObjects accepts 0, so a hierarchy numbered 0 opens only by double-click
            // or from the popup.
            editConcernedObjects(errmsg, true);
            // highlight is done in editConcernedObjects
          }
        }
      }
    });

    // mouse click = edit the concerned graph
    jTable.addMouseListener(new MouseAdapter() {
      // Double-click opens the concerned edition even if it is not open yet, unlike plain
      // selection.
      public void mouseClicked(MouseEvent e) {
        ListSelectionModel lsm = jTable.getSelectionModel();
        if (!lsm.isSelectionEmpty()) {
          if (e.getClickCount() == 2) { // double click
            // Find out which indexes are selected.
            int selectedRow = lsm.getMinSelectionIndex();
            int selectedMessage = tabModel.modelIndex(selectedRow);
						ErrorMessage errmsg = messages.get(selectedMessage);

            editConcernedObjects(errmsg, false);
          }
        }
      }

      public void mouseReleased(MouseEvent e) {
        ListSelectionModel lsm = jTable.getSelectionModel();
        if (!lsm.isSelectionEmpty()) {
          // The popup acts on the selected row, not necessarily on the row under the pointer, and
          // appears only when some row is selected.
          if (e.getClickCount() == 1
              && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) // right
          // click
          {

            // Find out which indexes are selected.
            int selectedRow = lsm.getMinSelectionIndex();
            int selectedMessage = tabModel.modelIndex(selectedRow);
						ErrorMessage errmsg = messages.get(selectedMessage);

            JPopupMenu menu = new JPopupMenu();

            // The message's own actions come first, after a separator; a null or empty list adds
            // nothing.
            ArrayList<Action> actions = errmsg.getActions();
            if (actions != null && actions.size() > 0) {
              menu.addSeparator();
              for (int i = 0; i < actions.size(); i++)
                menu.add(actions.get(i));
            }
            // Same path as double-click, so the concerned edition is opened if needed and then
            // highlighted.
            menu.add(new AbstractAction("Show it on graph", null) {
              public void actionPerformed(ActionEvent evt) {
                editConcernedObjects(errmsg, true);
              }
            });
            menu.addSeparator();
            menu.add(new AbstractAction("Clear message list", null) {
              public void actionPerformed(ActionEvent evt) {
                clearMessages();
              }
            });
            menu.show(jTable, e.getX(), e.getY());
          }
        }
      }
    });

  }

  /**
   * Picks the edition to open in a fixed order: type hierarchy first (numTypeHierarchy is -1 when
   * there is none), then default rule, rule, large graph, ordinary graph. A message with neither a
   * hierarchy nor a graph opens nothing and so gets no highlight. The forceEdit flag is not read
   * in this body.
   */
  protected void editConcernedObjects(ErrorMessage errmsg, boolean forceEdit) {
    JGraphEdition edition = null;

    if (errmsg.numTypeHierarchy >= 0) { // types hierarchy
      edition = pEnv.editHierarchy(errmsg.numTypeHierarchy);
    } else if (errmsg.getGraph() != null) { // graph or rule
      // DefaultRule is tested before Rule, so a default rule is opened within the project's
      // default rule set rather than through editRule.
      if (errmsg.getGraph() instanceof DefaultRule) {
        edition = pEnv.editGraph(pEnv.getDefaultRuleSet(), errmsg.getGraph());
        if (edition != null)
          pEnv.getEditionHandler().selectEdition(errmsg.getGraph().getId());
      } else if (errmsg.getGraph() instanceof Rule) {
        edition = pEnv.editRule((Rule) errmsg.getGraph());
        if (edition != null)
          pEnv.getEditionHandler().selectEdition(errmsg.getGraph().getId());
      } else if (errmsg.getGraph().getVertexCount() > Preferences
          .getPreferredWholeGraphEditionLimit()) { // graph that we usually
        // want to reduce
        edition = pEnv.editGraph(
            errmsg.getGraphSet() == null ? pEnv.getGraphSet()
                : errmsg.getGraphSet(), errmsg.getGraph(), true, true,
            errmsg.concerned_objs);
      } else {
        // Uses the graph set stored with the message and falls back to the project's graph set
        // when the message has none.
        edition = pEnv.editGraph(
            errmsg.getGraphSet() == null ? pEnv.getGraphSet()
                : errmsg.getGraphSet(), errmsg.getGraph());
        if (edition != null)
          pEnv.getEditionHandler().selectEdition(errmsg.getGraph().getId());
      }
    }

    // Highlighting happens once, after whichever branch returned an edition.
    if (edition != null)
      edition.highlight(errmsg.concerned_objs, errmsg.concerned_edges, hcolor);
  }

  /**
   * Adds a graph message without a graph set, so editConcernedObjects later falls back to the
   * project's graph set.
   */
  public void addMessage(CGraph graph, Set<String> concerned_objs,
      Set<IEdge> concerned_edges, int message_type, String message,
      ArrayList<Action> actions) {
    addMessage(graph, concerned_objs, concerned_edges, message_type, message,
        actions, null);
  }

  public void addMessage(CGraph graph, Set<String> concerned_objs,
      Set<IEdge> concerned_edges, int message_type, String message,
      ArrayList<Action> actions, GraphSet graphSet) {
		messages.add(new ErrorMessage(graph, concerned_objs, concerned_edges,
        message_type, message, actions, graphSet));
    // Signals a full data change rather than a single inserted row; the view rereads every row
    // either way.
    tabModel.getTableModel().fireTableDataChanged();
  }

  public void addMessage(int num_hierarchy, Set<String> concerned_objs,
      Set<IEdge> concerned_edges, int message_type, String message,
      ArrayList<Action> actions) {
		messages.add(new ErrorMessage(num_hierarchy, concerned_objs,
        concerned_edges, message_type, message, actions));
    // The message was appended, so its index is size - 1; with 4 messages the inserted row is 3.
    tabModel.getTableModel().fireTableRowsInserted(messages.size() - 1,
        messages.size() - 1); // one line has been added
  }

  public void addMessage(int message_type, String message,
      ArrayList<Action> actions) {
		messages.add(new ErrorMessage(message_type, message, actions));
    tabModel.getTableModel().fireTableRowsInserted(messages.size() - 1,
        messages.size() - 1); // one line has been added
  }

  /**
   * The count is read before clearing so that the deleted range is still known: 3 messages fire
   * rows 0 to 2. An empty list fires nothing, which avoids an invalid range of 0 to -1.
   */
  public void clearMessages() {
    int nb_messages = messages.size();
    if (nb_messages > 0) {
      messages.clear();
      tabModel.getTableModel().fireTableRowsDeleted(0, nb_messages - 1);
    }
  }

  /**
   * One table row. Its origin is a type hierarchy (numTypeHierarchy is not -1), a graph, or
   * neither for plain control messages, and this decides both the "In graph" text and what a click
   * opens.
   */
  protected final class ErrorMessage {
    /**
     * -1 means the message is not about a type hierarchy.
     */
    private int numTypeHierarchy = -1;
    private Set<String> concerned_objs = null;
    private Set<IEdge> concerned_edges = null;
    private CGraph _graph = null;
    private String message = null;
    private int message_type = 0;
		/**
		 * Every constructor replaces this with its argument, so it may be null; the popup code
		 * checks for that.
		 */
		private ArrayList<Action> actions = new ArrayList<Action>();
    private GraphSet graphSet = null;

    ErrorMessage(CGraph graph, Set<String> concerned_objs,
        Set<IEdge> concerned_edges, int message_type, String text,
				ArrayList<Action> actions, GraphSet graphSet) {
      this.message = text;
      this.message_type = message_type;
      this.concerned_objs = concerned_objs;
      this.concerned_edges = concerned_edges;
      this._graph = graph;
      this.actions = actions;
      this.graphSet = graphSet;
    }

    ErrorMessage(CGraph graph, Set<String> concerned_objs,
        Set<IEdge> concerned_edges, int message_type, String text,
				 ArrayList<Action> actions) {
      this(graph, concerned_objs, concerned_edges, message_type, text, actions,
          null);
    }

    /**
     * Control message with no graph, hierarchy or concerned objects; its origin reads "Control
     * CoGui" and clicking it opens nothing.
     */
    ErrorMessage(int message_type, String text, ArrayList<Action> actions) {
      this.message = text;
      this.message_type = message_type;
      this.actions = actions;
    }

    /**
     * The first argument becomes numTypeHierarchy and no graph is set, so selection follows the
     * hierarchy path.
     */
    ErrorMessage(int type, Set<String> concerned_objs,
        Set<IEdge> concerned_edges, int message_type, String text,
				 ArrayList<Action> actions) {
      this.message = text;
      this.message_type = message_type;
      this.concerned_objs = concerned_objs;
      this.concerned_edges = concerned_edges;
      this.numTypeHierarchy = type;
      this.actions = actions;
    }

    private CGraph getGraph() {
      return _graph;
    }

    int getMessageType() {
      return message_type;
    }

    String getMessage() {
      return message;
    }

		ArrayList<Action> getActions() {
      return actions;
    }

    GraphSet getGraphSet() {
      return graphSet;
    }

    /**
     * The hierarchy is checked before the graph, so a hierarchy number wins.
     * Vocabulary.RELATION_TYPE gives "Relation types hierarchy", and any other value except -1
     * gives "Vocabulary".
     */
    String getOrigin() {
      if (numTypeHierarchy != -1) {
        switch (numTypeHierarchy) {
        case Vocabulary.CONCEPT_TYPE:
          return "Concept types hierarchy";
        case Vocabulary.RELATION_TYPE:
          return "Relation types hierarchy";
        case Vocabulary.NESTING_TYPE:
          return "Nesting types hierarchy";
        default:
          return "Vocabulary";
        }
      }

      else if (_graph != null)
        return _graph.getName();

      else
        return "Control CoGui";
    }
  }

  public int getMessageCount() {
    return messages.size();
  }

  protected class MessageTableModel extends AbstractTableModel {
    /**
     * Icons are loaded once per model and shared by all rows of the same type.
     */
    final ImageIcon error_icon = IconFactory.getImageIcon("error.png");
    final ImageIcon warning_icon = IconFactory.getImageIcon("warn.gif");
    final ImageIcon info_icon = IconFactory.getImageIcon("about16.gif");
    final ImageIcon proj_icon = IconFactory.getImageIcon("valid.gif");

    private String[] column_names = { "-", "In graph", "Description" };

    public MessageTableModel() {
    }

    public String getColumnName(int col) {
      return column_names[col];
    }

    public int getColumnCount() {
      return column_names.length;
    }

    public int getRowCount() {
      return messages.size();
    }

    /**
     * Null cells get a placeholder: the icon column shows the error icon, and a message with null
     * text or a graph with a null name shows "?".
     */
    public Object getValueAt(int row, int col) {
      Object o = getValueAt2(row, col);

      if (o == null) {
        if (col == 0)
          return error_icon;
        else
          return "?";
      } else
        return o;
    }

    public Object getValueAt2(int row, int col) {

			// The row is a list index; the sorter is expected to pass model rows here.
			ErrorMessage msg = messages.get(row);

      switch (col) {
      case 0: {
        switch (msg.getMessageType()) {
        case CoguiConstants.COGUI_ERROR: // erreur - mal formations
          return error_icon;
        case CoguiConstants.COGUI_WARNING:
          return warning_icon;
        case CoguiConstants.COGUI_INFO:
          return info_icon;
        case CoguiConstants.COGUI_PROJ:
          return proj_icon;
        default:
          return info_icon;
        }
      }

      case 1:
        return msg.getOrigin();

      case 2:
        return msg.getMessage();

      // Column -1 is how the transfer handler gets the whole ErrorMessage rather than a display
      // value.
      default:
        // any other column (e.g. -1) gives the message itself
        return messages.get(row);
      }
    }

    /**
     * The class comes from the value in row 0, so column 0 reports ImageIcon and JTable's default
     * icon renderer draws the image instead of text.
     */
    public Class getColumnClass(int c) {
      Object o = getValueAt(0, c);
      Class cl = null;
      if (o != null)
        cl = o.getClass();

      if (cl == null) {
        try {
          cl = Class.forName("String");
        } catch (ClassNotFoundException e) {
        }
      }

      return cl;
    }
  }

  public class DescriptionCellRenderer extends JTextArea implements
      TableCellRenderer {
    public DescriptionCellRenderer() {
      this.setLineWrap(true);
      this.setWrapStyleWord(true);
      setMargin(new Insets(2, 5, 2, 5));
    }

    /**
     * The renderer first takes the column width so its preferred height reflects the wrapped
     * lines, then uses that height for the row.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {

      // Set its text.
      setText((String) value);
      setSize(table.getColumnModel().getColumn(column).getWidth(),
          getPreferredSize().height);

      // Fix the row height.
      if (table.getRowHeight(row) != getPreferredSize().height) {
        // The row height is changed only when it differs, so an unchanged row does not trigger a
        // resize and repaint on every render.
        table.setRowHeight(row, getPreferredSize().height);
      }

      // Color the cell according to selection.
      setBackground(isSelected ? table.getSelectionBackground() : table
          .getBackground());
      setForeground(isSelected ? table.getSelectionForeground() : table
          .getForeground());

      return this;
    }

  }

  /**
   * Drags export only COPY data: the graph of the dragged message, wrapped as a project tree node.
   */
  public class MessageTransferHandler extends TransferHandler {

    // needed to determine source of Drag
    JTable table;

    protected Transferable createTransferable(JComponent c) {
      if (c instanceof JTable) {
        table = (JTable) c;
        // The selected row is read with column -1, which returns the ErrorMessage itself.
        // Hierarchy and control messages have no graph, so they fall through to null and no drag
        // data is created.
        ErrorMessage msg = (ErrorMessage) tabModel.getValueAt(
            table.getSelectedRow(), -1);
        CGraph transferableG = msg.getGraph();
        if (transferableG != null) {
          return new ProjectTransferableTreeNode(transferableG);
        }
      }
      return null;
    }

    public int getSourceActions(JComponent c) {
      return COPY;
    }
  }
}
