/*
 * Carries one exhibitor's text fields, each null until its setter runs. The class only stores and
 * returns them, with no checks or conversion.
 */
package apps.corbelbiz.esa.model;

/**
 * One exhibitor row of exhibitor_list.
 */
public class Exhibitor {
    private String id;
    private String name;
    /**
     * The logo and the pic are separate strings; nothing here links one to the other or enforces a
     * format.
     */
    private String logo;
    private String address;
    private String pic;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
