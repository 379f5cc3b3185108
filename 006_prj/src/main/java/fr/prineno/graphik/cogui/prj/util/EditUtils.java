package fr.prineno.graphik.cogui.prj.util;

import fr.prineno.graphik.cogui.prj.edit.voc.VocabularyTopComponent;
import fr.prineno.graphik.cogui.prj.edit.voc.indiv.Individual;
import fr.prineno.graphik.cogui.prj.voc.CGType;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;

/**
 * Shows a tab of the vocabulary window of a model (concept types, relation types, individuals)
 * and selects nodes in it. Nothing happens when the model's vocabulary window is not open.
 */
public final class EditUtils {

    private EditUtils() {
    }

    /**
     * The open vocabulary window of the model, brought to front, or null.
     */
    private static VocabularyTopComponent vocabularyWindow(VocModel vmodel) {
        VocabularyTopComponent tc = CoguiUtilities.findTopComponent(VocabularyTopComponent.class, vmodel);
        if (tc != null) {
            tc.requestActive();
        }
        return tc;
    }

    public static void showConceptTypesTree(VocModel vmodel) {
        VocabularyTopComponent tc = vocabularyWindow(vmodel);
        if (tc != null) {
            tc.selectCTTree();
        }
    }

    public static void showRelationTypesTree(VocModel vmodel) {
        VocabularyTopComponent tc = vocabularyWindow(vmodel);
        if (tc != null) {
            tc.selectRTTree();
        }
    }

    public static void showIndividualsTable(VocModel vmodel) {
        VocabularyTopComponent tc = vocabularyWindow(vmodel);
        if (tc != null) {
            tc.selectIndividuals();
        }
    }

    /**
     * Shows the concept type tree and selects the nodes of the given type ids.
     */
    public static void selectCTTreeNodes(VocModel vmodel, String[] ids) {
        VocabularyTopComponent tc = vocabularyWindow(vmodel);
        if (tc != null) {
            tc.selectCTTree();
            select(tc.getCTExplorerManager(), ConceptType.class, ids);
        }
    }

    /**
     * Shows the relation type tree and selects the nodes of the given type ids.
     */
    public static void selectRTTreeNodes(VocModel vmodel, String[] ids) {
        VocabularyTopComponent tc = vocabularyWindow(vmodel);
        if (tc != null) {
            tc.selectRTTree();
            select(tc.getRTExplorerManager(), RelationType.class, ids);
        }
    }

    /**
     * Shows the individuals and selects the row of the given individual id.
     */
    public static void selectIndivTreeNode(VocModel vmodel, String id) {
        VocabularyTopComponent tc = vocabularyWindow(vmodel);
        if (tc != null) {
            tc.selectIndividuals();
            ExplorerManager em = tc.getIndivExplorerManager();
            for (Node node : em.getRootContext().getChildren().getNodes(true)) {
                Individual indiv = node.getLookup().lookup(Individual.class);
                if (indiv != null && indiv.getId().equals(id)) {
                    setSelection(em, new Node[]{node});
                    return;
                }
            }
        }
    }

    /**
     * Selects, in the tree of em, the first node found for each type id. A type under several
     * supertypes stands several times in the tree; its subtree is walked once.
     */
    private static void select(ExplorerManager em, Class<? extends CGType> kind, String[] ids) {
        Set<String> wanted = new HashSet<String>(Arrays.asList(ids));
        List<Node> found = new ArrayList<Node>();
        collect(em.getRootContext(), kind, wanted, new HashSet<String>(), found);
        setSelection(em, found.toArray(new Node[found.size()]));
    }

    private static void collect(Node node, Class<? extends CGType> kind, Set<String> wanted, Set<String> visited, List<Node> found) {
        CGType type = node.getLookup().lookup(kind);
        if (type != null) {
            if (!visited.add(type.getId())) {
                return;
            }
            if (wanted.contains(type.getId())) {
                found.add(node);
            }
        }
        for (Node child : node.getChildren().getNodes(true)) {
            collect(child, kind, wanted, visited, found);
        }
    }

    private static void setSelection(ExplorerManager em, Node[] nodes) {
        try {
            em.setSelectedNodes(nodes);
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
