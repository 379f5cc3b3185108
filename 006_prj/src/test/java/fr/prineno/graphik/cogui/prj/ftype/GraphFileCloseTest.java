/*
 * Runs one case per kind of graph file, each in its own copy of the sample project. Each case adds
 * the two graph files it needs and builds that file's visual element through the factory chosen by
 * extension. It reports a change, then puts a folder where the file was, so the save on close
 * cannot succeed. It expects the element to refuse closing. Once the folder is gone, the window
 * must close and the file must be written again.
 */
package fr.prineno.graphik.cogui.prj.ftype;

import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.ftype.fact.FactVisualElement;
import fr.prineno.graphik.cogui.prj.ftype.nconst.NConstVisualElement;
import fr.prineno.graphik.cogui.prj.ftype.pconst.PConstVisualElement;
import fr.prineno.graphik.cogui.prj.ftype.prototypic.PrototypicVisualElement;
import fr.prineno.graphik.cogui.prj.ftype.query.QueryVisualElement;
import fr.prineno.graphik.cogui.prj.ftype.rule.RuleVisualElement;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.netbeans.core.spi.multiview.CloseOperationState;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The visual tab of each kind of graph file, opened in a multiview window as the editor opens it,
 * then closed with a change pending; the dialog displayer answers Yes to "Save changes ?".
 */
class GraphFileCloseTest {

    /**
     * Keyed by the extension that FileObject.getExt() returns; each value builds the visual
     * element of that kind from a data object's lookup. An extension missing here would make get
     * return null, and the case would end in a NullPointerException.
     */
    private static final Map<String, Function<Lookup, MultiViewElement>> VISUAL = Map.of(
            "fact", FactVisualElement::new, "nconstraint", NConstVisualElement::new,
            "rule", RuleVisualElement::new, "query", QueryVisualElement::new,
            "pconstraint", PConstVisualElement::new, "prototypic", PrototypicVisualElement::new);

    /**
     * Creates the file at the relative path, with any missing parent folders, or reuses an
     * existing one, then overwrites it with the text in UTF-8.
     */
    private static void write(FileObject dir, String path, String text) throws Exception {
        try (OutputStream out = FileUtil.createData(dir, path).getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Each path ends in one of the six keys of VISUAL, so every kind of visual element is covered
     * exactly once.
     */
    @ParameterizedTest
    @ValueSource(strings = {"facts/alice.fact", "negative_constraints/alice.nconstraint", "rules/interest.rule",
            "queries/authors_by_topic.query", "positive_constraints/article_has_topic.pconstraint",
            "prototypics/alice.prototypic"})
    void aChangeWhoseFileCannotBeWrittenKeepsItsWindowOpen(String path, @TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample");
        // a negative constraint and a prototypic graph of researchers made of the fact of alice
        String alice = dir.getFileObject("facts/alice.fact").asText();
        write(dir, "negative_constraints/alice.nconstraint", alice.replace("\"fact\"", "\"nconstraint\""));
        // A prototypic graph also needs a pointer to one of its concepts, c1, and that pointer's
        // type, added as attributes where the word fact stood.
        write(dir, "prototypics/alice.prototypic",
                alice.replace("\"fact\"", "\"prototypic\" pointer=\"c1\" pointerType=\"ct_Researcher\""));
        // Opened before the file's data object is found, so the graph is read with the project's
        // vocabulary.
        TestProjects.open(dir);
        FileObject file = dir.getFileObject(path);
        DataObject obj = DataObject.find(file);
        // One-slot array so the lambda run by openVisual can hand back the element it builds.
        MultiViewElement[] element = new MultiViewElement[1];
        TopComponent tc = TestProjects.openVisual(() -> element[0] = VISUAL.get(file.getExt()).apply(obj.getLookup()));
        // Reports an edit to the graph, so the element holds unsaved work when asked to close.
        obj.getLookup().lookup(JGraphEdition.class).graphChanged(false);
        // the file became a folder, which no write replaces
        File written = FileUtil.toFile(file);
        // Both calls must succeed, or the case would not be testing a failed save.
        assertTrue(written.delete() && written.mkdir());

        CloseOperationState[] state = new CloseOperationState[1];
        // Asked on the event thread, where the element's Swing work runs; the array carries the
        // result out of the lambda.
        EventQueue.invokeAndWait(() -> state[0] = element[0].canCloseElement());
        // The save failed, so the element answers that it cannot close.
        assertFalse(state[0].canClose());

        // once the file can be written, the window closes with its change saved
        assertTrue(written.delete());
        // Closing the window goes through the element again; now the save after Yes succeeds and
        // close returns true.
        EventQueue.invokeAndWait(() -> assertTrue(tc.close()));
        // The save put a regular file back at the path the folder had held.
        assertTrue(written.isFile());
    }
}
