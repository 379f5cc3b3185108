/*
 * Exports the displayed Cogui graph to the XFig 3.2 text format. encode writes the fixed header
 * and walks every cell view in the layout cache: containers become depth-ordered boxes, kind-of
 * edges become two-point arrowed lines and other edges become three-point lines with rotated
 * labels. Relation vertices become ellipses and other vertices become rectangles, each followed by
 * a text object, while ports are only counted. Objects are buffered in a string because the draw
 * methods assign user color numbers as they meet new colors, and those color definitions must be
 * printed before any object. The color table lives on the instance, so numbering carries over
 * between encode calls.
 */
package fr.prineno.graphik.cogui.edit.export;

import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.KindOfEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class FigEncoder {

    /**
     * Maps "#RRGGBB" strings to FIG user color numbers; insertion order makes encode print the
     * definitions in ascending number order.
     */
    private LinkedHashMap usercolor_index = new LinkedHashMap();

    /**
     * Scale from graph coordinates to FIG units: with 1200 units per inch, one graph unit becomes
     * 16 units, i.e. 1/75 inch. getFontSize and the text offsets also depend on it.
     */
    private double factor = 16;

    /**
     * Next color number to hand out; each unseen color takes the current value and then bumps it.
     */
    private int usercolor_num = 32; // 32 is the first user-definable color

    /**
     * Used only to ask displayed vertices and edges for their text.
     */
    private ICoguiProject project;

    public FigEncoder(ICoguiProject project) {
        this.project = project;
    }

    private String name_and_version = "#FIG 3.2";

    private String orientation = "Landscape";

    private String justification = "Center"; // Flush-Left, Flush-Right

    private String units = "Metric";

    private String papersize = "A4";

    private String magnification = "100.0";

    private String multiple_page = "Single";

    private String transparent_color = "-2";

    private String resolution_coord_system = "1200 2";

    /**
     * Precondition: non-leaf views must hold CoguiGraphCell, edge views CoguiEdgeGraphCell and
     * other non-port leaves CoguiGraphCell, otherwise the casts throw ClassCastException.
     */
    public void encode(CoguiJGraph jgraph, PrintStream os) {

        os.println(name_and_version); // header
        os.println(orientation);
        os.println(justification);
        os.println(units);
        os.println(papersize);
        os.println(magnification);
        os.println(multiple_page);
        os.println(transparent_color);
        os.println(resolution_coord_system); // 1200 => number of units per inch

        // Objects are held back here until every color in use has been registered by the draw
        // methods.
        String objects = "";
        int edgeCount = 0;
        int ports = 0;
        int vertices = 0;
        GraphLayoutCache cache = jgraph.getGraphLayoutCache();
        CellView[] views = cache.getAllDescendants(cache.getRoots());

        // Pre-decrement gives the first container depth 998 and each later one a smaller depth, so
        // later containers sit in front of earlier ones. Vertices (10), ovals (9) and text and
        // edges (0) are all in front of containers.
        int depth = 999;
        for (int i = 0; i < views.length; i++) {
            if (!views[i].isLeaf()) {// containers
                objects += drawContainer(jgraph, (CoguiGraphCell) views[i].getCell(), --depth) + "\n";
            } else if (views[i] instanceof EdgeView) {
                edgeCount++;
                EdgeView ev = (EdgeView) views[i];
                DisplayedEdge cnx = ((CoguiEdgeGraphCell) ev.getCell()).getEdge();
                if (cnx instanceof KindOfEdge) {
                    objects += drawArc2(jgraph, ev) + "\n";
                } else {
                    objects += drawLabeledEdge(jgraph, ev) + "\n";
                }
            } else if (views[i] instanceof PortView) {
                ports++;
            } else {
                // vertex
                VertexView vv = (VertexView) views[i];
                CoguiGraphCell cell = (CoguiGraphCell) vv.getCell();
                DisplayedVertex vertex = cell.getDisplayedVertex();
                if ((vertex instanceof RelationVertex)
                        || (vertex instanceof RelationTypeVertex)) {
                    objects += drawOval(cell) + "\n";
                } else {
                    objects += drawRect(cell) + "\n";
                }
            }
        }

        // classtype or relationtype line
        if (jgraph.getSplitCoord()>=0) {
            objects+=drawSplitLine(jgraph);
        }

        // write user color definition
        Iterator i = usercolor_index.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            Integer num = (Integer) usercolor_index.get(key);
            os.println("0 " + num + " " + key);
        }
        os.print(objects);
    }

    /**
     * Falls back from foreground to line color; if both are null, getRGBColorString dereferences
     * null and throws NullPointerException.
     */
    private int getForegroundColor(DefaultGraphCell cell) {
        Color c = GraphConstants.getForeground(cell.getAttributes());
        if (c == null) {
            c = GraphConstants.getLineColor(cell.getAttributes());
        }
        Integer num_color = (Integer) usercolor_index.get(getRGBColorString(c));
        if (num_color != null) {
            return num_color.intValue();
        } else {
            // Example: the first unseen color is stored as 32, the counter becomes 33 and 32 is
            // returned.
            usercolor_index.put(getRGBColorString(c), new Integer(usercolor_num));
            usercolor_num++;
            return usercolor_num - 1;
        }
    }

    /**
     * Lookup order is border color, then line color, then foreground; the same registration scheme
     * as getForegroundColor follows.
     */
    private int getBorderColor(DefaultGraphCell cell) {
        Color c = GraphConstants.getBorderColor(cell.getAttributes());
        if (c == null) {
            c = GraphConstants.getLineColor(cell.getAttributes());
        }
        if (c == null) {
            System.err.println("pb border color not defined in DisplayedVertex sub class");
            c = GraphConstants.getForeground(cell.getAttributes());
        }
        Integer num_color = (Integer) usercolor_index.get(getRGBColorString(c));
        if (num_color != null) {
            return num_color.intValue();
        } else {
            usercolor_index.put(getRGBColorString(c), new Integer(usercolor_num));
            usercolor_num++;
            return usercolor_num - 1;
        }
    }

    /**
     * A missing background maps to 7 without being added to the user color table.
     */
    private int getBackgroundColor(DefaultGraphCell cell) {
        Color c = GraphConstants.getBackground(cell.getAttributes());
        if (c == null) {
            return 7; // white
        }
        Integer num_color = (Integer) usercolor_index.get(getRGBColorString(c));
        if (num_color != null) {
            return num_color.intValue();
        } else {
            usercolor_index.put(getRGBColorString(c), new Integer(usercolor_num));
            usercolor_num++;
            return usercolor_num - 1;
        }
    }

    /**
     * getRGB packs ARGB; for an opaque color, toHexString gives eight digits and substring(2)
     * drops the alpha byte, e.g. 0xFFFF0000 becomes "#FF0000".
     */
    private String getRGBColorString(Color c) {
        return "#" + Integer.toHexString(c.getRGB()).toUpperCase().substring(2);
    }

    /**
     * Any dash pattern at all yields 1 (dashed); otherwise 0 (solid). The actual pattern values
     * are not carried over.
     */
    private int getLineStyle(DefaultGraphCell cell) {
        if (GraphConstants.getDashPattern(cell.getAttributes()) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Ellipse object at depth 9, so it lies in front of rectangles at depth 10. Example: bounds
     * (10,20,40,30) give center 400 560, radii 320 240, corners 160 320 and 800 800. The vertex
     * label follows on the next line.
     */
    private String drawOval(DefaultGraphCell cell) {
        String s = "1 1 ";
        s += " " + getLineStyle(cell);
        s += " 2";
        s += " " + getBorderColor(cell);
        s += " " + getBackgroundColor(cell);
        s += " 9";
        s += " 1";
        s += " 20";
        s += " 6.40";
        s += " 1";
        s += " 0";
        Rectangle2D rect = GraphConstants.getBounds(cell.getAttributes());
        int center_x = (int) (rect.getCenterX() * factor);
        int center_y = (int) (rect.getCenterY() * factor);
        int radius_x = (int) ((rect.getWidth() * factor) / 2.);
        int radius_y = (int) ((rect.getHeight() * factor) / 2.);
        int start_x = (int) (rect.getMinX() * factor);
        int start_y = (int) (rect.getMinY() * factor);
        int end_x = (int) (rect.getMaxX() * factor);
        int end_y = (int) (rect.getMaxY() * factor);
        s += " " + center_x + " " + center_y + " " + radius_x + " " + radius_y + " " + start_x + " " + start_y + " "
                + end_x + " " + end_y;
        s += "\n" + drawVertexText((CoguiGraphCell) cell);
        return s;
    }

    /**
     * Draws a kind-of edge as a straight line with a forward arrow, using only the two end points
     * of the view. Because the view's last point is written first, the arrowhead lands on the
     * view's point 0.
     */
    private String drawArc2(JGraph jgraph, EdgeView view) {
        String s = "2 1 ";
        s += " " + getLineStyle((DefaultGraphCell) view.getCell());
        s += " 2";
        s += " 0 0";
        s += " 0"; // depth
        s += " 1";
        s += " 20";
        s += " 6.40";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 1"; // forward arrow
        s += " 0"; // backward arrow
        s += " 2\n"; // number of points
        s += " 1"; // arrow type
        s += " 0"; // arrow style
        s += " 2"; // arrow thickness
        // 10 graph units scaled, i.e. 160 FIG units, for both arrow width and height.
        s += " " + (int) (10. * factor); // arrow width
        s += " " + (int) (10. * factor); // arrow height
        s += "\n";

        /*
         * arc cell indicates start and end point of arcs
         * only the begining and the ending values of the arc are used
         */
        Point2D last_point=view.getPoint(0);
        Point2D first_point = view.getPoint(view.getPointCount()-1);
        int x1 = (int) (first_point.getX()*factor);
        int y1 = (int) (first_point.getY()*factor);
        int x2 = (int) (last_point.getX()*factor);
        int y2 = (int) (last_point.getY()*factor);        
        s += "\t"+x1 +" "+y1 +" "+x2+" "+y2+"\n";
        return s;
    }

    private String drawArc(JGraph jgraph, EdgeView view) {
        CoguiEdgeGraphCell arc = (CoguiEdgeGraphCell) view.getCell();
        String s = "5 1 ";
        s += " " + getLineStyle(arc);
        s += " 2";
        s += " " + getForegroundColor(arc);
        s += " " + getForegroundColor(arc);
        s += " 0";
        s += " 1";
        s += " -1";
        s += " 6.40";
        s += " 0";
        s += " 0";
        s += " 1";
        s += " 0";
        Rectangle2D rect = jgraph.getCellBounds(arc);
        float center_x = (int) (rect.getCenterX() * factor);
        float center_y = (int) (rect.getCenterY() * factor);
        Point2D last_point = view.getPoint(0);
        Point2D first_point = view.getPoint(view.getPointCount() - 1);
        int x1 = (int) (first_point.getX() * factor);
        int y1 = (int) (first_point.getY() * factor);
        int x3 = (int) (last_point.getX() * factor);
        int y3 = (int) (last_point.getY() * factor);
        int x2, y2;
        if (view.getPointCount() == 3) {
            x2 = (int) (view.getPoint(1).getX() * factor);
            y2 = (int) (view.getPoint(1).getY() * factor);
        } else if (view.getPointCount() == 4) {
            x2 = (int) ((view.getPoint(2).getX() + view.getPoint(1).getX()) * factor) / 2;
            y2 = (int) ((view.getPoint(2).getY() + view.getPoint(1).getY()) * factor) / 2;
        } else {
            x2 = (x1 + x3) / 2;
            y2 = (y1 + y3) / 2;
        }
        s += " " + center_x + " " + center_y + " " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3
                + "\n";
        s += " 1"; // arrow type
        s += " 0"; // arrow style
        s += " 2"; // arrow thickness
        s += " " + (int) (10. * factor); // arrow width
        s += " " + (int) (10. * factor); // arrow height
        return s;
    }

    /**
     * Always writes exactly three points. The middle point is the single inner point when the view
     * has three points, or the midpoint of the two inner points when it has four. For two, five or
     * more points, it is the midpoint of the end points. Example: view points
     * (0,0),(10,0),(10,20),(0,20) give middle 160 160. End points are swapped as in drawArc2, and
     * no arrows are drawn.
     */
    private String drawLabeledEdge(JGraph jgraph, EdgeView view) {
        CoguiEdgeGraphCell arc = (CoguiEdgeGraphCell) view.getCell();
        String s = "2 1 ";
        s += " " + getLineStyle(arc);
        s += " 2";
        s += " " + getForegroundColor(arc);
        s += " " + getForegroundColor(arc);
        s += " 0";
        s += " 1";
        s += " -1";
        s += " 6.40";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 3\n"; // number of points
        jgraph.getCellBounds(arc);
        Point2D last_point=view.getPoint(0);
        Point2D first_point = view.getPoint(view.getPointCount()-1);
        int x1 = (int) (first_point.getX()*factor);
        int y1 = (int) (first_point.getY()*factor);
        int x3 = (int) (last_point.getX()*factor);
        int y3 = (int) (last_point.getY()*factor);        
        int x2, y2;
        if (view.getPointCount() == 3) {
            x2 = (int) (view.getPoint(1).getX() * factor);
            y2 = (int) (view.getPoint(1).getY() * factor);
        } else if (view.getPointCount() == 4) {
            x2 = (int) ((view.getPoint(2).getX() + view.getPoint(1).getX()) * factor) / 2;
            y2 = (int) ((view.getPoint(2).getY() + view.getPoint(1).getY()) * factor) / 2;
        } else {
            x2 = (x1 + x3) / 2;
            y2 = (y1 + y3) / 2;
        }
        s += "\t" + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3;
        s += "\n" + drawEdgeText(jgraph, (CoguiEdgeGraphCell) view.getCell(), view);
        return s;
    }

    /**
     * Closed polyline of five points whose last repeats the first, at depth 10. Width and height
     * are scaled and truncated separately from the origin, so x2 is x1 plus the truncated scaled
     * width.
     */
    private String drawRect(DefaultGraphCell cell) {
        String s = "2 2 ";

        s += " " + getLineStyle(cell);
        s += " 2";
        s += " " + getBorderColor(cell);
        s += " " + getBackgroundColor(cell);
        s += " 10";
        s += " 1";
        s += " 20";
        s += " 6.40"; // style val
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 5\n"; // number of points
        Rectangle2D rect = GraphConstants.getBounds(cell.getAttributes());
        int x1 = (int) (rect.getX() * factor);
        int y1 = (int) (rect.getY() * factor);
        int x2 = x1 + (int) (rect.getWidth() * factor);
        int y2 = y1;
        int x3 = x2;
        int y3 = y1 + (int) (rect.getHeight() * factor);
        int x4 = x1;
        int y4 = y3;
        int x5 = x1;
        int y5 = y1;
        s += " " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3 + " " + x4 + " " + y4 + " " + x5 + " "
                + y5;
        s += "\n" + drawVertexText((CoguiGraphCell) cell);

        return s;
    }

    /**
     * Keeps 12 points at the default factor 16; e.g. factor 8 would give 6.
     */
    private double getFontSize() {
        // taking 12 for a 16 factor
        return Math.round(12 * factor / 16);
    }

    /**
     * Center-justified text at the vertex center. The height and width fields are the scaled
     * bounds written as doubles. The baseline is dropped 4.5 graph units (72 FIG units) below the
     * center so the text sits roughly in the middle.
     */
    private String drawVertexText(CoguiGraphCell cell) {
        String s = "4 1";
        s += " " + getForegroundColor(cell);
        s += " 0"; // depth
        s += " 0"; // penstyle
        s += " 18"; // font = Helvetica Bold
        s += " " + getFontSize(); // fontsize
        s += " 0.0"; // angle
        s += " 0"; // font flags
        Rectangle2D rect = GraphConstants.getBounds(cell.getAttributes());
        int center_x = (int) (rect.getCenterX() * factor);
        int center_y = (int) (rect.getCenterY() * factor);
        s += " " + (rect.getHeight() * factor);
        s += " " + (rect.getWidth() * factor);
        s += " " + center_x + " " + (center_y + (int) (4.5 * factor));
        String s2 = cell.getDisplayedVertex().displayText(project);
        // "\\001" emits the four characters backslash, 0, 0, 1, which end a FIG text string.
        s += " " + transformSpecialChar(s2) + "\\001";
        return s;
    }

    /**
     * Text rotated to follow the edge and pushed 4 graph units off its center, using the view's
     * end points only.
     */
    private String drawEdgeText(JGraph jgraph, CoguiEdgeGraphCell cell, EdgeView view) {
        String s = "4 1";
        s += " " + getForegroundColor(cell);
        s += " 0"; // depth
        s += " 0"; // penstyle
        s += " 18"; // font = Helvetica Bold
        s += " " + getFontSize(); // fontsize
        // angle
        Point2D p1 = view.getPoint(0);
        Point2D p2 = view.getPoint(view.getPointCount() - 1);
        // Swapping ensures p1.x >= p2.x, so the label is never upside down whichever way the edge
        // was drawn.
        if (p1.getX() < p2.getX()) {
            Point2D p = p1;
            p1 = p2;
            p2 = p;
        }
        // Arguments are (dx, dy), not (dy, dx). Example: p1=(100,50), p2=(0,50) give atan2(-100,0)
        // = -PI/2, which becomes 0, i.e. horizontal text. A vertical edge gives atan2(0,dy) = 0,
        // which becomes PI/2.
        double radian = Math.atan2((p2.getX() - p1.getX()), (p2.getY() - p1.getY()));
        radian += Math.PI / 2;
        if (radian > 2 * Math.PI) {
            radian -= 2 * Math.PI;
        }
        s += " " + radian;
        s += " 0"; // font flags
        Rectangle2D rect = jgraph.getCellBounds(cell);
        int center_x = (int) (rect.getCenterX() * factor);
        int center_y = (int) (rect.getCenterY() * factor);
        // Compound assignment truncates back to int. For a horizontal edge (radian 0), x is
        // unchanged and y decreases by 64, lifting the label above the line.
        center_x -= Math.sin(radian) * 4 * factor;
        center_y -= Math.cos(radian) * 4 * factor;

        s += " " + (rect.getHeight() * factor);
        s += " " + (rect.getWidth() * factor);
        s += " " + center_x + " " + center_y;
        String s2 = cell.getEdge().displayText(project);
        s += " " + transformSpecialChar(s2) + "\\001";
        return s;
    }

    /**
     * Characters above 127 become a backslash plus their octal code, e.g. 'é' (233) becomes \351;
     * ASCII characters pass through unchanged.
     */
    private String transformSpecialChar(String s) {
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            int cnum = s.charAt(i);
            if (cnum > 127) {
                result += "\\" + Integer.toOctalString(cnum);
            } else {
                result += s.charAt(i);
            }
        }
        return result;
    }

    /**
     * Same five-point box as drawRect, but it takes its depth from encode and its bounds from
     * jgraph.getCellBounds rather than the cell attributes. Its label is drawn by
     * drawContainerText.
     */
    private String drawContainer(JGraph jgraph, CoguiGraphCell cell, int depth) {
        String s = "2 2 ";
        s += " " + getLineStyle(cell);
        s += " 2";
        s += " " + getBorderColor(cell);
        s += " " + getBackgroundColor(cell);
        s += " " + depth;
        s += " 1";
        s += " 20";
        s += " 6.40"; // style val
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 0";
        s += " 5\n"; // number of points
        Rectangle2D rect = jgraph.getCellBounds(cell);
        int x1 = (int) (rect.getX() * factor);
        int y1 = (int) (rect.getY() * factor);
        int x2 = x1 + (int) (rect.getWidth() * factor);
        int y2 = y1;
        int x3 = x2;
        int y3 = y1 + (int) (rect.getHeight() * factor);
        int x4 = x1;
        int y4 = y3;
        int x5 = x1;
        int y5 = y1;
        s += " " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3 + " " + x4 + " " + y4 + " " + x5 + " "
                + y5;
        s += "\n" + drawContainerText(jgraph, cell);
        return s;
    }

    /**
     * Left-justified (type 4 0) title anchored 5 graph units right of and 15 below the container's
     * top-left corner. The height field is fixed at 150 graph units rather than taken from the
     * bounds.
     */
    private String drawContainerText(JGraph jgraph, CoguiGraphCell cell) {
        String s = "4 0";
        s += " " + getForegroundColor(cell);
        s += " 0"; // depth
        s += " 0"; // penstyle
        s += " 18"; // font = Helvetica Bold
        s += " " + getFontSize(); // fontsize
        s += " 0.0"; // angle
        s += " 0"; // font flags
        Rectangle2D rect = jgraph.getCellBounds(cell);
        int center_x = (int) ((rect.getMinX() + 5) * factor);
        int center_y = (int) ((rect.getMinY() + 15) * factor);
        s += " " + (150 * factor);
        s += " " + (rect.getWidth() * factor);
        s += " " + center_x + " " + center_y;
        String s2 = cell.getDisplayedVertex().displayText(project);
        s += " " + transformSpecialChar(s2) + "\\001";
        return s;
    }
    
    /**
     * Dash-dotted two-point line at depth 0 across the whole component, at the split coordinate
     * scaled by factor.
     */
    private String drawSplitLine(CoguiJGraph jgraph) {
        String s = "2 1 ";
        s+=" 3";  //dash-dotted line
        s+=" 2";
        s+=" 0 0";
        s+=" 0"; // depth
        s+=" 1";
        s+=" 20";
        s+=" 6.40";
        s+=" 0";
        s+=" 0";
        s+=" 0";
        s+=" 0";
        s+=" 0";
        s+=" 2\n"; // number of points
        
        int splitcoord = (int)(jgraph.getSplitCoord()*factor);
        // HORIZONTAL draws at y = split from x 0 to the component width, e.g. split 200 gives y
        // 3200. VERTICAL draws at x = split from y 0 to the component height. Any other
        // orientation appends no points.
        switch(jgraph.getSplitOrientation()) {
        case SwingConstants.HORIZONTAL: 
            s+=" 0 "+splitcoord;
            s+=" "+(int) (jgraph.getSize().getWidth()*factor)+" "+splitcoord;
            break;
        case SwingConstants.VERTICAL:
            s+=" "+splitcoord +" 0";
            s+=" "+splitcoord+" "+(int) (jgraph.getSize().getHeight()*factor);
            break;
        default:
            break;
        }      
        return s;
    }
}
