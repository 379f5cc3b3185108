package fr.prineno.graphik.cogui.prj.wizards.query;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.edit.result.ProjectionTopComponent;
import fr.prineno.graphik.cogui.prj.util.CGraphSelectorPanel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The query wizard on the sample project: its pages store what the user picked, the wizard ends
 * with those properties, Solver5 answers, and the projections go to the result window.
 */
class QueryWizardActionTest {

    @Test
    void queryFindsTheAuthorOfAnArticleWithATopic(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample");
        CoguiProject prj = TestProjects.open(dir);
        // The user picks the query and checks all facts; the other pages keep their defaults.
        QueryWizardPanel1 queryPage = new QueryWizardPanel1();
        CGraphSelectorPanel picker = queryPage.getComponent();
        assertFalse(queryPage.isValid());
        picker.getSelectionModel().setSelectionPath(picker.getTreePath(dir.getFileObject("queries/authors_by_topic.query")));
        assertTrue(queryPage.isValid());
        QueryWizardPanel2 factPage = new QueryWizardPanel2();
        assertFalse(factPage.isValid());
        TestProjects.selector(factPage.getComponent()).selectAll();
        assertTrue(factPage.isValid());
        QueryWizardPanel3 rulePage = new QueryWizardPanel3();
        rulePage.getComponent();
        QueryWizardPanel4 solverPage = new QueryWizardPanel4();
        solverPage.getComponent();
        Map<String, Object> chosen = TestProjects.store(queryPage, factPage, rulePage, solverPage);
        assertEquals(2, ((List<?>) chosen.get("Facts")).size());
        TestProjects.WizardFinisher.finish(chosen);

        new QueryWizardAction(prj).actionPerformed(null);

        List<Projection> projections = projections(TestProjects.opened(ProjectionTopComponent.class));
        // Bob's article has no topic: only Alice's fact answers, once.
        assertEquals(1, projections.size());
        assertEquals("i_alice", ((Concept) projections.get(0).getTarget("q1")).getIndividual());
        assertEquals("i_kr", ((Concept) projections.get(0).getTarget("q3")).getIndividual());
    }

    @SuppressWarnings("unchecked")
    static List<Projection> projections(Object resultWindow) throws Exception {
        Field f = ProjectionTopComponent.class.getDeclaredField("projections");
        f.setAccessible(true);
        return (List<Projection>) f.get(resultWindow);
    }
}
