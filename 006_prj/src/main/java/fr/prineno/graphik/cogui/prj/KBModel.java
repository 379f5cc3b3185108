package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.util.ArrayList;

public class KBModel {

    private VocModel vmodel;

    public KBModel(VocModel vmodel) {
        this.vmodel = vmodel;
    }

    public VocModel getVocModel() {
        return vmodel;
    }

    /**
     * Returns each concept sharing a relation with the given one, in first-seen order and without
     * duplicates. Only the first type of a relation is tested against rt, and a null rt accepts
     * every relation.
     */
    public Concept[] getRelatedConcepts(CGraph graph, Concept concept, String rt) {
        ArrayList<Concept> listConc = new ArrayList<Concept>();
        for (CREdge edge : graph.getEdges(concept.getId())) {
            Relation r = graph.getRelation(edge);
            if (rt == null || vmodel.getVoc().getRelationTypeHierarchy().isKindOf(r.getType()[0], rt)) {
                for (CREdge edge2 : graph.getEdges(r.getId())) {
                    // Edges are compared by identity. For a relation r(x, x), the second edge also
                    // leads to x, so the concept can appear in its own result.
                    if (edge2 != edge) {
                        Concept c = graph.getConcept(edge2);
                        if (!listConc.contains(c)) {
                            listConc.add(c);
                        }
                    }
                }
            }
        }
        return listConc.toArray(new Concept[listConc.size()]);

    }

    /**
     * Lists each relation linking a to b at most once; b is matched by identity, and a null rt
     * accepts every type.
     */
    public Relation[] getRelationsBeetween(CGraph graph, Concept a, Concept b, String rt) {
        ArrayList<Relation> listRel = new ArrayList<Relation>();
        for (CREdge edge : graph.getEdges(a.getId())) {
            Relation r = graph.getRelation(edge);
            if (rt == null || vmodel.getVoc().getRelationTypeHierarchy().isKindOf(r.getType()[0], rt)) {
                for (CREdge edge2 : graph.getEdges(r.getId())) {
                    if (edge2 != edge) {
                        if ((graph.getConcept(edge2) == b) && !listRel.contains(r)) {
                            listRel.add(r);
                            // One matching edge is enough for this relation.
                            break;
                        }
                    }
                }
            }
        }
        return listRel.toArray(new Relation[listRel.size()]);
    }

    public String getIndivLabel(Concept c) {
        if (c == null) {
            return null;
        } else {
            String i = c.getIndividual();
            return (i == null) ? null : vmodel.getVoc().getIndividualLabel(i);
        }
    }

    /**
     * var must not be null; the first concept with that variable name wins, and null means none
     * matched.
     */
    public Concept getConceptByVariable(CGraph g, String var) {
        for (Concept c : g.getConcepts()) {
            if (var.equals(c.getVariableName())) {
                return c;
            }
        }
        return null;
    }

    public Relation getRelationByVariable(CGraph g, String var) {
        for (Relation r : g.getRelations()) {
            if (var.equals(r.getVariableName())) {
                return r;
            }
        }
        return null;
    }

}
