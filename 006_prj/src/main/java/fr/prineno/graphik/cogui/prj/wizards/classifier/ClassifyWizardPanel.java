package fr.prineno.graphik.cogui.prj.wizards.classifier;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorWizardPanel;

/**
 * Only step of the classification wizard: the facts to compare, stored as "Facts".
 */
public class ClassifyWizardPanel extends CGraphSelectorWizardPanel {

    public ClassifyWizardPanel() {
        super("text/cogui-fact+xml", "fact.png", "Select facts to classify", "Facts", false, false);
    }
}
