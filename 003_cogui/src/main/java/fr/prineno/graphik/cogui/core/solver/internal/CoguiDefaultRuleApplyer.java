/*
 * Explores, by depth-first search with undo, the graphs reachable by applying default rules on top
 * of classic rules. apply() tries every applicable hypothesis projection of each default rule. For
 * each one, applyDefaultRule checks the rule's justifications, adds its conclusion, saturates with
 * the classic rules, rechecks every justification kept on the shared constraint stack, and then
 * recurses into apply(). A branch where nothing more applies runs the user action. Every graph
 * change is recorded as a Runnable that undoes it, so the graph is restored when the branch is
 * left.
 */
package fr.prineno.graphik.cogui.core.solver.internal;

import bsh.This;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CREdge;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.Coreference;
import fr.prineno.graphik.cogui.core.model.DefaultRule;
import fr.prineno.graphik.cogui.core.model.IEdge;
import fr.prineno.graphik.cogui.core.model.Projection;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.cogui.core.model.Vocabulary;
import fr.prineno.graphik.cogui.core.solver.IRuleApplyer;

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
 * Apply default rules on a {@link CGraph}.
 */
public class CoguiDefaultRuleApplyer implements IRuleApplyer {
	
	/**
	 * Classic rules used to saturate the graph after each default rule conclusion.
	 */
	protected ArrayList<Rule> rules;

	protected ArrayList<DefaultRule> default_rules;



	/**
	 * List of constraints for each default rule.
	 */
	protected LinkedHashMap<DefaultRule, List<DefaultRuleConstraint>> constraints = new LinkedHashMap<DefaultRule, List<DefaultRuleConstraint>>();
	
	/**
	 * Prepared justification queries of every default rule application still active on the search
	 * branch; each applyDefaultRule call pops exactly the ones it pushed before returning.
	 */
	protected Stack<BasicQuery> constraintStack = new Stack<BasicQuery>();

	protected Solver5 solver5;

	/**
	 * Undo actions of the default rule application in progress; a fresh stack is set at each
	 * applyDefaultRule call, and conclusions applied through solver5 during saturation also push
	 * onto it.
	 */
	private Stack<Runnable> currentReverseActions = new Stack<Runnable>();
	
	/**
	 * One undo stack per default rule application still active on the branch, popped and run when
	 * that application is backtracked.
	 */
	protected Stack<Stack<Runnable>> reverseActions = new Stack<Stack<Runnable>>();
	/**
	 * Callback run at each leaf of the search: a BeanShell scripted object, whose actionPerformed
	 * is invoked, or a Runnable.
	 */
	private Object action;
	
	public CoguiDefaultRuleApplyer(final Vocabulary voc,CGraph graph, ArrayList<Rule> rules, ArrayList<DefaultRule> default_rules, Object action) {
		this.default_rules = default_rules;
		this.rules = rules;
		this.action = action;	
		
		// The anonymous subclass makes every applyConclusion call made through this solver use the
		// undo-recording version below.
		this.solver5 = new Solver5(voc, graph) {
			@Override
			public boolean applyConclusion(Projection hypothesisProj, Rule rule, Map<String, String> replacedConcepts, Map<String, CgObject> conclusionMap) throws Exception {
				return CoguiDefaultRuleApplyer.this.applyConclusion(hypothesisProj, rule, replacedConcepts, conclusionMap);
			}
		};
		
		
		// Justification queries are built once, one list per default rule, in rule order.
		for (DefaultRule df : default_rules)
			constraints.put(df, this.getConstraints(df));
	}

	/**
	 * Discards the last count pushed queries, restoring the stack to its state before the current
	 * application.
	 */
	private void popConstraints(int count) {
		for(int i=0; i<count; i++) {
			constraintStack.pop();
		}
	}
	

	/**
	 * Returns true if at least one projection led to a successful default rule application; each
	 * such application is explored and undone before the next projection is tried.
	 */
	@Override
	public boolean apply() throws Exception {
		boolean applied = false;
		DefaultRule df;
		Projection proj;
		ArrayList<Projection> projs;
		for (Iterator iterator = default_rules.iterator(); iterator.hasNext();) {
			df = (DefaultRule) iterator.next();
			projs = solver5.getHypothesisProjections(df).get("applicable");
			for (Iterator iterator2 = projs.iterator(); iterator2.hasNext();) {
				proj = (Projection) iterator2.next();
				if (applyDefaultRule(proj, df))
					applied = true;
			}
		}
		// No default rule applied on this branch, so it is a leaf and the action is notified; any
		// other action type aborts with an exception.
		if(!applied) {
			if(this.action instanceof This){
				((This)this.action).invokeMethod("actionPerformed", new Object[] { this });
			}else if(this.action instanceof Runnable){
				((Runnable)this.action).run();
			} else
				throw new Exception("Action object must implement Runnable.");
		}
		
		return applied;
		
	}
	
	/**
	 * Apply a default rule.
	 * 
	 * @param proj
	 *            default rule hypothesis projection
	 * @param df
	 *            default rule
	 * @return true if the default rule was applied
	 * @throws Exception 
	 */
	protected boolean applyDefaultRule(Projection proj, DefaultRule df) throws Exception {
		BasicQuery bq;

		// test default rule contraints
        int counter = 0;
		
		// A justification with a projection into the current graph blocks the rule; the queries
		// pushed so far in this call are popped before returning.
		for (DefaultRuleConstraint constraint : constraints.get(df)) {
			bq = constraint.getPreparedQuery(proj);
			if (solver5.hasProj(bq)){
                popConstraints(counter);
				return false;
            }else{
            	constraintStack.push(bq);
            	counter++;
            }
		}
		

		// apply conclusion
		Map<String, String> replacedConcepts = new HashMap<String, String>();
		Map<String, CgObject> mapConclusion = new HashMap<String, CgObject>();
		// A fresh stack, so this application's actions can be replayed apart from those of outer
		// applications.
		currentReverseActions = new Stack<Runnable>();
		
		// If the conclusion changed nothing, the partial actions are undone and this projection is
		// dropped.
		if (!this.applyConclusion(proj, df, replacedConcepts, mapConclusion)){
            popConstraints(counter);
			execute(currentReverseActions);
			return false;
        }
		
		// Saturates with the classic rules (level limit -1, no interpreter), looping until apply()
		// reports nothing more applied.
		IRuleApplyer classicApplyer = solver5.getRuleApplyer(rules, -1, null);
		while (classicApplyer.apply());
		
		reverseActions.push(currentReverseActions);
		
		// Every justification on the branch, including those of outer applications, is rechecked
		// against the saturated graph; if one now holds, the branch contradicts an earlier
		// assumption and is undone.
		for (Iterator<BasicQuery> iterator = constraintStack.iterator(); iterator.hasNext();) {
			bq = (BasicQuery) iterator.next();
			// Re-prepared because the graph has grown since the query was built.
			bq.prepare(bq.fixedCandidates);
			if(solver5.hasProj(bq)){
				popConstraints(counter);
				execute(reverseActions.pop());
				return false;
			}
		}
		
		// Explores further default rule applications on top of this one; the undo that follows
		// restores the graph for the caller's next projection.
		apply();

        popConstraints(counter);
		execute(reverseActions.pop());
		return true;
	}
	
	/**
	 * Registers an individual concept in the index now; the returned undo removes both the vertex,
	 * which the caller adds itself, and the index entry.
	 */
	private Runnable undoableAddConcept(final Concept c){
		if(c.getIndividual()!=null)
			solver5.bkb.addToIndex(c);
		return new Runnable() {
			@Override
			public void run() {
				solver5.bkb.getGraph().removeVertex(c.getId());
				if(c.getIndividual()!=null)
					solver5.bkb.removeToIndex(c);
			}
		};
	}
	
	private Runnable undoableAddRelation(final Relation r){
		return new Runnable() {
			@Override
			public void run() {
				solver5.bkb.getGraph().removeVertex(r.getId());
			}
		};
	}
	
	/**
	 * Merges lost into c immediately and returns the undo. The edges of lost, c's genericity and
	 * c's type are captured before the merge changes them. The undo re-adds lost with its original
	 * edges, removes the copies redirected to c, restores c's type and, if c was generic, clears
	 * the individual it gained.
	 */
	private Runnable undoableMergeConcepts(final Concept c, final Concept lost){
		final Set<CREdge> edges = solver5.bkb.getGraph().getEdges(lost.getId());
		final boolean isGeneric = c.isGeneric(); 
		final String[] oldType = c.getType();
		solver5.bkb.getGraph().merge(c.getId(), lost.getId());
		if(lost.getIndividual()!=null)
			solver5.bkb.removeToIndex(lost);
		if(c.getIndividual() !=null){
			solver5.bkb.addToIndex(c);
		}
		
		return new Runnable() {
			@Override
			public void run() {
				solver5.bkb.getGraph().addVertex(lost);
				// Example: an original edge (lost, r, 2) is re-added and its redirected copy (c,
				// r, 2) is removed.
				for (CREdge edge : edges) {
					solver5.bkb.getGraph().addEdge(edge.getSource(), edge.getTarget(), edge.getNumOrder());
					String source = edge.getSource(), target = edge.getTarget();
					if(source.equals(lost.getId()))
						source = c.getId();
					if(target.equals(lost.getId()))
						target = c.getId();
					solver5.bkb.getGraph().removeEdge(new CREdge(source, target, edge.getNumOrder()));
				}
				c.setType(oldType);
				if(isGeneric){
					c.setIndividual(null);
					solver5.bkb.removeToIndex(c);
				}
				if(lost.getIndividual()!=null){
					solver5.bkb.addToIndex(lost);
				}
			}
		};
	}
	
	/**
	 * Runs undo actions last-in first-out, reversing the order in which they were recorded, and
	 * leaves the stack empty.
	 */
	private void execute(Stack<Runnable> actions){
		while(!actions.isEmpty()){
			actions.pop().run();
		}
	}
	
	/**
	 * Captures the type before the caller widens it, so it must be called before addType.
	 */
	private Runnable undoableSpecializeConcept(final Concept old){
		final String[] oldType = old.getType();
		return new Runnable() {
			@Override
			public void run() {
				old.setType(oldType);
			}
		};
	}
	

	
	/**
	 * Adds the conclusion of rule for the given hypothesis projection, piece by piece, and returns
	 * true if the graph changed. A piece that is already entailed only puts its existing images
	 * into conclusionMap. Other pieces are added, reusing frontier images and existing concepts of
	 * the same individual. Coreferences then merge hypothesis images and record each replacement
	 * in replacedConcepts. Every change pushes its undo onto currentReverseActions.
	 */
	public boolean applyConclusion(Projection hypothesisProj, Rule rule, Map<String, String> replacedConcepts, Map<String, CgObject> conclusionMap) throws Exception{
		boolean applied = false;
		CGraph[] pieces = rule.getConclusionPieces();
		// Maps frontier conclusion concepts to their hypothesis images; it accumulates over all
		// pieces.
		HashMap<String,Concept> fixedC = new HashMap<String,Concept>();
		
		for (CGraph piece : pieces) {
			for (Concept c : piece.getConcepts()) {
				String hCid = rule.getHypothesisOf(c.getId());
				if(hCid!=null)
					fixedC.put(c.getId(), (Concept)hypothesisProj.getTarget(hCid));
			}
			BasicQuery bquery = new BasicQuery(piece, solver5.bkb);
			// The piece is added only when it has no projection into the graph with the frontier
			// fixed.
			if(!bquery.prepare(null,fixedC) || !solver5.hasProj(bquery)){
				Concept new_concept;
				for (Concept c : piece.getConcepts()) {
					Concept fixedCandidate = bquery.fixedCandidates.get(c.getId());
					new_concept= null;
					// Non-frontier concept: reuse the graph concept of the same individual if
					// there is one, otherwise add a clone.
					if(fixedCandidate == null){
						if(c.getIndividual()!=null)
							new_concept = solver5.bkb.getConceptOfIndividual(c.getIndividual());
						if(new_concept==null){
							new_concept = (Concept)c.clone();
							new_concept.setHypothesis();
							currentReverseActions.push(undoableAddConcept(new_concept));
						}
						applied = true;
					} else {
						new_concept = fixedCandidate;
						// A frontier image whose type is not already a kind of the conclusion type
						// gets the conclusion types added and the result normalized; its undo
						// restores the old type.
						if(!solver5.bkb.getVocabulary().getConceptTypeHierarchy().isKindOf(
									new_concept.getType(), 
									c.getType())){
							currentReverseActions.push(undoableSpecializeConcept(new_concept));
							for (String type : c.getType()) {
								new_concept.addType(type);
							}
							new_concept.setType(
									solver5.bkb.getVocabulary().getConceptTypeHierarchy().normalize(new_concept.getType())
									);
							applied = true;
						}
					}
					new_concept.setHypothesis();
					solver5.bkb.getGraph().addVertex(new_concept);
					conclusionMap.put(c.getId(), new_concept);
				}
				for (Relation r : piece.getRelations()) {
					Relation new_relation = (Relation)r.clone();
					new_relation.setHypothesis();
					solver5.bkb.getGraph().addVertex(new_relation);
					currentReverseActions.push(undoableAddRelation(new_relation));
					Set<CREdge> edges = piece.getEdges(r.getId());
					// Arguments are placed by edge number, so numOrder 1 goes to index 0, and the
					// new edges are numbered k+1 to keep that order.
					Concept[] concepts = new Concept[edges.size()];
					for (CREdge edge : edges) {
						concepts[edge.getNumOrder()-1]=piece.getConcept(edge);
					}
					for (int k=0; k<concepts.length; k++) {
						CgObject cog = conclusionMap.get(concepts[k].getId());
						solver5.bkb.getGraph().addEdge(cog.getId(), new_relation.getId(), k+1);
					}
					conclusionMap.put(r.getId(), new_relation);
					applied = true;
				}
			}else{
				// The piece is already entailed, so its existing image is recorded instead of
				// adding anything.
				bquery.prepare(null,fixedC);
				Projection proj = solver5.getProj(bquery, 1, false).get(0);
				conclusionMap.putAll(bquery.createMap());
			}
		}
	

				// conclusion / hypothsis coreferences
				Coreference coref = rule.getCoreferences();
				// Distinct images of coreferent hypothesis concepts are merged, keeping c1 if it
				// has an individual and c2 otherwise.
				for (IEdge e : coref.edgeSet()) {
					String hConceptId1 = rule.getHypothesisOf(e.getSource());
					String hConceptId2 = rule.getHypothesisOf(e.getTarget());
					Concept c1 = (Concept) hypothesisProj.getTarget(hConceptId1);
					Concept c2 = (Concept) hypothesisProj.getTarget(hConceptId2);
					if (c1 != c2) {
						if (solver5.bkb.getGraph().getConcept(c1.getId()) != null
								|| solver5.bkb.getGraph().getConcept(c2.getId()) != null) {
							if (c1.getIndividual() != null) {
								// Two different individuals cannot denote one object under the
								// unique name assumption, so the application aborts.
								if (c2.getIndividual() != null
										&& !c1.getIndividual().equals(
												c2.getIndividual()))
									throw new Exception(
											"Rule application "
													+ rule.getName()
													+ " aborted. Cause: UNA problem, two individuals represent same object: "
													+ c1.getIndividual() + " = "
													+ c2.getIndividual());
								currentReverseActions.push(undoableMergeConcepts(c1, c2));
								replacedConcepts.put(c2.getId(), c1.getId());
								// Earlier replacements that point at the absorbed concept are
								// redirected, so each entry maps to a surviving concept; e.g.
								// {a→c2} becomes {a→c1} when c2 is merged into c1.
								Set<String> keys = replacedConcepts.keySet();
								for (String key : keys) {
									if (replacedConcepts.get(key).equals(c2.getId()))
										replacedConcepts.put(key, c1.getId());
								}
								hypothesisProj.updateTarget(c1.getId(), c2.getId());
							} else {
								currentReverseActions.push(undoableMergeConcepts(c2, c1));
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
				}				
				
		return applied;
	}
	

	
	/**
	 * Builds one constraint per justification, one for each color of the default rule.
	 */
	protected List<DefaultRuleConstraint> getConstraints(DefaultRule df) {
		ArrayList<DefaultRuleConstraint> listConstraints = new ArrayList<DefaultRuleConstraint>();
		Iterator<Integer> itColors = df.iteratorColor();
		while (itColors.hasNext()) {
			int color = itColors.next();
			CGraph justif = df.getJustification(color);
			listConstraints.add(new DefaultRuleConstraint(df, justif));
		}
		return listConstraints;
	}


	/**
	 * A constraint of a default rule (corresponding to a justification).
	 * 
	 */
	class DefaultRuleConstraint {
		/**
		 * Associated default rule.
		 */
		DefaultRule default_rule;

		/**
		 * Associated justification.
		 */
		CGraph justification;


		/**
		 * Hypothesis concept ids that have a counterpart in this justification; only their images
		 * are fixed when the query is prepared.
		 */
		private HashSet<String> fixedHypothesisVertices = new HashSet<String>();


		/**
		 * Constructor by default rule and its associated justification.
		 * 
		 * @param default_rule
		 *            a default rule
		 * @param justification
		 *            justification of the default rule
		 */
		DefaultRuleConstraint(DefaultRule default_rule, CGraph justification) {
			this.default_rule = default_rule;
			this.justification = justification;

			for (CgObject c : justification.getAllConcepts()) {
				String hypCid = default_rule.getHypothesisOf(c.getId());
				if (hypCid != null)
					this.fixedHypothesisVertices.add(hypCid);
			}
		}

		/**
		 * Create and prepare a basic query dedicated to this
		 * constraint, ie the "satisfaction problem" contains the hypothesis
		 * projection restricted to the frontier
		 */
		BasicQuery getPreparedQuery(Projection proj) {
			BasicQuery bq = new BasicQuery(this.justification, solver5.bkb);
			Iterator<String> itSources = proj.sourceIdIterator();
			HashMap<String, Concept> fixedVertices = new HashMap<String, Concept>();
			while (itSources.hasNext()) {
				String idSource = itSources.next();
				// Example: a hypothesis concept h mapped to g fixes every justification concept in
				// h's frontier, if present in this justification, to g.
				if (fixedHypothesisVertices.contains(idSource)) {
					CgObject fixedC = proj.getTarget(idSource);

					for (String justif_cid : default_rule
							.getFrontierOf(idSource)) {
						if (justification.getConcept(justif_cid) != null)
							fixedVertices.put(justif_cid, (Concept) fixedC);
					}
				}
			}
			bq.prepare(null, fixedVertices);
			return bq;
		}

	}


	@Override
	public CGraph getGraph() {
		return solver5.bkb.getGraph();
	}


	/**
	 * Hypothesis, conclusion, current rule, level and name are not tracked here, so these methods
	 * return null or 0.
	 */
	@Override
	public Set<String> getHypothesis() {
		return null;
	}


	@Override
	public Set<String> getConclusion() {
		return null;
	}


	@Override
	public void stop() {
		
	}


	@Override
	public Rule getCurrentRule() {
		return null;
	}


	@Override
	public int getCurrentLevel() {
		return 0;
	}


	@Override
	public String getName() {
		return null;
	}
	

}
