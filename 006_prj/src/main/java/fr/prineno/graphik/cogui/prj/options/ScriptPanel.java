/*
 * Lets the user choose a syntax colour theme for script editors and previews it on a sample of
 * Java-like code. Picking an entry in the combo reapplies that theme to the preview and notifies
 * the controller. valid() turns the selected entry into a theme id, and store() saves that id
 * under "stheme" in the module preferences. load() reselects the saved theme. The id plus ".xml"
 * names the resource that setTheme loads.
 */
package fr.prineno.graphik.cogui.prj.options;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public final class ScriptPanel extends JPanel
{

  private final ScriptOptionsPanelController controller;
  /**
   * Stays null until valid() runs, so store() depends on valid() having been called after the
   * latest selection.
   */
  String current_theme = null;

  /**
   * Each row pairs a display name shown in the combo with a theme id; for example, row 3 maps
   * "Dark" to "dark", which loads "dark.xml".
   */
  final static String[][] some_theme =
  {
    {
      "Default", "default"
    },
    {
      "Default-alt", "default-alt"
    },
    {
      "Eclipse", "eclipse"
    },
    {
      "Dark", "dark"
    },
    {
      "Visual Studio", "vs"
    },
    {
      "IntelliJ IDEA", "idea"
    }
  };

  final static String preview_text
    = "/* this is a comment */\n"
      + "thisIsAnFunction(int anInteger,boolean aBoolean,String aString)\n"
      + "{\n"
      + "print(\"Hello world !\"); // a comment\n"
      + "}";
  protected String key;
  protected JComboBox<String> jCombo;
  protected RSyntaxTextArea textarea;

  ScriptPanel(ScriptOptionsPanelController pcontroller)
  {
    super(new VerticalFlowLayout());
    this.controller = pcontroller;
    final Font font = new Font("SansSerif", Font.PLAIN, 11);
    final JLabel label = new JLabel("<html>Choose Editor Theme:<br/><small>(take effect next time you open a script editor)</small></html>");
    label.setFont(font);
    add(label);

    // The combo holds display names only, in table order, so a combo index also indexes
    // some_theme.
    String theme_names[] = new String[some_theme.length];
    for (int i = 0; i < theme_names.length; ++i) {
      theme_names[i] = some_theme[i][0];
    }

    jCombo = new JComboBox<>(theme_names);
    jCombo.setFont(font);
    for (final String[] lf : some_theme) {
      // current_theme is still null here, and equalsIgnoreCase(null) is false, so this loop never
      // selects anything and the combo keeps its default first entry, "Default".
      if (lf[1].equalsIgnoreCase(current_theme)) {
        jCombo.setSelectedItem(lf[0]);
        break;
      }
    }
    // Swing fires itemStateChanged for both the deselected and the selected item, so each change
    // runs these listeners twice; the selected index is read each time, so the final theme is the
    // same.
    jCombo.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        setTheme(textarea, some_theme[jCombo.getSelectedIndex()][1]);
      }
    });
    jCombo.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        controller.changed();
      }
    });
    add(jCombo);

    final JPanel previewPanel = new JPanel(new BorderLayout());
    textarea = new RSyntaxTextArea();
    textarea.setSyntaxEditingStyle("text/java");
    textarea.setCodeFoldingEnabled(true);
    textarea.setAntiAliasingEnabled(true);
    // Clicking in the preview reapplies the selected theme.
    textarea.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        refreshPreview();
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
      }
    });
    textarea.setPreferredSize(new Dimension(200, 100));
    final RTextScrollPane sp = new RTextScrollPane(textarea);
    sp.setFoldIndicatorEnabled(true);
    textarea.setText(preview_text);
    previewPanel.add(sp, BorderLayout.CENTER);
    add(previewPanel);
    // Applies the initially selected theme to the preview; the combo is built from a non-empty
    // array, so its selected index is 0, not -1.
    refreshPreview();

  }

  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 202, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 68, Short.MAX_VALUE)
    );
  }// </editor-fold>//GEN-END:initComponents

  void load()
  {
    // the stored value is a theme id, the combo holds display names
    String theme = NbPreferences.forModule(CoguiProject.class).get("stheme", "system");
    for (final String[] lf : some_theme) {
      if (lf[1].equalsIgnoreCase(theme)) {
        jCombo.setSelectedItem(lf[0]);
        break;
      }
    }
  }

  void store()
  {
    NbPreferences.forModule(CoguiProject.class).put("stheme", current_theme);
  }

  boolean valid()
  {
    // An index of -1 means nothing is selected, and the panel is then reported invalid.
    int index = jCombo.getSelectedIndex();
    if (index < 0)
    {
      return false;
    }

    try
    {
      current_theme = some_theme[index][1];
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return true;
  }

  protected void refreshPreview()
  {
    // Assumes a selection exists; an index of -1 would make this array access fail.
    setTheme(textarea, some_theme[jCombo.getSelectedIndex()][1]);
  }

  /**
   * Loads the theme resource named theme + ".xml" and applies it to the text area.
   */
  public static void setTheme(RSyntaxTextArea textarea, String theme)
  {
    try
    {
      // The theme is loaded even when textarea is null and is then not applied; read failures are
      // only logged.
      Theme cTheme = Theme.load(CoguiUtilities.getResourceAsStream(theme + ".xml"));
      if (textarea != null)
      {
        cTheme.apply(textarea);
      }
    }
    catch (IOException ex)
    {
      Exceptions.printStackTrace(ex);
    }
  }

}
