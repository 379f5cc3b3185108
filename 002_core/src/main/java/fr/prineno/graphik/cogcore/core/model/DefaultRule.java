/*
 * A rule stored as one graph whose concepts and relations are tagged hypothesis, conclusion or a
 * justification color; the getters rebuild each part as a separate CGraph by filtering on those
 * tags. Frontier couples tie a hypothesis concept to the conclusion concepts that stand for it,
 * kept in two maps that addCouple, removeVertex and completeClone update together.
 */
package fr.prineno.graphik.cogcore.core.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Default rule supporting multiple justifications. The multiple justifications are based on a color
 * parameter.
 */
public class DefaultRule extends Rule {
	// frontier relation (frontier_hyp -> * frontier_concl)
	protected HashMap<String, HashSet<String>> frontierOf;
	// hypothesis relation (frontier_concl -> 1 frontier_hyp)
	protected HashMap<String, String> hypothesisOf;
    
    public DefaultRule(String id, String name) {
        super(id, name);
        frontierOf = new HashMap<String, HashSet<String>>();
    	hypothesisOf = new HashMap<String, String>();
    	setNature("default_rule");
    }

	/**
	 * Tags are set before fusion because, once merged into one graph, the parts can only be told
	 * apart by tag. When script is null, a Script built from "_s_" plus the id is used.
	 */
	public static DefaultRule createRule(String id, String name, CGraph hypothesis, CGraph conclusion, 
			CGraph justifications, Script script) {
		// mark hypothesis and conclusion elements
		for(Concept c:hypothesis.concepts.values()) c.setHypothesis();
		for(Relation r:hypothesis.relations.values()) r.setHypothesis();
		for(Concept c:conclusion.concepts.values()) c.setConclusion();
		for(Relation r:conclusion.relations.values()) r.setConclusion();
		
		DefaultRule newRule = new DefaultRule(id, name);
		
		hypothesis.normalize();

		newRule.fusion(hypothesis);
		newRule.fusion(conclusion);
		if (justifications != null)
			newRule.fusion(justifications);
		if (script == null)
			script = new Script("_s_" + id, "_s_" + id, "", "");
		newRule.setScript(script);
		return newRule;
	}
	
	public Set<String> getFrontierOf(String hypId) {
		// Returns the stored set itself, or null when hypId has no couple.
		return frontierOf.get(hypId);
	}
	
	public CGraph getConclusion() {
		// Keeps only conclusion-tagged elements; an edge is copied when its concept end is tagged
		// conclusion, keeping its argument order.
		CGraph conclusion = new CGraph("c_"+ getId(), "conclusion " + getId(), null);
		for (Concept c : concepts.values()) {
			if (c.isConclusion()) conclusion.addVertex(c);
		}
		for(Relation r : relations.values()) {
			if (r.isConclusion()) conclusion.addVertex(r);
		}

		for(CREdge edge : getEdges()) {
			Concept c = getConcept(edge);
			Relation r = getRelation(edge);
			if (c.isConclusion()) conclusion.addEdge(c.getId(), r.getId(), edge.getNumOrder());
		}
		return conclusion;
	}

	public CGraph getHypothesis() {
		CGraph hypothesis = new CGraph("h_"+ getId(), "hypothesis " + getId(), null);
		for (Concept c : concepts.values()) {
			if (c.isHypothesis()) hypothesis.addVertex(c);
		}
		for(Relation r : relations.values()) {
			if (r.isHypothesis()) hypothesis.addVertex(r);
		}

		for(CREdge edge : getEdges()) {
			Concept c = getConcept(edge);
			Relation r = getRelation(edge);
			if (c.isHypothesis()) hypothesis.addEdge(c.getId(), r.getId(), edge.getNumOrder());
		}
		return hypothesis;
	}

	/**
	 * Same filtering as getConclusion, but on the given color number.
	 */
	public CGraph getJustification(int color) {
		CGraph justification = new CGraph("j"+ color + "_" + getId(), "justification" + color + " " + getId(), null);
		for (Concept c : concepts.values()) {
			if (c.getColor() == color) justification.addVertex(c);
		}
		for(Relation r : relations.values()) {
			if (r.getColor() == color) justification.addVertex(r);
		}

		for(CREdge edge : getEdges()) {
			Concept c = getConcept(edge);
			Relation r = getRelation(edge);
			if (c.getColor() == color) justification.addEdge(c.getId(), r.getId(), edge.getNumOrder());
		}
		return justification;
	}

	/**
	 * Every color except the hypothesis and conclusion ones counts as a justification. Example:
	 * element colors HYPOTHESIS, CONCLUSION, 2, 2 and 3 give {2, 3}, so getJustificationCount
	 * returns 2.
	 */
	public Set<Integer> getColors() {
		HashSet<Integer> colors = new HashSet<Integer>();
		for (Concept c : concepts.values()) {
			if (c.getColor() != CgObject.CONCLUSION && c.getColor() != CgObject.HYPOTHESIS) colors.add(c.getColor());
		}
		for(Relation r : relations.values()) {
			if (r.getColor() != CgObject.CONCLUSION && r.getColor() != CgObject.HYPOTHESIS) colors.add(r.getColor());
		}
		return colors;
	}
	
	public Iterator<Integer> iteratorColor() {
		return getColors().iterator();
	}
	
	public int getJustificationCount() {
		return getColors().size();
	}
	
	/**
	 * Records idConc under idHypt in frontierOf and maps idConc back to idHypt; the set is created
	 * on first use.
	 */
	public boolean addCouple(String idHypt, String idConc) {
		try {
	    	HashSet<String> setFrontiers = frontierOf.get(idHypt);
	    	if (setFrontiers == null) {
	    		setFrontiers = new HashSet<String>();
	    		frontierOf.put(idHypt, setFrontiers);
	    	}
	    	setFrontiers.add(idConc);
	    	hypothesisOf.put(idConc, idHypt);
	    	return true;
		} catch (Exception e) {
			return false;
		}
    }
    
    /**
     * Returns the first coupled concept, in hash order, that exists and has the conclusion color,
     * or null.
     */
    public String getConclusionOf(String hyptId) {
    	Set<String> frontiers = frontierOf.get(hyptId);
    	if (frontiers != null) {
	    	for (String cId : frontiers) {
	    		Concept frontier = concepts.get(cId);
	    	    if (frontier != null && frontier.getColor() == CgObject.CONCLUSION)
	    	    	return frontier.getId();
	    	}
    	}
        return null;
    }

    public String getHypothesisOf(String concId) {
    	return hypothesisOf.get(concId);
    }
    
    public void clearCouples() {
    	hypothesisOf.clear();
        frontierOf.clear();
    }
    
    public Iterator<String> iteratorHypothesisFrontier() {
		return frontierOf.keySet().iterator();
	}
	
	/**
	 * Every key of hypothesisOf must be a concept of this rule, since its color is read without a
	 * null check.
	 */
	public Iterator<String> iteratorConclusionFrontier() {
		Set<String> set = new HashSet<String> ();
		for(String idFrontier: hypothesisOf.keySet()) {
			Concept frontier = concepts.get(idFrontier);
			if (frontier.getColor() == CgObject.CONCLUSION) set.add(frontier.getId());
		}
		return set.iterator();
	}
    
	/**
	 * Couples are rebuilt under the clone's ids through cloneMapConcept; an id absent from that
	 * map becomes a null key or value.
	 */
	protected void completeClone(Object clone, Map<String, String> cloneMapConcept, Map<String, String> cloneMapRelation) {
		super.completeClone(clone, cloneMapConcept, cloneMapRelation);
		DefaultRule cloneRule = (DefaultRule)clone;
		
		// frontier links
		cloneRule.frontierOf = new HashMap<String, HashSet<String>>();
		for(String hypId : frontierOf.keySet()) {
			HashSet<String> set = frontierOf.get(hypId);
			HashSet<String> cloneSet = new HashSet<String>();
			for(String id : set) cloneSet.add(cloneMapConcept.get(id));
			cloneRule.frontierOf.put(cloneMapConcept.get(hypId), cloneSet);
		}

		// hypothesis links
		cloneRule.hypothesisOf = new HashMap<String, String>();
		for(String frontierId : hypothesisOf.keySet()) {
			cloneRule.hypothesisOf.put(cloneMapConcept.get(frontierId),cloneMapConcept.get(hypothesisOf.get(frontierId)));
		}
	}
	
	public boolean isFrontier(String conceptId) {
		// The size check matters because removeVertex can leave an empty set under a hypothesis
		// id.
		return hypothesisOf.get(conceptId) != null || (frontierOf.get(conceptId) != null && frontierOf.get(conceptId).size() > 0);
	}
	
	public void removeVertex(String id) {
		super.removeVertex(id);
		// Couples with the removed id on either side are dropped here.
		String hypId = hypothesisOf.remove(id);
		// A removed conclusion concept is taken out of its hypothesis's set; that set stays even
		// when emptied.
		if (hypId != null && frontierOf.get(hypId) != null) {
			frontierOf.get(hypId).remove(id);
		}
		// A removed hypothesis concept takes all of its conclusion couples with it.
		if (frontierOf.get(id) != null) {
			for (String frontierId : frontierOf.get(id)) {
		    	hypothesisOf.remove(frontierId);
			}
			frontierOf.remove(id);
		}
	}

}
