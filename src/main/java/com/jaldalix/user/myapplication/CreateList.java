package com.jaldalix.user.myapplication;

/**
 * One row of a receipt or bodyguard list: its id, caption and image address.
 */
public class CreateList {
    /**
     * image_Url is expected to begin with link.site_url, which CustomAdapter cuts off before
     * storing the path.
     */
    private String image_ID, image_ref, image_Url;

    public String getImage_ID() {
        return image_ID;
    }

    public void setImage_ID(String image_ID) {
        this.image_ID = image_ID;
    }

    public String getImage_ref() {
        return image_ref;
    }

    public void setImage_ref(String image_ref) {
        this.image_ref = image_ref;
    }

    public String getImage_Url() {
        return image_Url;
    }

    public void setImage_Url(String image_Url) {
        this.image_Url = image_Url;
    }
}
