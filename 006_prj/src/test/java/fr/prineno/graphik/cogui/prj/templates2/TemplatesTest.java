/*
 * Checks what the templates produce. The empty project zip must unpack into a folder the project
 * factory accepts, with its six graph folders and a vocabulary that reads back. The wizard's
 * project step must refuse a location that already holds files. Each graph file template, copied
 * as New File copies it, must read back as an empty graph of its nature under the new name. The
 * sample project's two hierarchy scenes must give every type its own place. Each test works in its
 * own temporary folder and opens the project before reading graphs or building scenes.
 */
package fr.prineno.graphik.cogui.prj.templates2;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.CoguiProjectFactory;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTHierarchyScene;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.EventQueue;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.visual.graph.GraphScene;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.jupiter.api.Assertions.*;

class TemplatesTest {

    @Test
    void emptyProjectTemplateMakesAProjectWithItsFolders(@TempDir File tmp) throws Exception {
        // Unpacks the zip into a folder named kb under tmp, as the next assertion checks.
        FileObject dir = TestProjects.fromTemplate("EmptyProject.zip", tmp, "kb");
        assertEquals(new File(tmp, "kb"), FileUtil.toFile(dir));
        assertTrue(new CoguiProjectFactory().isProject(dir));
        // The folder name is the assertion message, so a failure names it; a folder that is
        // missing altogether fails sooner, in a NullPointerException, since getFileObject then
        // returns null.
        for (String folder : new String[]{"facts", "queries", "rules", "prototypics", "negative_constraints", "positive_constraints"}) {
            assertTrue(dir.getFileObject(folder).isFolder(), folder);
        }
        // The vocabulary reads back: Top and the relation type link.
        VocModel voc = TestProjects.open(dir).getLookup().lookup(VocModel.class);
        // The roots come back as an array: exactly one root, ct_Top, passes.
        assertArrayEquals(new String[]{"ct_Top"}, voc.getCTHierarchy().getRoots());
        assertTrue(voc.getVoc().relationTypeIdExist("rt_link"));
    }

    @Test
    void projectStepRejectsAFolderThatIsNotEmpty(@TempDir File tmp) throws Exception {
        // kb exists and holds a file, so the location it names is refused.
        new File(tmp, "kb").mkdir();
        new File(tmp, "kb/notes.txt").createNewFile();
        CoguiProjectWizardPanel panel = new CoguiProjectWizardPanel();
        // Name and location together give tmp/kb as the project folder.
        panel.getComponent().getNameField().setText("kb");
        panel.getComponent().getLocationField().setText(tmp.getPath());
        assertFalse(panel.isValid());
        // kb2 does not exist under tmp, so the same location with this name is accepted.
        panel.getComponent().getNameField().setText("kb2");
        assertTrue(panel.isValid());
    }

    @Test
    void fileTemplatesReadBackAsGraphsAndRules(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("EmptyProject.zip", tmp, "kb");
        // Graphs are read with the vocabulary of the project that owns them.
        TestProjects.open(dir);
        // template, folder, nature; the last two are rules
        String[][] templates = {
            {"ftype/fact/FactTemplate.fact", "facts", "fact"},
            {"ftype/query/QueryTemplate.query", "queries", "query"},
            {"ftype/nconst/NConstTemplate.nconstraint", "negative_constraints", "nconstraint"},
            {"ftype/rule/RuleTemplate.rule", "rules", "rule"},
            {"ftype/pconst/PConstTemplate.pconstraint", "positive_constraints", "pconstraint"}};
        // The index picks the expected kind: entries 3 and 4, rule and pconstraint, must read as
        // Rule objects and entries 0 to 2 must not.
        for (int i = 0; i < templates.length; i++) {
            String[] t = templates[i];
            // The template is found as a class resource of CoguiProject and turned into a File,
            // which works only while that resource lies in a folder, not inside a jar.
            FileObject template = FileUtil.toFileObject(new File(CoguiProject.class.getResource(t[0]).toURI()));
            // "New File" copies the template under the name the user gives.
            FileObject created = FileUtil.copyFile(template, dir.getFileObject(t[1]), "new1");
            CGraph g = CoguiUtilities.readGraph(created);
            assertEquals(t[2], g.getNature(), t[0]);
            assertEquals("new1", g.getName());
            // A template holds no concepts, so every file made from it starts empty.
            assertEquals(0, g.getConcepts().size());
            assertEquals(i >= 3, g instanceof Rule, t[0]);
        }
    }

    @Test
    void sampleProjectHierarchyEditorsOpenWithTheTypesApart(@TempDir File tmp) throws Exception {
        // The vocabulary model is taken from the opened project's lookup, as the editors get it.
        VocModel voc = TestProjects.open(TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "kb")).getLookup().lookup(VocModel.class);
        // Scenes and widgets are built and laid out on the event thread, the only one widgets
        // accept.
        EventQueue.invokeAndWait(() -> {
            CTHierarchyScene cts = new CTHierarchyScene(voc);
            RTHierarchyScene rts = new RTHierarchyScene(voc);
            // Reading the hierarchy adds a widget for each type and places it; the check below
            // looks only at the resulting locations.
            cts.readHierarchy();
            rts.readHierarchy();
            for (GraphScene<?, ?> scene : new GraphScene<?, ?>[]{cts, rts}) {
                // A set drops equal points, so fewer places than nodes means at least two types
                // were put on the same spot.
                Set<Object> places = new HashSet<>();
                for (Object type : scene.getNodes()) {
                    places.add(scene.findWidget(type).getPreferredLocation());
                }
                assertEquals(scene.getNodes().size(), places.size(), "each type in its own place");
            }
        });
    }
}
