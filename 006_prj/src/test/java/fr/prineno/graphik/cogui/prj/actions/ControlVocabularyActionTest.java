package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.debug.ErrorTopComponent;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Check Vocabulary on the sample project, edited as the vocabulary window edits it: the summary
 * it ends with follows the check's result and the messages the check reported.
 */
class ControlVocabularyActionTest {

    @Test
    void summaryFollowsTheReportedWarningsAndErrors(@TempDir File tmp) throws Exception {
        CoguiProject prj = TestProjects.open(TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "sample"));
        VocModel vmodel = prj.getVocModel();
        ControlVocabularyAction check = new ControlVocabularyAction(prj);
        // The Errors window stands open as in the main window, where the action finds it.
        EventQueue.invokeAndWait(() -> new ErrorTopComponent().open());
        // A second maximal concept type is only a warning.
        vmodel.addCT(null);
        EventQueue.invokeAndWait(() -> check.actionPerformed(null));
        assertEquals(List.of("Hierarchy graph contains more than one maximal element (2)",
                "Vocabulary contains no critical error"), messages());
        // Topic is in the signatures of two relation types: an error, and no summary.
        vmodel.removeCT(vmodel.getCT("ct_Topic"));
        EventQueue.invokeAndWait(() -> check.actionPerformed(null));
        assertEquals(List.of("Hierarchy graph contains more than one maximal element (2)",
                "Signatures of these relation types contain undefined types"), messages());
    }

    /**
     * The messages the Errors window was given, in order (its rows are drawn later).
     */
    static List<String> messages() throws Exception {
        Object factory = field(ErrorTopComponent.class, "childFactory").get(TestProjects.opened(ErrorTopComponent.class));
        List<String> names = new ArrayList<>();
        for (Object message : (List<?>) field(factory.getClass(), "errList").get(factory)) {
            names.add((String) field(ErrorMessage.class, "description").get(message));
        }
        return names;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
