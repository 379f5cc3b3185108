package fr.prineno.graphik.cogui.core.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class to represent a rule in a knowledge base. A rule contains 3 (optional) objects: hypothesis, conclusion and
 * justifications. A hypothesis is a conceptual graph which is identified with color -1. A conclusion is a conceptual graph
 * which is identified with color 0. Justifications are colorized with a number. where each color match to an conceptual graph.
 * 
 * <br>
 * Hypothesis have to be connected to a conclusion with couples.
 * 
 * 
 */
public class DefaultRule extends Rule
{

  /**
   * Defines the hypothesis/conclusion couples.
   * 
   * <br>
   * Maps the id of a hypothesis concept to the ids of its associated frontier concepts. Each frontier concept is associated to
   * a single hypothesis concept (see hypothesisOf).
   */
  protected HashMap<String, HashSet<String>> frontierOf = new HashMap<String, HashSet<String>>();

  /**
   * Reverse of frontierOf: frontier concept id to its hypothesis concept id. addCouple updates
   * both maps.
   */
  protected HashMap<String, String> hypothesisOf = new HashMap<String, String>();

  /**
   * Creates a rule.
   * 
   * @param ruleId Unique id of the rule
   * @param ruleName The name of the rule
   */
  public DefaultRule(String ruleId, String ruleName)
  {
    super(ruleId, ruleName);
    // Nature tag that sets this rule kind apart.
    setNature("default_rule");
  }

  /**
   * Creates a rule from a hypothesis, a conclusion, a set of justifications and a script. These combined graphs must not
   * contains coreferent object, id conflict can occur!
   * 
   * @param ruleId Unique id of the rule
   * @param ruleName The name of the rule
   * @param hypothesis The hypothesis graph, colorized with '-1'.
   * @param conclusion The conclusion graph, colorized with '0'.
   * @param justifications The justifications graph, with several color, may be null.
   * @param script The script of the rule, a default empty one is created if null.
   * @return The new rule
   */
  public static DefaultRule createRule(String ruleId, String ruleName, CGraph hypothesis, CGraph conclusion,
      CGraph justifications, Script script)
  {

    // Colors are set before fusion because the merged rule tells its parts apart only by color: -1
    // hypothesis, 0 conclusion, any other value a justification.
    for (Concept c : hypothesis.concepts.values())
      c.setHypothesis();
    for (Relation r : hypothesis.relations.values())
      r.setHypothesis();

    for (Concept c : conclusion.concepts.values())
      c.setConclusion();
    for (Relation r : conclusion.relations.values())
      r.setConclusion();

    DefaultRule newRule = new DefaultRule(ruleId, ruleName);
    // Only the hypothesis is normalized, and only after coloring.
    hypothesis.normalize();

    newRule.fusion(hypothesis);
    newRule.fusion(conclusion);
    if (justifications != null)
      newRule.fusion(justifications);

    if (script == null)
      script = new Script("_s_" + ruleId, "_s_" + ruleId, "", "");

    newRule.setScript(script);

    return newRule;

  }

  public Set<String> getFrontierOf(String hypId)
  {
    return frontierOf.get(hypId);
  }

  @Override
  public CGraph getConclusion()
  {
    // A new graph is built on each call. It shares the rule's concept and relation objects.
    CGraph conclusion = new CGraph("c_" + getId(), "conclusion " + getId(), null);
    for (Concept c : this.concepts.values()) {
      if (c.isConclusion()) {
        conclusion.addVertex(c);
      }
    }
    for (Relation r : this.relations.values()) {
      if (r.isConclusion()) {
        conclusion.addVertex(r);
      }
    }
    for (CREdge edge : this.getEdges()) {
      Concept c = this.getConcept(edge);
      Relation r = this.getRelation(edge);
      // Edge membership depends only on the concept's color.
      if (c.isConclusion())
        conclusion.addEdge(c.getId(), r.getId(), edge.getNumOrder());
    }
    return conclusion;
  }

  @Override
  public CGraph getHypothesis()
  {
    CGraph hypothesis = new CGraph("h_" + getId(), "hypothesis " + getId(), null);
    for (Concept c : this.concepts.values()) {
      if (c.isHypothesis()) {
        hypothesis.addVertex(c);
      }
    }
    for (Relation r : this.relations.values()) {
      if (r.isHypothesis()) {
        hypothesis.addVertex(r);
      }
    }
    for (CREdge edge : this.getEdges()) {
      Concept c = this.getConcept(edge);
      Relation r = this.getRelation(edge);
      if (c.isHypothesis())
        hypothesis.addEdge(c.getId(), r.getId(), edge.getNumOrder());
    }
    return hypothesis;
  }

  public CGraph getJustification(int color)
  {
    // Color -1 or 0 gives the same content as getHypothesis or getConclusion, under different ids.
    CGraph justification = new CGraph("j" + color + "_" + getId(), "justification" + color + " " + getId(), null);
    for (Concept c : this.concepts.values()) {
      if (c.getColor() == color) {
        justification.addVertex(c);
      }
    }
    for (Relation r : this.relations.values()) {
      if (r.getColor() == color) {
        justification.addVertex(r);
      }
    }
    for (CREdge edge : this.getEdges()) {

      Concept c = this.getConcept(edge);
      Relation r = this.getRelation(edge);
      if (c.getColor() == color) {
        justification.addEdge(c.getId(), r.getId(), edge.getNumOrder());
      }
    }
    return justification;
  }

  public Set<Integer> getColors()
  {
    HashSet<Integer> colors = new HashSet<Integer>();
    for (Concept c : this.concepts.values()) {
      // Colors -1 and 0 are left out, so each remaining distinct color counts as one
      // justification. The set is recomputed on every call.
      if (c.getColor() != 0 && c.getColor() != -1)
        colors.add(c.getColor());
    }
    for (Relation r : this.relations.values()) {
      if (r.getColor() != 0 && r.getColor() != -1)
        colors.add(r.getColor());
    }
    return colors;
  }

  public Iterator<Integer> iteratorColor()
  {
    return getColors().iterator();
  }

  public int getJustificationCount()
  {
    return getColors().size();
  }

  @Override
  public boolean addCouple(String idHypt, String idConc)
  {
    // Any exception gives false instead of being thrown.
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
   * @see fr.prineno.graphik.cogui.core.model.Rule#getConclusionOf
   */
  @Override
  public String getConclusionOf(String hyptId)
  {
    // Returns the first frontier, in hash order, that is still in the rule and has color 0.
    Set<String> frontiers = frontierOf.get(hyptId);
    if (frontiers != null) {
      for (String cId : frontiers) {
        Concept frontier = concepts.get(cId);
        if (frontier != null && frontier.getColor() == 0)
          return frontier.getId();
      }
    }
    return null;
  }

  @Override
  public String getHypothesisOf(String concId)
  {
    return hypothesisOf.get(concId);
  }

  @Override
  public void clearCouples()
  {
    hypothesisOf.clear();
    frontierOf.clear();
  }

  @Override
  public Iterator<String> iteratorHypothesisFrontier()
  {
    return frontierOf.keySet().iterator();
  }

  @Override
  public Iterator<String> iteratorConclusionFrontier()
  {
    Set<String> set = new HashSet<String>();
    for (String idFrontier : hypothesisOf.keySet()) {
      Concept c = concepts.get(idFrontier);
      // Every frontier id must still name a concept of the rule.
      if (c.getColor() == 0)
        set.add(c.getId());
    }
    return set.iterator();
  }

  @Override
  protected void completeClone(Object clone, Map<String, String> cloneMapConcept, Map<String, String> cloneMapRelation)
  {
    super.completeClone(clone, cloneMapConcept, cloneMapRelation);

    DefaultRule cloneRule = (DefaultRule) clone;
    // Couples are rebuilt through cloneMapConcept, so they refer to the clone's concept ids. An id
    // missing from the map becomes a null entry.
    cloneRule.frontierOf = new HashMap<String, HashSet<String>>();
    for (String hypId : this.frontierOf.keySet()) {
      HashSet<String> set = this.frontierOf.get(hypId);
      HashSet<String> cloneSet = new HashSet<String>();
      for (String id : set)
        cloneSet.add(cloneMapConcept.get(id));
      cloneRule.frontierOf.put(cloneMapConcept.get(hypId), cloneSet);
    }
    cloneRule.hypothesisOf = new HashMap<String, String>();
    for (String frontierId : this.hypothesisOf.keySet()) {
      cloneRule.hypothesisOf.put(cloneMapConcept.get(frontierId), cloneMapConcept.get(hypothesisOf.get(frontierId)));
    }
  }

  @Override
  public boolean isFrontier(String conceptId)
  {
    // True for a frontier concept, or for a hypothesis concept with at least one frontier.
    if (hypothesisOf.get(conceptId) != null || (frontierOf.get(conceptId) != null && frontierOf.get(conceptId).size() > 0)) {
      return true;
    }
    return false;
  }

  @Override
  public void removeVertex(String id)
  {
    super.removeVertex(id);
    // Couples are cleaned when the removed id is a frontier or a hypothesis key.
    String hypId = hypothesisOf.remove(id);
    if (hypId != null && frontierOf.get(hypId) != null) {
      frontierOf.get(hypId).remove(id);
      if (frontierOf.get(hypId).isEmpty())
        frontierOf.remove(hypId);
    }
    if (frontierOf.get(id) == null)
      return;
    for (String frontierId : frontierOf.get(id)) {
      hypothesisOf.remove(frontierId);
    }
    frontierOf.remove(id);
  }

}
