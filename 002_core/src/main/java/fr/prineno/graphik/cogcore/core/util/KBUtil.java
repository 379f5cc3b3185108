/*
 * Finds, in one conceptual graph, the concepts joined to a concept through its relations and the
 * relations joining two concepts, walking concept-to-relation edges and then relation-to-concept
 * edges. Both methods keep only relations whose first type is a kind of rt in the vocabulary's
 * relation-type hierarchy; a null rt keeps every relation.
 */
package fr.prineno.graphik.cogcore.core.util;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.util.ArrayList;

/**
 * Neighbourhood queries on the graphs of a knowledge base, the relation types tested against
 * its vocabulary.
 */
public class KBUtil {

    private Vocabulary voc;

    public KBUtil(KnowledgeBase kb) {
        this(kb.getVocabulary());
    }

    public KBUtil(Vocabulary voc) {
        this.voc = voc;
    }

    public Concept[] getRelatedConcepts(CGraph graph, Concept concept, String rt) {
        ArrayList<Concept> listConc = new ArrayList<Concept>();
        for (CREdge edge : graph.getEdges(concept.getId())) {
            Relation r = graph.getRelation(edge);
            // Only the first type of the relation is tested, and isKindOf is reflexive, so a
            // relation typed rt itself passes.
            if (rt == null || voc.getRelationTypeHierarchy().isKindOf(r.getType()[0], rt)) {
                for (CREdge edge2 : graph.getEdges(r.getId())) {
                    // Skips the edge just walked, by identity; a relation holding the concept on
                    // two edges still adds the concept itself.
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

    public Relation[] getRelationsBeetween(CGraph graph, Concept a, Concept b, String rt) {
        ArrayList<Relation> listRel = new ArrayList<Relation>();
        for (CREdge edge : graph.getEdges(a.getId())) {
            Relation r = graph.getRelation(edge);
            if (rt == null || voc.getRelationTypeHierarchy().isKindOf(r.getType()[0], rt)) {
                for (CREdge edge2 : graph.getEdges(r.getId())) {
                    if (edge2 != edge) {
                        // The concept b is matched by identity; contains stops a relation reached
                        // through two edges of a from being listed twice.
                        if ((graph.getConcept(edge2) == b) && !listRel.contains(r)) {
                            listRel.add(r);
                            break;
                        }
                    }
                }
            }
        }
        return listRel.toArray(new Relation[listRel.size()]);
    }
}
