package fr.prineno.graphik.cogui.prj.wizards.sum;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorWizardPanel;

/**
 * First step of the sum wizard: the facts to sum, stored as "Facts".
 */
public class SumWizardPanel1 extends CGraphSelectorWizardPanel {

    public SumWizardPanel1() {
        super("text/cogui-fact+xml", "fact.png", "Select facts to sum", "Facts", false, false);
    }
}
