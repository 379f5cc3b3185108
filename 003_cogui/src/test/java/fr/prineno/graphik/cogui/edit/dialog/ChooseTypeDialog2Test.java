/*
 * Checks the type chooser and the relation signature dialog against a vocabulary that a project
 * environment reads from the animals resource file. In the first case a one-shot Swing timer plays
 * the user while the modal chooser is open. The second case drives the signature dialog directly
 * and saves after each change. `find` walks the dialog's component tree to reach the text field
 * and the OK button.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.project.DefaultProjectEnvironment;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The type chooser shown by "search type" and the signature dialog, on a vocabulary read from a
 * .cogxml file by the project.
 */
class ChooseTypeDialog2Test {

    /**
     * Depth-first search that returns the first component of the given type whose button text
     * equals `text`, or null when none matches. A non-null `text` casts the match to
     * `AbstractButton`, so it suits button types only.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return (T) child;
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    @Timeout(value = 30, unit = TimeUnit.SECONDS)
    void typingALabelPartAndOkReturnsTheIdOfTheMatchingType() throws Exception {
        DefaultProjectEnvironment pEnv = new DefaultProjectEnvironment(null, null);
        pEnv.load(new File(getClass().getResource("/animals.cogxml").toURI()));

        // A one-element array lets the lambda on the event thread store the dialog, so the test
        // thread can read its selection after `invokeAndWait` returns.
        ChooseTypeDialog2[] dialog = new ChooseTypeDialog2[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ChooseTypeDialog2(pEnv, Vocabulary.CONCEPT_TYPE, "ct_cat");
            // Once the modal dialog is up, the user types "DO" and presses OK.
            Timer user = new Timer(300, e -> {
                find(dialog[0].getContentPane(), JTextField.class, null).setText("DO");
                find(dialog[0].getContentPane(), AbstractButton.class, "OK").doClick();
            });
            // The timer fires once only, so the typing and the OK click happen a single time.
            user.setRepeats(false);
            user.start();
            // `setVisible` on the modal dialog blocks inside the event-thread task until OK closes
            // it. The modal loop keeps dispatching events, which is how the timer started above
            // gets to fire.
            dialog[0].setVisible(true);
        });

        // The chooser answers with the type's id, not the label part "DO" the user typed.
        assertEquals("ct_dog", dialog[0].getSelectedType());
    }

    @Test
    void aSignatureRowLeftWithoutTypesBecomesADatatypeRow() throws Exception {
        DefaultProjectEnvironment pEnv = new DefaultProjectEnvironment(null, null);
        pEnv.load(new File(getClass().getResource("/animals.cogxml").toURI()));
        pEnv.getVocabulary().addRelationType("rt_eats", "eats", "", "en");
        // The signature of `rt_eats` gets two arguments, `ct_cat` then `ct_animal`. The
        // `ArrayList` wrapper gives the vocabulary a mutable list rather than the fixed one
        // `List.of` returns.
        pEnv.getVocabulary().setConjunctiveSignature("rt_eats",
                new ArrayList<String[]>(List.of(new String[] { "ct_cat" }, new String[] { "ct_animal" })));
        SwingUtilities.invokeAndWait(() -> {
            RTSignatureDialog dialog = new RTSignatureDialog(pEnv, "rt_eats");
            dialog.saveSignature();
            // the user empties the second argument's type, then ticks its datatype box
            dialog.ctpanels.get("1").combos.get(0).setSelectedIndex(-1);
            dialog.saveSignature();
            // Row 1, column 0 of the table is the second argument's datatype box, set to true.
            dialog.jTable1.getModel().setValueAt(true, 1, 0);
            dialog.saveSignature();
        });
        // Argument index 1's first type must now be a datatype in the vocabulary.
        assertTrue(pEnv.getVocabulary().isDataType(pEnv.getVocabulary().getConjunctiveSignature("rt_eats").get(1)[0]));
    }
}
