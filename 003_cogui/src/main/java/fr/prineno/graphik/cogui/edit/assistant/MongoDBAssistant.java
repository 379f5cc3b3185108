/*
 * Lets the user connect to a MongoDB database and move graphs between it and the open project.
 * createSelectPanel stacks two cards: a connection card and a tabbed card with Import, Export and
 * Query tabs. The tabbed card is shown only after connect() succeeds and refreshGraphList has
 * filled the import table. Export writes a chosen fact as COGXML text into the graphs collection,
 * keyed by name. Import parses a stored document back into a new fact of the project. The db field
 * and the graphDescriptors list are the state these steps share.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.WriteConcern;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.io.CogxmlReader;
import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.dialog.GraphSelectorPanel;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.ProjectModel;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.NumericTextField;
import fr.prineno.graphik.cogui.edit.util.TableSorter;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.edit.util.Worker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Also acts as the renderer for the import table's String cells, so one instance serves as both
 * assistant and renderer.
 */
public class MongoDBAssistant implements IAssistant2, TableCellRenderer {
  
  public static final ImageIcon ASSISTANT_ICON         = IconFactory.getImageIcon("mongodb.png");
  public static final String    ASSISTANT_NAME         = "MongoDB Assistant";
  public static final String    ASSISTANT_SHORT_DESCRIPTION  = "An assistant to work with a MongoDB base";
  public static final String    ASSISTANT_LONG_DESCRIPTION  = "This wizard allows you to work with graphs stored in a database MongoDB, to apply rules and ask queries";
   
  protected ICoguiProject project;
  /**
   * Nothing in this class changes state from 0, so back() answers false unless a subclass raises
   * it.
   */
  protected int state = 0;

  /**
   * The host and database fields are read anew by each connect(), trimmed, and must not be blank.
   */
  private JTextField  urlTextField      = new JTextField(40);
  private JTextField  dbNameTextField   = new JTextField(20);
  /**
   * The port is passed to the driver as getIntValue() returns it; this class does no range check
   * of its own.
   */
  private NumericTextField  portTextField      = new NumericTextField(5);

  // cardPanel is a JPanel that uses CardLayout.
  private CardLayout cl = new CardLayout();
  /**
   * Holds two cards, "connect" and "tabbed", added by createSelectPanel; the names passed to
   * cl.show must match them.
   */
  private JPanel cardPanel = new JPanel(cl);
  
  /**
   * Null until the first successful connect(). The export and import actions that use it sit on
   * the tabbed card, which is shown only after connecting.
   */
  protected DB db = null ;

  /** The collection of the database that holds the graphs: one document {name, nature, cogxml} a graph. */
  public static final String GRAPH_COLLECTION = "graphs";

  /** The graphs of the database, as the import table lists them. */
  private ArrayList<DBObject> graphDescriptors = new ArrayList<DBObject>();
  /**
   * Created by initJTable while the import tab is built. refreshGraphList notifies it, so
   * createSelectPanel must have run before any refresh.
   */
  private MongoGraphTableModel graphTableModel = null;
  
  /**
   * The project supplies the frame for dialogs, the project model, the vocabulary and the edition
   * handlers used throughout.
   */
  public MongoDBAssistant(ICoguiProject project) {
      this.project = project;
  }

     // abstract methods
  public boolean uniquePanel() 
  {
    return true;
  }
    
  public boolean next() { return true; }
  
  /**
   * Back is allowed only once state has moved past its initial 0.
   */
  public boolean back() { if (state>0) return true; else return false; }
  
  public String getName() { return ASSISTANT_NAME; }  
  
  public ImageIcon getIcon() { return ASSISTANT_ICON; }
  
  public String getShortDescription() { return ASSISTANT_SHORT_DESCRIPTION; }

  public String getLongDescription() { return ASSISTANT_LONG_DESCRIPTION; }
  
  /**
   * Checks the host and database name fields, then opens a new client and swaps it in for the
   * previous one. It returns false after an error dialog if a field is blank or any exception is
   * thrown, for example when the host is unreachable. It returns true only once db points at the
   * new database.
   */
  protected boolean connect()
  {
    if (urlTextField.getText().trim().length() == 0)
    {
      JOptionPane.showMessageDialog(project.getFrame(),
                                    "Please give a host name (or IP address) to connect",
                                    "unable to connect",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (dbNameTextField.getText().trim().length() == 0)
    {
      JOptionPane.showMessageDialog(project.getFrame(),
                                    "Please give a database name (will be created if it doesn't exist)",
                                    "unable to connect",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    String host = urlTextField.getText().trim();
    String dbName = dbNameTextField.getText().trim();
    Mongo mongo = null;
    try
    {        
        mongo = new Mongo( host,portTextField.getIntValue() );

        // The list of database names is used only to report whether the name is new. getDB still
        // returns a handle for a missing database, which MongoDB creates on its first write.
        List<String> dataBaseNames = mongo.getDatabaseNames();
        if (!dataBaseNames.contains(dbName)) {
          System.out.println("The database " + dbName + " doesn't exist. A new instance is created");
        }
        DB newDb = mongo.getDB( dbName );
        System.out.println( "Connected to " + newDb.getName() + " MongoDB " + 2 + "." + 7 +  " database at " + mongo.getAddress());
        // The old client is closed only after the new one has connected, so a failed reconnect
        // leaves the previous db in use.
        if (db != null) db.getMongo().close();
        db = newDb;
        return true;
    } catch ( Exception e )
    {
      // Close the client opened by this failed attempt before reporting the error.
      if (mongo != null) mongo.close();
      JOptionPane.showMessageDialog( project.getFrame(),
                                     "Connection to MongoDB failed\nDetails:" + e,
                                     "unable to connect",
                                     JOptionPane.ERROR_MESSAGE );
    }
    return false;
  }
  
  /**
   * Builds the first card with the host, port and database fields plus Connect and Cancel. Connect
   * moves to the tabbed card only when connect() returns true.
   */
  protected JPanel createConnectionPanel()
  {       
    JPanel identificationPanel = new JPanel( new BorderLayout() );
    identificationPanel.add(new JLabel("<html><h2>Please enter <bold>MongoDB address</bold> to connect</h2></html>"), BorderLayout.NORTH);
    JPanel centerPanel = new JPanel( new VerticalFlowLayout() );
    // host, fields & panel
    JPanel connectPanel = new JPanel( new FlowLayout(FlowLayout.LEADING) );
    connectPanel.add( new JLabel( "Host:" ) );
    connectPanel.add( urlTextField );
    connectPanel.add( new JLabel( "Port:" ) );
    connectPanel.add( portTextField );
    centerPanel.add(connectPanel);
    
    JPanel dbNamePanel = new JPanel( new FlowLayout(FlowLayout.LEADING) );
    dbNamePanel.add( new JLabel( "DataBase name:" ) );
    dbNamePanel.add( dbNameTextField );
    centerPanel.add(dbNamePanel);
    
    JPanel button_panel = new JPanel();
    
    JButton cnxButton = new JButton( "Connect", IconFactory.getImageIcon("connect.png") );
    cnxButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        // open connection
        if (connect()) {
          // Refresh before switching cards so the import table already lists the graphs of the
          // newly chosen database.
          refreshGraphList();
          cl.show(cardPanel, "tabbed");
        }
      }
    } );
    button_panel.add( cnxButton );    
    button_panel.add(Box.createHorizontalStrut(20));    
    JButton buttonCancel = new JButton( "Cancel", IconFactory.getImageIcon( "delete2.gif" ) );
    buttonCancel.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        // Cancel aborts the focused edition view; the same action is wired into every tab.
        terminate();
      }
    } );
    button_panel.add( buttonCancel );
    centerPanel.add(button_panel);
    // add the content to panel
    identificationPanel.add(centerPanel, BorderLayout.CENTER);
    return identificationPanel;
  }
  
  /**
   * Each call adds both cards to the single cardPanel and rebuilds graphTableModel, so one call
   * per assistant is assumed.
   */
  public JPanel createSelectPanel() {
       cardPanel.add(createConnectionPanel(), "connect");
       cardPanel.add(createOperationsPanel(), "tabbed");
       // Always start on the connection card; the tabbed card needs a connected db.
       cl.show(cardPanel, "connect");
       return cardPanel;
   }

  
  /**
   * Builds the Export tab: a fact tree selector on the left, a name field on the right that
   * follows the tree selection, and Export and Cancel buttons. Export goes through exportGraph,
   * and any exception it raises is shown in a dialog.
   */
  private Component createExportPanel() {
    JPanel exportPanel = new JPanel(new BorderLayout());
    final GraphSelectorPanel selector = new GraphSelectorPanel(project, project.getProjectModel().getFactRoot(),
        "Select fact to export",
        "Selected fact",
        IconFactory.getFactIcon(false),
        true);
    selector.setPreferredSize(new Dimension(300,200));
    // Rebuild the selector tree on every change, insert, removal or restructure of the project
    // model, so newly added facts become exportable.
    project.getProjectModel().addTreeModelListener(new TreeModelListener() {
      private void refreshFacts() {
        selector.updateTree(project.getProjectModel().getFactRoot());        
      }
      public void treeNodesChanged(TreeModelEvent e) {refreshFacts();}
      public void treeNodesInserted(TreeModelEvent e) {refreshFacts();}
      public void treeNodesRemoved(TreeModelEvent e) {refreshFacts();}
      public void treeStructureChanged(TreeModelEvent e) {refreshFacts();}
    });
    
    final JTextField textField = new JTextField(25);
    // add listener to set the name to the selected graph
    selector.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
           public void valueChanged(TreeSelectionEvent event) {
               //select changed
               try {
                   // Prefill the name field with the selected graph's name. Nodes whose user
                   // object is not a CgObject leave the field as it is, and any exception, such as
                   // a last path component that is not a ProjectNode, is ignored.
                   ProjectModel.ProjectNode node = (ProjectModel.ProjectNode)event.getPath().getLastPathComponent();
                   if (node.getUserObject() instanceof CgObject) {
                       CgObject obj = (CgObject)node.getUserObject();
                       textField.setText(obj.getName());
                   }
               } catch (Exception e) {}
           }
       });
    exportPanel.add(selector, BorderLayout.WEST);
    
    JPanel graphPanel = new JPanel(new VerticalFlowLayout());  
    JideTitledBorder titleTree = new JideTitledBorder(
        new PartialGradientLineBorder(new Color[] { new Color(0, 0, 128), UIDefaultsLookup.getColor("control") }, 2, PartialGradientLineBorder.NORTH),
        "Export in Mongo database", JideTitledBorder.LEADING, JideTitledBorder.TOP);
    graphPanel.setBorder(BorderFactory.createCompoundBorder(titleTree, BorderFactory.createEmptyBorder(2, 0, 0, 0)));
    
    JLabel  graphNameLabel = new JLabel("Graph name");
    graphPanel.add(graphNameLabel); 
    graphPanel.add(textField);
    
    exportPanel.add(graphPanel, BorderLayout.EAST);
    
    JPanel button_panel = new JPanel();
    JButton buttonExport = new JButton( "Export", IconFactory.getImageIcon( "export.png" ) );
    buttonExport.addActionListener( new ActionListener(){public void actionPerformed( ActionEvent e ) {
        ArrayList<CGraph> graphs = selector.getGraphList();
        // Reject the request before touching the database unless exactly one graph is selected and
        // the name is not blank; a selection of 0 or 2 graphs, for example, is refused.
        if (graphs.size() != 1 || textField.getText().trim().length() == 0) {
          JOptionPane.showMessageDialog(project.getFrame(), "Please select a fact and give its name in the database",
                                        "export", JOptionPane.ERROR_MESSAGE);
          return;
        }
        try {
          exportGraph(graphs.get(0), textField.getText().trim());
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(project.getFrame(), "Export to MongoDB failed\nDetails:" + ex,
                                        "export", JOptionPane.ERROR_MESSAGE);
        }
    }} );
    button_panel.add( buttonExport  );
    button_panel.add(Box.createHorizontalStrut(20));
    JButton buttonCancel = new JButton( "Cancel", IconFactory.getImageIcon( "delete2.gif" ) );
    buttonCancel.addActionListener( new ActionListener(){public void actionPerformed( ActionEvent e ) {terminate();}} );
    button_panel.add( buttonCancel );
    
    exportPanel.add(button_panel, BorderLayout.SOUTH);
    
    return exportPanel;
  }
  
  /**
   * Closes the edition view that currently has focus, with abort; a failure is only printed to the
   * console.
   */
  private void terminate(){
      try {
          project.getViewHandler().getFocusedEditionView().closeWithAbort();
      }
      catch (Exception ex) {ex.printStackTrace();}
  }
  private ArrayList<String> buildMongoGraphList(){

    return null;
  }

  /**
   * Stores the graph, written in COGXML, under the given name; a graph stored under that name
   * before is replaced. The legacy driver's default write concern sends unacknowledged writes
   * through an operation that current servers no longer accept, so each write is acknowledged.
   */
  protected void exportGraph(CGraph graph, String name) throws Exception {
    project.saveEditions();
    StringWriter out = new StringWriter();
    // Serialise the graph with the project's graph set and language into an in-memory string,
    // which is stored as the cogxml field.
    CogxmlWriter.writeGraph(out, graph, project.getGraphSet(), project.getLanguage());
    DBObject descriptor = new BasicDBObject("name", name).append("nature", graph.getNature())
        .append("cogxml", out.toString());
    // Upsert keyed on name, with upsert true and multi false: the first document named, say, "g1"
    // is replaced, or one is inserted if none exists, so exporting "g1" twice still leaves a
    // single document.
    db.getCollection(GRAPH_COLLECTION).update(new BasicDBObject("name", name), descriptor, true, false,
        WriteConcern.ACKNOWLEDGED);
    // Refresh so the Import tab lists the graph just written.
    refreshGraphList();
  }

  /** Lists the graphs of the database in the import table. */
  protected void refreshGraphList() {
    // Clear first, so a refresh after an export or a reconnect does not repeat rows. The list is
    // the one graphTableModel reads directly.
    graphDescriptors.clear();
    DBCollection graphs = db.getCollection(GRAPH_COLLECTION);
    // Loads every document of the collection; an empty collection leaves an empty table.
    for (DBObject descriptor : graphs.find())
      graphDescriptors.add(descriptor);
    // The table reads graphDescriptors only through the model, so it must be told the rows
    // changed.
    graphTableModel.fireTableDataChanged();
  }

  /**
   * Reads a stored graph back as a new fact of the project, under a new id, the given name (its
   * stored name when blank) and set, and opens it.
   */
  protected CGraph importGraph(DBObject descriptor, String name, String set) throws Exception {
    // Parse the stored cogxml string into a DOM and read the first graph element against the
    // project's vocabulary. A parse failure or a missing field surfaces in the Import button's
    // error dialog.
    Element root = CogxmlReader.getRootElement(CogxmlReader.read(
        new InputSource(new StringReader((String) descriptor.get("cogxml")))));
    CGraph graph = CogxmlReader.readGraph((Element) root.getElementsByTagName("graph").item(0),
        project.getVocabulary());
    // A fresh id is generated on each import, so importing the same document twice yields two
    // distinct facts.
    graph.setId(IDBuilder.generate("graph", false));
    // A blank name falls back to the stored one: a name of "" with a stored name of "g1" gives
    // "g1".
    graph.setName(name.length() == 0 ? (String) descriptor.get("name") : name);
    graph.setSet(set);
    // The nature is forced to fact whatever was stored, matching the fact set chosen in the combo.
    graph.setNature("fact");
    // Insert the graph into the project tree and the knowledge base, reload the tree, and mark the
    // graph set modified. Only then open the graph in an editor.
    project.getProjectModel().insertInModel(graph);
    project.getKnowledgeBase().addGraph(graph);
    project.reloadProjectModel();
    project.dirtyGraphSet();
    project.getEditionHandler().editGraph(project.getGraphSet(), graph);
    return graph;
  }
  
  /**
   * Wraps graphTableModel in a TableSorter, so the row order in the view can differ from
   * graphDescriptors. Any selected row must therefore be mapped with modelIndex before it is used.
   */
  private JTable initJTable() {
    graphTableModel = new MongoGraphTableModel(graphDescriptors);
    
    TableSorter tabModel = new TableSorter(graphTableModel);
    // String columns sort in the natural order of String.compareTo.
    tabModel.setColumnComparator(String.class, new Comparator(){
      public int compare(Object o1,Object o2){return ((String)o1).compareTo((String)o2);}
    });    
    JTable jTable = new  JTable(tabModel);
    
    jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // This assistant renders only the columns that getColumnClass reports as String.
    jTable.setDefaultRenderer(String.class, this);
    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // only one can be selected at a time
    
    TableColumn column = null;
    // The name column gets the most room, between 100 and 200 pixels; the type and info columns
    // are kept narrow, at most 50.
    column = jTable.getColumnModel().getColumn(0);
    column.setMinWidth(100);
    column.setMaxWidth(200);
    column.setPreferredWidth(180);   
    column.setResizable(true);
    
    column = jTable.getColumnModel().getColumn(1);
    column.setMinWidth(30);
    column.setMaxWidth(50);
    column.setPreferredWidth(40);
    column.setResizable(true);
    
    column = jTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(40);
    column.setMaxWidth(50);
    column.setResizable(true);
    // Giving the sorter the header makes clicking a column header change the sorting.
    tabModel.setTableHeader(jTable.getTableHeader());
    jTable.getTableHeader().setToolTipText("Click to specify sorting");
        
    return jTable;
  }
  
  /**
   * Builds the Import tab: the database graph table in the centre, and on the right a name field
   * and a combo of fact sets. Import turns the selected document into a new fact of the chosen set
   * through importGraph, and any failure is shown in a dialog.
   */
  private Component createImportPanel() {
      JPanel importPanel = new JPanel(new BorderLayout());
      // graph set
      JPanel mongoGraphListPanel = new JPanel(new BorderLayout());

      JScrollPane scrollPane = new JScrollPane();
      final JTable graphTable = initJTable();
      scrollPane.setViewportView(graphTable);

      mongoGraphListPanel.add(scrollPane,BorderLayout.CENTER);

      importPanel.add(mongoGraphListPanel,BorderLayout.CENTER);
      JideTitledBorder titleTree = new JideTitledBorder(
       new PartialGradientLineBorder(new Color[] { new Color(0, 0, 128), UIDefaultsLookup.getColor("control") }, 2, PartialGradientLineBorder.NORTH),
            "Select a graph in Mongo database", JideTitledBorder.LEADING, JideTitledBorder.TOP);
      mongoGraphListPanel.setBorder(BorderFactory.createCompoundBorder(titleTree, BorderFactory.createEmptyBorder(2, 0, 0, 0)));
      
      JPanel graphPanel = new JPanel(new VerticalFlowLayout());
      importPanel.add(graphPanel,BorderLayout.EAST);
      
      JideTitledBorder titleTree2 = new JideTitledBorder(
              new PartialGradientLineBorder(new Color[] { new Color(0, 0, 128), UIDefaultsLookup.getColor("control") }, 2, PartialGradientLineBorder.NORTH),
              "Store resulting graph in project", JideTitledBorder.LEADING, JideTitledBorder.TOP);
      graphPanel.setBorder(BorderFactory.createCompoundBorder(titleTree2, BorderFactory.createEmptyBorder(2, 0, 0, 0)));

      // graph panel
      JLabel  graphNameLabel = new JLabel("Graph name");
      final JTextField  graphNameTextField = new JTextField(25);
      graphPanel.add(graphNameLabel);
      
      graphPanel.add(graphNameTextField);

      ProjectModel.ProjectNode node = project.getProjectModel().getFactRoot();
      
      // Collects the sorted, duplicate-free names of the sets under the fact root for the combo.
      // They are read once, when the panel is built, so sets added later do not appear.
      TreeSet sets = new TreeSet();
      for (int i=0; i<node.getChildCount(); i++) {
          Object set = node.getChildAt(i);
          sets.add(set.toString());
      }
      JLabel setNameLabel = new JLabel("Set of facts");
      graphPanel.add(setNameLabel);
      final JComboBox  combo  = new JComboBox(sets.toArray());
      graphPanel.add(combo);

      // button panel
      JPanel button_panel = new JPanel();
      JButton buttonImport = new JButton( "Import", IconFactory.getImageIcon( "import.png" ) );
      buttonImport.addActionListener( new ActionListener(){public void actionPerformed( ActionEvent e ) {
          // Import needs a selected table row and a chosen set; with no fact sets the combo is
          // empty and the import is refused.
          if (graphTable.getSelectedRow() < 0 || combo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(project.getFrame(), "Please select a graph of the database and a set of facts",
                                          "import", JOptionPane.ERROR_MESSAGE);
            return;
          }
          // Map the view row through the sorter to the model row; for example, view row 0 after
          // sorting by name may be model row 3 of graphDescriptors.
          DBObject descriptor = graphDescriptors.get(
              ((TableSorter) graphTable.getModel()).modelIndex(graphTable.getSelectedRow()));
          try {
            importGraph(descriptor, graphNameTextField.getText().trim(), combo.getSelectedItem().toString());
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(project.getFrame(), "Import from MongoDB failed\nDetails:" + ex,
                                          "import", JOptionPane.ERROR_MESSAGE);
          }
      }} );
      button_panel.add( buttonImport  );
      button_panel.add(Box.createHorizontalStrut(20));
      
      JButton buttonCancel = new JButton( "Cancel", IconFactory.getImageIcon( "delete2.gif" ) );
      buttonCancel.addActionListener( new ActionListener(){public void actionPerformed( ActionEvent e ) {
          terminate();
      }} );
      button_panel.add( buttonCancel );
      
      importPanel.add(button_panel, BorderLayout.SOUTH);
      
      return importPanel;
    }
  
  private DefaultListModel getListGraphModel() {
    //  selected model
    return new DefaultListModel();
  }

  private Component createQueryPanel() {
    return new JPanel();
  }
  
  private Component createOperationsPanel() {

      // Tab order is Import, Export, Query. Building the Import tab is what creates
      // graphTableModel.
      JTabbedPane tabPanel = new JTabbedPane();
      tabPanel.addTab("Import", IconFactory.getImageIcon("import.png"), createImportPanel());
      tabPanel.addTab("Export", IconFactory.getImageIcon("export.png"), createExportPanel());
      tabPanel.addTab("Query", IconFactory.getImageIcon("question16.gif"), createQueryPanel());
      return tabPanel;
  }
  public JGraphEdition getEdition() { 
      // Each call returns a new CGraphEdition on a new placeholder CGraph created with the
      // assistant's name.
      return new CGraphEdition(project,project.getGraphSet(),new CGraph("_","MongoDB Assistant",null));
  }

  
  /* (non-Javadoc)
   * @see fr.prineno.graphik.cogui.edit.assistant.IAssistant2#doBackground()
   */
  public boolean doBackground() {
    return false;
  }
  /* (non-Javadoc)
   * @see fr.prineno.graphik.cogui.edit.assistant.IAssistant2#doTheWork(fr.prineno.graphik.cogui.edit.util.Worker.Task)
   */
  public boolean doTheWork(Worker.Task task) {
 
    return true;
  }
  public boolean terminateTheWork(Worker.Task task) {
    System.out.println("terminateTheWork called");
    return true;
  }
   /** Rendering of table cell */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                              boolean isSelected, boolean hasFocus,
                                              int row, int column)
   {
       // Builds a new JLabel on every call. Null values show a red "err null value" label, framed
       // in the table's selection colour when selected. Other values show their toString, black on
       // white, or white on bg_color when selected.
       JComponent component = null;
       // selection background color
       Color bg_color =  new Color(0.29f, 0.349f, 0.643f);
       // A null value appears, for example, when a stored document has no nature field.
       if (value == null) {
         component = new JLabel("err null value");
         ((JLabel)component).setFont(new Font("SansSerif",Font.PLAIN, 11));
         ((JLabel)component).setOpaque(true);
         ((JLabel)component).setBackground(Color.red);
         ((JLabel)component).setForeground(Color.white);
         
         if (isSelected) {
             Border selectedBorder = null;
             selectedBorder = BorderFactory.createMatteBorder(2,2,2,2, table.getSelectionBackground());
             ((JLabel)component).setBorder(selectedBorder);
         }
         return component;
       }
      
       // default case
       component = new JLabel( value.toString());
       ((JLabel)component).setFont(new Font("SansSerif",Font.PLAIN, 11));
       ((JLabel)component).setOpaque(true);
       ((JLabel)component).setBackground((isSelected==false)?Color.white:bg_color);
       ((JLabel)component).setForeground((isSelected==false)?Color.black:Color.white);
       return component;
   }
  /**
   * Table model listing the graph descriptors stored in the Mongo database.
   */
  protected class MongoGraphTableModel  extends AbstractTableModel {
    
      private static final long serialVersionUID = -3716953957522278908L;
      
      // the column names, same order as elements in String array in table model
      private String[] column_names = {"Name","Type","Info."};
      /**
       * Holds the assistant's own graphDescriptors list, so the rows change whenever
       * refreshGraphList refills it and then fires the change.
       */
      ArrayList<DBObject> graphDescriptorList;
      public MongoGraphTableModel(ArrayList<DBObject> graphDescriptorList) {
          this.graphDescriptorList =graphDescriptorList;
      }
     
      /**
       * Takes the class of row 0's value and falls back to String when that value is null. If a
       * column's first value were, say, an Integer, this assistant would not render that column.
       */
      public Class getColumnClass(int c) {
          Class cl = null;
          Object o = getValueAt(0, c);
          if (o != null) cl = o.getClass(); 
          if (cl == null) 
            try {
                cl =  Class.forName("java.lang.String");
            } catch (ClassNotFoundException e) {}
          return cl;
      }

      /* (non-Javadoc)
       * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
       */
      public boolean isCellEditable(int row, int col) {
        // All cells are read-only; the table is used only to pick a document to import.
        return false;
      }
      /* (non-Javadoc)
       * @see javax.swing.table.TableModel#getColumnCount()
       */
      public int getColumnCount() { return column_names.length; }

      /* (non-Javadoc)
       * @see javax.swing.table.AbstractTableModel#getColumnName(int)
       */
      public String getColumnName(int col) { return column_names[col]; }
      
      /* (non-Javadoc)
       * @see javax.swing.table.TableModel#getRowCount()
       */
      public int getRowCount() { return graphDescriptorList.size(); }

      /* (non-Javadoc)
       * @see javax.swing.table.TableModel#getValueAt(int, int)
       */
      public Object getValueAt(int row, int col) {
        // Columns 0 and 1 read the name and nature fields of the document, null when a field is
        // missing. Column 2 always shows the same fixed text.
        DBObject descriptor = graphDescriptorList.get(row);
        switch(col) {
          case 0:
            return descriptor.get("name");
          case 1:
            return  descriptor.get("nature");
          case 2:
            return  "info. supp.";
          default:
            return "";
        }
      }
  }
}
