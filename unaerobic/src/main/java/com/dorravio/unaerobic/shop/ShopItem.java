/*
 * Plain data holder for one shop entry, filled either through the constructor or by Gson, which
 * matches each field to the JSON key in its SerializedName annotation. Every value, including the
 * price, is kept as text, and getters only read it back. A key that is absent from the JSON leaves
 * its field null.
 */
package com.dorravio.unaerobic.shop;

import com.google.gson.annotations.SerializedName;

public class ShopItem {

    @SerializedName("name")
    protected String _name;

    /**
     * Price stays free text with its currency and unit, such as 60€/pc, so it is shown as written
     * and not used in arithmetic.
     */
    @SerializedName("price")
    protected String _price;

    @SerializedName("description")
    protected String _description;

    @SerializedName("imageUrl")
    protected String _imageUrl;

    @SerializedName("fbMessageLink")
    private String _fbMessageLink;

    @SerializedName("fbLink")
    protected String _fbLink;

    @SerializedName("link")
    protected String _link;

    @SerializedName("promocode")
    protected String _promocode;

    public ShopItem(String name, String price, String description, String imageUrl,
                    String fbMessageLink, String fbLink, String link, String promocode) {
        _name = name;
        _price = price;
        _description = description;
        _imageUrl = imageUrl;
        _fbMessageLink = fbMessageLink;
        _fbLink = fbLink;
        _link = link;
        _promocode = promocode;
    }

    public String getName() {
        return _name;
    }

    public String getPrice() {
        return _price;
    }

    public String getDescription() {
        return _description;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public String getLink() {
        return _link;
    }

    public String getFbLink() {
        return _fbLink;
    }

    public String getFbMessageLink() {
        return _fbMessageLink;
    }

    public String getPromocode() {
        return _promocode;
    }
}
