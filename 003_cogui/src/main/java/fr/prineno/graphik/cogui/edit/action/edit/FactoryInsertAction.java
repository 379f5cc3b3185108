/*
 * Inserts a new vertex produced by a factory into the current edition. Its name, tooltip, icon and
 * command key come from the factory. The action is enabled only for an editable edition. Each
 * insertion goes at a fixed point given at construction or, when none was given, at a point
 * computed by getInsertPoint. That point moves step by step across the visible area, so repeated
 * inserts do not stack.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class FactoryInsertAction extends EditorAction {
	protected IGObjectFactory factory;

	/**
	 * When non-null, every insertion uses this same point and the offsets below are never changed.
	 */
	private Point insertPoint;

	private int decalage = 0;

	private int decalageX = 0;

	public FactoryInsertAction(ICoguiProject pEnv,
			JGraphEdition attached_ed, IGObjectFactory factory) {
		this(pEnv, attached_ed, factory, null);
	}

	public FactoryInsertAction(ICoguiProject pEnv,
			IGObjectFactory factory) {
		this(pEnv, factory, null);
	}

	public FactoryInsertAction(ICoguiProject pEnv,
			IGObjectFactory factory, Point point) {
		this(pEnv, null, factory, point);
	}

	public FactoryInsertAction(ICoguiProject pEnv,
			JGraphEdition attached_ed, IGObjectFactory factory,
			Point point) {
		super(pEnv, attached_ed);
		this.factory = factory;
		this.insertPoint = point;

		// The factory's insert string serves as the name, short description and long description.
		// The command key is the factory's string form.
		putValue(Action.NAME, factory.getInsertString());
		if(factory.getInsertIcon()==null){
			System.out.println(factory.getClass());
		}
		else putValue(Action.SMALL_ICON, new ImageIcon(factory.getInsertIcon()));
		putValue(Action.SHORT_DESCRIPTION, factory.getInsertString());
		putValue(Action.LONG_DESCRIPTION, factory.getInsertString());
		putValue(Action.ACTION_COMMAND_KEY, "" + factory);
	}

	/**
	 * Update the state of the action.
	 */
	public void updateState() {
		setEnabled(getEdition() != null && getEdition()
				.isEditable());
	}

	protected Point getInsertPoint() {
		if (insertPoint == null) {
			if (getEdition() != null) {
				CoguiJGraph graph = 
						(CoguiJGraph) getEdition()
						.getComponent();
				Rectangle visibleRect = graph.getVisibleRect();
				// With a visible area starting at (0,0) and 300 pixels high, successive points are
				// (10,10), (20,20) and so on down a diagonal. After the point at offset 300, the
				// offset becomes 310, which exceeds 300. It resets to 0 and decalageX grows by 50,
				// so the next point is (60,10).
				Point newInsertPoint = new Point(
						10 + decalage + (int) visibleRect.getX() + decalageX,
						(int) visibleRect.getY() + 10 + decalage);

				decalage += 10;
				if (decalage > visibleRect.getHeight()) {
					decalage = 0;
					decalageX += 50;
				}
				return newInsertPoint;
			} else {
				// Without an edition the fixed point (10,10) is returned and the offsets are left
				// unchanged.
				return new Point(10, 10);
			}
		}
		return insertPoint;
	}

	public void actionPerformed(ActionEvent e) {
		JGraphEdition edition = getEdition();
		// The editable check is repeated because actionPerformed can be invoked without
		// updateState having run.
		if (edition != null && getEdition().isEditable()) {
			edition.insertVertex(factory, getInsertPoint());
		}
	}
}
