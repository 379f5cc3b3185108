/*
 * Answers projection queries and applies rules over one fact graph held in a FactSource. A query
 * is split into pieces. Each piece is prepared with its individual concepts bound to fact concepts
 * and then searched by its own BackTrack. Projections of the pieces are combined by cross product.
 * Rule application projects the hypothesis, checks whether each conclusion piece already holds
 * under each projection, and writes the pieces that do not into the fact graph. The deep-first
 * flag only chooses how queries are prepared.
 */
package fr.prineno.graphik.cogui.core.solver.internal.garbage;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.DefaultProjection;
import fr.prineno.graphik.cogui.core.model.Projection;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.cogui.core.model.Vocabulary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CoguiEngine {
    protected FactSource factSource;
    /**
     * Set to the BackTrack of the piece currently being searched, and cleared at the start of each
     * query.
     */
    private BackTrack current_backtrack = null;

    private boolean deepFirst;

    public CoguiEngine(Vocabulary voc, CGraph graph, boolean deepFirst) {
        factSource = new FactSource(voc, graph);
        setDeepFirst(deepFirst);
    }

    /**
     * Succeeds only if every piece returned by split has a projection on its own. A graph with no
     * vertices is treated as trivially projectable.
     */
    public synchronized boolean hasProjection(CGraph g) throws Exception {
        current_backtrack = null;

        if (g.getVertexCount() == 0) {
            return true;
        }
        
        CGraph[] connected_components = g.split("x");
        for (int i = 0; i < connected_components.length; i++) {
                CGraph query_graph = connected_components[i];

                PreparedQuery preparedQuery = prepareQuery(null, query_graph);

                // A null prepared query means an individual of the piece is absent from the facts,
                // so the whole query fails at once.
                if (preparedQuery == null) {
                    return false;
                } else {
                    // create a backtrack context
                    BackTrack backTrack = new BackTrack();
                    current_backtrack = backTrack;
                    if (!backTrack.hasProjections(preparedQuery)) {
                        return false;
                    }
                }
        }

        System.out.println("found");
        return true;

    }

    /**
     * Unlike hasProjection, an empty query is an error here. The first piece is searched first,
     * and later pieces are searched only if it had results.
     */
    public ArrayList<Projection> getProjections(CGraph query_graph) throws Exception {
        current_backtrack = null;
        
        if (query_graph.getVertexCount() == 0) {
            throw new Exception("query graph is empty !");
        }

        CGraph[] connected_components = query_graph.split("x");
        PreparedQuery preparedQuery = prepareQuery(null, connected_components[0]);

        if (preparedQuery == null) {
            return new ArrayList<Projection>();
        } else {
            // create a backtrack context
            BackTrack backTrack = new BackTrack();
            current_backtrack = backTrack;
            ArrayList<Projection> projs = backTrack.getProjections(preparedQuery);

            // compute projections for next connected components
            // and cross projections
            if (connected_components.length > 1 && projs.size() > 0) {
                for (int i = 1; i < connected_components.length; i++) {
                    CGraph g = connected_components[i];
                    PreparedQuery preparedQuery2 = prepareQuery(null, g);
                    if (preparedQuery2 == null) {
                        return new ArrayList<Projection>();
                    } else {
                        // create a backtrack context
                        BackTrack backTrack2 = new BackTrack();
                        current_backtrack = backTrack2;
                        ArrayList<Projection> projs2 = backTrack2.getProjections(preparedQuery2);
                        if (projs2.size() == 0) {
                            return new ArrayList<Projection>();
                        } else {
                            // cross projections
                            projs = crossProjections(projs, projs2);
                        }
                    }
                }
            }
            return projs;
        }
    }

	/**
	 * Prepare the query graph to be projected in the data source.
	 *
	 * @return null if a fixed concept cannot be mapped on the data source
	 */
    protected PreparedQuery prepareQuery(Concept first_concept, CGraph query_graph) {
        PreparedQuery preparedQuery = new PreparedQuery(query_graph, factSource);

        // index fixed concepts
        HashMap<String, Concept> fixedCandidates = new HashMap<String, Concept>();
        for (Concept c : query_graph.getConcepts()) {
            String indiv = c.getIndividual();
            if (indiv != null) {
                Concept candidate = factSource.getConceptOfIndividual(indiv);
                if (candidate != null) {
                    fixedCandidates.put(c.getId(), candidate);
                } else {
                    // there is a fixed concept that cannot be mapped on data source
                    // -> no projection possible
                    return null;
                }
            }
        }
            
        preparedQuery.prepare(first_concept, fixedCandidates, isDeepFirst());
            
        return preparedQuery;
    }

    public boolean isDeepFirst() {
        return deepFirst;
    }

    public boolean isBreadthFirst() {
        return !deepFirst;
    }

    public void setDeepFirst(boolean b) {
        this.deepFirst = b;
    }

    public void setBreadthFirst(boolean b) {
        this.deepFirst = !b;
    }

    /**
     * Apply a rule on each projection of its hypothesis.
     * @param rule the rule
     * @param nbApply not used
     * @return number of rule application
     * @throws Exception
     */
    public int applyRule(Rule rule, int nbApply) throws Exception {
        CGraph hypothesis = rule.getHypothesis();
        CGraph conclusion = rule.getConclusion();

        ArrayList<Projection> projs = getProjections(hypothesis);

        int nb_appli = 0;

        for (Projection proj : projs) {
            // The conclusion is split afresh for each projection, so the piece graphs and the
            // per-piece arrays below are never shared between projections.
            CGraph[] pieces = conclusion.split("conc");
            Concept[] first_to_apply = new Concept[pieces.length];
            HashMap[] fixedCandidates = new HashMap[pieces.length];

            for (int i = 0; i < pieces.length; i++) {
                CGraph piece = pieces[i];
                Concept first_fixed_concept = null;
                HashMap<String, Concept> fixedCdt = new HashMap<String, Concept>();

                // Frontier concepts are bound to the fact concept that the hypothesis projection
                // chose for their hypothesis counterpart. Other concepts are bound only if their
                // individual is already indexed; otherwise they stay unbound and are created
                // later.
                for (Concept c : piece.getConcepts()) {
                    String frontierConceptId = rule.getHypothesisOf(c.getId());
                    if (frontierConceptId != null) {
                        Concept fixedConcept = (Concept) proj.getTarget(frontierConceptId);
                        // The first frontier concept found is passed to prepare as the starting
                        // concept of the piece.
                        if (first_fixed_concept == null) {
                            first_fixed_concept = c;
                        }
                        fixedCdt.put(c.getId(), fixedConcept);
                    } else {
                        // individual
                        String indiv = c.getIndividual();
                        if (indiv != null) {
                            Concept candidate = factSource.getConceptOfIndividual(indiv);
                            if (candidate != null) {
                                fixedCdt.put(c.getId(), candidate);
                            }
                        }
                    }
                }

                PreparedQuery preparedQuery = new PreparedQuery(piece, factSource);
                preparedQuery.prepare(first_fixed_concept, fixedCdt, isDeepFirst());

                // search projection possible
                BackTrack backtrack = new BackTrack();

                // A piece that already projects with these bindings adds nothing new, so only
                // pieces with no projection are kept for writing. A piece with no frontier concept
                // leaves its entry null and is skipped below.
                if (!backtrack.hasProjections(preparedQuery)) {
                    first_to_apply[i] = first_fixed_concept;
                    fixedCandidates[i] = fixedCdt;
                } else {
                    first_to_apply[i] = null;
                    fixedCandidates[i] = null;
                }
            }

            for (int i = 0; i < first_to_apply.length; i++) {
                if (first_to_apply[i] != null) {
                    nb_appli++;

                    // at least one piece was not projected on data source graph
                    // -> add pieces fixedCandidates and add others concept and relation (update data source graph)
                    CGraph piece = pieces[i];
                    HashMap<String, String> h = new HashMap<String, String>();

                    // add concept
                    for (Concept c : piece.getConcepts()) {
                        Concept fixedCandidate = (Concept) fixedCandidates[i].get(c.getId());
                        Concept new_concept;
                        // Unbound concepts become clones. A clone carrying an individual is
                        // indexed so that later lookups of that individual resolve to it.
                        if (fixedCandidate == null) {
                            // create a clone
                            new_concept = (Concept) c.clone();
                            new_concept.setConclusion(false);
                            // add new individual to  candidates
                            if (new_concept.getIndividual() != null) {
                                factSource.addToIndex(new_concept);
                            }

                        } else {
                            new_concept = fixedCandidate;
                        }
                        new_concept.setConclusion(false);

                        factSource.getGraph().addVertex(new_concept);
                        // get id
                        h.put(c.getId(), new_concept.getId());
                    }

                    // add relation
                    for (Relation r : piece.getRelations()) {
                        Relation new_relation = (Relation) r.clone();
                        new_relation.setConclusion(false);
                        factSource.getGraph().addVertex(new_relation);

                        Set<CREdge> edges = piece.getEdges(r.getId());
                        // ordre par numorder
                        Concept[] concepts = new Concept[edges.size()];
                        for (CREdge edge : edges) {
                            concepts[edge.getNumOrder() - 1] = piece.getConcept(edge);
                        }
                        for (int k = 0; k < concepts.length; k++) {
                            factSource.getGraph().addEdge(h.get(concepts[k].getId()), new_relation.getId(), k + 1);
                        }
                    }
                }
            }
        }
        return nb_appli;
    }

    /**
     * cross projections
     * @param list1 a list of DefaultProjection or an empty list
     * @param list2 a non empty list of DefaultProjection
     * @return the crossed projections
     */
    protected ArrayList<Projection> crossProjections(ArrayList<Projection> list1, ArrayList<Projection> list2) {
        ArrayList<Projection> list = new ArrayList<Projection>();

        for (Projection proj1 : list1) {
            for (Projection proj2 : list2) {
                DefaultProjection newProj = (DefaultProjection) (((DefaultProjection) proj1).clone());
                newProj.addProjection((DefaultProjection) proj2);
                list.add(newProj);
            }
        }

        return list;
    }
}
