/*
 * Defines the colors, borders and font colors a theme provides for each display state: default,
 * hover, select and highlight, plus a combined hover-select fill.
 */
package fr.prineno.graphik.cogui.prj.visual.theme;

import java.awt.Color;

import org.netbeans.api.visual.border.Border;

public interface ITheme {
    
  /**
   * Alpha of 1 out of 255, so the color is almost, but not fully, transparent.
   */
  public static final Color TRANSPARENT = new Color(0, 0, 0, 1);
 
  public Color getDefaultColor();
  public Color getHoverColor();

  public Color getSelectColor();
  public Color getHoverSelectColor();

  /**
   * @return the color used for highlighted objects
   */
  public Color getHighlightColor();
  
  public Color getDefaultBorderColor();
  public Color getHoverBorderColor();
  public Color getSelectBorderColor();
  public Color getHighlightBorderColor();
 
  public Border getDefaultBorder();
  public Border getHoverBorder();
  public Border getHighlightBorder();
  public Border getSelectBorder();
  
  public Color getDefaultFontColor();
  public Color getHoverFontColor();
  public Color getHighlightFontColor();
  public Color getSelectFontColor();
}
