/*
 * Holds an int version number, a feature text and a forceToUpdate flag, each behind a plain getter
 * and setter; the flag starts false and the text null until set.
 */
package com.miterix.supersonic.bean;

public class VersionBean {
    private int version;
    private String feature;
    private boolean forceToUpdate;

    public boolean isForceToUpdate() {
        return forceToUpdate;
    }

    public void setForceToUpdate(boolean forceToUpdate) {
        this.forceToUpdate = forceToUpdate;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
