/*
 * Wraps the fact graph with two lookups used to plan and seed queries. One is an index from
 * individual name to concept. The other is a frequency for each relation type, counting its own
 * occurrences plus those reached through the type hierarchy. Relation frequencies order a
 * concept's incident relations from rarest to most common. The index and frequencies are computed
 * once at construction and change again only through refreshIndex or addToIndex.
 */
package fr.prineno.graphik.cogui.core.solver.internal.garbage;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.DefaultProjection;
import fr.prineno.graphik.cogui.core.model.IEdge;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Vocabulary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class FactSource {
    protected Vocabulary voc;
    protected CGraph graph;

    /**
     * Insertion-ordered map from individual name to fact concept; when a name appears twice, the
     * later concept wins.
     */
    protected HashMap<String, Concept> indexIndividuals = new LinkedHashMap<String, Concept>();
    /**
     * Holds raw counts only while buildIndex runs, then the hierarchy-adjusted counts.
     */
    protected HashMap<String, Double> relationFrequency = new HashMap<String, Double>();

    public FactSource(Vocabulary voc, CGraph graph) {
        this.voc = voc;
        this.graph = graph;
        buildIndex();
    }

    /**
     * Build an index of concepts for individuals and statistics
     * on the hierarchical types of relation.
     */
    protected void buildIndex() {
        for (Concept c : graph.getConcepts()) {
            String indiv = c.getIndividual();
            if (indiv != null) {
                if (indexIndividuals.get(indiv) != null) {
                    System.out.println("pb normalisation");
                }
                indexIndividuals.put(indiv, c);
            }
        }

        // count occurrence of each relation type
        int nbRel = 0;
        // A relation is counted once per type it carries, so a relation typed both A and B adds 1
        // to A and 1 to B.
        for (Relation r : graph.getRelations()) {
            for (String type : r.getType()) {
                nbRel++;
                Double d = relationFrequency.get(type);
                if (d == null) {
                    relationFrequency.put(type, 1.0);
                } else {
                    relationFrequency.put(type, d + 1);
                }
            }
        }

        // add the occurrence of sub type
        HashMap<String, Double> relationFrequency2 = new HashMap<String, Double>();
        double maxFreq = 0;
        for (String type : relationFrequency.keySet()) {
            double freq = nbMatchingRelation(type);
            relationFrequency2.put(type, freq);
            if (freq > maxFreq) {
                maxFreq = freq;
            }
        }
        this.relationFrequency = relationFrequency2;
    }

    /**
     * Adds the raw count of the type to the recursive totals of every type at the far end of its
     * incoming hierarchy edges. With 3 direct uses and one such neighbour used twice with no
     * further neighbours, the total is 5.
     */
    private double nbMatchingRelation(String type) {
        int sum = 0;
        if (relationFrequency.get(type) != null) {
            sum += relationFrequency.get(type);
        }
        for (IEdge edge : voc.getRelationTypeHierarchy().incomingEdgeSet(type)) {
            String type2;
            if (edge.getSource().equals(type)) {
                //incoming
                type2 = edge.getTarget();
            } else {
                type2 = edge.getSource();
            }
            sum += nbMatchingRelation(type2);
        }
        return sum;
    }

    /**
     * Frequency = product of type frequency
     *
     * @param r the relation
     * @return 0 if a type is unknown, else the product
     */
    public Double getFrequency(Relation r) {
        Double d = 1.0;
        for (String type : r.getType()) {
            if (relationFrequency.get(type) == null) {
                return 0.0;
            }
            d = relationFrequency.get(type) * d;
        }
        return d;
    }

    /**
     * Get the concept associated to an individual
     *
     * @param indiv
     * @return null or a concept
     */
    public Concept getConceptOfIndividual(String indiv) {
        return indexIndividuals.get(indiv);
    }

    /**
     * Refresh index after edition of graph.
     */
    public void refreshIndex() {
        indexIndividuals.clear();
        relationFrequency.clear();
        buildIndex();
    }

    /**
     * Get incident relations of the concept in increasing frequency order.
     *
     * @param conceptId
     * @return a sorted list of relations
     */
    public ArrayList<Relation> getRelationList(String conceptId) {
        return getRelationList(conceptId, graph);
    }

    /**
     * The comparator sorts ascending by frequency, so the rarest and most selective relation comes
     * first.
     */
    public ArrayList<Relation> getRelationList(String conceptId, CGraph g) {
        ArrayList<Relation> neighbors = new ArrayList<Relation>();
        for (CREdge edge : g.getEdges(conceptId)) {
            neighbors.add(g.getRelation(edge));
        }
        Collections.sort(neighbors, new ComparateurRelationFrequency(g));

        return neighbors;
    }

    public Vocabulary getVocabulary() {
        return voc;
    }

    public ArrayList<Concept> getConceptList(String relationId) {
        ArrayList<Concept> list = new ArrayList<Concept>();
        for (Concept c : getConceptArray(relationId, graph)) {
            list.add(c);
        }
        return list;
    }

    public Concept[] getConceptArray(String relationId) {
        return getConceptArray(relationId, graph);
    }

    /**
     * The order numbers of a relation's edges are expected to run 1..n with no gaps, since each
     * one fills slot numOrder - 1 of an array sized to the edge count.
     */
    public Concept[] getConceptArray(String relationId, CGraph g) {
        Set<CREdge> edges = g.getEdges(relationId);
        Concept[] concepts = new Concept[edges.size()];
        for (CREdge edge : edges) {
            concepts[edge.getNumOrder() - 1] = g.getConcept(edge);
        }
        return concepts;
    }

    public CGraph getGraph() {
        return graph;
    }

    /**
     * Create a projection of the query graph in the source graph
     * defined by the map sourceIndex.
     *
     * @param query_graph
     * @param sourceIndex
     * @return the projection
     */
    public DefaultProjection createProjection(CGraph query_graph, HashMap<String, CgObject> sourceIndex) {
        return new DefaultProjection(query_graph, this.graph, sourceIndex);
    }

    class ComparateurRelationFrequency implements Comparator<Relation> {
        CGraph g;

        ComparateurRelationFrequency(CGraph g) {
            this.g = g;
        }

        @Override
        public int compare(Relation r1, Relation r2) {
            double freqR1Type = getFrequency(r1);
            double freqR2Type = getFrequency(r2);

            if (freqR1Type > freqR2Type) //relation frequency criterion
            {
                return 1;
            } else if (freqR1Type < freqR2Type) {
                return -1;
            } else {
                //count nb instantiated concept of r1 and r2
                double count1 = 1;
                double count2 = 1;
                for (Concept c : getConceptArray(r1.getId(), g)) {
                    if (c.getIndividual() != null) {
                        count1++;
                    }
                }
                for (Concept c : getConceptArray(r2.getId(), g)) {
                    if (c.getIndividual() != null) {
                        count2++;
                    }
                }
                if (count1 < count2) {
                    return 1;
                } else if (count2 < count1) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Adds or overwrites one individual's entry without rebuilding frequencies.
     */
    public void addToIndex(Concept c) {
        String indiv = c.getIndividual();
        if (indiv != null) {
            indexIndividuals.put(indiv, c);
        }
    }
}
