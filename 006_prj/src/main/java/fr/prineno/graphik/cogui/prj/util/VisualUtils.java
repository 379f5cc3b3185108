package fr.prineno.graphik.cogui.prj.util;

import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.RelationType;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;

import org.netbeans.api.visual.model.ObjectScene;
import org.netbeans.api.visual.widget.Widget;

public class VisualUtils {

    /**
     * The method sets the view of the window on the commputed widget
     * @param w the widget
     */
    public static void scrollToVisible(Widget w) {
        scrollToVisible(new Widget[]{w});
    }

    /**
     * Creates a new rectangle by performing a union of the given rectangles.
     * @param rects the list of rectangles to be merged together
     * @return the smallest rectangle containing the specified rectangles
     */
    public static Rectangle add(List<Rectangle> rects) {
        // No union exists for zero rectangles, so callers must pass at least one.
        if (rects.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // The first rectangle is copied so that add() never modifies the caller's rectangles.
        Rectangle unionRectangle = new Rectangle(rects.get(0));
        for (int i = 1; i < rects.size(); i++) {
            unionRectangle.add(rects.get(i));
        }
        return unionRectangle;
    }

    /**
     * Set the view around the list of widgets
     * @param widgets  the lists of widgets
     */
    public static void scrollAndZoomToVisible(List<Widget> widgets) {
        scrollAndZoomToVisible(widgets.toArray(new Widget[widgets.size()]));
    }

    /**
     * Set the view around the list of widgets
     * @param widgets the array of widgets
     */
    public static void scrollAndZoomToVisible(Widget[] widgets) {
        // An empty array does nothing. The view and zoom come from the first widget's scene.
        if (widgets.length >= 1) {
            Widget w = widgets[0];
            JComponent view = w.getScene().getView();

            Rectangle screenRect = view.getVisibleRect();

            Rectangle selectRect;
            if (widgets.length == 0) {
                selectRect = w.getScene().getBounds();
            } else {
                Rectangle2D rect = null;
                for (Widget widget : widgets) {
                    Rectangle sizeRect = widget.getPreferredBounds();
                    Point p = widget.getLocation();
                    // Each widget's box is its location combined with its preferred width and
                    // height.
                    Rectangle2D rect2 = new Rectangle2D.Double(p.x, p.y, sizeRect.width, sizeRect.height);
                    if (rect == null) {
                        rect = (Rectangle2D) rect2.clone();
                    } else {
                        Rectangle2D.union(rect, rect2, rect);
                    }
                }
                selectRect = rect.getBounds();
            }

            // The smaller of the two ratios is kept so the selection fits both across and down.
            // For example, a view of 800x600 and a selection of 1600x400 give 0.5 and 1.5, so 0.5
            // is used. A zero-width or zero-height selection gives an infinite ratio, which the
            // cap below turns into 1.0.
            double scale = (double) screenRect.width / selectRect.width;
            double scale2 = (double) screenRect.height / selectRect.height;
            if (scale2 < scale) {
                scale = scale2;
            }
            //Eviter que le graph soie trop gros
            if (scale > 1.0d) {
                scale = 1.0d;
            }

            // The zoom is set and the scene validated before selectRect is converted, so the
            // conversion uses the new zoom factor.
            w.getScene().setZoomFactor(scale);
            w.getScene().validate();
            selectRect = w.getScene().convertSceneToView(selectRect);

            view.scrollRectToVisible(selectRect);
        }
    }

    /**
     * The method sets the view of the window on the commputed widgets
     * @param widgets the array of widgets
     */
    public static void scrollToVisible(Widget[] widgets) {
        if (widgets.length >= 1) {
            Widget w = widgets[0];
            JComponent view = w.getScene().getView();
            Rectangle widgetBounds = w.getBounds();

            // Nothing scrolls when the scene has no view or the first widget has no bounds yet.
            // Later widgets without bounds are skipped.
            if (view != null && widgetBounds != null) {
                ArrayList<Rectangle> list = new ArrayList<Rectangle>();
                list.add(widgetBounds);
                for (int i = 1; i < widgets.length; i++) {
                    if (widgets[i].getBounds() != null) {
                        list.add(w.convertSceneToLocal(widgets[i].convertLocalToScene(widgets[i].getBounds())));
                    }
                }
                widgetBounds = VisualUtils.add(list);
                // The centre of the union is converted from local to scene to view coordinates.
                // The box size is scaled by the zoom. For example, 100x40 at zoom 0.5 becomes a
                // 50x20 rectangle around that centre.
                Point center = new Point(widgetBounds.x + widgetBounds.width / 2, widgetBounds.y + widgetBounds.height / 2);
                center = w.convertLocalToScene(center);
                center = w.getScene().convertSceneToView(center);
                double zoomFactor = w.getScene().getZoomFactor();
                view.scrollRectToVisible(new Rectangle(center.x - (int) (zoomFactor * widgetBounds.width) / 2, center.y - (int) (zoomFactor * widgetBounds.height) / 2, (int) (zoomFactor * widgetBounds.width), (int) (zoomFactor * widgetBounds.height)));
            }
        }
    }

    /**
     * Select the concept labels that appear in the CoGui query or base
     * @param scene the scene graph of the query or base
     * @param idTypes the array of identifiers of the concept types
     * @return the array of computed widgets
     */
    public static Widget[] selectCTGraphNodes(ObjectScene scene, String[] idTypes) {
        // The array keeps the order of idTypes and holds whatever findWidget returns for a newly
        // built ConceptType. A duplicate id collapses in the set but stays twice in the array.
        HashSet<ConceptType> selectedObjects = new HashSet<ConceptType>();
        Widget[] widgets = new Widget[idTypes.length];
        for (int i = 0; i < idTypes.length; i++) {
            ConceptType ct = new ConceptType(idTypes[i]);
            selectedObjects.add(ct);
            widgets[i] = scene.findWidget(ct);
        }
        scene.setSelectedObjects(selectedObjects);
        VisualUtils.scrollToVisible(widgets);
        return widgets;
    }

    /**
     * Select the relation type labels that appear in the CoGui query or base
     * @param scene the scene graph of the query or base
     * @param idTypes array of the identifiers of the relation types
     * @return the array of computed widgets
     */
    public static Widget[] selectRTGraphNodes(ObjectScene scene, String[] idTypes) {
        // The array keeps the order of idTypes and holds whatever findWidget returns for each
        // newly built RelationType.
        HashSet<RelationType> selectedObjects = new HashSet<RelationType>();
                Widget[] widgets = new Widget[idTypes.length];    
        for (int i = 0; i < idTypes.length; i++) {
            RelationType rt = new RelationType(idTypes[i]);
            selectedObjects.add(rt);
            widgets[i] = scene.findWidget(rt);
        }
        scene.setSelectedObjects(selectedObjects);
        VisualUtils.scrollToVisible(widgets);
        return widgets;
    }
}
