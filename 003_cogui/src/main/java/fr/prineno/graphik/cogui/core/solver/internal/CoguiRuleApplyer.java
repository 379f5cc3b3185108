/*
 * Applies rules by forward chaining, optionally driven by BeanShell scripts. Rules are visited in
 * order through a cursor in RuleList. Each pass over all rules is a level counted in
 * nbApplyByLevel, and a pass with no effective application marks the fixpoint.
 * searchRuleApplications queues the applicable hypothesis projections of the next rule, filtered
 * by the script's before(true). ruleApply then consumes them one at a time through
 * solver5.applyConclusion and calls after(). Each apply() call performs at most one effective
 * application.
 */
package fr.prineno.graphik.cogui.core.solver.internal;

import bsh.BshMethod;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;
import bsh.UtilEvalError;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Concept;
import fr.prineno.graphik.cogui.core.model.Projection;
import fr.prineno.graphik.cogui.core.model.Relation;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.cogui.core.model.Script;
import fr.prineno.graphik.cogui.core.solver.IRuleApplyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CoguiRuleApplyer implements IRuleApplyer {

	
	/**
	 * Per-rule state: a clone used for projection and application, a map from element id to script
	 * variable name, and the namespace holding the rule's script.
	 */
	protected class RuleContext		{
		Rule clonedRule;
		Rule rule;
		HashMap<String,String> varMap = new HashMap<String, String>();
		NameSpace nameSpace = null;
		
		RuleContext(Rule rule){
			this.rule = rule;

			this.clonedRule = (Rule)rule.clone();
			for (Concept c : this.clonedRule.getAllConcepts()){
				if(c.getVariableName()!=null){
					varMap.put(c.getId(), c.getVariableName());
				}
			}
			for (Relation r : this.clonedRule.getAllRelations()){
				if(r.getVariableName()!=null){
					varMap.put(r.getId(), r.getVariableName());
				}
			}
		}
		
	
		/**
		 * Evaluates the rule script in a fresh child namespace and defines default hooks when they
		 * are missing: before returns true, so every projection is accepted, and after does
		 * nothing.
		 */
		void eval(Interpreter inter) throws EvalError, UtilEvalError {
			this.nameSpace = new NameSpace(inter.getNameSpace(), inter.getClassManager(), this.rule.getName());
			Script script = rule.getScript();
			inter.eval(script.getText(), this.nameSpace);
			BshMethod m = this.nameSpace.getMethod("before", new Class[] {boolean.class}, true);
			if(m==null)
				inter.eval("before(boolean b){return true;}",this.nameSpace);
			
			m = this.nameSpace.getMethod("after", new Class[] {}, true);
			if(m==null)
				inter.eval("after(){}",this.nameSpace);
		}
		
		public Rule getRule(){
			return this.rule;
		}
		
		public Rule getRuleClone(){
			return this.clonedRule;
		}
		
		public NameSpace getNameSpace(){
			return this.nameSpace;
		}
		
		public HashMap<String,String> getVariableMap(){
			return this.varMap;
		}
		
	}
	
	/**
	 * Cursor over the rule contexts: current is null for an empty list, -1 before the first rule,
	 * and otherwise the index of the rule being processed.
	 */
	protected class RuleList {
		
		private ArrayList<RuleContext> contexts = new ArrayList<RuleContext>();
		private Iterator<RuleContext> it;
		private Integer current = null;
		
		
		void addRule(Rule rule){
			contexts.add(new RuleContext(rule));
		}
		
		void eval(Interpreter inter) throws Exception {
			for (RuleContext context : contexts) {
				context.eval(inter);
			}
		}
		
		
		void initIterator(){
			current = (contexts.size()>0)?-1:null;
		}
		
		boolean hasNext(){
			if(current == null || current+1>=contexts.size())
				return false;
			return true;
		}
		
		void next(){
			if(current!=null)
				current++;
		}
		
		/**
		 * Clamps the cursor, returning the first context before next() has been called.
		 */
		RuleContext getRuleContext(){
			if(current==null)
				return null;
			if(current<0)
				return contexts.get(0);
			if(current>=contexts.size())
				return contexts.get(contexts.size()-1);
			return contexts.get(current);
		}
		
	}

	protected RuleList ruleList = new RuleList();

	/**
	 * Solver holding the knowledge base to which the rules are applied
	 */
	protected Solver5 solver5;


	protected int appliedRuleIndex = -1;

	/**
	 * Ids of the graph elements matched by the hypothesis of the last application.
	 */
	protected Set<String> hyp;
	/**
	 * Ids of the conclusion images of the last application.
	 */
	protected Set<String> conc;
	/**
	 * Effective applications per level; its size is the current level and its last entry counts
	 * the pass in progress.
	 */
	protected ArrayList<Integer> nbApplyByLevel = new ArrayList<Integer>();
	/**
	 * Queued hypothesis projections of the current rule, consumed from the front.
	 */
	protected ArrayList<Projection> ruleApplicable = new ArrayList<Projection>();
	/**
	 * -1 means no level limit.
	 */
	private int limit_level = -1;
	protected HashMap<Rule, NameSpace> nameSpaces;
	protected HashMap<Rule, HashMap<String, String>> varMaps = new HashMap<Rule, HashMap<String, String>>();
	protected Interpreter interpreter = null;

	/**
	 * Starts at level 1 with no applications and the cursor before the first rule.
	 */
	CoguiRuleApplyer(Solver5 solver5, ArrayList<Rule> rules, int limit_level, Interpreter interpreter) {
		this.limit_level = limit_level;
		this.solver5 = solver5;
		this.nbApplyByLevel.add(0);
		this.interpreter = interpreter;
		for (Rule rule : rules) {
			ruleList.addRule(rule);
		}
		ruleList.initIterator();
	}
	
	CoguiRuleApplyer(Solver5 solver5, ArrayList<Rule> rules, int limit_level) {
		this(solver5, rules, limit_level, null);
	}

	@Override
	public String getName() {
		return solver5.getName();
	}

	@Override
	public boolean apply() throws Exception {
		// Scripts are re-evaluated on each call, which recreates every rule namespace.
		if (interpreter != null) {
			this.ruleList.eval(this.interpreter);
		}
		// Stops once more levels have been started than the limit; e.g. with limit 2 the third
		// pass never runs.
		if (limit_level > -1 && this.nbApplyByLevel.size() > limit_level)
			return false;
		// Loops until an application actually changes the graph, or returns false when none is
		// left.
		do {
			if(!searchRuleApplications())
				return false;
			if (limit_level > -1 && this.nbApplyByLevel.size() > limit_level)
				return false;
		} while (!ruleApply());
		return true;
	}




	@Override
	public CGraph getGraph() {
		return solver5.bkb.getGraph();
	}

	@Override
	public Set<String> getHypothesis() {
		return this.hyp;
	}

	@Override
	public Set<String> getConclusion() {
		return this.conc;
	}

	@Override
	public void stop() {

	}

	@Override
	public Rule getCurrentRule() {
		RuleContext rc = this.ruleList.getRuleContext();
		if (rc != null)
			return rc.getRule();
		
		return null;
	}

	@Override
	public int getCurrentLevel() {
		return this.nbApplyByLevel.size();
	}

	/**
	 * Returns true when ruleApplicable holds at least one projection, moving through rules and
	 * levels as needed, and false at the fixpoint.
	 */
	protected boolean searchRuleApplications() throws Exception {
		if (ruleApplicable.size() > 0)
			return true;
		
		if (!this.ruleList.hasNext()) {
			// A full pass with no effective application means saturation; otherwise a new level
			// starts at the first rule.
			if(nbApplyByLevel.get(nbApplyByLevel.size() - 1) == 0)
				return false;
			ruleList.initIterator();
			nbApplyByLevel.add(0);
		}
		ruleList.next();
		RuleContext context = ruleList.getRuleContext();
		// Scripts are told about non-applicable projections through before(false), whose result is
		// ignored; variables stay bound only during each call.
		if (interpreter != null) {
			interpreter.setNameSpace(context.getNameSpace());
			HashMap<String, String> varMap = context.getVariableMap();
			Projection proj;
			for (Iterator it = solver5.getHypothesisProjections(context.getRuleClone()).get("not_applicable").iterator(); it
					.hasNext();) {
				proj = (Projection) it.next();
				for (String c : varMap.keySet()) {
					CgObject target = proj.getTarget(c);
					interpreter.set(varMap.get(c), target);
				}
				interpreter.eval("before(false);");
				for (String v : varMap.values()) {
					interpreter.unset(v);
				}
			}
		}
		Projection proj;
		for (Iterator it = solver5.getHypothesisProjections(context.getRuleClone()).get(
				"applicable").iterator(); it
				.hasNext();) {
			proj = (Projection) it.next();
			boolean applyIt = true;
			if (interpreter != null) {
				HashMap<String, String> varMap = context.getVariableMap();
				for (String c : varMap.keySet()) {
					CgObject target = proj.getTarget(c);
					interpreter.set(varMap.get(c), target);
				}
				// The result of before(true) decides whether the projection is queued.
				applyIt = (Boolean) interpreter.eval("before(true);");
				for (String v : varMap.values()) {
					interpreter.unset(v);
				}
			}
			if (applyIt)
				ruleApplicable.add(proj);
		}
		if (ruleApplicable.size() > 0)
			return true;
		// Nothing was queued for this rule, so the search moves on; the recursion ends at the
		// first full pass with zero applications.
		return searchRuleApplications();
	}

	/**
	 * Applies the head of the queue and removes it, counting it in the current level only if the
	 * graph changed.
	 */
	protected boolean ruleApply() throws Exception {
		if (ruleApplicable.size() == 0)
			return false;
		Projection p = ruleApplicable.get(0);

		this.hyp = new HashSet<String>();
		for (Iterator it = p.iteratorTargets(); it.hasNext();) {
			CgObject o = (CgObject) it.next();
			this.hyp.add(o.getId());
		}

		Map<String, String> replacedConcepts = new HashMap<String, String>();
		Map<String, CgObject> mapConclusion = new HashMap<String, CgObject>();
		RuleContext context = ruleList.getRuleContext();
		boolean applied = solver5.applyConclusion(p,
				context.getRuleClone(), replacedConcepts, mapConclusion);
		this.conc = new HashSet<String>();
		for (CgObject cog : mapConclusion.values()) {
			conc.add(cog.getId());
		}
		if (this.interpreter != null) {
			HashMap<String, String> varMap = context.getVariableMap();
			this.interpreter.setNameSpace(context.getNameSpace());
			for (String c : varMap.keySet()) {
				CgObject target = p.getTarget(c);
				// Conclusion-only elements have no hypothesis target, so they are bound to their
				// image from mapConclusion.
				if (target == null)
					target = mapConclusion.get(c);
				this.interpreter.set(varMap.get(c), target);
			}
			this.interpreter.eval("after();");
			for (String v : varMap.values()) {
				this.interpreter.unset(v);
			}
		}
		// Concepts merged by coreference are replaced in every queued projection so they do not
		// keep pointing at concepts that were merged away.
		for (int i = 0; i < ruleApplicable.size(); i++) {
			Projection p2 = ruleApplicable.get(i);

			for (String oldVertex : replacedConcepts.keySet()) {
				p2.updateTarget(replacedConcepts.get(oldVertex), oldVertex);
			}
		}
		if (applied) {
			Projection rule_proj = ruleApplicable.remove(0);
			nbApplyByLevel.set(nbApplyByLevel.size() - 1,
					nbApplyByLevel.get(nbApplyByLevel.size() - 1) + 1);
				}	else
			ruleApplicable.remove(0);

		return applied;
	}







}
