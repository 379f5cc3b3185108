package fr.prineno.graphik.cogui.prj.wizards.rule_applyer;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.solver.IRuleApplyer;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.edit.result.RuleApplyerTopComponent;
import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rule application wizard on the sample project, run with the fact and rules its pages store:
 * the result window's rule applyer adds the rule's conclusion to a copy of the fact.
 */
class RuleApplyWizardActionTest {

    @Test
    @SuppressWarnings("unchecked")
    void interestRuleAddsInterestedInToAlicesFact(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample");
        RuleApplyWizardAction action = new RuleApplyWizardAction(TestProjects.open(dir));
        // The user picks Alice's fact and checks all rules.
        RuleApplyWizardPanel1 factPage = new RuleApplyWizardPanel1();
        CGraphSelectorPanel picker = factPage.getComponent();
        picker.getSelectionModel().setSelectionPath(picker.getTreePath(dir.getFileObject("facts/alice.fact")));
        RuleApplyWizardPanel2 rulePage = new RuleApplyWizardPanel2();
        TestProjects.selector(rulePage.getComponent()).selectAll();
        Map<String, Object> chosen = TestProjects.store(factPage, rulePage);
        action.fact = (FileObject) chosen.get("Fact");
        action.ruleList = (List<FileObject>) chosen.get("Rules");
        action.run();

        Field f = RuleApplyerTopComponent.class.getDeclaredField("ruleApplyer");
        f.setAccessible(true);
        IRuleApplyer applyer = (IRuleApplyer) f.get(TestProjects.opened(RuleApplyerTopComponent.class));
        // The window steps through the applications; here they all run.
        while (applyer.apply()) {
        }
        CGraph graph = applyer.getGraph();
        assertEquals("graphFromalice", graph.getName());
        List<Relation> added = new ArrayList<>();
        for (Relation r : graph.getRelations()) {
            if (r.getType()[0].equals("rt_interestedIn")) {
                added.add(r);
            }
        }
        assertEquals(1, added.size());
        // Alice (argument 1) is interested in knowledge representation (argument 2).
        TreeMap<Integer, String> args = new TreeMap<>();
        for (CREdge e : graph.getEdges(added.get(0).getId())) {
            String concept = e.getSource().equals(added.get(0).getId()) ? e.getTarget() : e.getSource();
            args.put(e.getNumOrder(), graph.getConcept(concept).getIndividual());
        }
        assertEquals("{1=i_alice, 2=i_kr}", args.toString());
    }
}
