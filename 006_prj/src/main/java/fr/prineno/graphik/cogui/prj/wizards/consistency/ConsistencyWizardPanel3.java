package fr.prineno.graphik.cogui.prj.wizards.consistency;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorWizardPanel;

/**
 * Third step of the consistency wizard: the positive constraints, stored as "PositiveConst" (possibly none).
 */
public class ConsistencyWizardPanel3 extends CGraphSelectorWizardPanel {

    public ConsistencyWizardPanel3() {
        super("text/cogui-pconst+xml", "rule.png", "Select positive constraints", "PositiveConst", false, true);
    }
}
