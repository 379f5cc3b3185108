package fr.prineno.graphik.cogui.prj.ftype.fact;

import fr.prineno.graphik.cogui.prj.TestProjects;

import java.awt.EventQueue;
import java.awt.Image;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.core.spi.multiview.MultiViewDescription;
import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.MultiViewFactory;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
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
        MultiViewDescription visual = new MultiViewDescription() {
            @Override
            public int getPersistenceType() {
                return TopComponent.PERSISTENCE_NEVER;
            }

            @Override
            public String getDisplayName() {
                return "Visual";
            }

            @Override
            public Image getIcon() {
                return null;
            }

            @Override
            public HelpCtx getHelpCtx() {
                return HelpCtx.DEFAULT_HELP;
            }

            @Override
            public String preferredID() {
                return "FactVisual";
            }

            @Override
            public MultiViewElement createElement() {
                element[0] = new FactVisualElement(obj.getLookup());
                return element[0];
            }
        };

        TopComponent[] tc = new TopComponent[1];
        EventQueue.invokeAndWait(() -> {
            tc[0] = MultiViewFactory.createMultiView(new MultiViewDescription[]{visual}, visual);
            tc[0].open();
            tc[0].requestActive();
        });

        // The window shows the placeholder and its toolbar, and is named after the file, which
        // is the last thing the opening does.
        assertEquals("No edition available", ((JLabel) element[0].getVisualRepresentation()).getText());
        assertNotNull(element[0].getToolbarRepresentation());
        assertTrue(tc[0].getHtmlDisplayName().contains("broken"));
    }
}
