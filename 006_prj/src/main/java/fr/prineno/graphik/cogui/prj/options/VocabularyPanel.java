/*
 * Edits vocabulary preferences: the default language, whether cycles are allowed in type
 * hierarchies, whether detected cycles produce a warning, and the vertex count above which edition
 * is reduced. load() copies the module preferences into the widgets, and store() writes them back
 * under the same keys. Changing the language or either checkbox notifies the controller. The
 * constructor builds the widgets after initComponents and then replaces its GroupLayout with a
 * vertical flow layout.
 */
package fr.prineno.graphik.cogui.prj.options;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.edit.util.NumericTextField;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.LanguageComboRenderer;
import fr.prineno.graphik.cogui.prj.voc.Languages;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbPreferences;

public final class VocabularyPanel extends JPanel
{

  private final VocabularyOptionsPanelController controller;

  private JCheckBox jCheckBox1;
  private JCheckBox jCheckBox2;
  private JComboBox<String> jComboBox1;
  private NumericTextField jTextField1;

  VocabularyPanel(VocabularyOptionsPanelController pcontroller)
  {
    this.controller = pcontroller;
    // The GroupLayout set here is overwritten a few lines below by VerticalFlowLayout, so it has
    // no lasting effect on the layout.
    this.initComponents();

    jComboBox1 = new JComboBox<>();
    jCheckBox1 = new JCheckBox("Allows cycles in type hierarchies");
    jCheckBox2 = new JCheckBox("Warns when cycles are detected");
    jTextField1 = new NumericTextField(5, false, false);

    setLayout(new VerticalFlowLayout());
    
    JPanel langPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    langPanel.add(new JLabel("Default language:"));
    langPanel.add(jComboBox1);
    add(langPanel);
    add(jCheckBox1);
    add(jCheckBox2);
    
    JPanel limitEditionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    limitEditionPanel.add(new JLabel("reduce edition when vertices number exceed:"));
    limitEditionPanel.add(jTextField1);
    add(limitEditionPanel);

    // The combo is filled before its listener is added; the first addItem selects an item and
    // fires an event, and no controller.changed() is triggered during construction.
    Iterator<String> i = Languages.getLanguageIterator();
    while (i.hasNext()) {
      String lang = i.next();
      jComboBox1.addItem(lang);
    }
    // Items are language strings such as "en"; the renderer controls how they are displayed.
    jComboBox1.setRenderer(new LanguageComboRenderer());
    jComboBox1.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        controller.changed();
      }
    });

    // The limit field has no listener, so editing only that value does not call
    // controller.changed().
    jCheckBox1.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        controller.changed();
      }
    });

    jCheckBox2.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        controller.changed();
      }
    });

  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents()
  {

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 312, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 156, Short.MAX_VALUE)
    );
  }// </editor-fold>//GEN-END:initComponents

  void load()
  {
    // On a non-editable combo, a stored language that is not in the list leaves the current
    // selection unchanged.
    jComboBox1.setSelectedItem(NbPreferences.forModule(CoguiProject.class).get("lang", "en"));
    // Both cycle options default to true when no value is stored, and the limit defaults to 300.
    jCheckBox1.setSelected(NbPreferences.forModule(CoguiProject.class).getBoolean("allow_cycle", true));
    jCheckBox2.setSelected(NbPreferences.forModule(CoguiProject.class).getBoolean("warn_cycle", true));
    jTextField1.setText("" + NbPreferences.forModule(CoguiProject.class).getInt("preferredWholeGraphEditionLimit", 300));
  }

  void store()
  {
    // The keys must match those read in load(), or saved values would not be read back.
    NbPreferences.forModule(CoguiProject.class).put("lang", (String) jComboBox1.getSelectedItem());
    NbPreferences.forModule(CoguiProject.class).putBoolean("allow_cycle", jCheckBox1.isSelected());
    NbPreferences.forModule(CoguiProject.class).putBoolean("warn_cycle", jCheckBox2.isSelected());
    NbPreferences.forModule(CoguiProject.class).putInt("preferredWholeGraphEditionLimit", jTextField1.getIntValue());
  }

  boolean valid()
  {
    // Every input is accepted; no value is checked here.
    return true;
  }
}
