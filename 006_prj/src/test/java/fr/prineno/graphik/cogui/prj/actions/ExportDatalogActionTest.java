/*
 * Drives the Datalog+ export action on a copy of the sample project, with the test thread outside
 * the event thread and the action's modal dialogs running on it. The action is queued with
 * invokeLater so its file chooser, questions and messages can block the event thread while the
 * test polls for each one with shown, then acts on it inside invokeAndWait. One test picks the
 * Minimal option and reads the written file while the closing message is still up; the other
 * closes the replace question's window and checks that the existing file keeps its text.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.TestProjects;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Datalog+ export of the sample project, driven through its file chooser as a user does.
 */
class ExportDatalogActionTest {

    @Test
    void minimalFormatIsWrittenAndTheFileIsCompleteWhenTheMessageShows(@TempDir File tmp) throws Exception {
        CoguiProject prj = TestProjects.open(TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "kb"));
        File out = new File(tmp, "kb.dlgp");
        // invokeLater, not invokeAndWait: the chooser is modal, so a waiting call would not return
        // until the chooser closed, and the test could never reach it.
        EventQueue.invokeLater(() -> new ExportDatalogAction(prj).actionPerformed(null));
        JFileChooser chooser = shown(JFileChooser.class, null);
        AbstractButton minimal = shown(AbstractButton.class, "Minimal");
        EventQueue.invokeAndWait(() -> {
            minimal.doClick();
            chooser.setSelectedFile(out);
            chooser.approveSelection();
        });
        // The file is read while the closing message is still open, so the assertions check that
        // the whole file is already written by the time the message appears.
        JOptionPane message = shown(JOptionPane.class, null);
        String text = Files.readString(out.toPath());
        // Setting the pane's value closes its dialog and lets the action finish; it is queued
        // because the test need not wait for it.
        EventQueue.invokeLater(() -> message.setValue(JOptionPane.OK_OPTION));
        assertTrue(text.contains("@facts") && text.contains("alice"), text);
        assertFalse(text.contains("% Concept type hierarchy rules"), text);
    }

    @Test
    void closingTheReplaceQuestionKeepsTheExistingFile(@TempDir File tmp) throws Exception {
        CoguiProject prj = TestProjects.open(TestProjects.fromTemplate("Sample1CoguiProject.zip", tmp, "kb"));
        File out = new File(tmp, "kept.dlgp");
        Files.writeString(out.toPath(), "kept");
        EventQueue.invokeLater(() -> new ExportDatalogAction(prj).actionPerformed(null));
        JFileChooser chooser = shown(JFileChooser.class, null);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(out);
            chooser.approveSelection();
        });
        JOptionPane question = shown(JOptionPane.class, null);
        // The close button of the question's window, not Cancel.
        EventQueue.invokeAndWait(() -> {
            Window w = SwingUtilities.getWindowAncestor(question);
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        // An empty task, waited for, lets the events queued by the closing window run before the
        // file is read.
        EventQueue.invokeAndWait(() -> {
        });
        assertEquals("kept", Files.readString(out.toPath()));
    }

    /** Waits up to 10 s for a showing window holding a component of that type (and text). */
    static <T extends Component> T shown(Class<T> type, String text) throws Exception {
        // 100 rounds of 100 ms give the 10 s limit; windows that are not showing are skipped.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? find(w, type, text) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static <T extends Component> T find(Component c, Class<T> type, String text) {
        // A non-null text is compared with the button's text after a cast to AbstractButton, so it
        // is only used here with button types.
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        // Depth first in component order, so the first match found is returned.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
