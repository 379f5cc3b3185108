/*
 * Shows a module's types in a sortable three-column table and keeps that list and the module in
 * step. Types come from hierarchy nodes dragged onto the panel or table, or from the right-click
 * menu, which can also add a relation's signature types or a type's descendants, clear the list,
 * or save the module as a vocabulary of its own. Adds and removes go through addElement and
 * removeElement, which change the shared vertices list, notify the table model, then update the
 * module and flag unsaved changes. The table model reads vertices by model index, so positions in
 * that list are model rows, while the sorter may show them in another order.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.edition.ModuleEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestingTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.TypeVertex;
import fr.prineno.graphik.cogui.edit.edition.transfer.HierarchyTransferableTreeNode;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.jgraph.graph.GraphTransferable;

public class ModulePanel extends JPanel {
    /**
     * Starting directory handed to the save chooser; being static, it is shared by every panel.
     */
    private static String directoryPath = null;

    protected JTable jTable = null;

    protected TableSorter tabModel = null;

    protected Module module;

    /**
     * Backing rows of the table in insertion order; ConceptTableModel reads it by model index, and
     * addElement refuses a second entry with the same id and kind.
     */
    protected ArrayList<MType> vertices = new ArrayList<MType>();

    protected Vocabulary vocabulary;

    protected ModuleEdition edition;

    protected JLabel statusLabel = new JLabel();

    // container class for module elements (id, type)
    // type: 1 = concept type, 2 = relation type, 3 = nesting type
    private class MType {
        int type;

        String id;

        MType(String id, int type) {
            this.type = type;
            this.id = id;
        }
    }

    /**
     * Seeds the list directly, without addElement, so building the panel neither writes to the
     * module nor marks anything dirty. Module ids the vocabulary no longer knows are left out of
     * the table but stay in the module. Rows are seeded concept types first, then relation types,
     * then nesting types.
     */
    public ModulePanel(ModuleEdition edition, Vocabulary voc, Module module) {
        this.module = module;
        this.vocabulary = voc;
        this.edition = edition;

        for (String cType : module.getConceptTypes())
            if (voc.conceptTypeIdExist(cType))
                vertices.add(new MType(cType, Vocabulary.CONCEPT_TYPE));
        for (String cType : module.getRelationTypes())
            if (voc.relationTypeIdExist(cType))
                vertices.add(new MType(cType, Vocabulary.RELATION_TYPE));
        for (String cType : module.getNestingTypes())
            if (voc.nestingTypeIdExist(cType))
                vertices.add(new MType(cType, Vocabulary.NESTING_TYPE));

        this.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane();
        this.add(scrollPane, BorderLayout.CENTER);
        initJTable();
        scrollPane.setViewportView(jTable);

        this.add(new JLabel("Drag types from type views to module list below"), BorderLayout.NORTH);
        this.add(statusLabel, BorderLayout.SOUTH);

        this.setTransferHandler(new ModuleTransferHandler());
    }

    /**
     * Returns false and changes nothing when the same id is already listed under the same kind;
     * one id may appear once per kind. Otherwise it appends the row, writes through to the module,
     * then selects the new row's Id column and scrolls to it. It is synchronized like
     * removeElement so list changes and their row events are not interleaved.
     */
    protected synchronized boolean addElement(MType type) {
        for (MType t : vertices)
            if (t.id.equals(type.id) && t.type == type.type) {
                return false;
            }

        int begin_index = vertices.size();
        vertices.add(type);

        addToModule(type);

        // tables redraws
        tabModel.getTableModel().fireTableRowsInserted(begin_index, begin_index);
        // The row is appended at model index begin_index, but a sorted view may show it elsewhere,
        // so the view position is looked up before selecting it.
        int view_index = viewRow(begin_index);
        jTable.setRowSelectionInterval(view_index, view_index);
        jTable.setColumnSelectionInterval(1, 1);
        jTable.scrollRectToVisible(jTable.getCellRect(jTable.getSelectedRow(), 1, true));
        return true;
    }

    /**
     * Linear scan over view rows for the one the sorter maps to modelRow. For example, model row 4
     * shown at view row 1 yields 1. If no view row maps to it, modelRow itself is returned.
     */
    private int viewRow(int modelRow) {
        for (int v = 0; v < jTable.getRowCount(); v++)
            if (tabModel.modelIndex(v) == modelRow)
                return v;
        return modelRow;
    }

    /**
     * Called after the row is already in vertices; marks the edition dirty so the change counts as
     * unsaved, and also flags the project's graph set.
     */
    protected void addToModule(MType type) {
        module.add(type.id, type.type);
        edition.setDirty(true);
        edition.getProject().dirtyGraphSet();
    }

    protected void clearModule() {
        module.clear();
    }

    protected void removeFromModule(MType type) {
        module.remove(type.id, type.type);
        edition.setDirty(true);
        edition.getProject().dirtyGraphSet();
    }

    /**
     * Builds the table once, wrapping the model in a TableSorter whose header clicks reorder the
     * view, so every view row must be mapped through modelIndex before indexing vertices. The
     * status listener at the end keeps the label below the table in step with the row count.
     */
    private void initJTable() {
        if (jTable == null) {
            tabModel = new TableSorter(new ConceptTableModel());
            jTable = new JTable(tabModel);
            // The table gets its own handler as well as the panel, because a drop over the table
            // is delivered to the table rather than to its parent.
            jTable.setTransferHandler(new ModuleTransferHandler());
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            TableColumn column = null;
            // icon column
            column = jTable.getColumnModel().getColumn(0);
            column.setMaxWidth(20);
            column.setMinWidth(20);
            column.setResizable(false);

            // id column
            column = jTable.getColumnModel().getColumn(1);
            column.setMinWidth(50);
            column.setPreferredWidth(100);

            // label column
            column = jTable.getColumnModel().getColumn(2);
            column.setPreferredWidth(200);

            tabModel.setTableHeader(jTable.getTableHeader());
            jTable.getTableHeader().setToolTipText("Click to specify sorting");

            // MOUSE LISTENER
            jTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ListSelectionModel lsm = jTable.getSelectionModel();
                    if (!lsm.isSelectionEmpty() && e.getClickCount() == 2) {
                        int selectedRow = lsm.getMinSelectionIndex();
                        tabModel.modelIndex(selectedRow);
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    ListSelectionModel lsm = jTable.getSelectionModel();
                    // The menu acts on the currently selected row, not necessarily the row under
                    // the pointer; the selected view row is mapped through the sorter to find its
                    // MType.
                    if (!lsm.isSelectionEmpty() && e.getClickCount() == 1
                            && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
                        int selectedRow = lsm.getMinSelectionIndex();
                        int selectedConcept = tabModel.modelIndex(selectedRow);
                        final MType selectedType = vertices.get(selectedConcept);

                        // show popup menu
                        JPopupMenu menu = new JPopupMenu();
                        menu.add(new AbstractAction("Remove from list", null) {
                            public void actionPerformed(ActionEvent evt) {
                                removeElement(selectedType);
                            }
                        });
                        // Offered only for relation types, matching addSignatureTypes, which
                        // returns 0 for any other kind.
                        if (selectedType.type == Vocabulary.RELATION_TYPE) {
                            menu.add(new AbstractAction("Add types referenced in signature", null) {
                                public void actionPerformed(ActionEvent evt) {
                                    addSignatureTypes(selectedType);
                                }
                            });
                        }
                        menu.add(new AbstractAction("Add all descendants", null) {
                            public void actionPerformed(ActionEvent evt) {
                                addDescendants(selectedType);
                            }
                        });
                        menu.add(new AbstractAction("Clear list", null) {
                            public void actionPerformed(ActionEvent evt) {
                                clear(null);
                            }
                        });
                        menu.addSeparator();
                        menu.add(new AbstractAction("Save as separate vocabulary...", null) {
                            public void actionPerformed(ActionEvent evt) {
                                saveVocabulary();
                            }
                        });
                        menu.show(jTable, e.getX(), e.getY());
                    }
                }
            });
        }
        ListSelectionModel lsm = jTable.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            }
        });
        // Fires on every model event, including the inserts and deletes sent by add, remove and
        // clear. The label stays empty until the first such change, even when the list was seeded
        // with rows.
        jTable.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                statusLabel.setText("module contains " + jTable.getModel().getRowCount() + " type(s)");
            }

        });
    }

    /**
     * Writes the module's types as a vocabulary of their own, in a COGXML document that opens as a
     * project. Appends ".cogxml" unless the name already ends with it in any case. For example,
     * "base" becomes "base.cogxml", while "Base.COGXML" is kept. Returns when the chooser is
     * cancelled.
     */
    private void saveVocabulary() {
        SaveAsFileChooser cfc = new SaveAsFileChooser(directoryPath);

        if (cfc.showSaveDialog(edition.getProject().getFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        File file = cfc.getSelectedFile();
        // use default .cogxml extension if none present
        if (!file.getName().toLowerCase().endsWith(".cogxml")) {
            file = new File(file.getPath() + ".cogxml");
        }

        // the module's types, with their labels and descriptions in every language, each under
        // the module's types it is a kind of in the project's vocabulary
        Vocabulary tmp_voc = new Vocabulary(module.getName(), false);
        for (String ct : module.getConceptTypes())
            for (String lang : vocabulary.getConceptTypeTranslations(ct))
                tmp_voc.addConceptType(ct, vocabulary.getConceptTypeLabel(ct, lang),
                        vocabulary.getConceptTypeDescription(ct, lang), lang, -1, -1, null,
                        vocabulary.getConceptTypeNameSpace(ct));
        for (String rt : module.getRelationTypes()) {
            for (String lang : vocabulary.getRelationTypeTranslations(rt))
                tmp_voc.addRelationType(rt, vocabulary.getRelationTypeLabel(rt, lang),
                        vocabulary.getRelationTypeDescription(rt, lang), lang, -1, -1, null,
                        vocabulary.getRelationTypeNameSpace(rt));
            // A signature is copied only when the project's arity for the relation is not
            // negative.
            if (vocabulary.getArity(rt) >= 0)
                tmp_voc.getSignatures().put(rt, vocabulary.getConjunctiveSignature(rt));
        }
        for (String nt : module.getNestingTypes())
            for (String lang : vocabulary.getNestingTypeTranslations(nt))
                tmp_voc.addNestingType(nt, vocabulary.getNestingTypeLabel(nt, lang),
                        vocabulary.getNestingTypeDescription(nt, lang), lang);
        // For each hierarchy kind code from 1 to 3, links every ordered pair of module types that
        // the project's hierarchy relates, even through types outside the module, then drops edges
        // implied by others. For example, with A under B under C in the project and only A and C
        // in the module, A gets a direct edge to C. With all three present, A to C is removed as
        // transitive. The pair check grows with the square of the module's size.
        for (int kind = 1; kind <= 3; kind++) {
            Hierarchy h = tmp_voc.getHierarchy(kind);
            for (String sub : h.vertexSet())
                for (String sup : h.vertexSet())
                    if (!sub.equals(sup) && vocabulary.getHierarchy(kind).isKindOf(sub, sup))
                        h.addEdge(sub, sup);
            h.removeTransitiveEdges();
        }
        // written as the project is saved, with the project's namespaces
        KnowledgeBase kb = new KnowledgeBase(tmp_voc);
        // Prefixes are copied so namespaced type ids are written with the same prefixes as in the
        // project.
        kb.getPrefixMapping().putAll(edition.getProject().getKnowledgeBase().getPrefixMapping());
        try {
            CogxmlWriter.write(file, kb, edition.getProject().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(edition.getProject().getFrame(), e, "unable to save file",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Sends one deletion event covering every row before clearing the module. An empty list does
     * nothing, so no event with end index -1 is fired.
     */
    private void clear(ActionEvent evt) {
        int nb_concepts = vertices.size();
        if (nb_concepts > 0) {
            vertices.clear();
            tabModel.getTableModel().fireTableRowsDeleted(0, nb_concepts - 1);
            clearModule();
        }
    }

    /**
     * Scans every vertex of the hierarchy of the same kind and adds each one that is a kind of the
     * given type, excluding the type itself. Rows already listed are skipped by addElement and not
     * counted; the return value is the number of new rows. Each addition fires its own event and
     * moves the selection, so the last one added ends up selected.
     */
    protected int addDescendants(MType type) {
        int nb_added = 0;
        Hierarchy hprop = vocabulary.getHierarchy(type.type);
        Iterator<String> it = hprop.iteratorVertex();
        while (it.hasNext()) {
            String c = it.next();
            if (!c.equals(type.id) && hprop.isKindOf(c, type.id))
                if (addElement(new MType(c, type.type)))
                    nb_added++;
        }
        return nb_added;
    }

    /**
     * Each signature entry is an array of type ids; every id in it is added as a concept type,
     * skipping those already listed, and the count of new rows is returned.
     */
    protected int addSignatureTypes(MType type) {
        if (type.type != Vocabulary.RELATION_TYPE)
            return 0;

        int nb_added = 0;
        List<String[]> listSign = vocabulary.getConjunctiveSignature(type.id);
        // signature entries are concept types
        for (String[] ss : listSign)
            for (String t : ss)
                if (addElement(new MType(t, Vocabulary.CONCEPT_TYPE)))
                    nb_added++;

        return nb_added;
    }

    /**
     * Matches by id and kind, not by object identity, so a fresh MType with the same pair removes
     * the row. Only the first match is removed, and its model index is the row reported to the
     * table.
     */
    protected synchronized boolean removeElement(MType type) {
        for (int i = 0; i < vertices.size(); i++)
            if (vertices.get(i).id.equals(type.id) && vertices.get(i).type == type.type) {
                vertices.remove(i);
                tabModel.getTableModel().fireTableRowsDeleted(i, i);
                removeFromModule(type);
                return true;
            }

        return false;
    }

    /**
     * Shows a kind icon, the id, and the label in the project's current language. Labels are
     * fetched whenever a cell is read, so a language change shows up on the next repaint.
     */
    protected class ConceptTableModel extends AbstractTableModel {
        final ImageIcon concept_icon = IconFactory.getImageIcon("concept_type.png");
        final ImageIcon rel_icon = IconFactory.getImageIcon("relation_type.png");
        final ImageIcon nest_icon = IconFactory.getImageIcon("nesting_type.png");

        private String[] column_names = { "-", "Id", "Label" };

        public ConceptTableModel() {}

        @Override
        public String getColumnName(int col) {
            return column_names[col];
        }

        @Override
        public int getColumnCount() {
            return column_names.length;
        }

        @Override
        public int getRowCount() {
            return vertices.size();
        }

        /**
         * Takes each column's class from the value in row 0, so column 0 renders as an icon when
         * the first row has a known kind; a null value falls back to String.
         */
        @Override
        public Class getColumnClass(int c) {
            Object o = getValueAt(0, c);

            Class cl = null;
            if (o != null)
                cl = o.getClass();

            if (cl == null) {
                try {
                    cl = Class.forName("java.lang.String");
                } catch (ClassNotFoundException e) {
                }
            }
            return cl;
        }

        @Override
        public Object getValueAt(int row, int col) {
            MType type = vertices.get(row);
            switch (col) {
            case 0:
                switch (type.type) {
                case Vocabulary.CONCEPT_TYPE:
                    return concept_icon;
                case Vocabulary.RELATION_TYPE:
                    return rel_icon;
                case Vocabulary.NESTING_TYPE:
                    return nest_icon;
                default:
                    // A kind code outside the three known ones shows the id as text instead of an
                    // icon.
                    return type.id;
                }

            case 1:
                return type.id;

            case 2:
                return vocabulary.getTranslator(type.type).getLabel(type.id,
                        edition.getProject().getLanguage());

            default:
                return type;
            }
        }

    }

    /**
     * Provides drag and drop capabilities for the module list.
     */

    public class ModuleTransferHandler extends TransferHandler {

        /**
         * For hierarchy node drops, each node is added under the kind its vertex class indicates,
         * and vertices of other classes are ignored. It returns true once the nodes are read, even
         * if none was new, and false if reading the transfer data throws.
         */
        @Override
        public boolean importData(JComponent comp, Transferable t) {
            if (t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
                try {
                    ArrayList<TypeVertex> nodes = null;

                    nodes = (ArrayList<TypeVertex>) t
                            .getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
                    for (int i = 0; i < nodes.size(); i++) {
                        TypeVertex cog = nodes.get(i);
                        if (cog instanceof ConceptTypeVertex)
                            addElement(new MType(cog.getId(), Vocabulary.CONCEPT_TYPE));
                        else if (cog instanceof RelationTypeVertex)
                            addElement(new MType(cog.getId(), Vocabulary.RELATION_TYPE));
                        else if (cog instanceof NestingTypeVertex)
                            addElement(new MType(cog.getId(), Vocabulary.NESTING_TYPE));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            else if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {

                try {
                    GraphTransferable gtransfer = (GraphTransferable) t
                            .getTransferData(GraphTransferable.dataFlavor);
                    Object[] data = gtransfer.getCells();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean canImport(JComponent c, DataFlavor[] flavors) {
            // Flavors are compared by reference, so only these exact DataFlavor instances are
            // recognised; anything else is left to the default TransferHandler check.
            for (int i = 0; i < flavors.length; i++)
                if (flavors[i] == HierarchyTransferableTreeNode.NODE_FLAVOR
                        || flavors[i] == GraphTransferable.dataFlavor)
                    return true;
            return super.canImport(c, flavors);
        }
    }

}
