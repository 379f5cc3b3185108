package fr.prineno.graphik.cogui.edit.util;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Typing completion for a combo box: the combo becomes editable and, as the user types at the end
 * of its text, the rest of the first item that starts with that text (whatever the case) is
 * appended and selected, so the next key replaces it. The typed part keeps the user's case; the
 * selection is only made when the user commits the text.
 */
public final class AutoCompletion extends KeyAdapter {

    private final JComboBox<?> comboBox;

    private AutoCompletion(JComboBox<?> comboBox) {
        this.comboBox = comboBox;
    }

    public static void enable(JComboBox<?> comboBox) {
        comboBox.setEditable(true);
        Component editor = comboBox.getEditor().getEditorComponent();
        if (editor instanceof JTextComponent) {
            editor.addKeyListener(new AutoCompletion(comboBox));
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) {
            return;
        }
        JTextComponent text = (JTextComponent) e.getComponent();
        String typed = text.getText();
        if (typed.isEmpty() || text.getCaretPosition() != typed.length()) {
            return;
        }
        String match = lookup(typed);
        if (match != null && match.length() > typed.length()) {
            text.setText(typed + match.substring(typed.length()));
            text.setCaretPosition(text.getText().length());
            text.moveCaretPosition(typed.length());
            if (comboBox.isShowing() && !comboBox.isPopupVisible()) {
                comboBox.setPopupVisible(true);
            }
        }
    }

    /**
     * The first item whose text starts with the given prefix, ignoring case, or null.
     */
    private String lookup(String prefix) {
        ComboBoxModel<?> model = comboBox.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            if (item != null) {
                String s = item.toString();
                if (s.regionMatches(true, 0, prefix, 0, prefix.length())) {
                    return s;
                }
            }
        }
        return null;
    }
}
