/*
 * Offers graph queries tied to a VocModel. Relation traversal goes to a KBUtil built on each call
 * from the model's current vocabulary, and individual labels are looked up in that vocabulary.
 * Concepts or relations are found by variable name with a linear scan.
 */
package fr.prineno.graphik.cogui.prj;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.util.KBUtil;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

public class KBModel {

    private VocModel vmodel;

    public KBModel(VocModel vmodel) {
        this.vmodel = vmodel;
    }

    public VocModel getVocModel() {
        return vmodel;
    }

    public Concept[] getRelatedConcepts(CGraph graph, Concept concept, String rt) {
        // A new KBUtil is made per call, so it sees whatever vocabulary vmodel.getVoc() returns at
        // that moment.
        return new KBUtil(vmodel.getVoc()).getRelatedConcepts(graph, concept, rt);
    }

    public Relation[] getRelationsBeetween(CGraph graph, Concept a, Concept b, String rt) {
        return new KBUtil(vmodel.getVoc()).getRelationsBeetween(graph, a, b, rt);
    }

    public String getIndivLabel(Concept c) {
        if (c == null) {
            return null;
        } else {
            String i = c.getIndividual();
            // A concept with no individual gives null, as does a null concept.
            return (i == null) ? null : vmodel.getVoc().getIndividualLabel(i);
        }
    }

    public Concept getConceptByVariable(CGraph g, String var) {
        for (Concept c : g.getConcepts()) {
            // var must not be null, since equals is called on it. The first concept with that
            // variable wins, and null means none matched.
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
