/*
 * Explores the extensions a knowledge base can reach under default rules, using a depth-first
 * search with undo. For each default rule, apply takes every applicable hypothesis projection.
 * applyDefaultRule then checks that no justification graph of the rule already maps into the
 * graph, adds the conclusion, saturates with the classic rules, rechecks every justification on
 * the shared constraint stack and recurses into apply. Each graph change is paired with an undo
 * Runnable kept on a stack, and every branch is rolled back before returning, so sibling branches
 * start from the same graph. When a call of apply can apply no default rule, the current state is
 * a leaf and the supplied action is run on it.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import bsh.This;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * This class implements defeasible reasoning on CogUI inference engine.
 */
public class CoguiDefaultRuleApplyer implements IRuleApplyer
{
	/**
	 * Callback run at each leaf of the search. It is either a BeanShell scripted object, invoked
	 * through its actionPerformed method with this applyer as argument, or a Runnable.
	 */
	private Object action;
	public CoguiDefaultRuleApplyer(Vocabulary voc, CGraph graph, ArrayList<Rule> rules, ArrayList<DefaultRule> default_rules, Object action)
	{
		this.default_rules = default_rules;
		this.rules = rules;
		this.action = action;
		// Solver5's conclusion step is rerouted to this class's applyConclusion. Conclusions
		// applied through solver5.applyConclusion therefore record their undo actions in
		// currentReverseActions and are rolled back with the branch.
		this.solver5 = new Solver5(voc, graph){
			@Override
			public boolean applyConclusion(Projection hypothesisProj, Rule rule, Map<String,String> replacedConcepts,Map<String,CgObject> conclusionMap) throws Exception{
				return CoguiDefaultRuleApplyer.this.applyConclusion(hypothesisProj, rule, replacedConcepts, conclusionMap);
			};
		};
		
		// Justification queries are built once per default rule here and are only re-prepared for
		// each projection later.
		for(DefaultRule df:default_rules)
		{
			constraints.put(df,getConstraints(df));
		}
	}
	protected ArrayList<Rule> rules;
	protected ArrayList<DefaultRule> default_rules;
	protected LinkedHashMap<DefaultRule, List<DefaultRuleConstraint>> constraints = new LinkedHashMap<>();
	/**
	 * Justification queries of every default rule applied on the current branch, outermost first.
	 * Each applyDefaultRule call pops exactly as many as it pushed, so inner levels keep checking
	 * the constraints of outer levels.
	 */
	protected Stack<BasicQuery> constraintStack = new Stack<>();
	protected Solver5 solver5;
	
	/**
	 * Callers pass the number of queries they pushed themselves.
	 */
	private void popConstraints(int count)
	{
		for(int i=0;i<count;i++)
		{
			constraintStack.pop();
		}
	}
	
	@Override
	public boolean apply() throws Exception
	{
		boolean applied = false;  
		for(DefaultRule df:default_rules)
		{
			// Only the "applicable" projections are used, and the raw cast expects that map value
			// to be a list of Projection.
			ArrayList<Projection> projs = (ArrayList) solver5.getHypothesisProjections(df).get("applicable");
			for(Projection proj:projs)
			{
				if(applyDefaultRule(proj,df))
				{
					applied = true;
				}
			}
		}
		// No default rule could be applied on this branch, so the current graph is a final state
		// and the action is run on it.
		if(!applied)
		{
			if(action instanceof This){
				((This)action).invokeMethod("actionPerformed", new Object[]{this});
			}else if(action instanceof Runnable){
				((Runnable)action).run();
			}else{
				// Any other action, including null, ends the search with an exception.
				throw new Exception("Action object must implement Runnable.");
			}
		}
		return applied;
	}
	/**
	 * Undo actions of the default rule being applied. Every applyDefaultRule call, nested ones
	 * included, replaces this stack, which is why it is saved on reverseActions before recursing.
	 */
	private Stack<Runnable> currentReverseActions = new Stack<>();
	protected Stack<Stack<Runnable>> reverseActions = new Stack<>();
	
	/**
	 * Check constraints and apply a default rule.
	 * @param proj The projection (on the default rule hypothesis) which gives the applicability of a default rule.
	 * @param df The default rule to apply.
	 * @return true if the default rule was applied without any of its justifications being violated.
	 * @throws Exception
	 */
	protected boolean applyDefaultRule(Projection proj, DefaultRule df) throws Exception
	{
		int counter = 0;
		// A justification that already has a projection blocks the rule, and only the queries
		// pushed by this call are popped. For example, with three justifications where the second
		// one matches, counter is 1 and one query is popped.
		for(DefaultRuleConstraint constraint:constraints.get(df))
		{
			BasicQuery bq = constraint.getPreparedQuery(proj);
			if(solver5.hasProj(bq))
			{
				popConstraints(counter);
				return false;
			}
			constraintStack.push(bq);
			counter++;
		}
		Map<String,String> replacedConcepts = new HashMap<>();
		Map<String,CgObject> mapConclusion = new HashMap<>();
		currentReverseActions = new Stack<>();
		// When the conclusion adds nothing, the branch gives up, and any undo actions it recorded
		// are still run.
		if(!applyConclusion(proj, df, replacedConcepts, mapConclusion))
		{
			popConstraints(counter);
			execute(currentReverseActions);
			return false; // no new information
		}
		// apply classic rules
		
		IRuleApplyer classicApplyer = solver5.getRuleApplyer(rules,-1,null);
		while(classicApplyer.apply()){};

		// Classic saturation may add facts that violate a justification, hence the recheck below.
		// The undo stack is saved first because the recursive apply replaces
		// currentReverseActions.
		reverseActions.push(currentReverseActions);
		for(BasicQuery bq:constraintStack){
			// Every query on the stack, including those of outer levels, is re-prepared with its
			// own fixed candidates because the graph has grown since it was prepared.
			bq.prepare(bq.fixedCandidates);
			if(solver5.hasProj(bq))
			{
				popConstraints(counter);
				// Reverts this rule's conclusion together with the classic-rule effects recorded
				// with it.
				execute(reverseActions.pop());
				return false;
			}
		}
		// Explores further default rules from the extended graph. Everything below is undone
		// before this returns, and this level then reverts its own changes.
		apply();
		popConstraints(counter);
		execute(reverseActions.pop());
		return true;
	}
	
	/**
	 * An individual concept is indexed right away, while the vertex itself is added by the caller.
	 * The returned undo removes the vertex and, for individuals, its index entry.
	 */
	private Runnable undoableAddConcept(Concept c){
		if(c.getIndividual()!=null){
			solver5.bkb.addToIndex(c);
		}
		return new Runnable(){
			public void run(){
				solver5.bkb.getGraph().removeVertex(c.getId());
				if(c.getIndividual()!=null){
					solver5.bkb.removeToIndex(c);
				}
			};
		};
	}
	
	private Runnable undoableAddRelation(Relation r){
		return new Runnable(){
			public void run(){
				solver5.bkb.getGraph().removeVertex(r.getId());
			};
		};
	}
	
	/**
	 * Merges lost into c and returns the inverse. The edges of lost, c's type and whether c was
	 * generic are captured first, since the merge changes them.
	 */
	private Runnable undoableMergeConcepts(Concept c, Concept lost){
		final Set<CREdge> edges = solver5.bkb.getGraph().getEdges(lost.getId());
		final boolean isGeneric = c.isGeneric();
		String[] oldType = c.getType();
		solver5.bkb.getGraph().merge(c.getId(), lost.getId());
		if(lost.getIndividual()!=null){
			solver5.bkb.removeToIndex(lost);
		}
		if(c.getIndividual()!=null){
			solver5.bkb.addToIndex(c);
		}
		
		return new Runnable(){
			public void run(){
				// The undo restores lost and its original edges, then removes the edges that were
				// redirected to c. It restores c's type and, if c was generic, clears the
				// individual it gained and its index entry.
				solver5.bkb.getGraph().addVertex(lost);
				for(CREdge edge : edges ){
					solver5.bkb.getGraph().addEdge(edge.getSource(), edge.getTarget(), edge.getNumOrder());
					String source = edge.getSource();
					String target = edge.getTarget();
					if(source.equals(lost.getId())){
						source = c.getId();
					}
					if(target.equals(lost.getId())){
						target = c.getId();
					}
					// After the merge, an edge that touched lost sits on c with the same number
					// order. For example, edge (lost, r, 2) became (c, r, 2), and that edge is
					// removed here.
					solver5.bkb.getGraph().removeEdge(new CREdge(source,target,edge.getNumOrder()));
				}
				c.setType(oldType);
				if(isGeneric){
					c.setIndividual(null);
					solver5.bkb.removeToIndex(c);
				}
				if(lost.getIndividual()!=null){
					solver5.bkb.addToIndex(lost);
				}
			};
		};
	}
	
	/**
	 * Undo actions run last in, first out, so changes are reverted in reverse order, and the stack
	 * ends up empty.
	 */
	private void execute(Stack<Runnable> actions){
		while(!actions.isEmpty()){
			actions.pop().run();
		}
	}
	
	/**
	 * Must be called before the concept's type changes, since it captures the current type for
	 * restoration.
	 */
	private Runnable undoableSpecializeConcept(Concept old){
		final String[] oldType = old.getType();
		return new Runnable(){
			public void run(){
				old.setType(oldType);
			};
		};
	}

	/**
	 * Returns true only when the graph changed. Conclusion objects go into conclusionMap under
	 * their conclusion ids, and coreference merges go into replacedConcepts as lost id mapped to
	 * kept id.
	 */
	public boolean applyConclusion(Projection hypothesisProj, Rule rule, Map<String,String> replacedConcepts, Map<String,CgObject> conclusionMap) throws Exception {
		boolean applied = false;
		CGraph[] pieces = rule.getConclusionPieces();
		// Declared outside the piece loop, so concepts pinned by earlier pieces stay pinned for
		// later ones.
		HashMap<String,Concept> fixedC = new HashMap<String,Concept>();
		for (CGraph piece : pieces)
		{
			for (Concept c : piece.getConcepts()) {
				// Only concepts with a hypothesis counterpart are pinned, each to the image of
				// that counterpart.
				String hCid = rule.getHypothesisOf(c.getId());
				if (hCid != null) {
					fixedC.put(c.getId(), (Concept) hypothesisProj.getTarget(hCid));
				}
			}
			BasicQuery bquery = new BasicQuery(piece, solver5.bkb);
			// A piece that already maps into the graph with these pins adds nothing: its matches
			// are recorded and applied stays unchanged.
			if (bquery.prepare(null, fixedC) && solver5.hasProj(bquery))
			{
				bquery.prepare(null, fixedC);
				Projection proj = solver5.getProj(bquery, 1, false).get(0);
				conclusionMap.putAll(bquery.createMap());
			} else {
				for (Concept c : piece.getConcepts()) {
					
					Concept fixedCandidate = bquery.fixedCandidates.get(c.getId());
					Concept new_concept = null;
					if(fixedCandidate==null){
						// A concept naming an individual reuses the graph's concept for that
						// individual if there is one; otherwise a hypothesis-marked clone is made.
						// In both cases applied becomes true.
						if(c.getIndividual()!=null){
							new_concept = solver5.bkb.getConceptOfIndividual(c.getIndividual());
						}
						if(new_concept==null){
							new_concept = (Concept) c.clone();
							new_concept.setHypothesis();
							currentReverseActions.push(undoableAddConcept(new_concept));
						}
						applied = true;
					}else{
						new_concept = fixedCandidate;
						
						// A pinned concept is specialized only when its type is not already a kind
						// of the conclusion type. The conclusion types are then added and the
						// result is normalized through the hierarchy.
						if(!solver5.bkb.getVocabulary().getConceptTypeHierarchy().isKindOf(new_concept.getType(), c.getType())){
							currentReverseActions.push(undoableSpecializeConcept(new_concept));
							for(String type:c.getType()){
								new_concept.addType(type);
							}
							new_concept.setType(solver5.bkb.getVocabulary().getConceptTypeHierarchy().normalize(new_concept.getType()));
							applied = true;
						}
						
					}
					new_concept.setHypothesis();
					solver5.bkb.getGraph().addVertex(new_concept);
					conclusionMap.put(c.getId(), new_concept);
				}
				for (Relation r : piece.getRelations()) {
					Relation new_relation = (Relation) r.clone();
					new_relation.setHypothesis();
					solver5.bkb.getGraph().addVertex(new_relation);
					currentReverseActions.push(undoableAddRelation(new_relation));
					Set<CREdge> edges = piece.getEdges(r.getId());
					// Relation arguments are ordered by their 1-based edge number. For example,
					// edges numbered 1 and 2 fill slots 0 and 1, and each slot's mapped concept is
					// linked back with number k + 1.
					Concept[] concepts = new Concept[edges.size()];
					for (CREdge edge : edges) {
						concepts[edge.getNumOrder() - 1] = piece.getConcept(edge);
					}
					for (int k = 0; k < concepts.length; k++) {
						CgObject cog = conclusionMap.get(concepts[k].getId());
						solver5.bkb.getGraph().addEdge(cog.getId(), new_relation.getId(), k + 1);
					}
					conclusionMap.put(r.getId(), new_relation);
					applied = true;
				}
			}
		}
		Coreference coref = rule.getCoreferences();
		// Coreferences are resolved through hypothesis counterparts. Two distinct images are
		// merged when at least one of them is in the graph.
		for (IEdge edge : coref.edgeSet()) {
			String hConceptId1 = rule.getHypothesisOf(edge.getSource());
			String hConceptId2 = rule.getHypothesisOf(edge.getTarget());
			Concept c1 = (Concept) hypothesisProj.getTarget(hConceptId1);
			Concept c2 = (Concept) hypothesisProj.getTarget(hConceptId2);
			if(c1 != c2)
			{
				if (solver5.bkb.getGraph().getConcept(c1.getId()) != null || solver5.bkb.getGraph().getConcept(c2.getId()) != null)
				{
					// Two different individuals cannot denote one object under the unique-name
					// assumption, so the application aborts.
					if (c1.getIndividual() != null && c2.getIndividual() != null && !c1.getIndividual().equals(c2.getIndividual()))
					{
						throw new Exception("Rule application " + rule.getName() + " aborted. Cause: UNA problem, two individuals represent same object: " + c1.getIndividual() + " = " + c2.getIndividual());
					}
					// An individual concept is kept; otherwise c1 is merged into c2. Earlier
					// replacements that pointed at the lost id are redirected: for example, {a→b}
					// followed by merging b into d gives {a→d, b→d}. The projection is then
					// repointed to the kept concept.
					if (c1.getIndividual() != null) {
						currentReverseActions.push(undoableMergeConcepts(c1,c2));
						replacedConcepts.put(c2.getId(),c1.getId());
						// replacing in other  entries of replacedConcept
						Set<String> keys = replacedConcepts.keySet();
						for (String key:keys) {
							if (replacedConcepts.get(key).equals(c2.getId())) {
								replacedConcepts.put(key,c1.getId());
							}
						}
						hypothesisProj.updateTarget(c1.getId(),c2.getId());
					} else {
						currentReverseActions.push(undoableMergeConcepts(c2,c1));
						replacedConcepts.put(c1.getId(),c2.getId());
						// replacing in other  entries of replacedConcept
						Set<String> keys = replacedConcepts.keySet();
						for (String key:keys) {
							if (replacedConcepts.get(key).equals(c1.getId())) {
								replacedConcepts.put(key,c2.getId());
							}
						}
						hypothesisProj.updateTarget(c2.getId(),c1.getId());
					}
					applied = true;
				}
			}
		}
		return applied;
	}
	
/**
 * Creates one constraint per justification color, in the rule's color iteration order.
 */
protected List<DefaultRuleConstraint> getConstraints(DefaultRule df){
	ArrayList<DefaultRuleConstraint> listConstraints = new ArrayList<>();
	Iterator<Integer> itColors = df.iteratorColor();
	while(itColors.hasNext()){
		int color = itColors.next();
		CGraph justif = df.getJustification(color);
		listConstraints.add(new DefaultRuleConstraint(df, justif));
	}
	return listConstraints;
};

/**
 * Inner class, so its queries are built on the outer applyer's solver5 knowledge base.
 */
class DefaultRuleConstraint{
	DefaultRule default_rule;
	CGraph justification;
	/**
	 * Hypothesis concept ids that have a counterpart in this justification; only these are pinned.
	 */
	private HashSet<String> fixedHypothesisVertices = new HashSet<>();

	DefaultRuleConstraint(DefaultRule default_rule, CGraph justification){
		this.default_rule = default_rule;
		this.justification = justification;
		for(CgObject c:justification.getAllConcepts()){
			String hypCid = default_rule.getHypothesisOf(c.getId());
			if(hypCid != null){
				fixedHypothesisVertices.add(hypCid);
			}
		}
	}
	
	/**
	 * Builds the justification query with each frontier concept pinned to the projection image of
	 * its hypothesis counterpart. Frontier ids that are not in this justification graph are
	 * skipped.
	 */
	BasicQuery getPreparedQuery(Projection proj){
		BasicQuery bq = new BasicQuery(justification,solver5.bkb);
		//complete the set of candidates for fixed vertices
		Iterator<String> itSources = proj.sourceIdIterator();
		HashMap<String,Concept> fixedVertices = new HashMap<>();
		while(itSources.hasNext()){
			String idSource = itSources.next();
			if(fixedHypothesisVertices.contains(idSource)){
				CgObject fixedC = proj.getTarget(idSource);
				// find frontier vertices in justif for each frontier vertex in applicability 
				for(String justif_cid : default_rule.getFrontierOf(idSource)){
					if(justification.getConcept(justif_cid)!=null){
						fixedVertices.put(justif_cid,(Concept) fixedC);
					}
				}
			}
		}
		bq.prepare(null,fixedVertices);
		return bq;
	}
}


	/**
	 * This is the live graph that the search mutates, so its content reflects the branch being
	 * explored.
	 */
	public CGraph getGraph() {
		return solver5.bkb.getGraph() ;
	}

	public Set<String> getHypothesis() {
		return null;
	}

	public Set<String> getConclusion() {
		return null;
	}

	public void stop() {
		
	}

	public Rule getCurrentRule() {
		return null;
	}

	public int getCurrentLevel() {
		return 0;
	}
	@Override
	public String getName() {
		return null;
	}
}
