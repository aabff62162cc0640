package com.solvivex.keralabussimulatormodbussid.model;

import java.util.Objects;

/**
 * One mod of the catalogue, as the data file in assets holds it. urlLivery is the text "null" for
 * a mod without a livery. Two mods are equal when all their values are, so a favourite read back
 * from the preferences equals the mod on screen.
 */
public class Bussid {
    /**
     * Gson fills these by reflection from the JSON keys of the same names, so renaming a field
     * stops it loading.
     */
    private String title;
    private String image;
    private String category;
    private String urlMod;
    private String urlLivery;
    private String extensi;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getUrlMod() {
        return urlMod;
    }

    public String getUrlLivery() {
        return urlLivery;
    }

    public String getExtensi() {
        return extensi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bussid)) return false;
        Bussid other = (Bussid) o;
        return Objects.equals(title, other.title) && Objects.equals(image, other.image)
                && Objects.equals(category, other.category) && Objects.equals(urlMod, other.urlMod)
                && Objects.equals(urlLivery, other.urlLivery) && Objects.equals(extensi, other.extensi);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal mods hash alike in sets and maps. Null fields
        // are allowed.
        return Objects.hash(title, image, category, urlMod, urlLivery, extensi);
    }
}
