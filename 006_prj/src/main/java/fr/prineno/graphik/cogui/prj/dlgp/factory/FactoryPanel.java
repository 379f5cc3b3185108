/*
 * Provides a Datalog+/- editing view for one project: a syntax-highlighted text editor in which
 * every change reparses the whole text into graphs, listed in a sortable side table. Before
 * parsing, the vocabulary's base and namespace prefixes are placed ahead of the text. Predicates
 * are resolved against a knowledge base built on a clone of the project vocabulary, and the latest
 * error is shown in red in the status label. A toolbar action writes the graph open in the
 * selected editor window into the text, which then goes through the same reparse. Table rows can
 * be dragged out as copy transfers of their graph, and the panel renders the table's cells itself,
 * with an icon for each graph nature.
 */
package fr.prineno.graphik.cogui.prj.dlgp.factory;

import fr.prineno.graphik.cogcore.core.io.DLGPParser;
import fr.prineno.graphik.cogcore.core.io.DLGPWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.DatalogFactoryTransferable;
import fr.prineno.graphik.cogui.edit.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The panel serves as its own renderer for the CGraph column, registered in initJTable, and
 * createComponent builds all widgets once during construction.
 */
public class FactoryPanel extends JPanel implements TableCellRenderer {

    /**
     * Project whose vocabulary, language and namespace model drive parsing, completion and
     * translation; when it is null the panel shows only a placeholder label.
     */
    private CoguiProject last_pEnv = null;
    protected JTable jTable = null;
    protected TableSorter tabModel = null;
    private JTextArea codeEditor = null;
    /**
     * Status text restored whenever the text is blank, or parses with at least one graph and no
     * failing statement.
     */
    private static final String default_msg = "Press Ctrl-Space to use automatic completion";
    private JPanel statusBar = null;
    private JLabel jLabel = null;
    /**
     * Individual ids swept by garbageIndividuals, which sets this back to null after each sweep.
     */
    private HashSet<String> newIndividuals = null;
    private TranslateGraphToDatalogAction translateAction = null;

    public FactoryPanel(CoguiProject prj) {
        super(new BorderLayout());
        last_pEnv = prj;
        add(createComponent(), BorderLayout.CENTER);
    }

    /**
     * Returns the centre component: a placeholder when there is no project, otherwise a horizontal
     * split with the editor side (toolbar, text, status bar) on the left and the graph table on
     * the right.
     */
    protected JComponent createComponent() {
        if (last_pEnv == null) {
            jTable = null;
            return new JLabel("No project loaded");
        } else {
            JPanel mainPanel = new JPanel(new BorderLayout());
            JToolBar toolBar = new JToolBar();
            statusBar = new JPanel();
            jLabel = new JLabel(default_msg);
            jLabel.setForeground(Color.blue);

            statusBar.add(jLabel);

            AbstractAction act2 = new AbstractAction("Clear", ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/new.gif", false)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Emptying the text fires the document listener, so parseObjects clears the
                    // table and resets the status message.
                    FactoryPanel.this.codeEditor.setText("");
                }
            };
            act2.putValue(Action.SHORT_DESCRIPTION, "Clear");
            toolBar.add(act2);

            mainPanel.add(toolBar, BorderLayout.NORTH);

            JPanel scriptPanel = new JPanel(new BorderLayout());
            final RSyntaxTextArea textArea = new RSyntaxTextArea();

            TextEditorHelper.decorateFactory(last_pEnv, textArea, scriptPanel);

            AbstractAction act3 = new AbstractAction("Refresh",
                    ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/refresh_voc2.png", false)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reinstalls completion from the project's current state, so vocabulary
                    // changes made since construction become available in the editor.
                    TextEditorHelper.installFactoryCompletion(FactoryPanel.this.last_pEnv, textArea);
                }
            };
            act3.putValue(Action.SHORT_DESCRIPTION, "Synchronize completion tool with vocabulary");
            toolBar.add(act3);

            // Built with this panel's project; its handler compares that project with the project
            // of the selected editor window.
            translateAction = new TranslateGraphToDatalogAction(last_pEnv);
            toolBar.add(translateAction);

            this.codeEditor = textArea;
            // Every insert, removal or attribute change reparses the entire text, so the table
            // always mirrors the current text; translation and setText both go through this path.
            this.codeEditor.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    parseObjects();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    parseObjects();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    parseObjects();
                }
            });

            mainPanel.add(scriptPanel, BorderLayout.CENTER);
            mainPanel.add(statusBar, BorderLayout.SOUTH);

            // Must run before the scroll pane is built, because the scroll pane wraps the jTable
            // created here.
            this.initJTable();

            JScrollPane scrollPane = new JScrollPane(this.jTable);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainPanel, scrollPane);
            splitPane.setOneTouchExpandable(false);
            // Gives the editor side 75% of any extra width when the split pane is resized.
            splitPane.setResizeWeight(0.75);
            Dimension minimumSize = new Dimension(50, 50);
            scrollPane.setMinimumSize(minimumSize);
            mainPanel.setMinimumSize(minimumSize);
            return splitPane;
        }
    }

    /**
     * Writes the graph of the selected editor window as Datalog+/- into this panel's editor,
     * replacing its text.
     */
    public class TranslateGraphToDatalogAction extends AbstractAction {

        private static final String ACTION_COMMAND_KEY_GRAPH2DLGP = "graph2dlgp-command";
        private final static String NAME_GRAPH2DLGP = "Translate current graph";
        private final static String SHORT_DESCRIPTION_GRAPH2DLGP = "Translate currently edited graph in Datalog+/- language";
        private final static String LONG_DESCRIPTION_GRAPH2DLGP = "Translate currently edited graph in Datalog+/- language";
        private final static int MNEMONIC_KEY_GRAPH2DLGP = KeyEvent.VK_T;

        public TranslateGraphToDatalogAction(ICoguiProject pEnv) {
            super();
            Image iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/store.gif");
            ImageIcon icon = new ImageIcon(iconImage);
            putValue(NAME, NAME_GRAPH2DLGP);
            putValue(SMALL_ICON, icon);
            putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_GRAPH2DLGP);
            putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_GRAPH2DLGP);
            putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GRAPH2DLGP));
            putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GRAPH2DLGP);
        }

        /**
         * Returns the selected window of the "editor" window mode, or null when none is selected.
         */
        private TopComponent getCurrentEditor() {
            Mode editor = WindowManager.getDefault().findMode("editor");
            return editor.getSelectedTopComponent();
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            TopComponent current_editor = getCurrentEditor();
            if (current_editor != null) {
                CoguiProject current_prj = current_editor.getLookup().lookup(CoguiProject.class);
                // The projects are compared by identity, so only graphs edited in this panel's own
                // project can be translated.
                if (current_prj != FactoryPanel.this.last_pEnv) {
                    NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Select an edited graph on "+last_pEnv.getProjectDirectory().getName()+" project", NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notify(msg);
                    return;
                }
                CGraph graph = current_editor.getLookup().lookup(CGraph.class);
                if (graph == null) {
                    NotifyDescriptor.Message msg = new NotifyDescriptor.Message("Edit a graph to import it in the factory view", NotifyDescriptor.INFORMATION_MESSAGE);
                    DialogDisplayer.getDefault().notify(msg);
                    return;
                }
                StringWriter sw = new StringWriter();
                // The writer uses the PRETTY format and resolves names through a KB3 view of the
                // project in the project's language.
                DLGPWriter dtgWriter = new DLGPWriter(sw, DLGPWriter.DatalogFormat.PRETTY, new KB3(last_pEnv), last_pEnv.getLanguage());
                try {
                    // A Rule instance is written as a rule whatever its nature; for other graphs
                    // the nature is matched ignoring case, so "Query" goes to writeQuery, and any
                    // nature other than query or nconstraint is written as a fact.
                    if (graph instanceof Rule) {
                        dtgWriter.writeRule((Rule) graph);
                    } else if ("query".equalsIgnoreCase(graph.getNature())) {
                        dtgWriter.writeQuery(graph);
                    } else if ("nconstraint".equalsIgnoreCase(graph.getNature())) {
                        dtgWriter.writeNegConstraint(graph);
                    } else {
                        dtgWriter.writeFact(graph);
                    }
                    // Setting the text triggers parseObjects, so the translated graph immediately
                    // appears in the table.
                    codeEditor.setText(sw.toString());
                } catch (Exception e) {
                    // On any failure the editor text is left unchanged and the message is shown in
                    // a modal error dialog.
                    JOptionPane.showMessageDialog(last_pEnv.getFrame(), "This graph cannot be tranlated in Datalog:\n" + e.getMessage(), "Abort translation", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private void initJTable() {
        if (jTable == null) {
            // The first table only serves to let createTableModel build tabModel on an empty list;
            // the table that is shown is constructed from that model on the next line.
            ArrayList<CGraph> graphList = new ArrayList<>();

            jTable = new JTable();

            this.createTableModel(jTable, graphList);

            // Graph cells use this panel as renderer, drags go through FactoryTransferHandler, and
            // only one row can be selected at a time.
            jTable = new JTable(tabModel);
            jTable.setShowGrid(false);
            jTable.setDefaultRenderer(CGraph.class, this);
            jTable.setDragEnabled(true);
            jTable.setTransferHandler(new FactoryTransferHandler());
            jTable.setRowHeight(22);
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            jTable.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    // Every press first sweeps unused individuals, before the selection is
                    // changed.
                    FactoryPanel.this.garbageIndividuals();

                    ListSelectionModel lsm = jTable.getSelectionModel();
                    // A right click or popup trigger selects the row under the pointer, replacing
                    // any earlier selection.
                    if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
                        Point p = e.getPoint();
                        int rowNumber = jTable.rowAtPoint(p);

                        lsm.setSelectionInterval(rowNumber, rowNumber);
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    ListSelectionModel lsm = jTable.getSelectionModel();
                    if (!lsm.isSelectionEmpty() && e.getClickCount() == 2) {
                        int selection = lsm.getMinSelectionIndex();
                    }
                }
            });
        }
    }

    /**
     * Read-only model with one row per parsed graph: column 0 holds the graph itself and column 1
     * holds its name.
     */
    protected class CGraphTableModel extends AbstractTableModel {

        private String[] column_names = {"*", "Object Name"};
        ArrayList<CGraph> graphList;

        public CGraphTableModel(ArrayList<CGraph> graphs) {
            this.graphList = graphs;
        }

        /**
         * Derives each column's class from the value in row 0, so column 0 reports the runtime
         * class of the first graph and column 1 reports String.
         */
        @Override
        public Class getColumnClass(int c) {
            Class cl = null;
            Object o = getValueAt(0, c);
            if (o != null) {
                cl = o.getClass();
            }
            if (cl == null) {
                try {
                    cl = Class.forName("String");
                } catch (ClassNotFoundException e) {
                }
            }
            return cl;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        @Override
        public int getColumnCount() {
            return column_names.length;
        }

        @Override
        public String getColumnName(int col) {
            return column_names[col];
        }

        @Override
        public int getRowCount() {
            return graphList.size();
        }

        /**
         * Any column other than 1 returns the graph, so callers pass -1 to fetch a row's CGraph,
         * as the transfer handler and garbageIndividuals do.
         */
        @Override
        public Object getValueAt(int row, int col) {
            CGraph graph = graphList.get(row);
            if (col == 1) {
                return graph.getName();
            }
            return graph;
        }
    }

    /**
     * Builds a fresh label for each cell: column 0 shows an icon chosen by graph nature with a
     * tooltip, column 1 shows the name in bold when selected, and other columns show "?".
     */
    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        JLabel label = new JLabel("?");
        Color bg_color = Color.lightGray;
        if (column == 0) {
            CGraph graph = (CGraph) value;
            // The icon test ignores case while the tooltip tests below match exactly, so a nature
            // of "Query" gets the query icon but no tooltip.
            if (graph instanceof Rule) {
                label = new JLabel(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/rule.png", false));
            } else if (graph.getNature().equalsIgnoreCase("nconstraint")) {
                label = new JLabel(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/nconstraint.png", false));
            } else if (graph.getNature().equalsIgnoreCase("query")) {
                label = new JLabel(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/query.png", false));
            } else {
                label = new JLabel(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/fact.png", false));
            }

            if ("fact".equals(graph.getNature())) {
                label.setToolTipText("Fact graph");
            } else if ("query".equals(graph.getNature())) {
                label.setToolTipText("Query");
            } else if ("rule".equals(graph.getNature())) {
                label.setToolTipText("Rule");
            } else if ("nconstraint".equals(graph.getNature())) {
                label.setToolTipText("Negative constraint");
            }
        } else if (column == 1) {
            label = new JLabel((String) value);
            label.setFont(new Font("SansSerif", isSelected ? Font.BOLD : Font.PLAIN, 12));
        }
        label.setOpaque(true);
        // Selected rows get a light gray background and all others a white one.
        label.setBackground(isSelected ? bg_color : Color.white);
        label.setForeground(Color.black);
        return label;
    }

    /**
     * Lets rows be dragged out, for copying only, carrying the graph of the selected row.
     */
    public class FactoryTransferHandler extends TransferHandler {

        JTable table;

        @Override
        protected Transferable createTransferable(JComponent c) {
            Transferable t = null;
            // Only drags from a JTable produce data; the graph is then read from the sorter model
            // at the selected row with column -1, which yields the whole CGraph.
            if (c instanceof JTable) {
                table = (JTable) c;
            } else {
                return null;
            }
            // transfer the graph of the selected row
            CGraph g = (CGraph) tabModel.getValueAt(table.getSelectedRow(), -1);
            t = new DatalogFactoryTransferable(g);
            return t;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return COPY;
        }
    }

    /**
     * Replacing the text fires the document listener and therefore a full reparse.
     */
    public void setText(String s) {
        this.codeEditor.setText(s);
    }

    /**
     * Rebuilds the table from scratch on each call by parsing the whole editor text, and updates
     * the status label from the result.
     */
    protected void parseObjects() {
        final ArrayList<CGraph> graphList = new ArrayList<>();
        // A one-element array lets the anonymous parser subclass set the flag from inside
        // endOfStatement.
        final boolean[] statementFailed = {false};
        try {
            String txt = this.codeEditor.getText();
            // Blank or whitespace-only text resets the status, empties the table and returns
            // before parsing.
            if (txt.replaceAll("\\s", "").length() == 0) {
                jLabel.setText(default_msg);
                jLabel.setForeground(Color.blue);
                this.createTableModel(jTable, graphList);
                return;
            }
            Vocabulary voc = last_pEnv.getVocabulary();
            // The parser works against a knowledge base built on voc.clone(), not on the project
            // vocabulary object itself.
            KnowledgeBase kb = new KnowledgeBase((Vocabulary) (voc.clone()));
            DLGPParser parser = new DLGPParser(kb, last_pEnv.getLanguage(), voc.getConceptTypeHierarchy().getRoot(false), false, false, false, false) {
                // Splits a name into namespace and suffix: "ex:Person", with ex a known prefix,
                // gives the ex namespace and "Person"; otherwise the name is split after its first
                // '#', so "a#B" gives "a#" and "B", and a name without '#' gets an empty namespace
                // with the whole name as suffix.
                public Object createIRI(String s) {
                    String ns = null;
                    String suffix = null;
                    int i = s.indexOf(":");
                    if (i >= 0) {
                        ns = last_pEnv.getVocModel().getNS(s.substring(0, i));
                        suffix = s.substring(i + 1);
                    }
                    if (ns == null || suffix == null) {
                        i = s.indexOf("#");
                        ns = s.substring(0, i + 1);
                        suffix = s.substring(i + 1);
                    }
                    IRI iri = new IRI(ns, suffix);
                    System.out.println("create IRI ns=" + iri.getNameSpace() + " suffix=" + iri.getSuffix());
                    return iri;
                }

                // Accepts the IRI id when the cloned vocabulary knows it; otherwise it looks up
                // the suffix as a label in the parser's language, then the URL-decoded suffix, so
                // "Big%20Cat" matches the label "Big Cat"; if every lookup fails it throws an
                // error naming the suffix.
                protected String declareConceptType(Object predicate) throws Exception {
                    IRI iriPredicate = (IRI) predicate;
                    String ctId = iriPredicate.toIdString();
                    if (!kb.getVocabulary().conceptTypeIdExist(ctId)) {
                        ctId = kb.getVocabulary().getConceptTypeId(iriPredicate.getSuffix(), lang);
                        if (ctId == null) {
                            String label = URLDecoder.decode(iriPredicate.getSuffix(), "utf8");
                            ctId = kb.getVocabulary().getConceptTypeId(label, lang);
                        }
                        if (ctId == null) {
                            throw new Exception("Unknown concept type label \"" + iriPredicate.getSuffix() + "\"");
                        }
                    }
                    return ctId;
                }

                // Resolves a relation type the same way as declareConceptType, then requires the
                // written arity to equal the size of the type's conjunctive signature; for
                // example, a relation with a two-type signature written with three arguments is
                // rejected, and the message gives the expected arity.
                protected String declareRelationType(Object predicate, int arity) throws Exception {
                    IRI iriPredicate = (IRI) predicate;
                    String rtId = iriPredicate.toIdString();
                    if (!kb.getVocabulary().relationTypeIdExist(rtId)) {
                        rtId = kb.getVocabulary().getRelationTypeId(iriPredicate.getSuffix(), lang);
                        if (rtId == null) {
                            String label = URLDecoder.decode(iriPredicate.getSuffix(), "utf8");
                            rtId = kb.getVocabulary().getRelationTypeId(label, lang);
                        }
                        if (rtId == null) {
                            throw new Exception("Unknown relation type label \"" + iriPredicate.getSuffix() + "\"");
                        }
                    }
                    if (arity != kb.getVocabulary().getConjunctiveSignature(rtId).size()) {
                        throw new Exception("Problem with signature of predicate \"" + kb.getVocabulary().getRelationTypeLabel(rtId, lang) + "\": arity=" + kb.getVocabulary().getConjunctiveSignature(rtId).size());
                    }
                    return rtId;
                }

                // Wraps each completed statement: a produced object is added to the list, while a
                // failing statement sets the flag, shows its message in red and returns null
                // instead of propagating the error.
                @Override
                protected CgObject endOfStatement() throws Exception {
                    try {
                        CgObject cog = super.endOfStatement();

                        // The contains test keeps the same object from being listed twice.
                        if (!graphList.contains(cog)) {
                            graphList.add((CGraph) cog);
                        }

                        return cog;
                    } catch (Exception e) {
                        statementFailed[0] = true;
                        jLabel.setText(e.getMessage());
                        jLabel.setForeground(Color.red);
                        return null;
                    }
                }
            };
            // Prepend the base and the namespace prefixes of the vocabulary to the edited text
            Iterator<String> itPrefix = last_pEnv.getVocModel().iteratorNSPrefix();
            // The base is placed first so that names written without a prefix get the default
            // namespace.
            String toParse = "@base <http://www.lab.example/cogui" + "#" + ">\n";
            while (itPrefix.hasNext()) {
                String prefix = itPrefix.next();
                String ns = last_pEnv.getVocModel().getNS(prefix);
                // A blank namespace falls back to the default base namespace.
                if (ns.trim().length() == 0) {
                    ns = "http://www.lab.example/cogui" + "#";
                }
                // Every namespace must end in '#', so a namespace "N" is declared as "N#", which
                // matches the '#' split in createIRI.
                if (!ns.endsWith("#")) {
                    ns += "#";
                }
                toParse += "@prefix " + prefix + ": <" + ns + ">\n";
            }
            toParse += txt;
            // Parsing calls createIRI, the declare methods and endOfStatement above, and these
            // fill graphList.
            parser.parse(new StringReader(toParse));
            // The table is refreshed with whatever graphs were collected, even when some
            // statements failed.
            this.createTableModel(jTable, graphList);
            // The default message comes back only if some graph parsed and no statement failed. If
            // every statement failed, the last red error stays visible.
            if (graphList.size() > 0 && !statementFailed[0]) {
                jLabel.setText(default_msg);
                jLabel.setForeground(Color.blue);
            }
        } catch (Throwable t) {
            jLabel.setText(t.getMessage());
            jLabel.setForeground(Color.red);
            this.createTableModel(jTable, graphList);
        }
    }

    /**
     * Replaces tabModel with a new sorter over a fresh model, installs it on the given table, then
     * restyles the header and the columns.
     */
    private void createTableModel(JTable table, ArrayList<CGraph> list) {
        tabModel = new TableSorter(new CGraphTableModel(list));
        tabModel.setColumnComparator(String.class, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((String) o1).compareTo((String) o2);
            }
        });
        // Graph cells sort by their nature string, so in ascending order "fact" comes before
        // "nconstraint", then "query", then "rule".
        tabModel.setColumnComparator(CGraph.class, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((CGraph) o1).getNature().compareTo(((CGraph) o2).getNature());
            }
        });

        // By default setModel recreates the table's columns from the model, which is why the
        // widths below are reapplied on every rebuild.
        table.setModel(tabModel);

        tabModel.setTableHeader(table.getTableHeader());
        tabModel.getTableHeader().setToolTipText("Click to specify sorting");
        tabModel.getTableHeader().setFont(new Font("SansSerif", Font.PLAIN, 10));

        TableColumn column = null;

        // The icon column has a fixed width of 25 pixels and the name column a width of at least
        // 150 pixels.
        column = table.getColumnModel().getColumn(0);
        column.setMinWidth(25);
        column.setPreferredWidth(25);
        column.setResizable(false);

        column = table.getColumnModel().getColumn(1);
        column.setMinWidth(150);
        column.setPreferredWidth(150);

    }

    /**
     * Removes from the project vocabulary every id in newIndividuals that no concept of any listed
     * graph still uses, then drops the set; it does nothing when the set is null or empty.
     */
    private void garbageIndividuals() {
        if (newIndividuals != null && newIndividuals.size() > 0) {
            // The first pass keeps only the ids absent from all listed graphs; for example, ids
            // {a, b} with a concept using a leave only b to be removed.
            for (int line = 0;
                    line < tabModel.getRowCount(); line++) {
                CGraph g = (CGraph) tabModel.getValueAt(line, -1);
                for (Concept c : g.getAllConcepts()) {
                    String indivId = c.getIndividual();
                    if (indivId != null) {
                        newIndividuals.remove(indivId);
                    }
                }
            }
            for (String indivId : newIndividuals) {
                last_pEnv.getVocabulary().removeIndividual(indivId);

            }
            // Set to null so that later sweeps do nothing until new ids are recorded.
            newIndividuals = null;
        }
    }
}
