package fr.prineno.graphik.cogui.prj.wizards.consistency;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorWizardPanel;

/**
 * First step of the consistency wizard: the facts to check, stored as "Facts".
 */
public class ConsistencyWizardPanel1 extends CGraphSelectorWizardPanel {

    public ConsistencyWizardPanel1() {
        super("text/cogui-fact+xml", "fact.png", "Select facts to check", "Facts", false, false);
    }
}
