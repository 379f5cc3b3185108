package fr.prineno.graphik.cogui.prj.inspector;

import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.debug.ErrorTopComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.MultiDataObject;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Inspect from the popup of a graph file that no editor has open.
 */
class InspectActionTest {

    @Test
    void inspectOnAClosedFileFindsTheRedundancy(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample");
        // Bob also wrote a document: that part maps onto his article, so the fact is redundant.
        FileObject bob = dir.getFileObject("facts/bob.fact");
        String fact = bob.asText().replace("</graph>", "<concept id=\"b3\" idType=\"ct_Document\" x=\"0\" y=\"0\"/>"
                + "<relation id=\"br2\" idType=\"rt_author\" x=\"0\" y=\"0\"/><edge label=\"1\" rid=\"br2\" cid=\"b1\"/>"
                + "<edge label=\"2\" rid=\"br2\" cid=\"b3\"/></graph>");
        try (OutputStream out = bob.getOutputStream()) {
            out.write(fact.getBytes(StandardCharsets.UTF_8));
        }
        TestProjects.open(dir);
        MultiDataObject closed = (MultiDataObject) DataObject.find(bob);
        // The windows stand open as in the main window, where the action finds them.
        EventQueue.invokeAndWait(() -> {
            new InspectorTopComponent().open();
            new ErrorTopComponent().open();
        });

        EventQueue.invokeAndWait(() -> new InspectAction(closed).actionPerformed(null));

        List<String> labels = new ArrayList<>();
        collectLabels(TestProjects.opened(InspectorTopComponent.class), labels);
        // Each row is the key, a spacer, then the value.
        assertEquals("Yes", labels.get(labels.indexOf("Redundancy:") + 2));
    }

    static void collectLabels(Component c, List<String> labels) {
        if (c instanceof JLabel) {
            labels.add(((JLabel) c).getText());
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collectLabels(child, labels);
            }
        }
    }
}
