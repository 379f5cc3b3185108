/*
 * Forward-chains classic rules in passes over the rule list, making at most one productive
 * application per call of apply. searchRuleApplications collects the current rule's applicable
 * projections, keeping only those accepted by an optional BeanShell before(true) hook. ruleApply
 * applies them one at a time through solver5.applyConclusion, runs the after() hook and retargets
 * pending projections after merges. Reaching the end of the list opens a new pass only if the last
 * pass applied something, and the number of passes in nbApplyByLevel is what limit_level bounds.
 */
package fr.prineno.graphik.cogcore.core.solver.internal;

import bsh.BshMethod;
import bsh.EvalError;
import bsh.Interpreter;
import bsh.NameSpace;
import bsh.UtilEvalError;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Script;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class implements rule applications on CogUI inference engine.
 */
public class CoguiRuleApplyer implements IRuleApplyer
{
	/**
	 * Per-rule state: a clone of the rule used for matching, a map from object id to script
	 * variable name, and the BeanShell namespace that holds the rule's script.
	 */
	protected class RuleContext {
		Rule clonedRule;
		Rule rule;
		HashMap<String, String> varMap = new HashMap<>();
		NameSpace nameSpace = null;
		
		RuleContext(Rule rule) {
			this.rule = rule;
			clonedRule = (Rule)rule.clone();
			for (Concept c : clonedRule.getAllConcepts()) {
				if (c.getVariableName() != null) {
					varMap.put(c.getId(), c.getVariableName());
				}
			}
			for (Relation r : clonedRule.getAllRelations()) {
				if (r.getVariableName() != null) {
					varMap.put(r.getId(), r.getVariableName());
				}
			}
		}
		
		/**
		 * Builds a fresh namespace under the interpreter's own and runs the script in it. It also
		 * adds a before(boolean) that returns true and an empty after() when the script lacks
		 * them, so both hooks can always be called.
		 */
		void eval(Interpreter interpreter) throws EvalError, UtilEvalError {
			nameSpace = new NameSpace(interpreter.getNameSpace(), 
					interpreter.getClassManager(), rule.getName());
			
			// Evaluate the rule script and define default before/after methods when missing
			Script script = rule.getScript();
			interpreter.eval(script.getText(), nameSpace);
			BshMethod bshMethod = nameSpace.getMethod("before", new Class[]{boolean.class}, true);
			if (bshMethod == null)
				interpreter.eval("before(boolean b){return true;}", nameSpace);
			bshMethod = nameSpace.getMethod("after", new Class[]{}, true);
			if (bshMethod == null)
				interpreter.eval("after(){}", nameSpace);
		}
				
		public Rule getRule() { return rule; }
		public Rule getRuleClone() { return clonedRule; }
		public NameSpace getNameSpace() { return nameSpace; }
		public HashMap<String, String> getVariableMap() {
			return varMap;
		}
	}
	
	/**
	 * Cursor over the contexts: current is null when there is no rule, -1 before the first rule,
	 * and otherwise the current index.
	 */
	protected class RuleList {
		private ArrayList<RuleContext> contexts = new ArrayList<>();

		private Iterator<RuleContext> it;
		private Integer current = null;
	
		void addRule(Rule rule) {
			contexts.add(new RuleContext(rule));
		}

		void eval(Interpreter interpreter) throws Exception {
			for (RuleContext context : contexts) {
				context.eval(interpreter);
			}
		}
		
		void initIterator() { 
			current = (contexts.size() > 0) ? -1 : null; 
		}
		
		/**
		 * With three rules, this is true at -1, 0 and 1 and false at 2.
		 */
		boolean hasNext() { 
			return ((current != null) && (current + 1 < contexts.size()));
		}
		
		void next() {
			if (current != null)
				current = current + 1;
		}
		
		/**
		 * Out-of-range cursors are clamped: -1 gives the first context, and a value past the end
		 * gives the last.
		 */
		RuleContext getRuleContext() {
			if (current == null) {
				return null;
			}
			else if (current<0) {
				return contexts.get(0);
			}
			else if (current>= contexts.size()) {
				return contexts.get(contexts.size()-1);
			}
			else {
				return contexts.get(current); 
			}
		}
	}
		
	protected RuleList ruleList = new RuleList();

	protected Solver5 solver5;
	protected int appliedRuleIndex = -1;
	/**
	 * Ids of the hypothesis image and of the conclusion objects of the last application.
	 */
	protected Set<String> hyp;
	protected Set<String> conc;
	/**
	 * One counter per pass, with the last entry being the current pass. The list's size is the
	 * current level, starting at 1.
	 */
	protected ArrayList<Integer> nbApplyByLevel = new ArrayList<Integer>();
	/**
	 * Pending projections of the current rule; the first one is applied next.
	 */
	protected ArrayList<Projection> ruleApplicable = new ArrayList<Projection>();
	private int limit_level = -1;
	
	protected HashMap<Rule, NameSpace> nameSpaces;
	protected HashMap<Rule, HashMap<String, String>> varMaps = new HashMap<Rule, HashMap<String, String>>();
	protected Interpreter interpreter = null;
		
	CoguiRuleApplyer(Solver5 solver5, ArrayList<Rule> rules, int limit_level) {
		this(solver5, rules, limit_level, null);
	}
	
	CoguiRuleApplyer(Solver5 solver5, ArrayList<Rule> rules, int limit_level, Interpreter interpreter) {
		this.limit_level = limit_level;
		this.solver5 = solver5;
		nbApplyByLevel.add(0);
		this.interpreter = interpreter;

		for (Rule rule : rules) {
			ruleList.addRule(rule);
		}

		ruleList.initIterator();
	}

	public String getName() {
		return solver5.getName();
	}
	
	public boolean apply() throws Exception {
		// Runs on every call, so each rule script is evaluated again in a new namespace.
		if (interpreter != null)
			ruleList.eval(interpreter);
		
		// -1 means no limit. The limit is checked on entry and again after each search, which may
		// open a new pass: with limit_level 0 nothing is applied, and with 1, nothing is applied
		// once a second pass has been opened.
		if ((limit_level > -1) && (nbApplyByLevel.size() > limit_level))
			return false;
		// Loops until one application changes the graph, and returns false when no rule has
		// anything left to apply.
		do {
			if (!searchRuleApplications())
				return false;
			if ((limit_level > -1) && (nbApplyByLevel.size() > limit_level))
				return false;
		} while(!ruleApply());
		return true;
	}

	public CGraph getGraph() {
		return solver5.bkb.getGraph();
	}
	
	public Set<String> getHypothesis() {
		return hyp;
	}
	public Set<String> getConclusion() {
		return conc;
	}

	public void stop() {
		
	}

	public Rule getCurrentRule() {
		RuleContext rc = ruleList.getRuleContext();
		if (rc != null)
			return rc.getRule();
		else return null;
	}
	
	public int getCurrentLevel() {
		return nbApplyByLevel.size();
	}
	
	/**
	 * Searches rule applications. 
	 * @return true if at least one new rule application has been found for current rule (may return false if current rule has no more applications)
	 * @throws Exception 
	 */
	protected boolean searchRuleApplications() throws Exception {
		// Projections still pending for the current rule are used before the cursor moves on.
		if (ruleApplicable.size()>0) return true;
		if (!ruleList.hasNext()) {
			// Not applicable if no rule has been applied at current saturation level
			if (nbApplyByLevel.get(nbApplyByLevel.size() - 1) == 0) 
				return false; 
			// otherwise, starts again with first rule
			ruleList.initIterator();
			// A new pass gets its own counter, which raises the level by one.
			nbApplyByLevel.add(0);
		} 
		ruleList.next();
		RuleContext context = ruleList.getRuleContext();

		// bgScript before(false) for each non applicable projection
		if (interpreter != null) {
			// For each projection that is not applicable, before(false) runs with the rule
			// variables bound to that projection's images. The variables are unset afterwards so
			// they do not leak into the next call.
			interpreter.setNameSpace(context.getNameSpace());
			HashMap<String, String> varMap = context.getVariableMap();
			for (Projection proj : (ArrayList<Projection>) (ArrayList) solver5.getHypothesisProjections(context.getRuleClone()).get("not_applicable")) {				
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
		
		for (Projection proj : (ArrayList<Projection>) (ArrayList) solver5.getHypothesisProjections(context.getRuleClone()
				).get("applicable")) {
			boolean applyIt = true;
			if (interpreter != null) {
				HashMap<String, String> varMap = context.getVariableMap();
				for (String c : varMap.keySet()) {
					CgObject target = proj.getTarget(c);
					interpreter.set(varMap.get(c), target);
				}
				// before(true) must return a boolean, and only projections it accepts are kept.
				applyIt = (Boolean) interpreter.eval("before(true);");
				for (String v : varMap.values()) { 
						interpreter.unset(v);
				}
			}
			if (applyIt) ruleApplicable.add(proj);				
		}
		
		if (ruleApplicable.size() > 0) return true;
		// When no projection is accepted, this recurses to the next rule, possibly opening a pass,
		// until one is found or a pass applied nothing.
		return searchRuleApplications();
	}

	/**
	 * Applies a rule application among those which have been previously found. 
	 * Current cograph is updated with result of rule application.
	 * @return false if no new rule application for current rule. 
	 * @throws Exception 
	 */
	protected boolean ruleApply() throws Exception {
		if (ruleApplicable.size() == 0)
			return false;

		// Apply rule using Solver5 API
		Projection p = ruleApplicable.get(0);
		// Collects the ids of the graph objects matched by the hypothesis.
		hyp = new HashSet<String>();
		Iterator<CgObject> it = p.iteratorTargets();
		while (it.hasNext()) {
			hyp.add(it.next().getId());
		}

		Map<String,String> replacedConcepts = new HashMap<String,String>();
		Map<String,CgObject> mapConclusion = new HashMap<String,CgObject>();
		
		RuleContext context = ruleList.getRuleContext();
		boolean applied = solver5.applyConclusion(p, context.getRuleClone(), replacedConcepts, mapConclusion);
		
		conc = new HashSet<String>();
		for (CgObject cog : mapConclusion.values()) {
			conc.add(cog.getId());
		}
		
		// bgScript after(...)		
		if (interpreter != null) {
			HashMap<String, String> varMap = context.getVariableMap();
			interpreter.setNameSpace(context.getNameSpace());
			for (String c : varMap.keySet()) {
				// A variable that occurs only in the conclusion has no hypothesis image, so it is
				// bound to the object created or matched for it.
				CgObject target = p.getTarget(c);
				if (target == null) {
					target = mapConclusion.get(c);
				}
				interpreter.set(varMap.get(c), target);
			}
			interpreter.eval("after();");
			for (String v : varMap.values()) { 
					interpreter.unset(v);
			}
		}
		
		// Merges made by the conclusion are carried over to the pending projections, so none of
		// them still points at an absorbed concept.
		for (int i = 0; i < ruleApplicable.size(); i++) {
			Projection p2 = ruleApplicable.get(i);
			for (String oldVertex : replacedConcepts.keySet()) {
				p2.updateTarget(replacedConcepts.get(oldVertex), oldVertex);
			}
		}
		
		// The first projection is dropped either way, and only a graph-changing application counts
		// toward the current pass.
		if(applied){
			Projection rule_proj = ruleApplicable.remove(0);
			// Updates the number of rules applied at this level
			nbApplyByLevel.set(nbApplyByLevel.size() - 1, nbApplyByLevel.get(nbApplyByLevel.size() - 1) + 1);
		}else{
			ruleApplicable.remove(0);
		}
		return applied;
	}
}
