/*
 * Both size queries share layoutSize, which differs only in reading preferred or minimum component
 * sizes, while layoutContainer makes two passes over the visible components: the first adds up
 * their preferred heights to place the column, the second sets each component's bounds. Each
 * method holds the container's tree lock, so the component list cannot change between passes.
 * Hidden components take neither space nor a gap.
 */
package fr.prineno.graphik.cogui.edit.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Lays the visible components of a container out in one column, top to bottom, separated by the
 * vertical gap and kept off the container's edges by both gaps. The alignment places the column:
 * TOP (0, the value of FlowLayout.LEFT), MIDDLE or BOTTOM. With hfill every component takes the
 * whole width, otherwise its preferred width at the left; with vfill the last component takes the
 * height left below the others.
 */
public class VerticalFlowLayout extends FlowLayout {

    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private boolean hfill;
    private boolean vfill;

    public VerticalFlowLayout() {
        // Default: top alignment, 5-pixel gaps, components stretched to the full width, no
        // vertical stretching.
        this(TOP, 5, 5, true, false);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        // FlowLayout stores align, so getAlignment later returns TOP, MIDDLE or BOTTOM as given.
        super(align, hgap, vgap);
        this.hfill = hfill;
        this.vfill = vfill;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    /**
     * Width is the widest visible component; height is the sum of their heights, plus a gap
     * between each pair and one gap above and below. Example: heights 30 and 20, vgap 5, no insets
     * give 30 + 20 + 5 + 2 * 5 = 65.
     */
    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Dimension size = new Dimension(0, 0);
            int count = 0;
            for (Component c : target.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    size.width = Math.max(size.width, d.width);
                    size.height += d.height;
                    count++;
                }
            }
            if (count > 1) {
                size.height += (count - 1) * getVgap();
            }
            Insets insets = target.getInsets();
            size.width += insets.left + insets.right + 2 * getHgap();
            size.height += insets.top + insets.bottom + 2 * getVgap();
            return size;
        }
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int x = insets.left + getHgap();
            // Clamped at zero so a container narrower than its insets and gaps never yields a
            // negative width.
            int width = Math.max(0, target.getWidth() - x - insets.right - getHgap());
            int top = insets.top + getVgap();
            int bottom = target.getHeight() - insets.bottom - getVgap();

            int used = 0;
            int count = 0;
            Component last = null;
            for (Component c : target.getComponents()) {
                if (c.isVisible()) {
                    // Preferred heights are used even when they exceed the space, since components
                    // are never shrunk to fit.
                    used += c.getPreferredSize().height;
                    count++;
                    last = c;
                }
            }
            if (count > 1) {
                used += (count - 1) * getVgap();
            }
            // With vfill the column always starts at the top, because the last component takes the
            // spare height.
            int y = top;
            if (!vfill && getAlignment() == MIDDLE) {
                // Example: 100 pixels of space and 60 used give an offset of 20; when used exceeds
                // the space the offset is 0, so the column overflows at the bottom rather than
                // above the top.
                y += Math.max(0, (bottom - top - used) / 2);
            } else if (!vfill && getAlignment() == BOTTOM) {
                y += Math.max(0, bottom - top - used);
            }

            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = c.getPreferredSize();
                // Without hfill the preferred width is capped at the available width.
                int w = hfill ? width : Math.min(d.width, width);
                int h = d.height;
                if (vfill && c == last) {
                    // The maximum keeps the preferred height when less space than that is left.
                    h = Math.max(h, bottom - y);
                }
                c.setBounds(x, y, w, h);
                y += h + getVgap();
            }
        }
    }
}
