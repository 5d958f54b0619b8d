package apps.corbelbiz.esa.model;

/**
 * One ad from ads_list: its placement name ("home_screen", "after_login1", ...), the image link
 * and the web link it opens. The links start empty, never null: the screens call contentEquals on
 * them and log the web link.
 */
public class AdsClass {
    private String name = "";
    private String imagelink = "";
    private String weblink = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagelink() {
        return imagelink;
    }

    public void setImagelink(String imagelink) {
        this.imagelink = imagelink;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }
}
