/*
 * Draws one relation type as an oval that holds an editable label between two separators. The
 * constructor keeps only the type's id and builds the label with an in-place text editor that
 * writes renames back to the model. It also adds a popup menu and a mouse handler that makes the
 * clicked type the scene's selection. Painting fills and outlines an ellipse over the widget
 * bounds. notifyStateChanged picks the fill color from the theme for selection, hover and
 * highlight; otherwise it uses the color stored in the model for this id, or the theme default.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt.visual;

import fr.prineno.graphik.cogui.prj.edit.voc.rt.RTMenuProvider;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.visual.CoguiNodeWidget;
import fr.prineno.graphik.cogui.prj.visual.theme.ClassicThemeRelation;
import fr.prineno.graphik.cogui.prj.visual.theme.ITheme;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.TextFieldInplaceEditor;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectScene;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.SeparatorWidget;
import org.netbeans.api.visual.widget.Widget;

public class RTWidget extends CoguiNodeWidget {

    /**
     * One ellipse reused on every paint, reframed to the current bounds each time.
     */
    private final Ellipse2D.Float oval = new Ellipse2D.Float();
    /**
     * Static, so every RTWidget shares one theme instance.
     */
    private final static ITheme theme = new ClassicThemeRelation();
    private LabelWidget labelWidget;
    /**
     * Chooses between an in-place editable label with a hand cursor and a plain label with the
     * default cursor.
     */
    private boolean editable = true;
    private final VocModel vmodel;
    /**
     * Only the id is kept, so notifyStateChanged reads the current color from the model on each
     * state change.
     */
    private final String rtIdentifier;

    public RTWidget(Scene scene, RelationType v, VocModel vmodel) {
        this(scene, v, vmodel, LabelWidget.Alignment.CENTER);
    }

    public RTWidget(Scene scene, RelationType v, VocModel voc_model, LabelWidget.Alignment alignment) {
        super(scene);
        this.vmodel = voc_model;
        rtIdentifier = v.getId();
        // The tooltip is computed once, at construction.
        setToolTipText(CoguiUtilities.getTooltipText(vmodel, v));
        // Lays the children out side by side, centered, with 10 pixels between them.
        setLayout((LayoutFactory.createHorizontalFlowLayout((LayoutFactory.SerialAlignment.CENTER), 10)));
        labelWidget = new LabelWidget(scene);
        labelWidget = new LabelWidget(scene);
        labelWidget.setLabel(vmodel.getLabel(v));
        // The minimum width of 80 keeps short labels from producing tiny ovals.
        labelWidget.setMinimumSize(new Dimension(80, 10));
        labelWidget.setAlignment(alignment);

        if (editable) {
            WidgetAction editorAction = ActionFactory.createInplaceEditorAction(new TextFieldInplaceEditor() {

                @Override
                public boolean isEnabled(Widget widget) {
                    return true;
                }

                @Override
                public String getText(Widget widget) {
                    // Editing starts from the model's label for this type.
                    return (vmodel.getLabel(v));
                }

                @Override
                public void setText(Widget widget, String text) {
                    // Commits the edited text to the model under this type's id.
                    vmodel.setRTLabel(v.getId(), text);
                }
            });

            labelWidget.getActions().addAction(editorAction);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        SeparatorWidget sw = new SeparatorWidget(scene, SeparatorWidget.Orientation.HORIZONTAL);
        sw.setThickness(20);
        addChild(sw);
        addChild(labelWidget);
        SeparatorWidget sw2 = new SeparatorWidget(scene, SeparatorWidget.Orientation.HORIZONTAL);
        sw2.setThickness(20);
        addChild(sw2);

        getActions().addAction(ActionFactory.createPopupMenuAction(new RTMenuProvider(this, vmodel)));
        // Left or middle click selects this relation type in the scene
        getActions().addAction(new WidgetAction.Adapter() {
            @Override
            public WidgetAction.State mousePressed(Widget widget, WidgetAction.WidgetMouseEvent event) {
                // Only buttons 1 and 2 change the selection; the new selection holds just this
                // type, replacing whatever was selected.
                if ((event.getButton() == MouseEvent.BUTTON1) || (event.getButton() == MouseEvent.BUTTON2)) {
                    Set<RelationType> selection = new HashSet<RelationType>();
                    selection.add(v);
                    ((ObjectScene) scene).setSelectedObjects(selection);
                }
                // Returns REJECTED so actions later in the chain, such as the move and connect
                // actions the scene adds, still receive the press.
                return WidgetAction.State.REJECTED;
            }
        });

    }

    @Override
    public ITheme getTheme() {
        return theme;
    }

    @Override
    public String getLabel() {
        return labelWidget.getLabel();
    }

    @Override
    public void setLabel(String label) {
        labelWidget.setLabel(label);
    }

    /**
     * Fills an oval over the whole bounds with the current background, which notifyStateChanged
     * sets.
     */
    protected void paintBackground() {
        Graphics2D g = getGraphics();
        g.setPaint(getBackground());
        Rectangle bounds = getBounds();
        if (bounds != null) {
            g.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    protected void paintWidget() {
        Rectangle bounds = getBounds();
        if (bounds != null) {
            // Shrinking by one pixel keeps the stroked outline inside the bounds; for example, a
            // width of 100 gives a 99-wide frame. If the bounds are null, the oval keeps its
            // previous frame.
            bounds.setSize(bounds.width - 1, bounds.height - 1);
            oval.setFrame(bounds);
        }

        Graphics2D g = getGraphics();
        g.setPaint(getForeground());
        g.draw(oval);

    }

    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState state) {
        boolean selected = state.isSelected();
        boolean hovered = state.isHovered();
        if (selected) {
            if (hovered) {
                setBackground(getTheme().getHoverSelectColor());
            } else {
                setBackground(getTheme().getSelectColor());
            }
        } else {
            if (state.isHighlighted()) {
                setBackground(getTheme().getHighlightColor());
            } else {
                Color  bColor = vmodel.getRTColor(rtIdentifier);
                if (bColor == null) {
                    bColor = getTheme().getDefaultColor();
                }
                setBackground(bColor);
            }
        }
    }

    @Override
    protected Rectangle calculateClientArea() {

        // The client area is the label's size plus 15 wide and 10 tall, placed at the origin; for
        // example, a 80x15 label gives 95x25.
        Rectangle rectLabel = labelWidget.getClientArea();
        return (new Rectangle(rectLabel.width + 15, rectLabel.height + 10));
    }
}
