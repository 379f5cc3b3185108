/*
 * Supplies the Swing icons for the editor's tree and buttons, either loaded as images from the
 * resources package or painted in code. Each `get*Icon` method builds its icon on its first call,
 * keeps it in a static field and returns that same object on every later call. Most take a `dir`
 * flag and keep a separate cached icon for each value. `createIcon` paints a coloured square or a
 * three-square stack and is used by several of the getters, while `getImageIcon` loads image files
 * with a fallback.
 */
package fr.prineno.graphik.cogui.edit.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility class that provide some icons used by the app
 * 
 */
public class IconFactory {
    private static final String ICON_LOCATION = "";

    private static Icon VIEW_ICON = null;
    private static Icon FACT_ICON = null;
    private static Icon FACT_DIR_ICON = null;
    private static Icon RULE_ICON = null;
    private static Icon RULE_DIR_ICON = null;
    private static Icon DEFAULT_RULE_ICON = null;
    private static Icon DEFAULT_RULE_DIR_ICON = null;
    private static Icon PCONSTRAINT_ICON = null;
    private static Icon PCONSTRAINT_DIR_ICON = null;
    private static Icon SCRIPT_ICON = null;
    private static Icon SCRIPT_DIR_ICON = null;
    private static Icon NCONSTRAINT_ICON = null;
    private static Icon NCONSTRAINT_DIR_ICON = null;
    private static Icon QUERY_ICON = null;
    private static Icon QUERY_DIR_ICON = null;
    private static Icon MODULE_ICON = null;
    private static Icon MODULE_DIR_ICON = null;
    private static Icon INDIV_ICON = null;
    private static Icon INDIV_DIR_ICON = null;
    private static Icon PATTERN_ICON = null;
    private static Icon PATTERN_DIR_ICON = null;
    private static Icon PROTO_ICON = null;
    private static Icon PROTO_DIR_ICON = null;
    private static Icon VOC_ICON = null;
    private static Icon BUTTON_ICON = null;

    

    /**
     * Returns an imageIcon.<br>
     * read an image from the resource directory
     * (<code>fr.prineno.graphik.cogui.edit.resources</code> package)
     * like <code>/fr/prineno/graphik/cogui/edit/resources/{key}</code>
     * @return a default "problem" icon if the image not exist (the "Error" icon)
     */
    public static ImageIcon getImageIcon(String key) {
        // The key is appended to an absolute resource path. When no such resource exists,
        // `getResource` returns null and the `ImageIcon` constructor fails with a
        // `NullPointerException` on it, which is caught here.
        try {
            return new ImageIcon(IconFactory.class.getResource("/fr/prineno/graphik/cogui/edit/resources/"+key));
        } catch (NullPointerException e) {
            System.err.println("can't find image /fr/prineno/graphik/cogui/edit/resources/"+key);
            // The fallback name has no leading slash, so `Class.getResource` resolves it against
            // `IconFactory`'s own package rather than the resources directory.
            return new ImageIcon(IconFactory.class.getResource("error.png"));
        }
    }
    
    /**
     * Returns the URL to the resource in the directory
     * (<code>fr.prineno.graphik.cogui.edit.resources</code> package)
     */
    public static URL getResource(String key) {
        try {
            // `Class.getResource` returns null for a resource it cannot find, so callers may get
            // null back.
            return IconFactory.class.getResource("/fr/prineno/graphik/cogui/edit/resources/"+key);
        } catch (NullPointerException e) {
            return IconFactory.class.getResource("error.png");
        }
    }

    public static Icon getButtonIcon() {
        // Painted in code rather than loaded: an 8x8 filled black circle. The previous graphics
        // colour is restored afterwards so the caller's drawing colour is left unchanged.
        if (BUTTON_ICON==null)
            BUTTON_ICON = new Icon() {
                public int getIconHeight() {
                    return 8;
                }
                public int getIconWidth() {
                    return 8;
                }
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    Color oldColor = g.getColor();
                    g.setColor(Color.BLACK);
                    g.fillOval(x, y, getIconWidth(), getIconHeight());
                    g.setColor(oldColor);
                }
        };
        return BUTTON_ICON;
    }
    public static Icon getViewIcon() {
        // First an 8x8 rectangle in the first colour, then a 6x6 one at (x+1, y+1) in the second
        // colour, which leaves a one-pixel border of the first.
        if (VIEW_ICON==null)
            VIEW_ICON = new Icon() {
                public int getIconHeight() {
                    return 8;
                }
                public int getIconWidth() {
                    return 8;
                }
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    Color oldColor = g.getColor();
                    g.setColor(new Color(37, 75, 188));
                    g.fillRect(x, y, getIconWidth(), getIconHeight());
                    g.setColor(new Color(255, 128, 0));
                    g.fillRect(x+1, y+1, getIconWidth()-2, getIconHeight()-2);
                    g.setColor(oldColor);
                }
        };
        return VIEW_ICON;
    }
    public static Icon getVocabularyIcon() {
        // A light grey fill with three nested outlines at offsets 1, 4 and 7 with sizes 15, 9 and
        // 3. All share the centre 8.5 (1+15/2, 4+9/2, 7+3/2), so they are concentric.
        if (VOC_ICON==null)
            VOC_ICON = new Icon() {
                public int getIconHeight() {
                    return 16;
                }
                public int getIconWidth() {
                    return 16;
                }
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    Color oldColor = g.getColor();
                    g.setColor(Color.lightGray);
                    g.fillRect(x+1, y+1, 15, 15);
                    g.setColor(Color.black);
                    g.drawRect(x+1, y+1, 15, 15);
                    g.drawRect(x+4, y+4, 9, 9);
                    g.drawRect(x+7, y+7, 3, 3);
                    g.setColor(oldColor);
                }
        };
        return VOC_ICON;
    }

    
    
    public static Icon getFactIcon(boolean dir) {
        // Every `get*Icon(boolean dir)` method follows this pattern: two cache fields, one per
        // `dir` value, each filled on first request. Here both load rdf.gif, so the two values
        // give separate `ImageIcon` objects of the same image.
        if (!dir) {
            if (FACT_ICON==null)
                FACT_ICON = getImageIcon("rdf.gif");
            return FACT_ICON;
        } 
        else {
            if (FACT_DIR_ICON==null)
                FACT_DIR_ICON = getImageIcon("rdf.gif");
            return FACT_DIR_ICON;
        }
    }
    public static Icon getModuleIcon(boolean dir) {
        if (!dir) {
            // Passing `dir` as `folder` gives a single 8x8 square when false and a 16x16 stack of
            // three squares when true.
            if (MODULE_ICON==null)
                MODULE_ICON = createIcon(Color.lightGray, dir, false);
            return MODULE_ICON;
        } 
        else {
            if (MODULE_DIR_ICON==null)
                MODULE_DIR_ICON = createIcon(Color.lightGray, dir, false);
            return MODULE_DIR_ICON;
        }
    }
    public static Icon getIndividualIcon(boolean dir) {
        if (!dir) {
            if (INDIV_ICON==null)
                INDIV_ICON = getImageIcon("users.png");
            return INDIV_ICON;
        } 
        else {
            if (INDIV_DIR_ICON==null)
                INDIV_DIR_ICON = getImageIcon("users.png");
            return INDIV_DIR_ICON;
        }
    }
    public static Icon getPatternIcon(boolean dir) {
        if (!dir) {
            if (PATTERN_ICON==null)
                PATTERN_ICON = createIcon(new Color(110,155,230), dir, false);
            return PATTERN_ICON;
        } 
        else {
            if (PATTERN_DIR_ICON==null)
                PATTERN_DIR_ICON = createIcon(new Color(110,155,230), dir, false);
            return PATTERN_DIR_ICON;
        }
    }
    public static Icon getProtoIcon(boolean dir) {
        if (!dir) {
            // The literal false/true match `dir` in each branch. `getPConstraintIcon` uses the
            // same colour and flags, so both kinds look identical.
            if (PROTO_ICON==null)
                PROTO_ICON = createIcon(new Color(121,110,230), false, false);
            return PROTO_ICON;
        } 
        else {
            if (PROTO_DIR_ICON==null)
                PROTO_DIR_ICON = createIcon(new Color(121,110,230), true, false);
            return PROTO_DIR_ICON;
        }
    }
    public static Icon getRuleIcon(boolean dir) {
        if (!dir) {
            // The directory variant uses gears.png, the same image as both default-rule icons.
            if (RULE_ICON==null)
                RULE_ICON = getImageIcon("rule.png");
            return RULE_ICON;
        } 
        else {
            if (RULE_DIR_ICON==null)
                RULE_DIR_ICON = getImageIcon("gears.png");
            return RULE_DIR_ICON;
        }
    }
    public static Icon getDefaultRuleIcon(boolean dir) {
        if (!dir) {
            if (DEFAULT_RULE_ICON==null)
                DEFAULT_RULE_ICON = getImageIcon("gears.png");
            return DEFAULT_RULE_ICON;
        } 
        else {
            if (DEFAULT_RULE_DIR_ICON==null)
                DEFAULT_RULE_DIR_ICON = getImageIcon("gears.png");
            return DEFAULT_RULE_DIR_ICON;
        }
    }
    public static Icon getPConstraintIcon(boolean dir) {
        if (!dir) {
            if (PCONSTRAINT_ICON==null)
                PCONSTRAINT_ICON = createIcon(new Color(121,110,230), false, false);
            return PCONSTRAINT_ICON;
        } 
        else {
            if (PCONSTRAINT_DIR_ICON==null)
                PCONSTRAINT_DIR_ICON = createIcon(new Color(121,110,230), true, false);
            return PCONSTRAINT_DIR_ICON;
        }
    }
    public static Icon getNConstraintIcon(boolean dir) {
        if (!dir) {
            // The two variants come from different sources: a loaded image for the plain icon, and
            // a generated three-square stack for the directory one.
            if (NCONSTRAINT_ICON==null)
                NCONSTRAINT_ICON = getImageIcon("exclamation-red.png");
            return NCONSTRAINT_ICON;
        } else {
            if (NCONSTRAINT_DIR_ICON==null)
                NCONSTRAINT_DIR_ICON = createIcon(new Color(243,55,69), true, false);
            return NCONSTRAINT_DIR_ICON;
        }
    }
    public static Icon getScriptIcon(boolean dir) {
        if (!dir) {
            // The plain and directory script icons load two different image files.
            if (SCRIPT_ICON==null)
                SCRIPT_ICON = getImageIcon("bsh.png");
            return SCRIPT_ICON;
        } 
        else {
            if (SCRIPT_DIR_ICON==null)
                SCRIPT_DIR_ICON = getImageIcon("script.gif");
            return SCRIPT_DIR_ICON;
        }
    }

    public static Icon getQueryIcon(boolean dir) {
        if (!dir) {
            if (QUERY_ICON==null)
                QUERY_ICON = getImageIcon("start_request.gif");
            return QUERY_ICON;
        } 
        else {
            if (QUERY_DIR_ICON==null)
                QUERY_DIR_ICON = getImageIcon("start_request.gif");
            return QUERY_DIR_ICON;
        }
    }

    
    /**
     * Unlike the getters, each call builds a new icon with no caching. Width and height are 8, or
     * 16 when `folder` is set, which leaves room for three squares offset by 2. For example,
     * squares start at 0, 2 and 4, so the last covers pixels 4 to 11 inside the 16-pixel box.
     * `round` switches to rounded rectangles with arc size 6.
     */
    public static Icon createIcon(final Color pcolor, final boolean folder, final boolean round) {
            return new Icon() {
                final Color color = pcolor;
                public int getIconHeight() {
                    return 8+(folder?8:0) ;
                }
                public int getIconWidth() {
                    return 8+(folder?8:0) ;
                }
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    Color oldColor = g.getColor();
                    // a folder icon draws three stacked squares, offset by 2 pixels each
                    for (int i=0; (folder)?i<3:i<=0 ; i++, x+=2, y+=2) {
                        // Each pass draws an 8x8 dark grey square and then a 6x6 square of the
                        // given colour at +1, which gives a one-pixel dark border. Without
                        // `folder` the condition `i<=0` lets the loop run once. `x` and `y` are
                        // this method's parameters, so advancing them does not affect the caller.
                        g.setColor(new Color(70,70,70));
                        if (round) 
                            g.fillRoundRect(x, y, 8, 8, 6, 6);
                        else g.fillRect(x, y, 8, 8);
                        g.setColor(color);
                        if (round) 
                            g.fillRoundRect(x+1, y+1, 6, 6, 6, 6);
                        else g.fillRect(x+1, y+1, 6, 6);
                        g.setColor(oldColor);
                    }
                }
        };
    }
}
