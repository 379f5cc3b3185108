/*
 * Opens a color chooser that sets a concept type's color in the vocabulary model, either from a
 * diagram widget or from a tree node's popup. One constructor is given the component, widget, type
 * and model; the other reads the type and model from the node's lookup and leaves widget and
 * component null. On OK the color is stored by type id, a widget's scene is refreshed if there is
 * one, and the color is kept in a static field shared by every instance.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTWidget;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.netbeans.api.visual.model.ObjectScene;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

/**
 * Change the color of a concept type
 *
 */
public final class ChangeCTColorAction extends AbstractAction implements Presenter.Popup {

	private final ConceptType conceptType;
	private final VocModel vmodel;
	private final CTWidget widget;
	private final JComponent comp;
	/**
	 * Null until a chooser is first confirmed; read through getLastColor.
	 */
	private static Color lastColor = null;

	public ChangeCTColorAction(JComponent comp, CTWidget widget, ConceptType ct, VocModel vmodel) {
		this.vmodel = vmodel;
		this.conceptType = ct;
		this.widget = widget;
		this.comp = comp;
		putValue(NAME, "Change color...");
	}

	public ChangeCTColorAction(Node node) {
		this.vmodel = node.getLookup().lookup(VocModel.class);
		this.conceptType = node.getLookup().lookup(ConceptType.class);
		this.comp = null;
		this.widget = null;
		putValue(NAME, "Change color...");
	}

	public static Color getLastColor() {
		return lastColor;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Falls back to the widget theme's default colour when the type has no stored colour and a widget is present.
		Color bcolor = vmodel.getCTColor(conceptType) == null ? (widget == null ? null : widget.getTheme().getDefaultColor()) : vmodel.getCTColor(conceptType);
		final JColorChooser colorChooser = new JColorChooser();

		// This listener runs only on OK; cancel is given no listener, so the stored color stays
		// unchanged.
		ActionListener okListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				vmodel.setCTColor(conceptType.getId(), colorChooser.getColor());
				if (widget != null) {
					((ObjectScene) widget.getScene()).setSelectedObjects(new HashSet<String>());
					widget.revalidate();
					widget.getScene().validate();
				}
				lastColor = colorChooser.getColor();
			}
		};
		JDialog dialog = JColorChooser.createDialog(comp, "Change color", true, colorChooser, okListener, null);

		colorChooser.setColor(bcolor);

		dialog.setLocationRelativeTo(comp);
		dialog.setVisible(true);
	}

	@Override
	public JMenuItem getPopupPresenter() {
		// Each call returns a new menu item bound to this same action.
		return new JMenuItem(this);
	}
}
