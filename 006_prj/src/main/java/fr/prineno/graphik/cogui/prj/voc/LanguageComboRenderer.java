package fr.prineno.graphik.cogui.prj.voc;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Draws an ISO 639-1 language code of a combo box as its flag and its English name, the code
 * itself when the language is not in the table of {@link Languages}.
 */
public class LanguageComboRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String code = (String) value;
        String name = Languages.getLanguageName(code);
        setText(name == null ? code : name + " (" + code + ")");
        Icon flag = Languages.getFlagIcon(code);
        setIcon(flag == null ? Languages.getNoFlagIcon() : flag);
        return this;
    }
}
