package fr.prineno.graphik.cogui.prj.wizards.consistency;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorWizardPanel;

/**
 * Second step of the consistency wizard: the negative constraints, stored as "NegativeConst" (possibly none).
 */
public class ConsistencyWizardPanel2 extends CGraphSelectorWizardPanel {

    public ConsistencyWizardPanel2() {
        super("text/cogui-nconst+xml", "nconstraint.png", "Select negative constraints", "NegativeConst", false, true);
    }
}
