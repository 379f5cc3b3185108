/*
 * Toolbar combo box that shows and sets the language of the vocabulary models in the global action
 * context. The constructor fills the box from Languages, selects the preferred language, makes
 * this object the box's action and listens to the VocModel lookup result, leaving the box
 * disabled. Picking an item applies it to each model and to the project display. Lookup changes
 * enable the box only while a model exists and select the first model's language.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.voc.LanguageComboRenderer;
import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.actions.Presenter;

public final class ChooseLanguageAction extends AbstractAction implements Presenter.Toolbar, LookupListener {

    private final JComboBox jComboBox = new JComboBox();
    private final Lookup.Result<VocModel> models;
    /**
     * Last language put in the box, from the default or from a model; resultChanged compares
     * against it so the same item is not reselected.
     */
    private String current_lang;

    public ChooseLanguageAction() {
        //insert languages
        for (Iterator<String> i = Languages.getLanguageIterator(); i.hasNext();) {
            String lang = i.next();
            jComboBox.addItem(lang);
        }
        //default language
        String def_lang = Languages.getPreferredLanguage();
        jComboBox.setSelectedItem(def_lang);

        //draw item
        jComboBox.setRenderer(new LanguageComboRenderer());

        //set action
        jComboBox.setAction(this);
        
        // The result follows VocModel instances in the global action context, and each change to
        // it calls resultChanged.
        models = Utilities.actionsGlobalContext().lookupResult(VocModel.class);
        models.addLookupListener(this);

        //disabled until there is a model to edit
        jComboBox.setEnabled(false);
        
        current_lang = def_lang;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        ICoguiProject pm = Utilities.actionsGlobalContext().lookup(ICoguiProject.class);
        // With no models nothing is applied; with several, each gets the selected language and the
        // project display is updated once per model.
        for (VocModel model : models.allInstances()) {
            String lang = (String) jComboBox.getSelectedItem();
            model.setLanguage(lang);
            if(pm != null) {
                pm.updateLanguageDisplay(lang);
            }
        }
    }

    @Override
    public Component getToolbarPresenter() {
        //return a component which will have the position of this action on the toolbar menu
        return jComboBox;
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        jComboBox.setEnabled(! models.allInstances().isEmpty());
        Collection<? extends VocModel> vocs = models.allInstances();
        if (vocs.size() > 0) {
            String new_lang = vocs.iterator().next().getLanguage();
            if (!new_lang.equals(current_lang)) {
                current_lang = new_lang;
                // JComboBox.setSelectedItem fires the box's action, so actionPerformed then
                // applies this language to every model in the result.
                jComboBox.setSelectedItem(current_lang);
            }
        }
    }
}
