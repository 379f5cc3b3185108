package fr.prineno.graphik.cogui.prj.wizards.query;

import fr.prineno.graphik.cogui.prj.util.CGraphSelectorWizardPanel;

/**
 * First step of the query wizard: the query graph, stored as "Query".
 */
public class QueryWizardPanel1 extends CGraphSelectorWizardPanel {

    public QueryWizardPanel1() {
        super("text/cogui-query+xml", "query.png", "Select the query", "Query", true, false);
    }
}
