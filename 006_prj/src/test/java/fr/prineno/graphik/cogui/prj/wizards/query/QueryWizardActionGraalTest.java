package fr.prineno.graphik.cogui.prj.wizards.query;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The query wizard with a Graal solver ("graal2", saturation) on the sample project: each fact, the vocabulary and the
 * project's one rule (an author of an article about a topic is interested in it) are written as
 * DLGP, saturated, and the query's answers printed.
 */
class QueryWizardActionGraalTest {

    @Test
    void ruleIsAppliedBeforeTheQueryIsAnswered(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample");
        CoguiProject prj = TestProjects.open(dir);
        // ?(P,T) :- interestedIn(P,T), Person(P), Topic(T)
        FileObject query = FileUtil.copyFile(FileUtil.toFileObject(new File(getClass().getResource("interested.query").toURI())),
                dir.getFileObject("queries"), "interested");
        TestProjects.WizardFinisher.finish(Map.of(
                "Query", query,
                "Facts", List.of(dir.getFileObject("facts/alice.fact"), dir.getFileObject("facts/bob.fact")),
                "Separately", true,
                "Rules", List.of(dir.getFileObject("rules/interest.rule")),
                "AssociatedScripts", false,
                "LevelLimited", false,
                "LevelLimit", 1,
                "SolverName", "graal2"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            new QueryWizardAction(prj).actionPerformed(null);
        } finally {
            System.setOut(out);
        }
        List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().toList();
        // Alice wrote an article about knowledge representation; Bob's article has no topic.
        assertTrue(lines.containsAll(List.of("keyLabel=P", "image label=Alice",
                "keyLabel=T", "image label=Knowledge+representation", "No answers.")), lines.toString());
    }
}
