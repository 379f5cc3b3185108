package fr.prineno.graphik.cogui.prj.voc;

/**
 * A concept or relation type of the vocabulary, known by its id. Two types of the same kind with
 * the same id are equal, so a type built again from an id finds the scene node or tree node of the
 * one the model holds.
 */
public abstract class CGType {

    private String id;

    public CGType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Gives this type a new id (the model re-keys it in its maps).
     */
    public void replaceId(String newId) {
        this.id = newId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return id == null ? ((CGType) obj).id == null : id.equals(((CGType) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
