package fr.prineno.graphik.cogui.prj.wizards.rule_applyer;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorWizardPanel;

/**
 * First step of the rule application wizard: the fact the rules are applied to, stored as "Fact".
 */
public class RuleApplyWizardPanel1 extends CGraphSelectorWizardPanel {

    public RuleApplyWizardPanel1() {
        super("text/cogui-fact+xml", "fact.png", "Select the fact", "Fact", true, false);
    }
}
