/*
 * Creates concept-type vertices and keeps the project vocabulary in step with them, since each
 * new, copied or renamed vertex writes its id and label into projectEnv.getVocabulary() under a
 * language. createGObject and drop generate a fresh "ct" id and pick the first numbered label not
 * yet used. editInPlace checks the typed label, rejects homonyms, can route it to another language
 * with an "xx:" prefix, and then refreshes the panel and graphs. acceptEditInPlace gates it and
 * allows only non-blank strings on ConceptTypeVertex objects.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.edition.ConceptTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptTypeVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ConceptTypeFactory extends DefaultGObjectFactory {

    private static final ImageIcon insertConceptTypeIcon = IconFactory.getImageIcon("concept_type.png");

    protected ICoguiProject projectEnv;

    public ConceptTypeFactory(ICoguiProject pm) {
        projectEnv = pm;
    }

    @Override
    public DisplayedVertex createGObject() {
        String new_ct_id = IDBuilder.generate("ct", true);

        int cpt;
        // Probes the labels conceptType1, conceptType2, and so on until one is absent, so with
        // conceptType1 and conceptType2 present cpt ends at 3; the empty loop body is deliberate.
        for (cpt = 1; projectEnv.getVocabulary().conceptTypeLabelExist("conceptType" + cpt); cpt++)
            ;

        // The vocabulary entry is written before the vertex is built, so the returned
        // ConceptTypeVertex refers by id to a type that already exists, with an empty description.
        projectEnv.getVocabulary().addConceptType(new_ct_id, "conceptType" + cpt, "", projectEnv.getLanguage());
        return new ConceptTypeVertex(new_ct_id);
    }

    @Override
    public DisplayedVertex updated(DisplayedVertex cog) {
        return cog;
    }

    @Override
    public boolean acceptDropAction() {
        return true;
    }

    @Override
    public boolean canDrop(DisplayedVertex cog) {
        return cog instanceof ConceptTypeVertex;
    }

    @Override
    public DisplayedVertex drop(DisplayedVertex cog) {
        if (cog instanceof ConceptTypeVertex) {
            String new_ct_id = IDBuilder.generate("ct", true);
            ConceptTypeVertex new_ct = new ConceptTypeVertex(new_ct_id);

            int cpt;
            // Uses the same probing on the dropped vertex's display text: a type shown as Animal
            // gives Copy1_of_Animal, or Copy2_of_Animal if that label is taken. Only the text is
            // reused, not the description or the id.
            for (cpt = 1; projectEnv.getVocabulary()
                    .conceptTypeLabelExist("Copy" + cpt + "_of_" + cog.displayText(projectEnv)); cpt++)
                ;
            projectEnv.getVocabulary().addConceptType(new_ct_id,
                    "Copy" + cpt + "_of_" + cog.displayText(projectEnv), "", projectEnv.getLanguage());
            return new_ct;
        }

        return null;
    }

    @Override
    public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
        if (cog instanceof ConceptTypeVertex) {
            if ((newValue instanceof String) && (((String) newValue).trim().length() > 0))
                return true;
        }
        return false;
    }

    @Override
    public String getInsertString() {
        return "Insert concept type";
    }

    @Override
    public boolean acceptInsertAction() {
        return true;
    }

    @Override
    public boolean canUpdate(DisplayedVertex cgo) {
        return cgo instanceof ConceptTypeVertex;
    }

    @Override
    public Object editInPlace(DisplayedVertex cog, Object newValue) {
        if (cog instanceof ConceptTypeVertex) {
            if ((newValue instanceof String) && (((String) newValue).trim().length() > 0)) {
                String label = ((String) newValue).trim();

                // check if existing label
                String found_ct_id = projectEnv.getVocabulary().getConceptTypeId(label, projectEnv.getLanguage());
                // This lookup uses the whole trimmed text, prefix included. A label already bound
                // to this type is a no-op, a label bound to another type shows the homonym error,
                // and in both cases the vocabulary is not written.
                if (found_ct_id != null) {
                    if (!found_ct_id.equals(cog.getId()))
                        showHomonymError(label);
                    return label;
                }

                String oldLabel = projectEnv.getVocabulary().getConceptTypeLabel(cog.getId(),
                        projectEnv.getLanguage());
                // check if single language label, or with language id
                if (label.indexOf(':') == 2) {
                    String lang2 = label.substring(0, 2).toLowerCase();
                    if (LanguageProperty.getLanguageName(lang2) != null) {
                        label = label.substring(3).trim();
                        // For a language other than the project's, only that language's label is
                        // set, reusing its current description, and the project-language label is
                        // returned because it has not changed.
                        if (!projectEnv.getLanguage().equalsIgnoreCase(lang2)) {
                            String descr = projectEnv.getVocabulary().getConceptTypeDescription(cog.getId(), lang2);
                            projectEnv.getVocabulary().addConceptType(cog.getId(), label, descr, lang2);
                            return oldLabel;
                        }
                        // The stripped label needs its own homonym check, because the check above
                        // ran on the prefixed text.
                        String other_ct_id = projectEnv.getVocabulary().getConceptTypeId(label,
                                projectEnv.getLanguage());
                        if (other_ct_id != null) {
                            if (!other_ct_id.equals(cog.getId()))
                                showHomonymError(label);
                            return oldLabel;
                        }
                    } else {
                        JOptionPane.showMessageDialog(projectEnv.getFrame(),
                                "Language " + lang2 + " not recognized",
                                "Unknown language", JOptionPane.ERROR_MESSAGE);
                        return oldLabel;
                    }
                }

                // Reached only after every homonym and language check passes. The panel refresh is
                // skipped when no ConceptTypeEdition is available; all graphs are refreshed either
                // way.
                projectEnv.getVocabulary().addConceptType(cog.getId(), label, null, projectEnv.getLanguage());

                // update type edition panel if available
                ConceptTypeEdition ed = projectEnv.getConceptTypeEdition();
                if (ed != null)
                    ed.refresh(cog);
                projectEnv.refreshGraphs();
                return label;
            }
        }
        return newValue;
    }

    private void showHomonymError(String label) {
        JOptionPane.showMessageDialog(projectEnv.getFrame(), "Type " + label
                + " already exists. Homonymous concept types are not allowed.\nUse existing type or define new label.",
                "Edition abort", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public Image getInsertIcon() {
        return insertConceptTypeIcon.getImage();
    }

}
