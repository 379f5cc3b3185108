/*
 * Lays out the graph editor's cells as left-to-right Sugiyama layers, spacing them from the
 * largest cell bounds in the model. It then installs the Cogui cell view factory on the layout
 * cache. Nothing happens when the component is not a JGraph or the model is empty.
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

public class SugiyamaHorizontalArrangement extends GraphArrangement {

    public SugiyamaHorizontalArrangement() {
        super("sugiyama_horizontal");
    }

    @Override
    public void arrange(Component c) {
        if((c instanceof JGraph) == false) {
            return;
        }

        SugiyamaLayoutAlgorithm algo = new SugiyamaLayoutAlgorithm();
        algo.setVertical(false);

        Object[] cells = DefaultGraphModel.getAll(((CoguiJGraph) c).getModel());

        if(cells.length == 0) {
            return;
        }

        // These floors of 20 high and 40 wide hold when no cell has bounds, or when every cell is
        // smaller.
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
            // Cells that are not CoguiGraphCell are always laid out; CoguiGraphCell ones only when
            // isFixed returns false. Fixed cells still count toward the size maxima.
            if((cell instanceof CoguiGraphCell) == false
                    || !isFixed((CoguiGraphCell) cell))
                vcells.addElement(cell);
        }
        // Example: a tallest cell of 60 and a widest of 100 give a height of (60+10)*1.25 = 87.5
        // and a width of (100+10)*1.15 = 126.5, truncated to 87 and 126. With vertical off, the
        // height separates cells inside a layer and the width separates layers.
        maxHeight += 10;
        maxHeight *= 1.25;
        maxWidth += 10;
        maxWidth *= 1.15;

        algo.setSpacing(new Point((int) maxWidth, (int) maxHeight));

        JGraphLayoutAlgorithm.applyLayout((JGraph) c, algo, vcells.toArray(), null);
        ((JGraph) c).getGraphLayoutCache().setFactory(new CoguiCellViewFactory());
    }
}
