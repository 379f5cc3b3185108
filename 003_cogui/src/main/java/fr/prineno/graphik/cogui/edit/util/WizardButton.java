/*
 * Compact icon-only "..." button with a tooltip that never takes focus and is never the dialog's
 * default button; reporting a preferred height of 0 lets the layout take its height from
 * neighbouring components.
 */
package fr.prineno.graphik.cogui.edit.util;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

public class WizardButton extends JButton {

	public WizardButton(String tooltip) {
		super();

		this.setMargin(new Insets(0, 0, 0, 0));
		this.setDefaultCapable(false);
		this.setFocusPainted(false);
		this.setFocusable(false);
		this.setToolTipText(tooltip);
		this.setText(null);
		this.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		size.height = 0;
		return size;
	}

}
