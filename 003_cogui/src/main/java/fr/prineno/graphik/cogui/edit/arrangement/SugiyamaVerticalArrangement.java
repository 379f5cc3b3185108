/*
 * Works like the horizontal arrangement but with top-to-bottom layers. It measures the largest
 * cell bounds, lays out the non-fixed cells with a Sugiyama layout spaced from those bounds, then
 * installs the Cogui cell view factory.
 */
package fr.prineno.graphik.cogui.edit.arrangement;

import fr.prineno.graphik.cogui.edit.edition.CoguiCellViewFactory;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;

public class SugiyamaVerticalArrangement extends GraphArrangement {

    public SugiyamaVerticalArrangement() {
        super("sugiyama_vertical");
    }

    @Override
    public void arrange(Component c) {
        if((c instanceof JGraph) == false) {
            return;
        }

        SugiyamaLayoutAlgorithm algo = new SugiyamaLayoutAlgorithm();
        algo.setVertical(true);

        Object[] cells = DefaultGraphModel.getAll(((CoguiJGraph) c).getModel());

        if(cells.length == 0) {
            return;
        }

        // These minimums apply when no cell bounds exceed them.
        double maxHeight = 20;
        double maxWidth = 40;
        Vector<DefaultGraphCell> vcells = new Vector<DefaultGraphCell>();
        Rectangle2D rect;

        for (int i = 0; i < cells.length; i++) {
            DefaultGraphCell cell = (DefaultGraphCell) cells[i];
            rect = GraphConstants.getBounds(cell.getAttributes());
            if(rect != null) {
                if(rect.getHeight() > maxHeight)
                    maxHeight = rect.getHeight();
                if(rect.getWidth() > maxWidth)
                    maxWidth = rect.getWidth();
            }
            if((cell instanceof CoguiGraphCell) == false
                    || !isFixed((CoguiGraphCell) cell))
                vcells.addElement(cell);
        }
        // Example: a tallest cell of 30 and a widest of 80 give a spacing height of 60 and a width
        // of 100. In vertical mode the width separates cells within a layer and the height
        // separates layers.
        maxHeight *= 2;
        maxWidth *= 1.25;

        algo.setSpacing(new Point((int) maxWidth, (int) maxHeight));

        // Fixed cells are left out of the array, so the layout moves only the others.
        JGraphLayoutAlgorithm.applyLayout((JGraph) c, algo, vcells.toArray(), null);
        ((JGraph) c).getGraphLayoutCache().setFactory(new CoguiCellViewFactory());
    }
}
