package fr.prineno.graphik.cogui.edit.util;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Toolbar button for an action: a thin margin, and only the icon when the action has one (its
 * name stays in the tooltip when no description is given).
 */
public class SmallButton extends JButton {

	public SmallButton(Action action) {
		super(action);
		setMargin(new Insets(1, 1, 1, 1));
		setFocusable(false);
		if (getIcon() != null) {
			setHideActionText(true);
			if (getToolTipText() == null)
				setToolTipText((String) action.getValue(Action.NAME));
		}
	}
}
