package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.edit.util.AutoCompletion;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Description of a relation signature using only conjunctive concept types.
 */
public class ConjunctiveTypePanelOld extends JPanel implements TypePanel {

  // listes déroulantes des types de concepts de la signature de la relation, indexées par leur position
  protected HashMap<String, JComboBox> combos;
  protected VocModel vmodel;
  protected ArrayList<String> ctLabels;

  /**
   * Construit l'objet et charge ses données à partir du tableau d'identifiants
   * de type fourni. Si le tableau fourni est vide, le type racine est
   * positionné par défaut ; s'il est null, aucun type n'est chargé.
   *
   * @param vmodel
   * @param initialTypes
   */
  public ConjunctiveTypePanelOld(VocModel vmodel, String[] initialTypes) {
    // Keys are the decimal position of each combo as a string ("0", "1", ...); getLabels and
    // getTypes look them up from 0 to size-1, so they must stay contiguous.
    combos = new HashMap<>();
    this.vmodel = vmodel;
    FlowLayout fl = new VerticalFlowLayout();
    fl.setHgap(0);
    fl.setVgap(0);
    setLayout(fl);
    ctLabels = new ArrayList<>();
    // Labels are copied and sorted once here; types added to the vocabulary later do not appear in
    // combos created by this panel.
    ctLabels.addAll(vmodel.getCTLabels());
    Collections.sort(ctLabels);
    // A null array builds no combo at all, while an empty array gets one combo preset to the root
    // type.
    if (initialTypes != null) {
      init(initialTypes);
    }
  }

  /**
   * Crée le panel graphique pour un concept.
   *
   * @param i position du concept dans la signature
   * @param idType l'identificateur du concept
   *
   * @return le panel comportant la liste déroulante des concepts et le bouton
   * + pour ajouter un autre type de concept
   *
   */
  private JPanel createSingleTypePanel(int i, String idType) {
    JPanel res = new JPanel();
    res.setLayout(new BorderLayout());
    final JComboBox combo = new JComboBox();

    for (String ct : ctLabels) {
      combo.addItem(ct);
    }

    combo.setAction(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent ev) {
        vmodel.getCTId((String) combo.getSelectedItem());
      }
    });
    // Auto-completion lets the user type a label that matches no list entry exactly, hence the
    // case correction in getLabels and getTypes.
    AutoCompletion.enable(combo);
    if (idType != null) {
      String label = null;
      // Defined ids win over undefined ones; an id found in neither leaves the selection as null.
      if (vmodel.getVoc().conceptTypeIdExist(idType)) {
        label = vmodel.getCTLabel(idType);
      } else if (vmodel.getVoc().undefinedConceptTypeIdExist(idType)) {
        label = vmodel.getVoc().getUndefined().getConceptTypeLabel(idType, vmodel.getLanguage());
      }
      combo.setSelectedItem(label);
    }

    res.add(combo, BorderLayout.CENTER);
    // Registering under the current index means a panel created for an index already in the map
    // replaces its combo there.
    combos.put("" + i, combo);
    final JPanel res2 = new JPanel(new GridLayout(0, 2));
    JButton ajout = new JButton("+");
    ajout.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        // The new type panel is added first, so an override of plusAction already sees it.
        ConjunctiveTypePanelOld.this.addTypePanel();
        ConjunctiveTypePanelOld.this.plusAction();
        res2.revalidate();
      }
    });
    res2.add(ajout);
    res.add(res2, BorderLayout.EAST);
    return res;
  }

  private void init(String[] initialTypes) {
    if ((initialTypes == null) || (initialTypes.length == 0)) {
      add(createSingleTypePanel(0, vmodel.getVoc().getConceptTypeHierarchy().getRoot(false)));
    } else {
      for (int i = 0; i < initialTypes.length; i++) {
        add(createSingleTypePanel(i, initialTypes[i]));
      }
    }
  }

  public void installTypes(String[] initialTypes) {
    combos.clear();
    removeAll();
    for (int i = 0; i < initialTypes.length; i++) {
      add(createSingleTypePanel(i, initialTypes[i]));
    }
  }

  private void addTypePanel() {
    // The current count is the next free index, keeping keys contiguous, e.g. with "0" and "1"
    // present the new combo gets "2".
    int i = combos.size();
    //Ajout du type par défaut, la racine
    JPanel p = createSingleTypePanel(i, vmodel.getVoc().getConceptTypeHierarchy().getRoot(false));
    add(p);
    p.setVisible(true);
  }

  public String[] getLabels() {
    ArrayList<String> res = new ArrayList<>();
    // Returns one entry per combo, in position order, even when a label matches no type.
    for (int i = 0; i < combos.size(); i++) {
      JComboBox comb = combos.get("" + i);
      String l = (String) comb.getSelectedItem();
      String idConcept = vmodel.getCTId(l);
      if (idConcept == null) {
        // correction de la casse d'après le premier label correspondant
        for (String s : ctLabels) {
          if (s.equalsIgnoreCase(l)) {
            if (vmodel.getCTId(s) != null) {
              l = s;
            }
            break;
          }
        }
      }
      res.add(l);
    }
    return res.toArray(new String[res.size()]);
  }

  /**
   * Labels with no matching id are dropped, so the result can be shorter than the number of combos
   * and positions can shift.
   */
  public String[] getTypes() {
    ArrayList<String> res = new ArrayList<>();
    for (int i = 0; i < combos.size(); i++) {
      JComboBox comb = combos.get("" + i);
      String l = (String) comb.getSelectedItem();
      String idConcept = vmodel.getCTId(l);
      if (idConcept == null) {
        for (String s : ctLabels) {
          if (s.equalsIgnoreCase(l)) {
            idConcept = vmodel.getCTId(s);
            break;
          }
        }
      }
      if (idConcept != null) {
        res.add(idConcept);
        // Each combo is rewritten to the canonical label of its id, or cleared when nothing
        // matched.
        comb.setSelectedItem(vmodel.getCTLabel(idConcept));
      } else {
        comb.setSelectedIndex(-1);
      }
    }
    return res.toArray(new String[res.size()]);
  }

  /**
   * Action appelée lorsqu'on ajoute un nouveau concept à la signature de la
   * relation.
   */
  public void plusAction() {
  }
}
