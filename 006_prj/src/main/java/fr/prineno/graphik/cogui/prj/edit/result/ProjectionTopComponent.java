/*
 * Shows the projections of a query graph in a NetBeans window with two tabs: a graph viewer and a
 * table with one row per projection. The constructor builds the widgets and keeps the query and
 * its projections. componentOpened then loads them into the viewer and builds a new sortable table
 * model, and it does this each time the window opens. ZModel turns each query concept or relation
 * into a column, through a name-sorted map from column to vertex id. It reads each cell by asking
 * the row's projection for the target of that id.
 */
package fr.prineno.graphik.cogui.prj.edit.result;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.util.Utils;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.ProjectionViewer;
import fr.prineno.graphik.cogui.edit.util.TableSorter;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * Top component which displays the projections of a query graph, both on a
 * graph view and as a table of variable values.
 */
@TopComponent.Description(
        preferredID = "ProjectionTopComponent",
        iconBase = "fr/prineno/graphik/cogui/prj/icons/query.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
public final class ProjectionTopComponent extends TopComponent {

    private Lookup lookup;

    private InstanceContent ic = new InstanceContent();
    private CoguiProject prj;
    // we keep projection result table
    private JTable table;
    // query graph whose name is displayed in the window title
    private CGraph query;
    // visualizer
    private ProjectionViewer projectionViewer;
    // array of projections
    private ArrayList<Projection> projections;
    // indicates if the graph name is printed
    private boolean withGraphName;

    public ProjectionTopComponent() {
        this(null, null, null, false);
    }

    /**
     * Needs a non-null query, whose name is read at once. When showSourceGraph is true, the table
     * gets a leading "Graph name" column.
     */
    public ProjectionTopComponent(CoguiProject prj, CGraph query, ArrayList<Projection> prjs, boolean showSourceGraph) {
        this.query = query;
        this.prj = prj;

        this.projections = prjs;

        this.withGraphName = showSourceGraph;

        initComponents();
        setName(query.getName() + ": projections");
        setHtmlDisplayName("<html><b>" + query.getName() + "</b>: <i>projections</i></html>");
        setToolTipText("Visualize resulting projections");

        // The window's lookup holds exactly this component and the project.
        associateLookup(Lookups.fixed(this, prj));

        // Replaces the GroupLayout installed by initComponents. This must happen before the adds
        // below, which use BorderLayout constraints.
        this.setLayout(new BorderLayout());

        projectionViewer = new ProjectionViewer(prj);

        // viewer panel, with its toolbars
        JPanel viewer = new JPanel(new BorderLayout());

        JToolBar toolbar = projectionViewer.createToolBar();
        JToolBar toolbar2 = projectionViewer.createSecondToolBar();

        viewer.add(toolbar, BorderLayout.NORTH);
        viewer.add(toolbar2, BorderLayout.SOUTH);

        JScrollPane scroll = new JScrollPane(projectionViewer.getComponent());
        viewer.add(scroll, BorderLayout.CENTER);

        JPanel varTable = new JPanel(new BorderLayout());
        // The table starts with Swing's default empty model, and componentOpened fills it.
        table = new JTable();
        varTable.add(new JScrollPane(table), BorderLayout.CENTER);

        // create the tabbed pane holding graph and table views
        JTabbedPane tbPane = new JTabbedPane();
        tbPane.add("Graph", viewer);
        tbPane.add("Table", varTable);
        // Tab indexes follow the order of the adds: 0 is Graph and 1 is Table.
        tbPane.setToolTipTextAt(0, "to see projections on graph");
        tbPane.setToolTipTextAt(1, "to see variables values (if any)");

        this.add(tbPane, BorderLayout.CENTER);

    }

    /**
     * Initializes the form with an empty default layout.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    @Override
    public void componentOpened() {

        // Clears the viewer first so that reopening does not stack old projections on top of the
        // new ones.
        projectionViewer.clear();
        projectionViewer.setProjections(projections);

        ZModel model = new ZModel(query, projections, withGraphName);

        // detach the sorter of a previous opening from the shared header
        if (table.getModel() instanceof TableSorter) {
            ((TableSorter) table.getModel()).setTableHeader(null);
        }

        // Wraps the model so that the header can sort rows. Cells are compared with the comparator
        // registered for the column's class.
        TableSorter tabModel = new TableSorter(model);
        // ZModel reports String for every column, so this lexicographic comparator is the one that
        // orders every column.
        tabModel.setColumnComparator(String.class, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((String) o1).compareTo((String) o2);
            }
        });
        // Orders cells of class CGraph by comparing their getNature() values.
        tabModel.setColumnComparator(CGraph.class, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((CGraph) o1).getNature().compareTo(((CGraph) o2).getNature());
            }
        });
        table.setModel(tabModel);

        table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.BOLD, 10));
        // Links the sorter to the header so that header clicks change the sort order. This is the
        // link that the check above breaks on the next opening.
        tabModel.setTableHeader(table.getTableHeader());
        tabModel.getTableHeader().setToolTipText("Click to specify sorting");

        // we set the table model in the table
        table.setModel(tabModel);
    }

    /**
     * Leaves the viewer and table as they are, because the next componentOpened rebuilds both.
     */
    public void componentClosed() {
    }

    /**
     * Stores only a version marker.
     */
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");

    }

    void readProperties(java.util.Properties p) {
        String version = p.getProperty("version");

    }

    //////////////////////////////////
    // INNER CLASSES

    ///////////////////////////////////////////
    class ZModel extends AbstractTableModel {

        /**
         * Shadows the outer fields, so the model reads only the values passed to its constructor.
         */
        private CGraph query;

        private ArrayList<Projection> projections;

        /**
         * Column headings in sorted order, not counting the optional graph-name column.
         */
        private ArrayList<String> vars = new ArrayList<String>();

        /**
         * Maps a variable column index, not counting the graph-name column, to the id of a query
         * vertex.
         */
        private HashMap<Integer, String> mapColumn2ProjSource = new HashMap<Integer, String>();

        private boolean withGraphName;

        public ZModel(CGraph query, ArrayList<Projection> data, boolean withGraphName) {

            this.query = query;
            this.projections = data;

            this.withGraphName = withGraphName;

            // we load all concepts in query
            int counter = 0;
            // The TreeMap keeps the names sorted, so columns come out in alphabetical order. If
            // two vertices share a variable name, put keeps only the later id, which gives one
            // column for both. Unnamed vertices get "#" + type label + "_" + counter, with the
            // counter shared by concepts and relations. For example, two unnamed concepts whose
            // label is X, followed by one unnamed relation labelled R, become "#X_1", "#X_2" and
            // "#R_3".
            TreeMap<String, String> varMap = new TreeMap<String, String>();

            for (Concept c : query.getAllConcepts()) {
                String vName = c.getVariableName();
                if (vName != null) {
                    varMap.put(vName, c.getId());
                } else {
                    String txt = CoguiUtilities.ctLabel(prj.getVocModel(), c.getType(), ";");
                    counter++;
                    varMap.put("#" + txt + "_" + counter, c.getId());
                }
            }

            for (Relation r : query.getAllRelations()) {
                String vName = r.getVariableName();
                if (vName != null) {
                    varMap.put(vName, r.getId());
                } else {
                    // Only the relation's first type is used for the column label.
                    String txt = CoguiUtilities.rtLabel(prj.getVocModel(), r.getType()[0]);
                    counter++;
                    varMap.put("#" + txt + "_" + counter, r.getId());
                }

            }

            int numcol = 0;
            for (String var : varMap.keySet()) {
                vars.add(var);
                mapColumn2ProjSource.put(numcol++, varMap.get(var));
            }

            // When the query has no concepts and no relations, the table shows one placeholder
            // heading, no graph-name column and no rows. getValueAt is therefore never reached in
            // that case.
            if (numcol == 0) {
                this.withGraphName = false;
                vars.add("No variable defined by query graph");
                this.projections = new ArrayList<Projection>();
            }

        }

        /**
         * With the graph-name column present, every later index shifts by one. For example, col 2
         * returns vars.get(1).
         */
        public String getColumnName(int col) {
            if (withGraphName) {
                if (col == 0) {
                    return "Graph name";
                } else {
                    return this.vars.get(col - 1);
                }
            } else {
                return this.vars.get(col);
            }
        }

        public int getColumnCount() {
            return this.vars.size() + (withGraphName ? 1 : 0);
        }

        public int getRowCount() {
            return this.projections.size();
        }

        /**
         * Column 0 in graph-name mode shows "set/name" of the projection's target graph, and this
         * assumes each projection is a DefaultProjection. Any other column is mapped to a query
         * vertex id, whose image under the projection is turned into text with the project's
         * vocabulary and language.
         */
        public Object getValueAt(int row, int col) {
            String sourceId;

            if (withGraphName) {
                if (col == 0) {
                    DefaultProjection proj = (DefaultProjection) this.projections.get(row);
                    return proj.getTargetGraph().getSet() + "/" + proj.getTargetGraph().getName();
                } else {
                    sourceId = this.mapColumn2ProjSource.get(col - 1);
                }
            } else {
                sourceId = this.mapColumn2ProjSource.get(col);
            }

            CgObject vertex = this.projections.get(row).getTarget(sourceId);

            return Utils.stringify(prj.getVocabulary(), vertex, prj.getLanguage());

        }

        /**
         * Writes are ignored, which matches isCellEditable returning false.
         */
        public void setValueAt(Object value, int row, int col) {
        }

        /**
         * Every column is declared String, including the graph-name column, so the sorter uses the
         * String comparator throughout.
         */
        public Class getColumnClass(int col) {
            return String.class;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

    }
    // end of inner class ZModel

}
