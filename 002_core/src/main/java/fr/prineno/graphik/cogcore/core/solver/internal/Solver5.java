package fr.prineno.graphik.cogcore.core.solver.internal;

import bsh.Interpreter;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.DefaultProjection;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.event.EventListenerList;

/**
 * Basic Cogui solver.
 * 
 */
public class Solver5 {

	protected EventListenerList myListenerList = new EventListenerList();
	protected BasicKB bkb;
	private long startTime;

	/**
	 * A new Solver is build with given vocabulary voc and given facts.
	 * 
	 * @param voc
	 *            - vocabulary
	 * @param graph
	 *            - base facts.
	 */
	public Solver5(Vocabulary voc, CGraph graph) {
		this(new BasicKB(voc, graph));
	}

	/**
	 * A new Solver is build with given Knowledge Base.
	 * 
	 * @param bkb
	 *            - Knowledge Base.
	 */
	public Solver5(BasicKB bkb) {
		this.bkb = bkb;
	}

	public String getName() {
		return "Cogui Solver (pure java)";
	}

	/**
	 * Return knowledge base
	 * 
	 * @return
	 */
	public BasicKB getBasicKB() {
		return bkb;
	}

	/**
	 * Merge all concepts in given graph which are referring the same individual
	 * and normealize the concept types.
	 * 
	 * @param g
	 *            - graph to normalize
	 */
	public void normalize(CGraph g) {
		// Only concepts produced by merging get their types renormalized; the types of other
		// concepts are left as they are.
		Set<Concept> mergedConcepts = g.normalize();
		for (Concept mergedConcept : mergedConcepts)
			mergedConcept.setType(bkb.getVocabulary()
					.getConceptTypeHierarchy()
					.normalize(mergedConcept.getType()));
	}

	/**
	 * Return the sum of Knowledge Base and graph aGraph. If parameter
	 * normalized is set to true, then the resulting graph is normalized.
	 * 
	 * @param aGraph
	 *            - a graph
	 * @param normalized
	 *            - use normalization or not
	 * @return
	 */
	public CGraph sum(CGraph aGraph, boolean normalized) {
		// Fusion and normalization act on a clone, so the knowledge base graph object is not the
		// one returned.
		CGraph sumGraph = (CGraph) bkb.getGraph().clone();
		sumGraph.fusion(aGraph);
		if (normalized)
			normalize(sumGraph);
		return sumGraph;
	}

	/**
	 * Return an iterator on all possible candidates of first query concept.
	 * 
	 * @param bquery
	 *            - basic query.
	 * @param queryConceptId
	 *            - id of first query concept.
	 * @return iterator onto candidates.
	 */
	public Iterator<Concept> getIterator(BasicQuery bquery, String queryConceptId) {
		// A fixed first handler yields exactly one candidate, its current one. Otherwise every
		// concept of the base graph is tried.
		if (queryConceptId != null) {
			final ConceptHandler2 ch = bquery.getHandler(queryConceptId);
			if (ch.fixed) {
				// the first query concept is already set
				return new Iterator<Concept>() {

					boolean done = false;

					@Override
					public boolean hasNext() {
						return !done;
					}

					@Override
					public Concept next() {
						done = true;
						return ch.getCandidate();
					}

					@Override
					public void remove() {
					}
				};
			}
		}
		return bkb.getGraph().getConcepts().iterator();
	}

	/**
	 * Return true if the query agraph has any projection with the knowledge
	 * facts
	 * 
	 * @param agraph
	 *            query graph.
	 * @return true if agraph has any projection with knowledge base.
	 * @throws Exception
	 */
	public boolean hasProjection(CGraph agraph) throws Exception {
		return hasProjection(agraph, null);
	}

	/**
	 * Return true if the query agraph has any projection with the knowledge
	 * facts with the given first concept, assuming a specific order on the
	 * concepts of the graph
	 * 
	 * @param agraph
	 *            query graph.
	 * @param firstConcept
	 *            the first concept (may be null).
	 * @return true if agraph has any projection with attributes types
	 *         considering.
	 * @throws Exception
	 */
	public boolean hasProjection(CGraph agraph, Concept firstConcept)
			throws Exception {
		// An empty query projects trivially.
		if (agraph.getVertexCount() == 0)
			return true;
		// Each connected component is searched on its own. A single component without a projection
		// makes the whole answer false.
		CGraph[] connected_components = agraph.split("x");
		for (int i = 0; i < connected_components.length; i++) {
			CGraph query_graph = connected_components[i];
			BasicQuery bquery = new BasicQuery(query_graph, bkb);
			if (!bquery.prepare(firstConcept))
				// a query concept does not have any candidate
				return false;
			if (!hasProj(bquery))
				return false;
		}
		return true;
	}

	protected DefaultProjection buildProjection(BasicQuery bquery,
			boolean notify) {
		HashMap<String, CgObject> map = bquery.createMap();
		DefaultProjection proj = bkb.createProjection(bquery.getGraph(), map);
		if (notify)
			fireProjectionFound(proj);
		return proj;
	}

	public void backtrack(Stack<RelationHandler2> waitingStack,
			ProjectionFoundListener action) throws Exception {
		// Getting the listener array once keeps progress bookkeeping out of the loop when no one
		// listens.
		boolean fireProgress = getProgressListeners().length > 0;
		Stack<RelationHandler2> runningStack = new Stack<RelationHandler2>();
		int nb = 0;
		// With nothing left to place, the current assignment is already a full projection.
		if (waitingStack.isEmpty()) {
			action.projectionFound();
		} else {
			RelationHandler2 newExplo = waitingStack.pop();
			runningStack.push(newExplo);
			do {

				// Progress is checked every 100 steps and sent at most every 150 ms. The
				// percentage is the share of handlers already placed: 3 running and 1 waiting
				// gives 100 * 3 / 4 = 75.
				if (fireProgress && (nb++ % 100 == 0)) {
					long duree = System.currentTimeMillis() - startTime;
					if (duree > 150) {
						startTime += duree;
						fireProgressEvent(100
								* ((double) runningStack.size())
								/ ((double) runningStack.size() + (double) waitingStack
										.size()));
					}
				}
				// Thread.interrupted clears the flag, so the interruption is reported only through
				// the exception.
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}

				if (runningStack.peek().run()) {
					if (waitingStack.isEmpty()) {
						// A listener returning false ends this whole search at once.
						if (!action.projectionFound())
							return;
					} else {
						RelationHandler2 newExplo2 = waitingStack.pop();
						runningStack.push(newExplo2);
					}
				} else {
					// A failed handler goes back to waiting so it can be retried after an earlier
					// handler moves on.
					RelationHandler2 failedRelationHandler = runningStack.pop();
					waitingStack.push(failedRelationHandler);
					// jump option
					if (failedRelationHandler.hasFailed()
							&& failedRelationHandler.getOwner().isCutPoint()) {
						// A fixed owner has no other candidate to try, so the search for this
						// start ends here.
						if (failedRelationHandler.getOwner().fixed) {
							return;
						}
						RelationHandler2 nextValidRelationHandler = failedRelationHandler
								.getOwner().getDiscoverer();
						if (nextValidRelationHandler != null) {
							// Handlers above the discoverer are reset and returned to waiting so
							// they restart from scratch later.
							while (!runningStack.isEmpty()
									&& runningStack.peek() != nextValidRelationHandler) {
								RelationHandler2 rh2 = runningStack.pop();
								rh2.reset();
								waitingStack.push(rh2);
							}
						}
					}
					failedRelationHandler.reset();
				}
			} while (!runningStack.isEmpty());
		}
	}

	/**
	 * Return true if the query graph has at least one projection in the
	 * Knowledge Base. The search is performed with respect to the
	 * prepreprocessing done by the <code>BasicQuery</code> object given in
	 * parameter.
	 * 
	 * @param bquery
	 *            basic query.
	 * @return true if the initialized query has at least one projection with
	 *         Knowledge Base.
	 * @throws Exception
	 */
	public boolean hasProj(BasicQuery bquery) throws Exception {
		ConceptHandler2 firstHandler = bquery.getHandler(0);
		Iterator<Concept> itc = getIterator(bquery, firstHandler
				.getQueryConcept().getId());
		// Progress timing starts for each search, not when the solver is created.
		startTime = System.currentTimeMillis();
		while (itc.hasNext()) {
			Concept curc = itc.next();
			if (firstHandler.setCandidate(curc)) {
				try {
					Stack<RelationHandler2> waitingStack = new Stack<RelationHandler2>();
					waitingStack.addAll(bquery.getStack());
					// The listener throws on the first projection to leave backtrack immediately.
					// The exception is caught just below.
					backtrack(waitingStack, new Solver5.ProjectionFoundListener() {

						public boolean projectionFound() throws FoundException {
							throw new FoundException();
						}

					});
				} catch (FoundException e) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Return a projection of the query graph with the Knowledge Base with the
	 * maximal size of projection set.
	 * 
	 * @param bquery
	 *            basic query.
	 * @param maxCard
	 *            the max size of projection set.
	 * @return the computed projections set.
	 * @throws Exception
	 */
	public ArrayList<Projection> getProj(BasicQuery bquery, final int maxCard,
			final boolean notify) throws Exception {
		final ArrayList<Projection> projections = new ArrayList<Projection>();
		ConceptHandler2 firstHandler = bquery.getHandler(0);
		Iterator<Concept> itc = getIterator(bquery, firstHandler
				.getQueryConcept().getId());
		startTime = System.currentTimeMillis();
		while (itc.hasNext()) {
			Concept curc = itc.next();
			if (firstHandler.setCandidate(curc)) {
				Stack<RelationHandler2> waitingStack = new Stack<RelationHandler2>();
				waitingStack.addAll(bquery.getStack());
				backtrack(waitingStack, new Solver5.ProjectionFoundListener() {

					public boolean projectionFound() {
						projections.add(buildProjection(bquery, notify));
						// A negative maxCard never stops the search. Returning false ends only the
						// backtrack for the current first candidate.
						if (0 <= maxCard && maxCard <= projections.size())
							return false;
						return true;
					}

				});
			}
		}
		return projections;
	}

	/**
	 * Return all the projections of query graph with Knowledge Base.
	 * 
	 * @param query_graph
	 * @return
	 * @throws Exception 
	 */
	public ArrayList<Projection> getProjections(CGraph query_graph) throws Exception {
		if (query_graph.getVertexCount() == 0)
			return new ArrayList<Projection>();
		CGraph[] connected_components = query_graph.split("x");
		BasicQuery bquery = new BasicQuery(connected_components[0], bkb);
		if (!bquery.prepare()) {
			return new ArrayList<Projection>();
		}
		// With one component, projections are final as found and can be notified at once. With
		// several, only the crossed results are notified.
		boolean immediate_notify = connected_components.length == 1;
		ArrayList<Projection> projs = getProj(bquery, -1, immediate_notify);
		if (connected_components.length > 1 && projs.size() > 0) {
			CGraph g;
			ArrayList<Projection> projs2;
			for (int i = 1; i < connected_components.length; i++) {
				g = connected_components[i];
				BasicQuery bquery2 = new BasicQuery(connected_components[i], bkb);
				if (!bquery2.prepare()) {
					return new ArrayList<Projection>();
				}
				projs2 = getProj(bquery2, -1, false);
				// One component with no projection leaves the whole query with none.
				if (projs2.size() == 0)
					return new ArrayList<Projection>();
				// Every projection so far is combined with every one of this component, e.g. 2 and
				// 3 projections give 6.
				projs = crossProjections(projs, projs2);
			}
			if (!immediate_notify) {
				for (Projection proj : projs)
					fireProjectionFound(proj);
				return projs;
			}
		}
		return projs;
	}

	/**
	 * Return for the give rule the set of ruleApplicable and
	 * ruleNotApplicable Projections with respect to knowledge base.
	 * 
	 * @param rule
	 * @return
	 * @throws Exception
	 */
	public Map<String, ArrayList<Projection>> getHypothesisProjections(Rule rule)
			throws Exception {
		ArrayList<Projection> ruleApplicable = new ArrayList<Projection>();
		ArrayList<Projection> ruleNotApplicable = new ArrayList<Projection>();
		CGraph hypothesis = rule.getHypothesis();
		CGraph conclusion = rule.getConclusion();
		ArrayList<Projection> projs = getProjections(hypothesis);
		CGraph component;
		HashMap<String, Concept> fixedC;
		String hCid;
		// fixedC pins each conclusion concept that shares a hypothesis concept to that concept's
		// image under proj.
		CGraph[] components = conclusion.split("conc");
		for (Projection proj : projs) {
			if (components.length == 0) {
				// no conclusion
				ruleNotApplicable.add(proj);
			} else {
				// A projection is classified once per conclusion component, so with several
				// components it can be added more than once.
				for (int i = 0; i < components.length; i++) {
					component = components[i];
					fixedC = new HashMap<String, Concept>();
					for (Concept c : component.getConcepts()) {
						hCid = rule.getHypothesisOf(c.getId());
						if (hCid != null)
							fixedC.put(c.getId(),
									(Concept) proj.getTarget(hCid));
					}
					if (rule.containsEquality()) {
						ruleApplicable.add(proj);
						// TODO do something for equality.
					} else {
						BasicQuery bquery = new BasicQuery(component, bkb);
						if (bquery.prepare(null, fixedC)) {
							// When the conclusion already projects with those images, applying the
							// rule would add nothing.
							if (hasProj(bquery)) {
								ruleNotApplicable.add(proj);
							} else
								ruleApplicable.add(proj);
						} else
							ruleApplicable.add(proj);
					}
				}
			}
		}
		Map<String, ArrayList<Projection>> result = new HashMap<String, ArrayList<Projection>>();
		result.put("applicable", ruleApplicable);
		result.put("not_applicable", ruleNotApplicable);
		return result;
	}

	/**
	 * Apply conclusion in knowledge Base.
	 * 
	 * @param hypothesisProj
	 * @param rule
	 * @param replacedConcepts
	 * @param conclusionMap
	 * @return
	 * @throws Exception
	 */
	public boolean applyConclusion(Projection hypothesisProj, Rule rule,
			Map<String, String> replacedConcepts, Map<String, CgObject> conclusionMap)
			throws Exception {
		boolean applied = false;
		CGraph[] pieces = rule.getConclusionPieces();
		HashMap<String, Concept> fixedC;
		Concept fixedCandidate;
		String hCid;
		Projection proj;
		for (CGraph piece : pieces) {
			fixedC = new HashMap<String, Concept>();
			for (Concept c : piece.getConcepts()) {
				hCid = rule.getHypothesisOf(c.getId());
				if (hCid != null)
					fixedC.put(c.getId(),
							(Concept) hypothesisProj.getTarget(hCid));
			}
			BasicQuery bquery = new BasicQuery(piece, bkb);
			// If the piece is already entailed under the fixed images, its existing mapping is
			// reused and nothing is added.
			if (bquery.prepare(null, fixedC)) {
				if (hasProj(bquery)) {
					// prepare runs again so the handlers start clean for getProj after hasProj has
					// used them.
					bquery.prepare(null, fixedC);
					proj = getProj(bquery, 1, false).get(0);
					conclusionMap.putAll(bquery.createMap());
					continue;
				}
			}
			// the piece is not yet entailed: add its concepts and relations
			for (Concept c : piece.getConcepts()) {
				fixedCandidate = bquery.fixedCandidates.get(c.getId());
				Concept new_concept = null;
				if (fixedCandidate == null) {
					// A concept with an individual reuses the base concept of that individual when
					// one exists, so no duplicate is created.
					if (c.getIndividual() != null) {
						new_concept = bkb.getConceptOfIndividual(c
								.getIndividual());
					}
					if (new_concept == null) {
						new_concept = (Concept) c.clone();
						new_concept.setVariableName(null);
						new_concept.setHypothesis();
						if (new_concept.getIndividual() != null) {
							// New individual concepts are indexed so later lookups by individual
							// find them.
							bkb.addToIndex(new_concept);
						}
					}
					applied = true;
				} else {
					new_concept = fixedCandidate;
					// A fixed target that is not already of the required type gains those types.
					// Its type set is then renormalized.
					if (!bkb
							.getVocabulary()
							.getConceptTypeHierarchy()
							.isKindOf(new_concept.getType(), c.getType())) {
						for (String type : c.getType()) {
							new_concept.addType(type);
						}
						new_concept.setType(bkb.getVocabulary()
								.getConceptTypeHierarchy()
								.normalize(new_concept.getType()));
						applied = true;
					}
				}
				new_concept.setHypothesis();
				bkb.getGraph().addVertex(new_concept);
				conclusionMap.put(c.getId(), new_concept);
			}
			for (Relation r : piece.getRelations()) {
				Relation new_relation = (Relation) r.clone();
				new_relation.setHypothesis();
				new_relation.setVariableName(null);
				bkb.getGraph().addVertex(new_relation);
				Set<CREdge> edges = piece.getEdges(r.getId());
				// Edge orders start at 1. An edge of order 2 lands in concepts[1] and is re-added
				// with order k + 1 = 2.
				Concept[] concepts = new Concept[edges.size()];
				for (CREdge edge : edges) {
					concepts[edge.getNumOrder() - 1] = piece.getConcept(edge);
				}
				for (int k = 0; k < concepts.length; k++) {
					bkb.getGraph().addEdge(
							conclusionMap.get(concepts[k].getId()).getId(),
							new_relation.getId(), k + 1);
				}
				conclusionMap.put(r.getId(), new_relation);
				applied = true;
			}
		}
		Coreference coref = rule.getCoreferences();

		String hConceptId1, hConceptId2;
		Concept c1, c2;
		for (IEdge edge : coref.edgeSet()) {
			hConceptId1 = rule.getHypothesisOf(edge.getSource());
			hConceptId2 = rule.getHypothesisOf(edge.getTarget());
			c1 = ((Concept) hypothesisProj.getTarget(hConceptId1));
			c2 = ((Concept) hypothesisProj.getTarget(hConceptId2));
			if (c1 != c2
					&& (bkb.getGraph().getConcept(c1.getId()) != null || bkb
							.getGraph().getConcept(c2.getId()) != null)) {
				// Two different individuals cannot be merged, because each individual names a
				// distinct object.
				if (c1.getIndividual() != null && c2.getIndividual() != null
						&& !c1.getIndividual().equals(c2.getIndividual()))
					throw new Exception(
							"Rule application "
									+ rule.getName()
									+ " aborted. "
									+ "Cause: UNA problem, two individuals represent same object: "
									+ c1.getIndividual() + " = "
									+ c2.getIndividual());
				// The concept with an individual is kept and the other is merged into it.
				if (c1.getIndividual() != null) {
					bkb.getGraph().merge(c1.getId(), c2.getId());
					// replacedConcepts maps a removed id to its surviving id. Entries that pointed
					// at the removed id are redirected, so every lookup takes one step.
					replacedConcepts.put(c2.getId(), c1.getId());
					Set<String> keys = replacedConcepts.keySet();
					for (String key : keys) {
						if (replacedConcepts.get(key).equals(c2.getId()))
							replacedConcepts.put(key, c1.getId());
					}
					hypothesisProj.updateTarget(c1.getId(), c2.getId());
				} else {
					bkb.getGraph().merge(c2.getId(), c1.getId());
					replacedConcepts.put(c1.getId(), c2.getId());
					Set<String> keys = replacedConcepts.keySet();
					for (String key : keys) {
						if (replacedConcepts.get(key).equals(c1.getId()))
							replacedConcepts.put(key, c2.getId());
					}
					hypothesisProj.updateTarget(c2.getId(), c1.getId());
				}
				applied = true;
			}
		}
		return applied;
	}

	/**
	 * Return true if the knowledge base don't contains any redundancies.
	 * 
	 * @return true if the knowledge base don't contains any redundancies
	 * @throws Exception
	 */
	public boolean isIrredundant() throws Exception {
		// Projects the base graph onto itself. Any projection that sends two objects to one target
		// shows a redundancy.
		ArrayList<Projection> projs = getProjections(bkb.getGraph());
		for (Projection proj : projs) {
			HashSet<String> set = new HashSet<String>();
			Iterator<CgObject> it = proj.iteratorTargets();
			while (it.hasNext()) {
				CgObject cog = it.next();
				if (set.contains(cog.getId())) {
					return false;
				}
				set.add(cog.getId());
			}
		}
		return true;
	}

	/**
	 * Compute a projection <b>L</b> of the graph with the graph which minimize
	 * the number of different objects. Return all elements of the graph which
	 * doesn't appear in <b>L</b>.
	 * 
	 * @return the set of all redundancies of the facts.
	 * @throws Exception
	 */
	public Set<String> computeRedundancies() throws Exception {
		// Ties keep the first projection found with the fewest distinct targets.
		ArrayList<Projection> projs = getProjections(bkb.getGraph());
		int min_vertex_count = Integer.MAX_VALUE;
		HashSet<String> minimal_set = null;
		for (Projection proj : projs) {
			HashSet<String> set = new HashSet<String>();
			Iterator<CgObject> it = proj.iteratorTargets();
			while (it.hasNext()) {
				CgObject cog = it.next();
				set.add(cog.getId());
			}
			if (set.size() < min_vertex_count) {
				minimal_set = set;
				min_vertex_count = set.size();
			}
		}
		HashSet<String> redundancies = new HashSet<String>();
		// Concepts and relations outside the smallest image are reported as redundant.
		for (Concept c : bkb.getGraph().getAllConcepts()) {
			if (!minimal_set.contains(c.getId())) {
				redundancies.add(c.getId());
			}
		}
		for (Relation r : bkb.getGraph().getAllRelations()) {
			if (!minimal_set.contains(r.getId())) {
				redundancies.add(r.getId());
			}
		}
		return redundancies;
	}

	protected static ArrayList<Projection> crossProjections(
			ArrayList<Projection> list1, ArrayList<Projection> list2) {
		// Yields list1.size() * list2.size() projections. Each one is a copy of proj1 extended
		// with proj2.
		ArrayList<Projection> list = new ArrayList<Projection>();
		for (Projection proj1 : list1) {
			for (Projection proj2 : list2) {
				DefaultProjection newProj = (DefaultProjection) ((DefaultProjection) proj1)
						.clone();
				newProj.addProjection((DefaultProjection) proj2);
				list.add(newProj);
			}
		}
		return list;
	}

	public void addProgressListener(ProgressListener l) {
		myListenerList.add(ProgressListener.class, l);
	}

	public void addProjectionListener(ProjectionListener l) {
		myListenerList.add(ProjectionListener.class, l);
	}

	public void removeProjectionListener(ProjectionListener l) {
		myListenerList.remove(ProjectionListener.class, l);
	}

	public void removeProgressListener(ProgressListener l) {
		myListenerList.remove(ProgressListener.class, l);
	}

	public ProjectionListener[] getProjectionListeners() {
		return myListenerList.getListeners(ProjectionListener.class);
	}

	public ProgressListener[] getProgressListeners() {
		return myListenerList.getListeners(ProgressListener.class);
	}

	protected void fireProgressEvent(double progress) {
		// Guaranteed to return a non-null array
		Object[] listeners = myListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// EventListenerList stores pairs of class and listener, so even indices hold classes
			// and odd ones listeners.
			if (listeners[i] == ProgressListener.class) {
				((ProgressListener) listeners[i + 1]).progress(this, progress);
			}
		}
	}

	protected void fireProjectionFound(Projection proj) {
		// Guaranteed to return a non-null array
		Object[] listeners = myListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ProjectionListener.class) {
				((ProjectionListener) listeners[i + 1]).projectionFound(this,
						proj);
			}
		}
	}

	/**
	 * Thrown only to leave backtrack as soon as a first projection is found.
	 */
	protected class FoundException extends Exception {
	};

	protected static interface ProjectionFoundListener {

		/**
		 * Return false to end the current search. Return true to keep looking.
		 */
		boolean projectionFound() throws FoundException;

	}

	public static interface ProgressListener extends EventListener {

		void progress(Solver5 source, double percentage);

	}

	public static interface ProjectionListener extends EventListener {

		void projectionFound(Solver5 source, Projection proj);

	}

	public IRuleApplyer getRuleApplyer(ArrayList<Rule> rules, int limit_level,
			Interpreter interpreter) {
		return new CoguiRuleApplyer(this, rules, limit_level, interpreter);
	}

}
