package fr.prineno.graphik.cogui.prj.ftype.fact;

import fr.prineno.graphik.cogui.prj.TestProjects;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The visual tab of a fact file, opened in a multiview window as the editor opens it.
 */
class FactVisualElementTest {

    @Test
    void aFactFileThatCannotBeReadOpensOnThePlaceholder(@TempDir File tmp) throws Exception {
        FileObject dir = TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample");
        // The file was cut short, so its graph cannot be read.
        FileObject broken = dir.getFileObject("facts").createData("broken", "fact");
        try (OutputStream out = broken.getOutputStream()) {
            out.write("<cogui><graph id=\"g\"".getBytes(StandardCharsets.UTF_8));
        }
        TestProjects.open(dir);
        FactDataObject obj = (FactDataObject) DataObject.find(broken);
        FactVisualElement[] element = new FactVisualElement[1];
        TopComponent tc = TestProjects.openVisual(() -> element[0] = new FactVisualElement(obj.getLookup()));

        // The window shows the placeholder and its toolbar, and is named after the file, which
        // is the last thing the opening does.
        assertEquals("No edition available", ((JLabel) element[0].getVisualRepresentation()).getText());
        assertNotNull(element[0].getToolbarRepresentation());
        assertTrue(tc.getHtmlDisplayName().contains("broken"));
    }
}
