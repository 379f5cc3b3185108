/*
 * Checks the project vocabulary for structural problems and reports each one to a
 * DebugVocDisplayer, tagged with the hierarchy it concerns (concept or relation types).
 * controlVocabulary runs all the checks in a fixed order: concept cycles, extra concept roots,
 * transitive concept arcs and banned types, then relation cycles, roots per arity, transitive
 * relation arcs, undefined signature types and finally signature compatibility. detectCycles and
 * warnTransitiveEdges are shared by both hierarchies and pick the hierarchy from the hierarchy
 * type. verifySignatureCompatibility walks the relation hierarchy from each root down to its
 * subtypes. The checks rely on the earlier ones having already stopped on relation cycles.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogcore.core.model.BannedTypes;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Checks the concept type hierarchy and the relation type hierarchy of the project
 * vocabulary, and reports each problem through the displayer with the number of the hierarchy
 * concerned.
 */
public class DebugVocabulary {

    /**
     * Project model whose hierarchies and vocabulary are read by every check and edited by the
     * transitive-reduction action.
     */
    private final VocModel vmodel;
    private final ICoguiProject pEnv;
    private final DebugVocDisplayer controller;

    public DebugVocabulary(ICoguiProject pEnv) {
        this.pEnv = pEnv;
        this.vmodel = pEnv.getVocModel();
        // Every report below goes through this displayer, either with concerned vertices only or
        // with vertices and edges.
        this.controller = new DebugVocDisplayer(vmodel);
    }

    // hierarchy type 1: concept types, 2: relation types
    public boolean controlVocabulary() {
        // Empties the error window first, so after a run it holds only the messages of this run.
        ErrorDisplayer.clear();
        boolean result = true;

        // A concept cycle blocks only when cycles are not allowed; with cycles allowed the checks
        // go on, whether or not detectCycles reported it.
        if (this.detectCycles(Vocabulary.CONCEPT_TYPE) && !Preferences.allowCycles()) {
            return false;
        }

        {
            String[] roots = vmodel.getCTHierarchy().getRoots();
            // One root is the expected shape; for example roots {A, B, C} give a warning naming
            // all three with count 3, and the result is not changed.
            if (roots.length > 1) {
                HashSet<String> concerned = new HashSet<>();
                for (String root : roots) {
                    concerned.add(root);
                }
                controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, Vocabulary.CONCEPT_TYPE,
                        "Hierarchy graph contains more than one maximal element (" + roots.length + ")", concerned, null);
            }
        }
        this.warnTransitiveEdges(Vocabulary.CONCEPT_TYPE);
        
        
        // When the vocabulary has no banned types, all banned-type checks are skipped.
        BannedTypes bt = vmodel.getVoc().getBannedTypes();
        if (bt != null) {
            Map<String, TreeSet<String>> redundant_ban = bt.getRedundantBannedTypes();
            // Each value of the map is reported as its own warning, with its types as the
            // concerned vertices.
            for (TreeSet<String> set : redundant_ban.values()) {
                Set<String> concerned = new HashSet<>();
                concerned.addAll(set);
                controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, Vocabulary.CONCEPT_TYPE,
                        "Redundant banishment detected :"+CoguiUtilities.ctLabel(vmodel, set.toArray(new String[set.size()]), ";"),
                        concerned, null);
            }

            // Set by any banned type that normalizes to fewer than two types; it disables the
            // empty-type check below.
            boolean btHasErrors = false;
            // each banned type must stay conjunctive once normalized
            Iterator<TreeSet<String>> itbt = bt.getBannedTypesIterator();
            while (itbt.hasNext()) {
                TreeSet<String> setTypes = itbt.next();
                String[] types = setTypes.toArray(new String[setTypes.size()]);
                // Normalization is done in the concept type hierarchy. For example, if {A, B}
                // normalizes to {A}, the length is 1 and an error is reported. If {A, B, C}
                // normalizes to {A, C}, the keys differ and only a warning is reported.
                String[] normTypes = vmodel.getVoc().getHierarchy(Vocabulary.CONCEPT_TYPE).normalize(types);
                ArrayList<String> normList = new ArrayList<>();
                for (int i = 0; i < normTypes.length; i++) {
                    normList.add(normTypes[i]);
                }

                if (normTypes.length < 2) {
                    Set<String> concerned = new HashSet<>();
                    concerned.addAll(normList);
                    controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, Vocabulary.CONCEPT_TYPE,
                            "Banned type "+CoguiUtilities.ctLabel(vmodel, types, ";")+
                            " is reduced to a non conjunctive type :"+CoguiUtilities.ctLabel(vmodel, normTypes, ";"), concerned, null);
                    btHasErrors = true;
                } else {
                    ArrayList<String> initialList = new ArrayList<>();
                    for (int i = 0; i < types.length; i++) {
                        initialList.add(types[i]);
                    }
                    // Both lists are turned into keys by the same makeKey call, so the comparison
                    // does not depend on how the arrays are ordered in memory.
                    String initialKey = BannedTypes.makeKey(initialList);
                    String newKey = BannedTypes.makeKey(normList);
                    if (!initialKey.equals(newKey)) {
                        Set<String> concerned = new HashSet<>();
                        concerned.addAll(initialList);
                        controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, Vocabulary.CONCEPT_TYPE,
                                "Banned type "+CoguiUtilities.ctLabel(vmodel, types, ";")+" can be reduced", concerned, null);
                    }
                }
            }
            // This check runs only when no banned type has collapsed to a single type.
            if (!btHasErrors) {
                // check for types having only banned types as supertype
                // type1 < banned1, banned2
                // banned1 < type1, type2
                // banned2 < type1
                Iterator<String> it = vmodel.getVoc().getConceptTypeHierarchy().iteratorVertex();
                while (it.hasNext()) {
                    String type = it.next();
                    Set<IEdge> outEdges = vmodel.getVoc().getConceptTypeHierarchy().outgoingEdgeSet(type);
                    // Outgoing edges lead to supertypes (edge targets). Only types with at least
                    // two parents are tested, because a single parent cannot form a banned
                    // conjunction.
                    if (outEdges.size() > 1) {
                        HashSet<String> parents = new HashSet<>();
                        for (IEdge edge : outEdges) {
                            parents.add(edge.getTarget());
                        }
                        if (vmodel.getVoc().getBannedTypes().isAllBanned(parents)) {
                            HashSet<String> concerned = new HashSet<>(parents);
                            concerned.add(type);
                            // This uses the overload that also takes edges, so the arcs to the
                            // banned parents are shown along with the types.
                            controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, Vocabulary.CONCEPT_TYPE,
                                    "Type " + vmodel.getCTLabel(type) + " is empty: subtype of a banned type: " + CoguiUtilities.ctLabel(vmodel, parents.toArray(new String[parents.size()]), ";"), concerned, outEdges, null);
                        }
                    }
                }
            }
        }
        // Unlike concept cycles, any relation cycle ends the run with false, whatever the
        // preferences say. This also keeps the recursive walk in verifySignatureCompatibility from
        // looping.
        if (this.detectCycles(Vocabulary.RELATION_TYPE)) {
            return false;
        }
        
        String[] roots = vmodel.getVoc().getRelationTypeHierarchy().getRoots();
        // Roots are grouped by arity, taken as the size of the conjunctive signature. For example,
        // roots R1 and R2 of arity 2 and R3 of arity 1 give groups "2" → {R1, R2} and "1" → {R3};
        // only the first group is warned about, with count 2.
        Map<String,Set<String>> rootByArity = new HashMap<>();
        for (String root : roots) {
            String key = ""+vmodel.getVoc().getConjunctiveSignature(root).size();
            Set<String> set = rootByArity.get(key);
            if (set == null) {
                set = new HashSet<>();
                rootByArity.put(key, set);
            }
            set.add(root);
        }
        for (Set<String> set : rootByArity.values()) {
            if (set.size() > 1) {
                controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, Vocabulary.RELATION_TYPE,
                        "Relation type hierarchy contains more than one maximal element (" + set.size() + ")", set, null);
            } 
        }

        this.warnTransitiveEdges(Vocabulary.RELATION_TYPE);

        // Detection for undefined types in relation signatures
        Iterator<String> itrt = vmodel.getVoc().getRelationTypeHierarchy().iteratorVertex();
        HashSet<String> undefinedSet = new HashSet<>();
        while (itrt.hasNext()) {
            String rtId = itrt.next();

            // A relation type is flagged when any id at any position is neither a data type nor an
            // existing concept type id. Each relation type is added to the set at most once.
            for (String[] ids : vmodel.getVoc().getConjunctiveSignature(rtId)) {
                for (String id : ids) {
                    if (!vmodel.getVoc().isDataType(id) && !vmodel.getVoc().conceptTypeIdExist(id)) {
                        undefinedSet.add(rtId);
                    }
                }
            }
        }

        if (undefinedSet.size() > 0) {
            controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, Vocabulary.RELATION_TYPE,
                    undefinedSet.size() > 1 ? "Signatures of these relation types contain undefined types" : "Signature of this relation type contains undefined types", undefinedSet, null);
            // When any signature is undefined, the compatibility pass is not run and the result is
            // false.
            return false;
        }

        // verify compatibility signatures
        for (String root : roots) {
            // The &= keeps checking every root after one fails, so all incompatibilities are
            // reported in a single run.
            result &= verifySignatureCompatibility(root);
        }
        

        return result;
    }

    /**
     * Returns true whenever the hierarchy has a cycle, even when no message is shown, because
     * preferences only control the reporting. Only components with more than one vertex are
     * counted. For example, components {A,B}, {C} and {D,E,F} give moins = 1, and the message
     * reads "5 vertices belong to 2 strongly connected component(s)". The message is a WARNING
     * when cycles are allowed and an ERROR otherwise.
     */
    protected boolean detectCycles(int hierarchyType) {
        Hierarchy hierarchy = (hierarchyType == Vocabulary.CONCEPT_TYPE) ? vmodel.getCTHierarchy() : vmodel.getRTHierarchy();

        if (hierarchy.cycleDetected()) {
            if (!Preferences.allowCycles() || Preferences.warningCycles()) {
                Set<String> concerned = new HashSet<>();
                List<Set<String>> components = hierarchy.getStronglyConnectedComponents();
                List<Set<IEdge>> listSetEdges = hierarchy.getStronglyConnectedEdges();
                int moins = 0;
                for (Set<String> comp : components) {
                    if (comp.size() > 1) {
                        concerned.addAll(comp);
                    } else {
                        moins++;
                    }
                }
                HashSet<IEdge> edges = new HashSet<>();
                for (Set<IEdge> cedges : listSetEdges) {
                    edges.addAll(cedges);
                }
                controller.message(pEnv, (Preferences.allowCycles()
                        ? ErrorMessage.MSG_TYPE.WARNING : ErrorMessage.MSG_TYPE.ERROR), hierarchyType,
                        "Graph is not a hierarchy: " + concerned.size() + " vertices belong to "
                        + (components.size() - moins) + " strongly connected component(s)", concerned, null);

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports arcs that are implied by other arcs, along with an action that removes them through
     * the model. The action computes transitiveEdgeSet again when it is triggered, so it removes
     * the arcs that are redundant at that moment, not necessarily the set shown in the message.
     */
    protected void warnTransitiveEdges(final int hierarchyType) {
        final Hierarchy hierarchy = (hierarchyType == Vocabulary.CONCEPT_TYPE) ? vmodel.getCTHierarchy() : vmodel.getRTHierarchy();

        final Set<IEdge> tedges = hierarchy.transitiveEdgeSet();
        ArrayList<Action> actions = new ArrayList<>();
        actions.add(new AbstractAction("Apply transitive reduction") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Set<IEdge> tedges = hierarchy.transitiveEdgeSet();
                for (IEdge edge : tedges) {
                    if (hierarchyType == Vocabulary.CONCEPT_TYPE) {
                        vmodel.removeCTEdge(edge.getSource(), edge.getTarget());
                    } else {
                        vmodel.removeRTEdge(edge.getSource(), edge.getTarget());
                    }
                }
            }
        });

        // The concerned vertices are both ends of each redundant arc, so the display marks the
        // arcs together with their endpoints.
        HashSet<String> vertices = new HashSet<>();
        for (IEdge edge : tedges) {
            vertices.add(edge.getSource());
            vertices.add(edge.getTarget());
        }

        int nbTransitiveEdges = tedges.size();
        if (nbTransitiveEdges > 0) {
            controller.message(pEnv, ErrorMessage.MSG_TYPE.WARNING, hierarchyType, "" + nbTransitiveEdges + " redundant arc(s) detected. Due to transitivity, these arcs can be removed.", vertices, tedges, actions);
        }

    }

    /**
     * Checks relationType against each direct subtype (incoming edge sources), then recurses into
     * that subtype. A subtype reached through several parents is checked once per path, and its
     * messages can repeat. Returns false if any check in the subtree fails.
     */
    private boolean verifySignatureCompatibility(final String relationType) {

        boolean avail = true;

        List<String[]> signParent = vmodel.getVoc().getConjunctiveSignature(relationType);
        // An empty signature is an ERROR, but the subtypes are still checked against it.
        if (signParent.size() == 0) {
            Set<String> concerned = new HashSet<>();
            concerned.add(relationType);
            controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, Vocabulary.RELATION_TYPE,
                    "Relations types arity must be greater or equal to 1", concerned, null);
            avail = false;
        }

        for (IEdge edge : vmodel.getVoc().getRelationTypeHierarchy().incomingEdgeSet(relationType)) {

            List<String[]> signChild = vmodel.getVoc().getConjunctiveSignature(edge.getSource());

            // When arities differ, comparing position by position is skipped for this edge, but
            // the recursion into the child still runs.
            if (signChild.size() != signParent.size()) {
                Set<String> concerned = new HashSet<>();
                concerned.add(relationType);
                concerned.add(edge.getSource());
                Set<IEdge> concerned_edges = new HashSet<>();
                concerned_edges.add(edge);
                controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, Vocabulary.RELATION_TYPE, "Relations types on same branch must have same arity", concerned, concerned_edges, null);
                avail = false;
            } else {

                for (int i = 0; i < signParent.size(); i++) {
                    // A position passes without a subtype test when both sides hold exactly one
                    // identical type id. Otherwise the child's types must be a kind of the
                    // parent's. For example, parent [[Person],[Place]] and child
                    // [[Student],[Place]] test only position 1 (Student vs Person); position 2 is
                    // equal and skipped.
                    if ((signChild.get(i).length != 1 || signParent.get(i).length != 1 || !(signChild.get(i)[0].equals(signParent.get(i)[0]))) &&
                            (!vmodel.getVoc().getConceptTypeHierarchy().isKindOf(signChild.get(i), signParent.get(i)))) {

                        Set<String> concerned = new HashSet<>();
                        concerned.add(relationType);
                        concerned.add(edge.getSource());
                        Set<IEdge> concerned_edges = new HashSet<>();
                        concerned_edges.add(edge);
                        controller.message(pEnv, ErrorMessage.MSG_TYPE.ERROR, Vocabulary.RELATION_TYPE,
                                "Signatures are not compatible: "
                                        + CoguiUtilities.ctLabel(vmodel, signChild.get(i),";")
                                        + " is not a kind of "
                                        + CoguiUtilities.ctLabel(vmodel, signParent.get(i),";")
                                        + " (num order=" + (i + 1) + ")", concerned, concerned_edges, null);
                        avail = false;
                    }
                }
            }

            if (!verifySignatureCompatibility(edge.getSource())) {
                avail = false;
            }

        }

        return avail;
    }
    

}
