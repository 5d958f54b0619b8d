package apps.corbelbiz.esa.model;

/**
 * One tile of the home list: HomeScreenActivity fills the public fields, HomescreenAdaptorList
 * shows the icon and title and dispatches on the title.
 */
public class ItemsOfHome {
    public int id;
    public int iconId;
    public String title;

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }
}
