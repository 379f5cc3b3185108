package fr.prineno.graphik.cogcore.core.model;

import com.google.common.collect.HashBiMap;

import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A rule keeps hypothesis and conclusion in one graph; each vertex's hypothesis or conclusion flag
 * tells them apart, and couples link the paired frontier concept ids.
 */
public class Rule extends CGraph {

	// Collections

	/**
	 * Rule's couples: need to store them as is because during any graph fusion
	 * frontier vertex are modified.
	 */
	protected HashBiMap<String, String> couples;
	protected Script script = null;

	/**
	 * Main constructor which builds a rule
	 * 
	 */
	public Rule(String id, String name) {
		super(id, name, null);
		couples = HashBiMap.create();
		setNature("rule");
		setScript(new Script("_s_" + id, "_s_" + id, "", ""));
	}

	/**
	 * Flags are set before fusion so each vertex keeps its side inside the combined graph. Only
	 * the hypothesis is normalized; a null script is replaced by an empty default one.
	 */
	public static Rule createRule(String id, String name, CGraph hypothesis, CGraph conclusion, Script script) {
		for (Concept c : hypothesis.concepts.values())
			c.setHypothesis();
		for (Relation r : hypothesis.relations.values())
			r.setHypothesis();
		for (Concept c : conclusion.concepts.values())
			c.setConclusion();
		for (Relation r : conclusion.relations.values())
			r.setConclusion();
		Rule newRule = new Rule(id, name);
		hypothesis.normalize();
		newRule.fusion(hypothesis);
		newRule.fusion(conclusion);

		// whether newRule is a constraint rule
		if (hypothesis.getNature().equals("pconstraint"))
			newRule.setNature("pconstraint");
		if (script == null)
			script = new Script("_s_" + id, "_s_" + id, "", "");
		newRule.setScript(script);
		return newRule;
	}

	/**
	 * Normalizes coreference links
	 * 
	 * @return the set of merged concepts
	 */
	@Override
	public Set<Concept> normalize() {

		Set<Concept> mergedConcepts = new HashSet<Concept>();
		List<IEdge> newEdgeList = new ArrayList<IEdge>();

		// Within each coreference class, the first frontier concept found becomes the base. Other
		// frontier concepts are linked to it by a coreference edge rather than merged, so their
		// ids stay valid as couple keys and values; non-frontier concepts are merged into the
		// base.
		for (String keyCorefClass : coreference.corefClasses.keySet()) {
			Set<String> coreferents = coreference.corefClasses.get(keyCorefClass);
			String baseConcept = null;
			final Set<String> to_merge = new HashSet<String>();

			for (String s : coreferents) {
				if (this.getConcept(s) != null)
				{
					if (baseConcept == null) {
						if (isFrontier(s)) {
							baseConcept = s;
						} else {
							to_merge.add(s);
						}
					} else {
						if (isFrontier(baseConcept)) {
							if (isFrontier(s)) {
								final String source = baseConcept;
								final String target = s;
								newEdgeList.add(new IEdge() {

									@Override
									public String getSource() {
										return source;
									}

									@Override
									public String getTarget() {
										return target;
									}
								});
							} else {
								to_merge.add(s);
							}
						} else {
							if (isFrontier(s)) {
								to_merge.add(baseConcept);
								baseConcept = s;
							} else
								to_merge.add(s);
						}
					}
				}
			}

			// With no frontier concept in the class, one non-frontier member is chosen as the base
			// and the rest merge into it.
			if (baseConcept == null) {
				baseConcept = to_merge.iterator().next();
				to_merge.remove(baseConcept);
			}

			for (String s : to_merge) {
				merge(baseConcept, s);
				mergedConcepts.add(this.getConcept(baseConcept));
			}
		}
		// Rebuilt only after all merges, so merged-away ids drop out and the kept frontier links
		// are added.
		coreference.update(this.concepts.keySet(), null, newEdgeList);

		return mergedConcepts;
	}

	/**
	 * Gets the script associated to the rule
	 * 
	 * @return the script
	 */
	public Script getScript() {
		return script;
	}

	/**
	 * Set the script of the rule
	 * 
	 * @param script
	 *            the script
	 */
	protected void setScript(final Script script) {
		this.script = script;
	}

	/**
	 * Add a couple (hypothesis, conclusion) id.
	 * 
	 * @param idHypt
	 *            hypothesis vertex id
	 * @param idConc
	 *            conclusion vertex id
	 * @return if couple is added
	 */
	public boolean addCouple(String idHypt, String idConc) {
		// HashBiMap rejects a conclusion id already paired with another hypothesis id; that case
		// returns false. Reusing a hypothesis id replaces its old pairing.
		try {
			couples.put(idHypt, idConc);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Retrieves the id of a conclusion's vertex by a hypothesis vertex
	 * 
	 * @param hyptId
	 *            hypothesis vertex id
	 * @return conclusion vertex id
	 */
	public String getConclusionOf(String hyptId) {
		return couples.get(hyptId);
	}

	/**
	 * Retrieves the id of a hypothesis vertex by a conclusion vertex
	 * 
	 * @param concId
	 *            conclusion vertex id
	 * @return hypothesis vertex id
	 */
	public String getHypothesisOf(String concId) {
		return couples.inverse().get(concId);
	}

	/**
	 * Clear couples
	 */
	public void clearCouples() {
		couples.clear();
	}

	/**
	 * Iterator on hypothesis frontier
	 * 
	 * @return hypothesis frontier iterator
	 */
	public Iterator<String> iteratorHypothesisFrontier() {
		return couples.keySet().iterator();
	}

	/**
	 * Iterator on conclusion frontier
	 * 
	 * @return conclusion frontier iterator
	 */
	public Iterator<String> iteratorConclusionFrontier() {
		return couples.values().iterator();
	}

	@Override
	protected void completeClone(Object clone, Map<String, String> cloneMapConcept,
			Map<String, String> cloneMapRelation) {
		Rule cloneRule = (Rule) clone;

		// add couples information
		cloneRule.couples = HashBiMap.create();
		// Both ends of a couple are concept ids, so both map through the concept clone map.
		for (String key : couples.keySet()) {
			cloneRule.couples.put(cloneMapConcept.get(key), cloneMapConcept.get(couples.get(key)));
		}

		// add script
		cloneRule.script = new Script(IDBuilder.generate("s_", false), script.getName(), script.getText(),
				script.getSet());
	}

	/**
	 * Extract hypothesis from a rule.
	 * 
	 * @return Hypothesis as CGraph
	 */
	public CGraph getHypothesis() {
		// Every vertex not flagged as conclusion goes here. An edge is kept when its concept end
		// is not conclusion.
		CGraph hypothesis = new CGraph("h_" + this.getId(), "hypothesis " + this.getId(), null);

		for (Concept c : concepts.values()) {
			if (!c.isConclusion()) {
				hypothesis.addVertex(c);
			}
		}
		for (Relation r : relations.values()) {
			if (!r.isConclusion()) {
				hypothesis.addVertex(r);
			}
		}
		for (CREdge edge : this.getEdges()) {
			if (!this.getConcept(edge).isConclusion()) {
				hypothesis.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
			}
		}

		return hypothesis;
	}

	/**
	 * Extract conclusion from a rule.
	 * 
	 * @return Conclusion as CGraph
	 */
	public CGraph getConclusion() {
		CGraph conc = new CGraph("c_" + this.getId(), "conclusion " + this.getId(), null);

		// add concepts to the conclusion
		for (Concept c : concepts.values()) {
			if (c.isConclusion()) {
				conc.addVertex(c);
			}
		}

		// add relations to the conclusion
		for (Relation r : relations.values()) {
			if (r.isConclusion()) {
				conc.addVertex(r);
			}
		}

		// add edges to the conclusion
		for (CREdge edge : this.getEdges()) {
			if (this.getConcept(edge).isConclusion()) {
				conc.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
			}
		}

		// corefs from the rule(might be explicit)
		if (coreference != null && conc.coreference != null) {
			for (IEdge edge : coreference.edgeSet()) {
				String cId1 = edge.getSource();
				String cId2 = edge.getTarget();
				String corefClass = coreference.getCorefClass(cId1);
				conc.coreference.addVertex(corefClass, cId1);
				conc.coreference.addVertex(corefClass, cId2);
				conc.coreference.addCoreference(cId1, cId2);
			}
		}

		return conc;
	}

	/**
	 * Is a concept id in the frontier.
	 * 
	 * @param conceptId
	 *            the concept id
	 * @return true if the id is a hypothesis or conclusion frontier id
	 */
	public boolean isFrontier(String conceptId) {
		return couples.containsKey(conceptId) || couples.containsValue(conceptId);
	}

	/**
	 * Add piece to G - if the concept is not a frontier concept, nor a generic
	 * existential - add the relations it is involved in, in G - for each of
	 * those relations, add the other concepts it is involved in
	 * 
	 * @param first
	 *            : if it is the first call of the method or a recursion
	 * @param c
	 *            : the concept that will be added to the graph
	 * @param g
	 *            : the graph that will be used to represent the conclusion
	 *            piece
	 * @param conclusion
	 *            : the complete conclusion to add the pieces of
	 * @param relDone
	 *            : the facts already added to pieces
	 * @param conDone
	 *            : the concepts already added to pieces
	 * @return: true if should continue
	 */
	private boolean addToGraph(boolean first, final Concept c, final CGraph g, final CGraph conclusion,
			final Set<Relation> relDone, final Set<Concept> conDone) {
		// On a first call, at most one new relation is added and true is returned, or false when
		// none is left. Recursive calls stop at frontier and individual concepts, so those can
		// border several pieces.
		if (!g.getConcepts().contains(c)) {
			g.addVertex(c);
			conDone.add(c);
		}

		// expand only on the first call, or if the concept is neither a
		// frontier concept nor an individual
		if (first || (c.getIndividual() == null && !isFrontier(c.getId())))
		{
			for (String rId : conclusion.getAdjacents(c.getId())) {
				Relation r = conclusion.getRelation(rId);
				if (!relDone.contains(r)) {
					g.addVertex(r);
					relDone.add(r);
					for (String cId : conclusion.getAdjacents(rId)) {
						addToGraph(false, conclusion.getConcept(cId), g, conclusion, relDone, conDone); // add
																										// the
																										// sub-fact
																										// involving
																										// the
																										// neighbour
																										// concept
					}
					for (CREdge edge : conclusion.getEdges(rId)) // add edge
																	// between
																	// the
																	// neighbour
																	// relation
																	// and the
																	// current
																	// concept
							g.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
					if (first)
						return true; // stop: keep only one fact with the
										// concept
				}
			}
			if (first)
				return false;
		}
		return true;
	}

	/**
	 * Gets conclusion's pieces
	 * 
	 * @return the array of pieces
	 */
	public CGraph[] getConclusionPieces() {
		// A coreference edge keeps the whole conclusion as one piece.
		if (coreference.edgeSet().size() > 0) // do not split if there is a
												// coreference
			return new CGraph[] { getConclusion() };

		ArrayList<CGraph> pieces = new ArrayList<CGraph>();
		CGraph conclusion = this.getConclusion();
		HashSet<Relation> relDone = new HashSet<Relation>();
		HashSet<Concept> conDone = new HashSet<Concept>();
		int conceptCount = 0;
		for (Concept c : conclusion.getConcepts()) // for all concepts c
		{
			conceptCount++;
			if (isFrontier(c.getId()) || c.getIndividual() != null) // start
																	// pieces
																	// only
																	// from
																	// frontier
																	// or
																	// individual
																	// concepts
			{
				CGraph g;
				// Each pass yields one piece per unused relation of c; the graph left when the
				// loop breaks holds only c.
				while (true) {
					g = new CGraph(IDBuilder.generate("_", false), "gname", null);
					if (!addToGraph(true, c, g, conclusion, relDone, conDone))
						break;
					pieces.add(g);
				}
				// A concept with no relations still becomes a one-concept piece.
				if (conclusion.getAdjacents(c.getId()).size() == 0)
					pieces.add(g);
			}
		}
		// Concepts not reached from any frontier or individual concept get pieces of their own.
		// For example, 5 concepts with 3 reached leave 2 to start from here.
		if (conDone.size() < conceptCount) {
			for (Concept c : conclusion.getConcepts()) // for all concepts c
			{
				if (!conDone.contains(c)) {
					CGraph g = new CGraph(IDBuilder.generate("_", false), "gname", null);
					addToGraph(true, c, g, conclusion, relDone, conDone);
					pieces.add(g);
				}
			}
		}
		return pieces.toArray(new CGraph[pieces.size()]);
	}

	/**
	 * Remove graph vertex, and delete couplings containing vertex
	 */
	@Override
	public void removeVertex(String id) {
		super.removeVertex(id);
		// A couple is dropped from whichever side holds the id.
		if (couples.containsKey(id)) {
			couples.remove(id);
		} else if (couples.containsValue(id)) {
			couples.inverse().remove(id);
		}
		// Entries leave the concept and relation maps only if the graph still held the vertex
		// after the parent removal.
		if (graph.removeVertex(id)) {
			concepts.remove(id);
			relations.remove(id);
		}
	}

	public boolean containsEquality() {
		return getCoreferences().edgeSet().size() > 0;
	}

}
