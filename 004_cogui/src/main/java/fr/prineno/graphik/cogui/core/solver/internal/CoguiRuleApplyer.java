package fr.prineno.graphik.cogui.core.solver.internal;

import fr.prineno.graphik.cogui.core.model.CGraph;
import fr.prineno.graphik.cogui.core.model.CgObject;
import fr.prineno.graphik.cogui.core.model.Projection;
import fr.prineno.graphik.cogui.core.model.Rule;
import fr.prineno.graphik.cogui.core.solver.IRuleApplyer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Applyer of rules
 */
public class CoguiRuleApplyer implements IRuleApplyer {
	// keep the list of the rules
	protected ArrayList<Rule> rules;

	// CoGui solver used to apply the rules
	protected Solver5 solver5;

	protected CGraph modified_graph;

	protected int appliedRuleIndex = -1;

	// nodes ids of the hypothesis projection in the last applied rule
	protected Set<String> hyp;

	// nodes ids of the conclusion graph just added to the graph
	protected Set<String> conc;

	/**
	 * Successful applications per level, where the last entry is the current level. It starts with
	 * one entry so the first pass has a count to update.
	 */
	protected ArrayList<Integer> nbApplyByLevel = new ArrayList<Integer>();

	/**
	 * Compatible rule application
	 * Current rule application
	 */
	protected ArrayList<Projection> ruleApplications = new ArrayList<Projection>();

	/**
	 * Create a new instance of CoguiRuleApplyer.
	 * 
	 * @param solver5
	 *            the CoGui solver5 to use
	 * @param rules
	 *            the list of rules to apply
	 */
	CoguiRuleApplyer(Solver5 solver5, ArrayList<Rule> rules) {
		this.rules = rules;
		this.solver5 = solver5;

		// add the level 0 with 0 rule application
		nbApplyByLevel.add(0);
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getName()
	 */
	public String getName() {
		return solver5.getName();
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#apply()
	 */
	public boolean apply() throws Exception {
		// Applies at most one rule application per call. It loops past applications whose
		// conclusion adds nothing, and returns false only when a full pass finds nothing to apply.
		do {
			if (!ruleApplications.isEmpty() || searchRuleApplications()) {
				if (ruleApply())
					return true;
			} else {
				return false;
			}
		} while (true);
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getGraph()
	 */
	public CGraph getGraph() {
		return solver5.bkb.getGraph();
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getHypothesis()
	 */
	public Set<String> getHypothesis() {
		return hyp;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getConclusion()
	 */
	public Set<String> getConclusion() {
		return conc;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getAppliedRuleId()
	 */
	public String getAppliedRuleId() {
		Rule applied_rule = getAppliedRule();
		if (applied_rule == null)
			return null;
		return applied_rule.getId();
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#stop()
	 */
	public void stop() {
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getRules()
	 */
	public String[] getRules() {
		String[] idRules = new String[rules.size()];
		for (int i = 0; i < rules.size(); i++)
			idRules[i] = rules.get(i).getName();
		return idRules;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getCurrentRule()
	 */
	public Rule getCurrentRule() {
		try {
			// An index of -1 before the first search, or one out of range, gives null through the
			// caught exception.
			return rules.get(appliedRuleIndex);
		} catch (Exception e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.core.solver.IRuleApplyer#getCurrentLevel()
	 */
	public int getCurrentLevel() {
		// Levels count from 1 because the list starts with one entry.
		return nbApplyByLevel.size();
	}

	/**
	 * search rule applications.
	 * 
	 * @return true if there is still some rule applications to do.
	 * @throws Exception
	 *             if there is a programming error.
	 */
	protected boolean searchRuleApplications() throws Exception {
		try {
			// All projections of one rule are queued before any is applied, and the queue is
			// drained before the next rule is searched.
			if (ruleApplications.size() > 0) {
				// it still some rule applications to do.
				return true;
			}
			Projection proj;
			// Moving past the last rule ends a pass. If that pass applied nothing the search
			// stops, otherwise a new level starts at rule 0. With no rules it returns false at
			// once.
			appliedRuleIndex++;

			// all rules have been applied.
			if (appliedRuleIndex >= rules.size()) {
				// no rule application at current level.
				if (nbApplyByLevel.get(nbApplyByLevel.size() - 1) == 0) {
					// no rule application at current level means 'end'.
					return false;
				}
				// restart the scan of the rules
				appliedRuleIndex = 0;
				// create a new level
				nbApplyByLevel.add(0);
			}

			// search projection of the hypothesis of the current rule
			for (Projection proj2 : solver5
					.getNotConcludedHypothesisProjections(rules
							.get(appliedRuleIndex))) {
				proj = proj2;
				// add the projection found the the list of rule applications
				ruleApplications.add(proj);
			}

			// is there some rule applications ?
			if (ruleApplications.size() > 0) {
				return true;
			}
			// A rule with no projection moves on to the next. Recursion stays within about two
			// passes, since a pass with no application stops the search.
			return searchRuleApplications();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * apply first founded projection of hypothesis of the current rule.
	 * 
	 * @throws Exception
	 *             if there is a programming error.
	 */
	protected boolean ruleApply() throws Exception {
		if (ruleApplications.size() == 0) {
			return false;
		}
		// keep the first projection of the hypothesis of the current rule.
		Projection p = ruleApplications.get(0);

		// keep Ids of the projection in the hypothesis
		hyp = new HashSet<String>();
		// Hypothesis ids are taken from the projection targets before the conclusion changes the
		// graph.
		for (Iterator<CgObject> it = p.iteratorTargets(); it.hasNext();) {
			CgObject cur_node = it.next();
			hyp.add(cur_node.getId());
		}

		// apply the conclusion
		conc = solver5.applyConclusion(p, rules.get(appliedRuleIndex));
		// The projection is removed either way, but only a non-empty conclusion counts toward the
		// level.
		if (conc.size() > 0) {
			// remove the projection from the list
			@SuppressWarnings("unused")
			Projection rule_proj = ruleApplications.remove(0);
			nbApplyByLevel.set(
					nbApplyByLevel.size() - 1,
					nbApplyByLevel.get(nbApplyByLevel.size() - 1) + 1);
		} else
			ruleApplications.remove(0);

		// is the conclusion successful ?
		if (conc.size() > 0) {
			return true;
		}
		return false;
	}

	protected Rule getAppliedRule() {
		// Null until the first search has advanced the index, and after the index passed the last rule.
		if (appliedRuleIndex < 0 || appliedRuleIndex >= rules.size())
			return null;
		return rules.get(appliedRuleIndex);

	}

}
