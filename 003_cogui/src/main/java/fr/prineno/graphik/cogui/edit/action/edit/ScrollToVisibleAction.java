/*
 * Fits the current edition's view to its vertices. It computes the bounding box of all vertex
 * positions and picks a scale at which the box fits the visible area, never zooming above 1.
 * Finally it scrolls the box into view.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ScrollToVisibleAction extends EditorAction {
    protected static final ImageIcon zoomResetIcon = IconFactory
            .getImageIcon("collapse.gif");

    private static final String nameAction = "Adjust scale to visible";

    private static final String shortDescAction = "Scroll and adjust scale to visible";

    private static final String longDescAction = "Scroll and adjust scale to visible";

    private static final int mnemonicAction = KeyEvent.VK_A;

    /**
     * Passes null as the attached edition.
     */
    public ScrollToVisibleAction(ICoguiProject pEnv) {
        this(pEnv, null);
    }

    public ScrollToVisibleAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
        super(pEnv, attached_ed);
        putValue(Action.NAME, nameAction);
        putValue(Action.SMALL_ICON, zoomResetIcon);
        putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        putValue(Action.LONG_DESCRIPTION, longDescAction);
        putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
    }

    public void updateState() {
        setEnabled(getEdition() != null);
    }

    public void actionPerformed(ActionEvent evt) {
        JGraphEdition edition = getEdition();

        if (edition != null) {
            Rectangle2D rect = null;
            Rectangle2D rect2;

            for (DisplayedVertex dv : edition.getAllVertices()) {
                rect2 = edition.getVertexPosition(dv);
                if (rect == null) {
                    // The first position is cloned because union writes its result into rect;
                    // without the copy, the rectangle returned for the first vertex would be
                    // changed.
                    rect = (Rectangle2D) rect2.clone();
                } else {
                    Rectangle2D.union(rect, rect2, rect);
                }
            }

            // rect stays null when there are no vertices, and then the scale and scroll position
            // are left as they are.
            if (rect != null) {
                Rectangle rVisible = edition.getVisibleRect();

                // Dividing the visible size by the scale gives it in graph units, truncated to
                // int.
                int h = new Double(rVisible.height / edition.getScale())
                        .intValue();
                int w = new Double(rVisible.width / edition.getScale())
                        .intValue();
                rVisible.setSize(h, w);
                double scale = -1, scale2;

                // Each ratio is the scale at which the box fills one dimension, and the smaller
                // one fits both. Example: at scale 2 with h 300 and w 400, a box 600 high and 200
                // wide gives 1.0 and 4.0, so 1.0 is kept.
                scale = edition.getScale() * h / rect.getHeight();
                scale2 = edition.getScale() * w / rect.getWidth();

                if (scale2 < scale) {
                    scale = scale2;
                }

                // Capped at 1 so that small graphs are never magnified.
                if (scale > 1) {
                    scale = 1;
                }

                // A zero result, such as when h or w truncates to 0, leaves the scale unchanged.
                if (scale > 0) {
                    edition.setScale(scale);
                }

                // The bounds are converted to an integer Rectangle, which is what
                // scrollRectToVisible takes.
                Rectangle r = rect.getBounds();
                edition.scrollRectToVisible(r);
            }
        }
    }
}
