/*
 * Models a rule as one conceptual graph whose concepts and relations are flagged as hypothesis or
 * conclusion, plus a script and a bidirectional map, couples, that pairs hypothesis frontier
 * concepts with conclusion ones. createRule flags and fuses two graphs into a rule, and
 * getHypothesis and getConclusion split it back by those flags. Whether a concept is frontier is
 * decided by couples, so normalize, getConclusionPieces and removeVertex all depend on it being
 * filled first.
 */
package fr.prineno.graphik.cogui.core.model;

import com.google.common.collect.HashBiMap;

import fr.prineno.graphik.cogui.core.util.IDBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rule extends CGraph {

    /**
     * Hypothesis concept id to conclusion concept id; the bimap keeps both directions one to one.
     */
    protected HashBiMap<String, String> couples = HashBiMap.create();
    protected Script script = null;

    public Rule(String id, String name) {
        super(id, name, null);
        this.setNature("rule");
        this.setScript(new Script("_s_" + id, "_s_" + id, "", ""));
    }

    public static Rule createRule(String id, String name, CGraph hypothesis, CGraph conclusion, Script script) {
        // Side flags are set before fusion so getHypothesis and getConclusion can later split the
        // rule by them.
        for (Concept c : hypothesis.concepts.values()) {
            c.setHypothesis();
        }
        for (Relation r : hypothesis.relations.values()) {
            r.setHypothesis();
        }
        for (Concept c : conclusion.concepts.values()) {
            c.setConclusion();
        }
        for (Relation r : conclusion.relations.values()) {
            r.setConclusion();
        }
        Rule newRule = new Rule(id, name);
        hypothesis.normalize();
        newRule.fusion(hypothesis);
        newRule.fusion(conclusion);
        // Only the hypothesis can make the rule's nature "pconstraint"; the conclusion's nature is
        // ignored.
        if(hypothesis.getNature().equals("pconstraint")) {
            newRule.setNature("pconstraint");
        }
        if (script == null) {
            script = new Script("_s_" + id, "_s_" + id, "", "");
        }
        newRule.setScript(script);
        return newRule;
    }

    /**
     * Merges coreferent concepts but keeps frontier ones apart: in each class the first frontier
     * member becomes the base, non-frontier members are merged into it, and later frontier members
     * stay and get a coreference edge to the base. A class with no frontier member is merged into
     * an arbitrary member. Example: class {a, b, c} with a and c frontier, visited in that order,
     * merges b into a and records the edge a–c.
     */
    @Override
    public Set<Concept> normalize() {
        Set<Concept> mergedConcepts = new HashSet<>();
        List<IEdge> newEdgeList = new ArrayList<>();
        for (String keyCorefClass : coreference.corefClasses.keySet()) {
            Set<String> coreferents = coreference.corefClasses.get(keyCorefClass);
            String baseConcept = null;
            Set<String> to_merge = new HashSet<>();

            for(String s : coreferents) {
                if (getConcept(s) != null) {
                    if (baseConcept == null) {
                        if (isFrontier(s)) {
                            baseConcept = s;
                        }
                        else {
                            to_merge.add(s);
                        }
                    }
                    else {
                        if(isFrontier(baseConcept)) {
                            if (isFrontier(s)) {
                                String source = baseConcept;
                                String target = s;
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
                            }
                            else {
                                to_merge.add(s);
                            }
                        }
                        else {
                            if (isFrontier(s)) {
                                to_merge.add(baseConcept);
                                baseConcept = s;
                            }
                            else {
                                to_merge.add(s);
                            }
                        }
                    }
                }
            }
            // No frontier member was found, so any non-frontier member serves as base.
            if (baseConcept == null) {
                baseConcept = to_merge.iterator().next();
                to_merge.remove(baseConcept);
            }
            for(String s : to_merge) {
                this.merge(baseConcept,s);
                // A set, so the base concept is recorded once however many members it absorbs.
                mergedConcepts.add(this.getConcept(baseConcept));
            }
        }
        // The coreference structure is refreshed with the surviving concept ids and the frontier
        // pairs collected above.
        coreference.update(concepts.keySet(), null, newEdgeList);
        return mergedConcepts;
    }

    public Script getScript() {
        return script;
    }

    protected void setScript(Script script) {
        this.script = script;
    }

    /**
     * HashBiMap.put throws IllegalArgumentException when idConc is already paired with another
     * hypothesis id; that case returns false. Re-adding an existing idHypt replaces its previous
     * conclusion id.
     */
    public boolean addCouple(String idHypt, String idConc) {
        try {
            couples.put(idHypt, idConc);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getConclusionOf(String hyptId) {
        return couples.get(hyptId);
    }

    public String getHypothesisOf(String concId) {
        return couples.inverse().get(concId);
    }

    public void clearCouples() {
        couples.clear();
    }

    public Iterator<String> iteratorHypothesisFrontier() {
        return couples.keySet().iterator();
    }

    public Iterator<String> iteratorConclusionFrontier() {
        return couples.values().iterator();
    }

    /**
     * Couples are rebuilt with the clone's concept ids, and the clone gets its own script with a
     * newly generated id but the same name, text and set.
     */
    @Override
    protected void completeClone(Object clone, Map<String, String> cloneMapConcept, Map<String, String> cloneMapRelation) {
        Rule cloneRule = (Rule) clone;

        cloneRule.couples = HashBiMap.create();
        for (String key : couples.keySet()) {
            cloneRule.couples.put(cloneMapConcept.get(key), cloneMapConcept.get(couples.get(key)));
        }
        cloneRule.script = new Script(IDBuilder.generate("s_", false), script.getName(), script.getText(), script.getSet());
    }

    /**
     * An edge is kept when its concept is on the hypothesis side, whatever the side of its
     * relation.
     */
    public CGraph getHypothesis() {
        CGraph hypothesis = new CGraph("h_" + this.getId(), "hypothesis " + this.getId(), null);
        for (Concept c : this.concepts.values()) {
            if (!c.isConclusion()) {
                hypothesis.addVertex(c);
            }
        }

        for (Relation r : this.relations.values()) {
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
     * Mirrors getHypothesis, and also copies every coreference edge, placing both ends in the
     * source concept's class.
     */
    public CGraph getConclusion() {
            CGraph conc = new CGraph("c_" + this.getId(), "conclusion " + this.getId(), null);
        for (Concept c : this.concepts.values()) {
            if (c.isConclusion()) {
                conc.addVertex(c);
            }
        }

        for (Relation r : this.relations.values()) {
            if (r.isConclusion()) {
                conc.addVertex(r);
            }
        }

        for (CREdge edge : this.getEdges()) {
            if (this.getConcept(edge).isConclusion()) {
                conc.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
            }
        }
        // copy the rule's coreferences
        if (this.coreference != null && conc.coreference != null) {
            for (IEdge edge : this.coreference.edgeSet()) {
                String cId1 = edge.getSource();
                String cId2 = edge.getTarget();
                String corefClass = this.coreference.getCorefClass(cId1);
                conc.coreference.addVertex(corefClass, cId1);
                conc.coreference.addVertex(corefClass, cId2);
                conc.coreference.addCoreference(cId1, cId2);
            }
        }
        return conc;
    }

    public boolean isFrontier(String conceptId) {
        if (this.couples.containsKey(conceptId) || this.couples.containsValue(conceptId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Grows piece g from c through the conclusion, adding individual or frontier concepts but not
     * expanding them, so several pieces can share them. A first call expands only the first
     * relation of c not in relDone and returns true, or returns false if none is left; nested
     * calls expand every relation of a generic concept and always return true. relDone lasts
     * across calls, so each relation lands in at most one piece.
     */
    private boolean addToGraph(boolean first, Concept c, CGraph g, CGraph conclusion, Set<Relation> relDone, Set<Concept> conDone) {
        if (!g.getConcepts().contains(c)) {
            g.addVertex(c);
            conDone.add(c);
        }
        if ((first == true || (c.getIndividual() == null && !this.isFrontier(c.getId())))) {
            for (String rId : conclusion.getAdjacents(c.getId())) {
                Relation r = conclusion.getRelation(rId);
                if (!relDone.contains(r)) {
                    g.addVertex(r);
                    relDone.add(r);
                    for (String cId : conclusion.getAdjacents(rId)) {
                        addToGraph(false, conclusion.getConcept(cId), g, conclusion, relDone, conDone);
                    }
                    for (CREdge edge : conclusion.getEdges(rId)) {
                        g.addEdge(this.getConcept(edge).getId(), this.getRelation(edge).getId(), edge.getNumOrder());
                    }
                    if (first == true) {
                        return true;
                    }
                }
            }
            if (first == true) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public CGraph[] getConclusionPieces() {
        // Any coreference edge keeps the whole conclusion as a single piece.
        if(this.coreference.edgeSet().size() > 0) {
            return new CGraph[]{this.getConclusion()};
        }
        ArrayList<CGraph> pieces = new ArrayList<>();
        CGraph conclusion = this.getConclusion();
        HashSet<Relation> relDone = new HashSet<>();
        HashSet<Concept> conDone = new HashSet<>();
        int conceptCount = 0;
        for (Concept c : conclusion.getConcepts()) {
            conceptCount++;
            if (!this.isFrontier(c.getId()) && c.getIndividual() == null) {
                continue;
            }
            CGraph g = new CGraph(IDBuilder.generate("_", false), "gname", null);
            // Each true result closes one piece through a new relation of c. Example: frontier x
            // with relations r1 and r2 gives two pieces, then the third call returns false with a
            // graph holding only x, kept only when x has no relations.
            while (addToGraph(true, c, g, conclusion, relDone, conDone)) {
                pieces.add(g);
                g = new CGraph(IDBuilder.generate("_", false), "gname", null);
            }
            if (conclusion.getAdjacents(c.getId()).size() == 0) {
                pieces.add(g);
            }
        }
        // Concepts unreachable from any individual or frontier concept form generic-only parts;
        // each unvisited one starts a piece, and nested expansion marks the rest of its part so it
        // is not started again.
        if (conDone.size() < conceptCount) {
            for (Concept c : conclusion.getConcepts()) {
                if (!conDone.contains(c)) {
                    CGraph g = new CGraph(IDBuilder.generate("_", false), "gname", null);
                    addToGraph(true, c, g, conclusion, relDone, conDone);
                    pieces.add(g);
                }
            }
        }
        return pieces.toArray(new CGraph[pieces.size()]);
    }

    @Override
    public void removeVertex(String id) {
        super.removeVertex(id);
        // The pair is dropped whichever side holds the id, so its partner stops being frontier
        // too.
        if (this.couples.containsKey(id)) {
            this.couples.remove(id);
        } else {
            if (this.couples.containsValue(id)) {
                this.couples.inverse().remove(id);
            }
        }
        if (this.graph.removeVertex(id)) {
            this.concepts.remove(id);
            this.relations.remove(id);
        }
    }

    /**
     * True when the coreference graph holds at least one edge.
     */
    public boolean containsEquality() {
        if(getCoreferences().edgeSet().size() > 0){
            return true;
        }
        return false;
    }
}
