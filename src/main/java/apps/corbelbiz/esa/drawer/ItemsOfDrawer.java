package apps.corbelbiz.esa.drawer;

/**
 * One row of the navigation drawer. AdapterDrawer shows the title and the value, and matches the
 * title exactly on a click. The value is what the drawer request gave for the title (a count, or
 * nothing).
 */
public class ItemsOfDrawer {
    public String title;
    private String value = "";

    public ItemsOfDrawer(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
