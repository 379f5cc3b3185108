package fr.prineno.graphik.cogui.prj.edit.voc.indiv;

import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;

import org.openide.nodes.PropertySupport;

/**
 * Privileged type column of an individual: the label, in the current language, of its concept
 * type. It is edited by choosing among the concept type labels.
 */
public class PrivilegedTypeProperty extends PropertySupport.ReadWrite<String> {

    private final Individual indiv;
    private final VocModel vmodel;

    public PrivilegedTypeProperty(VocModel vmodel, Individual indiv) {
        super("ptype", String.class, "Privileged type", "Concept type of this individual");
        this.indiv = indiv;
        this.vmodel = vmodel;
    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        String type = vmodel.getIndividualType(indiv.getId());
        return type == null ? null : vmodel.getCTLabel(type);
    }

    /**
     * A label that names no concept type leaves the type unchanged.
     */
    @Override
    public void setValue(String label) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        String ctId = vmodel.getCTId(label);
        if (ctId != null) {
            vmodel.setPrivilegedType(indiv.getId(), ctId);
        }
    }

    /**
     * The sorted concept type labels are offered as the values to choose from.
     */
    @Override
    public PropertyEditor getPropertyEditor() {
        return new PropertyEditorSupport() {
            @Override
            public String[] getTags() {
                ArrayList<String> labels = new ArrayList<>(vmodel.getCTLabels());
                Collections.sort(labels, String.CASE_INSENSITIVE_ORDER);
                return labels.toArray(new String[labels.size()]);
            }
        };
    }
}
