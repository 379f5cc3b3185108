package fr.prineno.graphik.cogcore.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class KnowledgeBase { 	
	// VOCABULARY
	protected Vocabulary vocabulary;
	
	// GRAPH SETS
	
	// graphs
	protected GraphSet factGraphs = new GraphSet("facts");
	protected GraphSet queryGraphs = new GraphSet("queries");
	protected RuleSet rules = new RuleSet("rules"); // not a simple GraphSet
	
	// patterns			
	protected GraphSet patternGraphs = new GraphSet("patterns");
	protected GraphSet prototypicGraphs = new GraphSet("prototypics");
	protected GraphSet individualGraphs = new GraphSet("individuals");
	protected GraphSet otherGraphs = new GraphSet("others");

	// constraints
	protected GraphSet negativeConstraints = new GraphSet("nconstraints");
	protected RuleSet positiveConstraints = new RuleSet("pconstraints"); // not a simple GraphSet

	// default reasoning
	protected RuleSet default_rules = new RuleSet("default_rules"); // not a simple GraphSet
	
	protected HashMap<String, String> prefixMapping = new HashMap<String, String>();
	
	// REASONING
	protected HashMap<String,Script> scripts = new HashMap<>();
	protected HashMap<String,Script> scriptsRT = new HashMap<>();
	
	/**
	 * The vocabulary is shared by reference; getPatterns, removeUnusedIndividuals and
	 * cleanUndefTypes read it, and the last two also remove entries from it.
	 */
	public KnowledgeBase(Vocabulary voc) {
		vocabulary = voc;
	}
	
	/**
	 * Return the namespace associated to the given prefix, or null if no
	 * namespace is associated to the prefix
	 * @param prefix
	 * @return
	 */
	public HashMap<String, String> getPrefixMapping() {
		return prefixMapping;
	}

	public String getNS(String prefix){
		return prefixMapping.get(prefix);
	}
	
	/**
	 * Return the first non-empty prefix whose namespace starts the given id,
	 * or null if there is none
	 * @param id
	 * @return
	 */
	public String getPrefixOf(String id){
		// HashMap order is unspecified, so when several namespaces prefix the id, the prefix
		// returned is not fixed. The empty prefix is never returned.
		for(String key : prefixMapping.keySet()){
			if (key.length()>0)
				if (id.startsWith(prefixMapping.get(key)))
					return key;
		}
		return null;
	}
	
	/**
	 * Add a namespace prefix.
	 * @param prefix
	 * @param ns
	 */
	public void setNameSpace(String prefix, String ns){
		try {
			// An existing namespace for the same prefix is replaced.
			prefixMapping.put(prefix, ns);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *	Iterator on namespace prefixes 
	 * @return
	 */
	public Iterator<String> iteratorNSPrefix(){
		// Copying the keys into a TreeSet yields prefixes in sorted order and is unaffected by
		// later changes to the map. A null prefix would make the copy throw.
		return new TreeSet<>(prefixMapping.keySet()).iterator();
	}
	
	/**
	 * Remove the given namespace prefix
	 * @param prefix
	 */
	public void removeNS(String prefix){
		prefixMapping.remove(prefix);
	}
	/**
	 * Remove all namespace prefixes
	 */
	public void removeAllNS(){
		prefixMapping.clear();
	}
	
	public Vocabulary getVocabulary() {
		return vocabulary;
	}

	
	/**
	 * Remove all cognitive structures
	 */
	public void clear(){
		factGraphs.clear();;
		queryGraphs.clear();
		rules.clear();
		default_rules.clear();
		prototypicGraphs.clear();
		patternGraphs.clear();
		positiveConstraints.clear();
		negativeConstraints.clear();
		individualGraphs.clear();
		otherGraphs.clear();
		scripts.clear();
		scriptsRT.clear();
	}
	

	
	/**
	 * Add the given graph to its corresponding GraphSet
	 * @param graph
	 */
	public void addGraph(CGraph graph){
		getGraphSetOf(graph).add(graph);
	}
	
	/**
	 * Return the corresponding GraphSet according to the nature of the given graph
	 * @param graph
	 * @return
	 */
	public GraphSet getGraphSetOf(CGraph graph) {
		// The nature is matched ignoring case, and any unrecognised nature goes to otherGraphs.
		// "rule" is not mapped, so rules added through addGraph land in otherGraphs; use addRule
		// instead.
		if(graph.getNature().equalsIgnoreCase("fact"))
			return factGraphs;
		else if (graph.getNature().equalsIgnoreCase("query"))
			return queryGraphs;
		else if (graph.getNature().equalsIgnoreCase("prototypic"))
			return prototypicGraphs;
		else if (graph.getNature().equalsIgnoreCase("pattern"))
			return patternGraphs;
		else if (graph.getNature().equalsIgnoreCase("pconstraint"))
			return positiveConstraints;
		else if (graph.getNature().equalsIgnoreCase("default_rule"))
			return default_rules;
		else if (graph.getNature().equalsIgnoreCase("nconstraint"))
			return negativeConstraints;
		else if (graph.getNature().equalsIgnoreCase("individual"))
			return individualGraphs;
		else return otherGraphs;
	}

	/********************************** LABEL SEARCH ****************************************/
	
	/**
	 * Return the rule having the given label (return null if no such rule exists)
	 * @param ruleLabel
	 * @return
	 */
	public Rule searchRuleByLabel(String ruleLabel) {
		return (Rule) rules.getByLabel(ruleLabel);
	}
	
	/**
	 * Return the default rule having the given label (return null if no such rule exists)
	 * @param ruleLabel
	 * @return
	 */
	public Rule searchDefaultRuleByLabel(String ruleLabel) {
		return (Rule) default_rules.getByLabel(ruleLabel);
	}
	
	/**
	 * Return the script having the given label (return null if no such script exists)
	 * @param name
	 * @return
	 */
	public Script searchScriptByLabel(String name) {
		// Matches on the script name, not on the map key. If several scripts share a name, which
		// one is returned depends on HashMap order.
		for(Script s : scripts.values())
			if (s.getName().equals(name)) return s;
		return null;
	}
	
	/**
	 * Return the script having the given name and the given set (return null if no such script exists)
	 * @param name
	 * @param setName
	 * @return
	 */
	public Script searchScriptByLabel(String name, String setName) {
		// A null set name stands for "set1".
		if (setName == null) setName = "set1";
		for(Script s : scripts.values())
			if (s.getName().equals(name) && s.getSet().equals(setName)) return s;
		return null;
	}
	
	/**
	 * Return the GraphSet containing a graph with the given id (return null if there is none)
	 * @param graphId
	 * @return
	 */
	public GraphSet searchGraphSetOf(String graphId) {
		// Sets are checked in a fixed order and the first one holding the id wins. The plain rule
		// set is never searched here.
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
		if (default_rules.get(graphId) != null)
			return default_rules;
		if (negativeConstraints.get(graphId) != null)
			return negativeConstraints;
		if (individualGraphs.get(graphId) != null)
			return individualGraphs;
		if (otherGraphs.get(graphId) != null)
			return otherGraphs;
		return null;
	}
	
	/**
	 * Return the GraphSet containing a graph with the given label (return null if there is none)
	 * @param graphLabel
	 * @return
	 */
	public GraphSet searchGraphSetByLabel(String graphLabel) {
		// Uses the same order as searchGraphSetOf, and likewise skips the plain rule set.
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
		if (default_rules.getByLabel(graphLabel) != null)
			return default_rules;
		if (negativeConstraints.getByLabel(graphLabel) != null)
			return negativeConstraints;
		if (individualGraphs.getByLabel(graphLabel) != null)
			return individualGraphs;
		if (otherGraphs.getByLabel(graphLabel) != null)
			return otherGraphs;
		return null;
	}
	
	/********************************** ADD / REMOVE / GET METHODS ****************************************/
	
	/**
	 * Add the given rule to the concerned GraphSet
	 * @param rule
	 */
	public void addRule(Rule rule){
		rules.add(rule);
	}
	
	/**
	 * Add the given rule to the default_rules GraphSet
	 * @param rule
	 */
	public void addDefaultRule(Rule rule){
		default_rules.add(rule);
	}
	
	/**
	 * Add the given positive constraint to the concerned GraphSet
	 * @param pconst
	 */
	public void addPConstraint(Rule pconst){
		positiveConstraints.add(pconst);
	}
	
	/**
	 * Return the fact graph having the given id (return null if there is no such fact graph)
	 * @param idg
	 * @return
	 */
	public CGraph getFactGraph(String idg) {
		return factGraphs.get(idg);
	}
	
	/**
	 * Return the query graph having the given id (return null if there is no such query graph)
	 * @param idg
	 * @return
	 */
	public CGraph getQueryGraph(String idg) {
		return queryGraphs.get(idg);
	}
	
	/**
	 * Return the prototypic graph having the given id (return null if there is no such prototypic graph)
	 * @param idg
	 * @return
	 */
	public CGraph getPrototypicGraph(String idg) {
		return prototypicGraphs.get(idg);
	}
		
	/**
	 * Return the pattern graph having the given id (return null if there is no such pattern graph)
	 * @param idg
	 * @return
	 */
	public CGraph getPatternGraph(String idg) {
		return patternGraphs.get(idg);
	}
		
	/**
	 * Return the individual graph having the given id (return null if there is no such individual graph)
	 * @param idg
	 * @return
	 */
	public CGraph getIndividualGraph(String idg) {
		return individualGraphs.get(idg);
	}

	/**
	 * Return the other graph having the given id (return null if there is no such other graph)
	 * @param idg
	 * @return
	 */
	public CGraph getOtherGraph(String idg) {
		return otherGraphs.get(idg);
	}
	
	/**
	 * Return the negative constraint graph having the given id (return null if there is no such
	 * negative constraint graph)
	 * @param idg
	 * @return
	 */
	public CGraph getNegativeConstraint(String idg) {
		return negativeConstraints.get(idg);
	}

	/**
	 * Return the positive constraint having the given id (return null if there is no such
	 * positive constraint)
	 * @param idg
	 * @return
	 */
	public Rule getPositiveConstraint(String idg) {
		return positiveConstraints.get(idg);
	}
	
	/**
	 * Return the rule having the given id (return null if there is no such rule)
	 * @param idr
	 * @return
	 */
	public Rule getRule(String idr) {
		return rules.get(idr);
	}
	
	/**
	 * Return the default rule having the given id (return null if there is no such rule)
	 * @param idr
	 * @return
	 */
	public Rule getDefaultRule(String idr) {
		return default_rules.get(idr);
	}
	
	////////////// ITERATORS ////////////////////
	
	
	/**
	 * Return an iterator on graphs of the fact graph set
	 * @return
	 */
	public Iterator<CGraph> iteratorFacts(){
		return factGraphs.values().iterator();
	}
	/**
	 * Return an iterator on graphs of the query graph set
	 * @return
	 */
	public Iterator<CGraph> iteratorQueries(){
		return queryGraphs.values().iterator();
	}
	/**
	 * Return an iterator on graphs of the pattern graph set
	 * @return
	 */
	public Iterator<CGraph> iteratorPatterns(){
		return patternGraphs.values().iterator();
	}
	
	
	/**
	 * Return an iterator on rules of the base
	 * @return
	 */
	public Iterator<CGraph> IteratorRules(){
		return rules.values().iterator();
	}
	
	/**
	 * Return an iterator on default rules of the base
	 * @return
	 */
	public Iterator<CGraph> IteratorDefaultRules(){
		return default_rules.values().iterator();
	}

	/**
	 * Return an iterator on positive constraints of the base
	 * @return
	 */
	public Iterator<CGraph> IteratorPConstraints(){
		return positiveConstraints.values().iterator();
	}
	
	/**
	 * Return an iterator on negative constraints of the base
	 * @return
	 */
	public Iterator<CGraph> IteratorNConstraints(){
		return negativeConstraints.values().iterator();
	}
	
	/**
	 * Return the graph set containing the individual graphs
	 * @return
	 */
	public GraphSet getIndividualGraphSet(){
		return individualGraphs;
	}
	
	/**
	 * Return the graph set containing the fact graphs
	 * @return
	 */
	public GraphSet getFactGraphSet(){
		return factGraphs;
	}
	
	/**
	 * Return the graph set containing the query graphs
	 * @return
	 */
	public GraphSet getQueryGraphSet(){
		return queryGraphs;
	}
	/**
	 * Return the graph set containing the prototypic graphs
	 * @return
	 */
	public GraphSet getPrototypicGraphSet(){
		return prototypicGraphs;
	}
	/**
	 * Return the graph set containing the pattern graphs
	 * @return
	 */
	public GraphSet getPatternGraphSet(){
		return patternGraphs;
	}
	
	/**
	 * Return the graph set containing the negative constraint graphs
	 * @return
	 */
	public GraphSet getNConstraintGraphSet(){
		return negativeConstraints;
	}

	/**
	 * Return the graph set containing the positive constraints
	 * @return
	 */
	public RuleSet getPConstraintGraphSet(){
		return positiveConstraints;
	}
	
	/**
	 * Return the graph set containing the other graphs
	 * @return
	 */
	public GraphSet getOtherGraphSet(){
		return otherGraphs;
	}
	
	/**
	 * Return the rule set containing the rules
	 * @return
	 */
	public RuleSet getRuleSet(){
		return rules;
	}
	
	/**
	 * Return the rule set containing the default rules
	 * @return
	 */
	public RuleSet getDefaultRuleSet(){
		return default_rules;
	}
	
	/**
	 * Delete the given object from the set it belongs to
	 * @param cog the object to delete
	 * @return true, iff the object was correctly deleted
	 */ 
	public boolean delete(CgObject cog){
		  // The set is chosen from the object's current nature. If the nature changed after the
		  // object was added, the wrong set is searched and false is returned.
		  if  (cog instanceof Rule){
			  if (((Rule)cog).getNature().equalsIgnoreCase("pconstraint")){
				  if (positiveConstraints.delete(cog.getId())!=null) return true;
				  else return false;
			  }
			  else 
				  if (((Rule)cog).getNature().equalsIgnoreCase("default_rule")){
					  if (default_rules.delete(cog.getId())!=null) return true;
					  else return false;
				  }
				  else
					  if (rules.delete(cog.getId())!=null) return true;
					  else return false;
		  }else if (cog instanceof Script){
				  scripts.remove(cog.getId());
			  return true;
		  }
			  
		  if  (cog instanceof CGraph){
			  	if  (((CGraph)cog).getNature().equalsIgnoreCase("fact")){
			  		if (factGraphs.delete(cog.getId())!=null) return true;
			  		else return false;
			  	}
				else if  (((CGraph)cog).getNature().equalsIgnoreCase("query")){
			  		if (queryGraphs.delete(cog.getId())!=null) return true;
					else return false;
				}
			  	else if  (((CGraph)cog).getNature().equalsIgnoreCase("prototypic")){
			  		if (prototypicGraphs.delete(cog.getId())!=null) return true;
					else return false;
				}
				else if  (((CGraph)cog).getNature().equalsIgnoreCase("pattern")){
			  		if (patternGraphs.delete(cog.getId())!=null) return true;
					else return false;
				}
				else  if  (((CGraph)cog).getNature().equalsIgnoreCase("nconstraint")){
			  		if (negativeConstraints.delete(cog.getId())!=null) return true;
					else return false;
				}
				else  if  (((CGraph)cog).getNature().equalsIgnoreCase("pconstraint")){
			  		if (positiveConstraints.delete(cog.getId())!=null) return true;
					else return false;
				}
				else  if  (((CGraph)cog).getNature().equalsIgnoreCase("default_rule")){ 
			  		if (default_rules.delete(cog.getId())!=null) return true;
					else return false;
				}
			  	else if  (((CGraph)cog).getNature().equalsIgnoreCase("individual")){
			  		if (individualGraphs.delete(cog.getId())!=null) return true;
			  		else return false;
			  	}
			  	else
			  		if (otherGraphs.delete(cog.getId())!=null) return true;
			  			else return false;
		  }
		  // Reached for any object that is neither a Rule, a Script nor a CGraph.
		  return false;
	}

	//////////////////// others ///////////////
	
	/**
	 * Return the pattern graphs whose pointer type is such that type is a kind of it
	 * in the nesting type hierarchy
	 * @param type
	 * @return
	 */
	public ArrayList<CGraph> getPatterns(String type) { 
		// A pattern is kept when the given type is a kind of its pointer type, in the nesting type
		// hierarchy. The list is empty when none match.
		ArrayList<CGraph> patterns = new ArrayList<CGraph>();
		for(CGraph pattern : patternGraphs.values())
	  		if (vocabulary.getNestingTypeHierarchy().isKindOf(type, pattern.getPointerType()))
	  			patterns.add(pattern);
		return patterns;
	}

	/**
	 * Lists the sets in a fixed order. otherGraphs is not included, and the three rule sets are
	 * exposed here as GraphSets.
	 */
	public Iterator<GraphSet> iteratorGraphSet(){
		ArrayList<GraphSet> graphSets = new ArrayList<>();
		graphSets.add(getFactGraphSet());
		graphSets.add(getQueryGraphSet());
		graphSets.add(getPatternGraphSet());
		graphSets.add(getPrototypicGraphSet());
		graphSets.add(getRuleSet());
		graphSets.add(getDefaultRuleSet());
		graphSets.add(getNConstraintGraphSet());
		graphSets.add(getPConstraintGraphSet());
		graphSets.add(getIndividualGraphSet());
		return graphSets.iterator();
	}
	
	/**
	 * Counts and removes the vocabulary individuals that no concept refers to, in any graph
	 * returned by iteratorGraphSet. Graphs in otherGraphs are not scanned, so an individual used
	 * only there is removed.
	 */
	public int removeUnusedIndividuals() {
		HashSet<String> usedIndividuals = new HashSet<>();
		// All iterators are taken before any graph is read; the loop below consumes each of them
		// once.
		ArrayList<Iterator<CGraph>> listItGraph = new ArrayList<Iterator<CGraph>>();
		for(Iterator<GraphSet> iteratorGraphSet = this.iteratorGraphSet(); iteratorGraphSet.hasNext();)
			listItGraph.add(iteratorGraphSet.next().iteratorGraphs());
		
		int cpt = 0;
		for(Iterator<CGraph> itg : listItGraph) {
			for(; itg.hasNext();) {
				CGraph g = itg.next();
				for(Iterator<Concept> iteratorConcept = g.iteratorConcept(true); iteratorConcept.hasNext();) {
					Concept c = iteratorConcept.next();
					String idIndiv = c.getIndividual();
							
					// if individual is not null and not already met
					if(idIndiv != null) 
						usedIndividuals.add(idIndiv);
				}					
			}
		}

		// Returns the number of individuals removed; it is 0 when every individual is referenced.
		for(String individual : vocabulary.getIndividuals()) {
			if(!usedIndividuals.contains(individual)) {
				vocabulary.removeIndividual(individual);
				cpt++;
			}
		}
		return cpt;
	}

	
	public void cleanUndefTypes(){
		HashMap<String, String> resolutionsCT = new HashMap<String, String>();
		HashMap<String, String> resolutionsRT = new HashMap<String, String>();
		
		// Every graph in every set returned by iteratorGraphSet is passed through the vocabulary,
		// which fills both resolution maps before they are read below.
		ArrayList<Iterator<CGraph>> listItGraph = new ArrayList<Iterator<CGraph>>();
		for(Iterator<GraphSet> iteratorGraphSet = this.iteratorGraphSet(); iteratorGraphSet.hasNext();)
			listItGraph.add(iteratorGraphSet.next().iteratorGraphs());
		
		for(Iterator<CGraph> itg : listItGraph) {
			for(; itg.hasNext();) 
				vocabulary.resolveUndefTypes(itg.next(), resolutionsCT, resolutionsRT);
		}
		
		for(String rt : vocabulary.getRelationTypeHierarchy().vertexSet()) 
			for(String[] signature : vocabulary.getConjunctiveSignature(rt));
		
		// Types are gathered first and removed afterwards, so the hierarchy's vertex set is not
		// changed while it is being iterated.
		ArrayList<String> to_remove = new ArrayList<>();
		// An undefined concept type is kept only if resolveUndefTypes recorded it with a null
		// value. For example, with resolutionsCT = {A->null, B->T} and undefined types {A, B, C},
		// B and C are removed and A stays.
		for(String ct : vocabulary.getUndefined().getConceptTypeHierarchy().vertexSet()) {
			if(resolutionsCT.containsKey(ct) && resolutionsCT.get(ct) == null) continue;
			to_remove.add(ct);
		}
		for(String s : to_remove)
			vocabulary.getUndefined().removeConceptType(s);
		
		to_remove.clear();
		// Relation types follow the same rule as concept types: only those mapped to null in
		// resolutionsRT are kept.
		for(String ct : vocabulary.getUndefined().getRelationTypeHierarchy().vertexSet()) {
			if(resolutionsRT.containsKey(ct) && resolutionsRT.get(ct) == null) continue;
			to_remove.add(ct);
		}
		
		for(String s : to_remove)
			vocabulary.getUndefined().removeRelationType(s);
	}
	
	
	
	/************************ SCRIPTS FUNCTIONS ************************************/
	

	/** return the reasoning scripts **/
	public Collection<Script> getScripts() {
		// This is a live view: removing through it changes the base.
		return scripts.values();
	}
	
	/** return the RT scripts **/
	public Collection<Script> getRTScripts() {
		return scriptsRT.values();
	}
	
	public Map<String, Script> getRTScriptMap() {
		// Returns the map itself, so changes made by callers affect the base directly.
		return scriptsRT;
	}
	
	
	/** return the script with the given id or null if no such script exists**/
	public Script getScript(String id) {
		return scripts.get(id);
	}
	
	/** return the RT script with the given id or null if no such script exists **/
	public Script getRTScript(String id) {
		return scriptsRT.get(id);
	}
	
	/** add the given reasoning script **/
	public void addScript(Script script) {
		// Scripts are keyed by id, so adding a script whose id is already present replaces the
		// earlier one.
		scripts.put(script.getId(), script);
	}

	/** remove the script having the given id **/
	public void removeScript(String id) {
		scripts.remove(id);
	}
	
	/** remove the RT script having the given id **/
	public void removeRTScript(String id) {
		scriptsRT.remove(id);
	}
	
	/** add the given RT script **/
	public void addRTScript(Script script) {
		// Keyed by id like addScript; a duplicate id replaces the earlier RT script.
		scriptsRT.put(script.getId(), script);
	}
}
