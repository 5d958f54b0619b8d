package apps.corbelbiz.esa.model;

/**
 * A delegate or business category offered in the delegate list's spinners.
 */
public class Category {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
