package fr.prineno.graphik.cogui.prj.wizards.query;

import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Projection;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.edit.result.ProjectionTopComponent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The query wizard on the sample project: the wizard ends with the properties its panels store,
 * Solver5 answers, and the projections go to the result window.
 */
class QueryWizardActionTest {

    @Test
    void queryFindsTheAuthorOfAnArticleWithATopic(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample");
        CoguiProject prj = TestProjects.open(dir);
        TestProjects.WizardFinisher.finish(Map.of(
                "Query", dir.getFileObject("queries/authors_by_topic.query"),
                "Facts", List.of(dir.getFileObject("facts/alice.fact"), dir.getFileObject("facts/bob.fact")),
                "Separately", true,
                "Rules", List.of(),
                "AssociatedScripts", false,
                "LevelLimited", false,
                "LevelLimit", 1,
                "SolverName", "cogui"));

        new QueryWizardAction(prj).actionPerformed(null);

        List<Projection> projections = projections(TestProjects.activated());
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
