package fr.prineno.graphik.cogui.core.model;

import com.google.common.collect.HashBiMap;

import fr.prineno.graphik.cogui.core.util.IDBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a rule.
 *
 */
public class Rule extends CGraph {

	/**
	 * The bijection between concepts in the hypothesis and concepts in the conclusion of a rule.
	 */
	protected HashBiMap<String,String> couples = HashBiMap.create();


	/**
	 * Construct an instance of a rule
	 * @param id	- the id of the rule
	 * @param name	- the name of the rule
	 */
	public Rule(String id, String name) {
		super(id, name, null);
		// getGraphSetOf does not list the "rule" nature, so KnowledgeBase.addGraph would put a
		// rule in the others set.
		setNature("rule");
	}


	/**
	 * Create a Rule using hypothesis and conclusion
	 * @param id			- the id of the rule
	 * @param name			- the name of the rule
	 * @param hypothesis	- the hypothesis of the rule
	 * @param conclusion	- the conclusion of the rule
	 * @return				- the created rule
	 */
	public static Rule createRule(String id, String name, CGraph hypothesis, CGraph conclusion) {
		// The flags are set on the concepts and relations of the given graphs themselves, before
		// fusion, so the caller's graphs are changed as well.
		for (Concept c : hypothesis.concepts.values()) {
			c.setHypothesis(true);
		}
		for (Relation r : hypothesis.relations.values()) {
			r.setHypothesis(true);
		}
		for (Concept c : conclusion.concepts.values()) {
			c.setConclusion(true);
		}

		for (Relation r : conclusion.relations.values()) {
			r.setConclusion(true);
		}

		Rule newRule = new Rule(id, name);
		newRule.fusion(hypothesis);
		newRule.fusion(conclusion);

		// Only the hypothesis nature is checked. A "pconstraint" hypothesis makes the rule a
		// pconstraint; any other leaves it as "rule". No couples are set here.
		if(hypothesis.getNature().equals("pconstraint")){
			newRule.setNature("pconstraint");
		}

		return newRule;
	}


	/**
	 * Add a couple between elements in the hypothesis of a rule with elements in the conclusion
	 * @param idHypt	- the id of the concept in the hypothesis of the rule
	 * @param idConc	- the id of the concept in the conclusion of the rule
	 * @return			- true if the couple could be added
	 */
	public boolean addCouple(String idHypt, String idConc) {
		// HashBiMap rejects a value already bound to another key with IllegalArgumentException,
		// which gives false: after (a,x), adding (b,x) fails. Reusing a key replaces its old
		// value.
		try {
			this.couples.put(idHypt, idConc);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * Get the id of the element in the conclusion of a rule which is bound to the given element id in the hypothesis of the rule
	 * @param hyptId	- the id of the element in the hypothesis in which a couple is wanted
	 * @return			- the id of the element in the conclusion which correspond to the given element in the hypothesis of the rule
	 */
	public String getConclusionOf(String hyptId) {
		return this.couples.get(hyptId);
	}


	/**
	 * Get the id of the element in the hypothesis of a rule which is bound to the given element id in the conclusion of the rule
	 * @param concId	- the id of the element in the conclusion in which a couple is wanted
	 * @return			- the id of the element in the hypothesis which correspond to the given element in the conclusion of the rule
	 */
	public String getHypothesisOf(String concId) {
		// The inverse view gives a direct lookup from conclusion to hypothesis; it is well defined
		// because values are unique.
		return this.couples.inverse().get(concId);
	}


	/**
	 * Remove all the couples between elements in the hypothesis of the rule with elements in the conclusion of the rule
	 */
	public void clearCouples() {
		this.couples.clear();
	}


	/**
	 * Get an iterator on the elements in the hypothesis of the rule which are bound to elements in the conclusion of the rule
	 * @return 	- an iterator on the elements in the hypothesis of the rule which are bound to elements in the conclusion of the rule
	 */
	public Iterator<String> iteratorHypothesisFrontier() {
		return couples.keySet().iterator();
	}


	/**
	 * Get an iterator on the elements in the conclusion of the rule which are bound to elements in the hypothesis of the rule
	 * @return	- an iterator on the elements in the conclusion of the rule which are bound to elements in the hypothesis of the rule
	 */
	public Iterator<String> iteratorConclusionFrontier() {
		return couples.values().iterator();
	}


	@Override
	protected void completeClone(Object clone, Map<String, String> cloneMapConcept, Map<String, String> cloneMapRelation) {
		Rule cloneRule = (Rule) clone;
		// Both ends of each couple are renamed through the concept clone map, so the clone's
		// couples point to the clone's concepts.
		cloneRule.couples = HashBiMap.create();
		for (String key : this.couples.keySet()) {
			cloneRule.couples.put(cloneMapConcept.get(key), cloneMapConcept.get(this.couples.get(key)));
		}
	}


	/**
	 * Get the hypothesis of the rule
	 * @return	the hypothesis of the rule
	 */
	public CGraph getHypothesis() {
		// The side is chosen by the conclusion flag, and an edge follows the side of its concept,
		// not of its relation.
		CGraph hypothesis = new CGraph("h_" + getId(), "hypothesis " + getId(), null);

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

		for (CREdge edge : getEdges()) {
			if (!this.getConcept(edge).isConclusion()) {
				hypothesis.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
			}
		}

		return hypothesis;
	}


	/**
	 * Get the conclusion of the rule
	 * @return	the conclusion of the rule
	 */
	public CGraph getConclusion() {
		CGraph hypothesis = new CGraph("c_" + getId(), "conclusion " + getId(), null);

		for (Concept c : concepts.values()) {
			if (c.isConclusion()) {
				hypothesis.addVertex(c);
			}
		}

		for (Relation r : relations.values()) {
			if (r.isConclusion()) {
				hypothesis.addVertex(r);
			}
		}

		for (CREdge edge : getEdges()) {
			if (this.getConcept(edge).isConclusion()) {
				hypothesis.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
			}
		}

		return hypothesis;
	}


	/**
	 * Know if the element which has the given id is on the frontier of the rule
	 * @param conceptId	- the id of the concept to check
	 * @return			- true if the element which has the given id is on the frontier of the rule
	 */
	public boolean isFrontier(String conceptId) {
		// A concept is on the frontier if it appears on either side of a couple.
		if (couples.containsKey(conceptId) || couples.containsValue(conceptId))
			return true;
		else
			return false;
	}


	/**
	 * Add a concept to a graph, with the relations reachable from it in the conclusion.
	 * Individual and frontier concepts are not expanded unless they are the first one.
	 * @param first			- true if it is the first element to be added
	 * @param c				- The concept to add
	 * @param g				- the graph
	 * @param conclusion	- the conclusion of the rule
	 * @param done			- the set of relations that have already been added
	 * @return				- for the first element, true if a new relation was added; otherwise true
	 */
	private boolean addToGraph(boolean first, Concept c, CGraph g, CGraph conclusion, Set<Relation> done) {
		// With first set, only one not-yet-done relation of c is expanded and true is returned, or
		// false when none is left. Otherwise, individuals and frontier concepts are added but not
		// expanded, so they form the border of a piece, while other concepts pull in all their
		// unused relations.
		if (!g.getConcepts().contains(c))
			g.addVertex(c);

		if (!first && (c.getIndividual() != null || isFrontier(c.getId()))) {
			return true;
		}

		for (String rId : conclusion.getAdjacents(c.getId())) {
			Relation r = conclusion.getRelation(rId);
			if (done.contains(r))
				continue;

			g.addVertex(r);
			// Marking the relation before recursing stops cycles from looping and keeps each
			// relation in one piece per starting concept.
			done.add(r);

			for (String cId : conclusion.getAdjacents(rId)) {
				addToGraph(false, conclusion.getConcept(cId), g, conclusion, done);
			}

			for (CREdge edge : conclusion.getEdges(rId)) {
				g.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
			}

			if (first)
				return true;
		}

		if (first)
			return false;
		else
			return true;
	}


	/**
	 * Get the different parts of the conclusion of the rule
	 * @return	the different parts of the conclusion of the rule
	 */
	public CGraph[] getConclusionPieces() {
		ArrayList<CGraph> pieces = new ArrayList<CGraph>();

		CGraph conclusion = getConclusion();

		for (Concept c : conclusion.getConcepts()) {
			// Pieces start only from frontier or individual concepts.
			if (!isFrontier(c.getId()) && c.getIndividual() == null)
				continue;

			// done persists across passes of the loop, so each pass takes a new relation of c. It
			// is reset for each starting concept.
			HashSet<Relation> done = new HashSet<Relation>();
			CGraph g = null;

			while(true){
				g = new CGraph(IDBuilder.generate("_", false), "gname", null);
				// Each pass builds one piece from one relation of c. For example, frontier x with
				// relations r1 and r2 gives two pieces; the third pass finds nothing, returns
				// false, and its graph is dropped. A concept with no relation gives no piece.
				if(!addToGraph(true, c, g, conclusion, done))
					break;

				pieces.add(g);
			}
		}

		return pieces.toArray(new CGraph[pieces.size()]);
	}

}
