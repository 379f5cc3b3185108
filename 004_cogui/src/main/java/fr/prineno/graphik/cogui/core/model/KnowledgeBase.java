package fr.prineno.graphik.cogui.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * This class represents a knowledge base.
 *
 */
public class KnowledgeBase {

	/**
	 * The vocabulary of the knowledge base.
	 */
	protected Vocabulary vocabulary;

	/**
	 * The set of fact graphs of the knowledge base.
	 */
	protected GraphSet factGraphs = new GraphSet("facts");

	/**
	 * The set of query graphs of the knowledge base.
	 */
	protected GraphSet queryGraphs = new GraphSet("queries");

	/**
	 * The set of rules of the knowledge base.
	 */
	protected RuleSet rules = new RuleSet("rules");

	/**
	 * The set of prototypic graphs of the knowledge base.
	 */
	protected GraphSet prototypicGraphs = new GraphSet("prototypics");

	/**
	 * The set of negative constraints of the knowledge base.
	 */
	protected GraphSet negativeConstraints = new GraphSet("nconstraints");

	/**
	 * The set of positive constraints of the knowledge base.
	 */
	protected RuleSet positiveConstraints = new RuleSet("pconstraints");

	/**
	 * The set of pattern graphs of the knowledge base.
	 */
	protected GraphSet patternGraphs = new GraphSet("patterns");

	/**
	 * The set of individual graphs of the knowledge base.
	 */
	protected GraphSet individualGraphs = new GraphSet("individuals");

	/**
	 * The set of other graphs of the knowledge base.
	 */
	protected GraphSet otherGraphs = new GraphSet("others");

	/**
	 * The map of the namespaces (pair of (label,URI)).
	 */
	protected HashMap<String, String> prefixMapping = new HashMap<String, String>();

	/**
	 * The scripts (for the concepts), by id.
	 */
	protected HashMap<String, Script> scripts = new HashMap<String, Script>();

	/**
	 * The scripts for the relations, by id.
	 */
	protected HashMap<String, Script> scriptsRT = new HashMap<String, Script>();


	/**
	 * Construct an instance of a knowledge base
	 * @param voc	- the vocabulary of the knowledge base
	 */
	public KnowledgeBase(Vocabulary voc) {
		// The vocabulary is held by reference; getPatterns, removeUnusedIndividuals and
		// cleanUndefTypes read it and change it.
		this.vocabulary = voc;
	}


	/**
	 * Get the namespace that is bound to a prefix
	 * @param prefix	- the prefix to look for
	 * @return			- the namespace that is bound to the given prefix
	 */
	public String getNS(String prefix) {
		return this.prefixMapping.get(prefix);
	}


	/**
	 * Get the prefix of a string.
	 * It is the first non-empty prefix whose namespace begins the string.
	 * @param id	-the string to be used to know the prefix
	 * @return		- the prefix of the string, or null if there is none
	 */
	public String getPrefixOf(String id) {
		// The empty prefix is skipped, so a default namespace never matches. HashMap order is
		// unspecified: for id "abcde" with namespaces "abc" and "abcd" both bound, either prefix
		// may be returned.
		Iterator<String> iter = prefixMapping.keySet().iterator();
		while (iter.hasNext()) {
			String pref = iter.next();
			if (pref.length() > 0) {
				if (id.startsWith(prefixMapping.get(pref))) {
					return pref;
				}
			}
		}
		return null;
	}

	/**
	 * Add a namespace
	 * @param prefix	- the prefix used for the namespace
	 * @param ns		- the namespace
	 */
	public void setNameSpace(String prefix, String ns) {
		try {
			// An existing binding for the same prefix is replaced.
			prefixMapping.put(prefix, ns);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Get an iterator on the namespace prefixes
	 * @return	- the iterator on the namespace prefixes
	 */
	public Iterator<String> iteratorNSPrefix() {
		// Copying the keys into a TreeSet gives the prefixes in sorted order. The iterator reads
		// the copy, so namespaces can be added or removed while iterating.
		TreeSet<String> tree = new TreeSet<String>(this.prefixMapping.keySet());
		return tree.iterator();
	}


	/**
	 * Remove a namespace
	 * @param prefix	- the prefix of the namespace to remove
	 */
	public void removeNS(String prefix) {
		prefixMapping.remove(prefix);
	}


	/**
	 * Remove all namespaces
	 */
	public void removeAllNS() {
		prefixMapping.clear();
	}


	/**
	 * Get the vocabulary of the knowledge base
	 * @return	- the vocabulary of the knowledge base
	 */
	public Vocabulary getVocabulary() {
		return vocabulary;
	}


	/**
	 * Remove all the elements from the knowledge base
	 */
	public void clear() {
		this.factGraphs.clear();
		this.queryGraphs.clear();
		this.rules.clear();
		this.prototypicGraphs.clear();
		this.patternGraphs.clear();
		this.positiveConstraints.clear();
		this.negativeConstraints.clear();
		this.individualGraphs.clear();
		this.otherGraphs.clear();
		this.scripts.clear();
		this.scriptsRT.clear();
	}


	/**
	 * Add a graph in the knowledge base
	 * @param graph	- the graph to add
	 */
	public void addGraph(CGraph graph) {
		// The target set is chosen from the graph's nature at call time. If the nature changes
		// later, the graph stays where it is, but delete looks in the set of the new nature.
		getGraphSetOf(graph).add(graph);
	}


	/**
	 * Get the graphset where the given graph is or should be stored.
	 * @param graph	- the graph to look for
	 * @return		- the graphset where the given graph is or should be stored
	 */
	public GraphSet getGraphSetOf(CGraph graph) {
		// Nature is compared ignoring case. Any other nature, including the "rule" nature a Rule
		// gets from its constructor, falls through to the others set, so rules have to go in
		// through addRule. positiveConstraints is a RuleSet, used here as a GraphSet.
		if (graph.getNature().equalsIgnoreCase("fact"))
			return factGraphs;
		if (graph.getNature().equalsIgnoreCase("query"))
			return queryGraphs;
		if (graph.getNature().equalsIgnoreCase("prototypic"))
			return prototypicGraphs;
		if (graph.getNature().equalsIgnoreCase("pattern"))
			return patternGraphs;
		if (graph.getNature().equalsIgnoreCase("pconstraint"))
			return positiveConstraints;
		if (graph.getNature().equalsIgnoreCase("nconstraint"))
			return negativeConstraints;
		if (graph.getNature().equalsIgnoreCase("individual"))
			return individualGraphs;
		return otherGraphs;
	}


	/**
	 * Search for a rule by a label to find it
	 * @param ruleLabel	- the label to find
	 * @return			- the corresponding rule
	 */
	public Rule searchRuleByLabel(String ruleLabel) {
		return (Rule) rules.getByLabel(ruleLabel);
	}


	/**
	 * Search for a script given its name
	 * @param name	- the name of the script to find
	 * @return		- the corresponding script
	 */
	public Script searchScriptByLabel(String name) {
		// Only concept scripts are searched, not scriptsRT. Map order is unspecified, so when
		// names repeat, any of the matches may be returned. Returns null when none matches.
		for (Script script : scripts.values())
			if (script.getName().equals(name))
				return script;
		return null;
	}


	/**
	 * Search for a script given its name and its set
	 * @param name		- the name of the script
	 * @param setName	- the set of the script
	 * @return			- the corresponding script
	 */
	public Script searchScriptByLabel(String name, String setName) {
		// A null set name stands for "default_set".
		if (setName == null)
			setName = "default_set";
		for (Script script : scripts.values())
			if (script.getName().equals(name) && script.getSet().equals(setName))
				return script;
		return null;
	}


	/**
	 * Search for the graphset that contains the given graph
	 * @param graphId	- the id of the graph
	 * @return			- the corresponding graphset
	 */
	public GraphSet searchGraphSetOf(String graphId) {
		// Sets are tried in a fixed order and the first hit wins, so an id present in two sets
		// reports the earlier one. The rules set is not searched.
		if (factGraphs.get(graphId) != null)
			return factGraphs;
		if (queryGraphs.get(graphId) != null)
			return queryGraphs;
		if (prototypicGraphs.get(graphId) != null)
			return prototypicGraphs;
		if (patternGraphs.get(graphId) != null)
			return patternGraphs;
		if (positiveConstraints.get(graphId) != null)
			return positiveConstraints;
		if (negativeConstraints.get(graphId) != null)
			return negativeConstraints;
		if (individualGraphs.get(graphId) != null)
			return individualGraphs;
		if (otherGraphs.get(graphId) != null)
			return otherGraphs;
		return null;
	}


	/**
	 * Search for the graphset that contains a graph with the given label
	 * @param graphLabel	- the label of the graph
	 * @return				- the correspondng graphset
	 */
	public GraphSet searchGraphSetByLabel(String graphLabel) {
		// This uses the same order and first-hit rule as searchGraphSetOf, matching by label
		// instead of id.
		if (factGraphs.getByLabel(graphLabel) != null)
			return factGraphs;
		if (queryGraphs.getByLabel(graphLabel) != null)
			return queryGraphs;
		if (prototypicGraphs.getByLabel(graphLabel) != null)
			return prototypicGraphs;
		if (patternGraphs.getByLabel(graphLabel) != null)
			return patternGraphs;
		if (positiveConstraints.getByLabel(graphLabel) != null)
			return positiveConstraints;
		if (negativeConstraints.getByLabel(graphLabel) != null)
			return negativeConstraints;
		if (individualGraphs.getByLabel(graphLabel) != null)
			return individualGraphs;
		if (otherGraphs.getByLabel(graphLabel) != null)
			return otherGraphs;
		return null;
	}


	/**
	 * Add a rule in the knowledge base
	 * @param rule	- the rule to add
	 */
	public void addRule(Rule rule) {
		rules.add(rule);
	}


	/**
	 * Add a positive constraint in the knowledge base
	 * @param pconst	- the positive constraint to add
	 */
	public void addPConstraint(Rule pconst) {
		positiveConstraints.add(pconst);
	}


	/**
	 * Get the fact graph that has the given id
	 * @param idg	- the id of the graph to get the fact
	 * @return		- the corresponding fact
	 */
	public CGraph getFactGraph(String idg) {
		return factGraphs.get(idg);
	}


	/**
	 * Get the query that has the given id
	 * @param idg	- the id of the graph to get the query
	 * @return		- the corresponding query
	 */
	public CGraph getQueryGraph(String idg) {
		return queryGraphs.get(idg);
	}


	/**
	 * Get the prototypic graph that has the given id
	 * @param idg	- the id of the graph to get the prototypic graph
	 * @return		- the corresponding prototypic graph
	 */
	public CGraph getPrototypicGraph(String idg) {
		return prototypicGraphs.get(idg);
	}


	/**
	 * Get the pattern graph that has the given id
	 * @param idg	- the id of the graph to get the pattern graph
	 * @return		- the corresponding pattern graph
	 */
	public CGraph getPatternGraph(String idg) {
		return patternGraphs.get(idg);
	}


	/**
	 * Get the individual graph that has the given id
	 * @param idg	- the id of the graph to get the individual graph
	 * @return		- the corresponding individual graph
	 */
	public CGraph getIndividualGraph(String idg) {
		return individualGraphs.get(idg);
	}



	/**
	 * Get the other graph that has the given id
	 * @param idg	- the id of the graph to get the other graph
	 * @return		- the corresponding other graph
	 */
	public CGraph getOtherGraph(String idg) {
		return otherGraphs.get(idg);
	}


	/**
	 * Get the negative constraint that has the given id
	 * @param idg	- the id of the graph to get the negative constraint
	 * @return		- the corresponding negative constraint
	 */
	public CGraph getNegativeConstraint(String idg) {
		return negativeConstraints.get(idg);
	}


	/**
	 * Get the positive constraint that has the given id
	 * @param idg	- the id of the graph to get the positive constraint
	 * @return		- the corresponding positive constraint
	 */
	public Rule getPositiveConstraint(String idg) {
		return positiveConstraints.get(idg);
	}


	/**
	 * Get the rule that has the given id
	 * @param idr	- the id of the rule to get
	 * @return		- the corresponding rule
	 */
	public Rule getRule(String idr) {
		return rules.get(idr);
	}


	/**
	 * Get the iterator on all the facts
	 * @return	the iterator on all the facts
	 */
	public Iterator<CGraph> iteratorFacts() {
		return factGraphs.values().iterator();
	}


	/**
	 * Get the iterator on all the queries
	 * @return	the iterator on all the queries
	 */
	public Iterator<CGraph> iteratorQueries() {
		return queryGraphs.values().iterator();
	}


	/**
	 * Get the iterator on the pattern graphs
	 * @return	the iterator on the pattern graphs
	 */
	public Iterator<CGraph> iteratorPatterns() {
		return patternGraphs.values().iterator();
	}


	/**
	 * Get the rule iterator
	 * @return	the rule iterator
	 */
	public Iterator<CGraph> IteratorRules() {
		return rules.values().iterator();
	}


	/**
	 * Get the positive constraint iterator
	 * @return	the positive constraint iterator
	 */
	public Iterator<CGraph> IteratorPConstraints() {
		return positiveConstraints.values().iterator();
	}


	/**
	 * Get the negative constraint iterator
	 * @return	the negative constraint iterator
	 */
	public Iterator<CGraph> IteratorNConstraints() {
		return negativeConstraints.values().iterator();
	}


	/**
	 * Get the set of individual graphs
	 * @return	the individual graphs
	 */
	public GraphSet getIndividualGraphSet() {
		return individualGraphs;
	}


	/**
	 * Get the set of fact graphs
	 * @return	the fact graphs
	 */
	public GraphSet getFactGraphSet() {
		return factGraphs;
	}


	/**
	 * Get the set of query graphs
	 * @return	the query graphs
	 */
	public GraphSet getQueryGraphSet() {
		return queryGraphs;
	}


	/**
	 * Get the set of prototypic graphs
	 * @return the prototypic graphs
	 */
	public GraphSet getPrototypicGraphSet() {
		return prototypicGraphs;
	}


	/**
	 * Get the set of pattern graphs
	 * @return	the pattern graphs
	 */
	public GraphSet getPatternGraphSet() {
		return patternGraphs;
	}


	/**
	 * Get the set of negative constraint graphs
	 * @return	the negative constraint graphs
	 */
	public GraphSet getNConstraintGraphSet() {
		return negativeConstraints;
	}


	/**
	 * Get the set of positive constraint graphs
	 * @return	the positive constraint graphs
	 */
	public RuleSet getPConstraintGraphSet() {
		return positiveConstraints;
	}


	/**
	 * Get the set of other graphs
	 * @return	 the other graphs
	 */
	public GraphSet getOtherGraphSet() {
		return otherGraphs;
	}

	/**
	 * Get the set of rules
	 * @return	the rules
	 */
	public RuleSet getRuleSet() {
		return rules;
	}

	/**
	 * Delete a cg object
	 * @param cog	the cg object to delete
	 * @return		if the object was deleted
	 */
	public boolean delete(CgObject cog) {
		// The Rule test must come before the CGraph one, because a Rule is a CGraph and would
		// otherwise be routed by its nature. Any Rule, including one with nature "pconstraint", is
		// removed from the rules set, or else from the positive constraint set.
		if (cog instanceof Rule) {
			if (rules.delete(cog.getId()) != null || positiveConstraints.delete(cog.getId()) != null) {
				return true;
			} else {
				return false;
			}
		} else if (cog instanceof Script) {
			// Returns true whether or not the id was present. Only concept scripts are looked at.
			scripts.remove(cog.getId());
			return true;
		} else if (cog instanceof CGraph) {
			// The set is picked from the current nature, as in getGraphSetOf.
			if (((CGraph) cog).getNature().equalsIgnoreCase("fact")) {
				if (factGraphs.delete(cog.getId()) != null) {
					return true;
				} else {
					return false;
				}
			} else if (((CGraph) cog).getNature().equalsIgnoreCase("query")) {
				if (queryGraphs.delete(cog.getId()) != null) {
					return true;
				} else {
					return false;
				}
			} else if (((CGraph) cog).getNature().equalsIgnoreCase("prototypic")) {
				if (prototypicGraphs.delete(cog.getId()) != null) {
					return true;
				} else {
					return false;
				}

			} else if (((CGraph) cog).getNature().equalsIgnoreCase("pattern")) {
				if (patternGraphs.delete(cog.getId()) != null) {
					return true;
				} else {
					return false;
				}
			} else if (((CGraph) cog).getNature().equalsIgnoreCase("nconstraint")) {
				if (negativeConstraints.delete(cog.getId()) != null) {
					return true;
				} else {
					return false;
				}
			} else if (((CGraph) cog).getNature().equalsIgnoreCase("pconstraint")) {
				if (positiveConstraints.delete(cog.getId()) != null) {
					return true;
				} else {
					return false;
				}
			} else if (((CGraph) cog).getNature().equalsIgnoreCase("individual")) {
				if (individualGraphs.delete(cog.getId()) != null) {
					return true;
				} else {
					return false;
				}
			} else {
				if (otherGraphs.delete(cog.getId()) != null)
					return true;
				else
					return false;
			}
		} else {
			// Objects that are neither rules, scripts nor graphs are never deleted.
			return false;
		}
	}



	/**
	 * Get the pattern graphs where a pointer can be nested given the type of this pointer
	 * @param type	- the type of the pointer
	 * @return		- the pattern graphs where a pointer can be nested given its type
	 */
	public ArrayList<CGraph> getPatterns(String type) {
		ArrayList<CGraph> patterns = new ArrayList<CGraph>();
		for (CGraph pattern : this.patternGraphs.values()) {
			// A pattern is kept when the given type is a kind of the pattern's pointer type in the
			// nesting hierarchy. Swapping the arguments would ask the reverse question.
			if (this.vocabulary.getNestingTypeHierarchy().isKindOf(type, pattern.getPointerType())) {
				patterns.add(pattern);
			}
		}
		return patterns;
	}


	/**
	 * Get the iterator on the graphsets that compose the knowledge base
	 * @return	the iterator on the graphsets that compose the knowledge base
	 */
	public Iterator<GraphSet> iteratorGraphSet() {
		// This is the order in which callers visit the sets. The others set is not in this list,
		// so loops over this iterator never see those graphs.
		ArrayList<GraphSet> graphSets = new ArrayList<GraphSet>();
		graphSets.add(this.getFactGraphSet());
		graphSets.add(this.getQueryGraphSet());
		graphSets.add(this.getPatternGraphSet());
		graphSets.add(this.getPrototypicGraphSet());
		graphSets.add(this.getRuleSet());
		graphSets.add(this.getNConstraintGraphSet());
		graphSets.add(this.getPConstraintGraphSet());
		graphSets.add(this.getIndividualGraphSet());

		return graphSets.iterator();
	}


	/**
	 * Remove the individuals that are not used in any graph from the vocabulary
	 * @return	the number of individuals removed
	 */
	public int removeUnusedIndividuals() {
		// Every individual named by a concept in one of the listed graphs counts as used. Concepts
		// with no individual are skipped.
		HashSet<String> usedIndividuals = new HashSet<String>();
		ArrayList<Iterator<CGraph>> listItGraph = new ArrayList<Iterator<CGraph>>();
		for (Iterator<GraphSet> graphSetIterator = this.iteratorGraphSet(); graphSetIterator.hasNext();) {
			listItGraph.add(graphSetIterator.next().iteratorGraphs());
		}
		int cpt = 0;
		for(Iterator<CGraph> itg: listItGraph){
			while (itg.hasNext()){
				CGraph g = itg.next();
				for(Iterator<Concept> iteratorConcept = g.iteratorConcept(true); iteratorConcept.hasNext();){
					Concept c = iteratorConcept.next();
					String idIndiv = c.getIndividual();
					if (idIndiv != null) {
						usedIndividuals.add(idIndiv);
					}
				}
			}
		}

		// Individuals are removed from the vocabulary, not from any graph. cpt counts them, so 0
		// means nothing was removed.
		for (String individual : this.vocabulary.getIndividuals()) {
			if (!usedIndividuals.contains(individual)) {
				this.vocabulary.removeIndividual(individual);
				cpt++;
			}
		}

		return cpt;
	}

	/**
	 * Search and erase undef types in the knowledge base that are not used
	 */
	@SuppressWarnings("unused")
	public void cleanUndefTypes() {
		// resolveUndefTypes fills these maps, keyed by undefined type name, for every graph walked
		// below.
		HashMap<String, String> resolutionsCT = new HashMap<String, String>();
		HashMap<String, String> resolutionsRT = new HashMap<String, String>();
		ArrayList<Iterator<CGraph>> listItGraph = new ArrayList<Iterator<CGraph>>();
		// iterate through the graphs
		for (Iterator<GraphSet> graphSetIterator = this.iteratorGraphSet(); graphSetIterator.hasNext();) {
			listItGraph.add(graphSetIterator.next().iteratorGraphs());
		}
		for(Iterator<CGraph> itg: listItGraph){
			while (itg.hasNext()){
				CGraph g = itg.next();
				this.vocabulary.resolveUndefTypes(g,resolutionsCT,resolutionsRT);
			}
		}

		// relation signatures are walked through but not resolved
		for(String rt:this.vocabulary.getRelationTypeHierarchy().vertexSet()){
			for(String []s:this.vocabulary.getConjunctiveSignature(rt)){
			}
		}
		ArrayList<String> to_remove = new ArrayList<String>();
		// clean up concept type

		for(String ct:this.vocabulary.getUndefined().getConceptTypeHierarchy().vertexSet()){
			// An undefined type is kept only when it is a key that maps to null. A type missing
			// from the map, or mapped to a value, is removed. Removals are collected first so the
			// vertex set is not changed while it is being iterated.
			if(!(resolutionsCT.containsKey(ct)&&resolutionsCT.get(ct)==null)){
				//solve
				to_remove.add(ct);

			}else{
				//we keep it
			}
		}
		for(String s:to_remove){
			this.vocabulary.getUndefined().removeConceptType(s);
		}

		to_remove.clear();
		for(String ct:this.vocabulary.getUndefined().getRelationTypeHierarchy().vertexSet()){
			// The same keep rule applies to relation types, using resolutionsRT.
			if(!(resolutionsRT.containsKey(ct)&&resolutionsRT.get(ct)==null)){
				//solve
				to_remove.add(ct);
			}else{
				//we keep it
			}
		}
		for(String s:to_remove){
			this.vocabulary.getUndefined().removeRelationType(s);
		}
	}



	/**
	 * Get the collection of all the scripts (for the concepts)
	 * @return	the collection of all the scripts (for the concepts)
	 */
	public Collection<Script> getScripts() {
		// This is the map's live values view, so it reflects later adds and removals.
		return scripts.values();
	}

	/**
	 * Get the collection of all the scripts (for the relations)
	 * @return	the collection of all the scripts (for the relations)
	 */
	public Collection<Script> getRTScripts() {
		return scriptsRT.values();
	}


	/**
	 * Get the map of the relation scripts by their id
	 * @return	the map of the relation scripts by their id
	 */
	public Map<String,Script> getRTScriptMap() {
		// The map itself is returned, so changes made through it change the relation scripts.
		return scriptsRT;
	}


	/**
	 * Get the script (for the concepts) which has the given id
	 * @param id	- the id of the script
	 * @return		- the corresponding script
	 */
	public Script getScript(String id) {
		return this.scripts.get(id);
	}

	/**
	 * Get the script for the relations which has the given id
	 * @param id	- the id of the script
	 * @return		- the corresponding script
	 */
	public Script getRTScript(String id) {
		return this.scriptsRT.get(id);
	}

	/**
	 * Add a script to the knowledge base
	 * @param script	- the script to add
	 */
	public void addScript(Script script) {
		// Scripts are keyed by id, so a script with an existing id replaces the earlier one.
		this.scripts.put(script.getId(), script);
	}


	/**
	 * Remove a script given its id
	 * @param id	the id of the script to remove
	 */
	public void removeScript(String id) {
		this.scripts.remove(id);
	}

	/**
	 * Remove a script corresponding to a relation given its id
	 * @param id	the id of the script to remove
	 */
	public void removeRTScript(String id) {
		this.scriptsRT.remove(id);
	}

	/**
	 * Add a script corresponding to a relation to the knowledge base
	 * @param script	the script to add
	 */
	public void addRTScript(Script script) {
		this.scriptsRT.put(script.getId(), script);
	}





}
