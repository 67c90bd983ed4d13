/*
 * Plain holder filled through setters. PackageAdapter reads its name and icon for each row, and
 * every field stays null until it is set.
 */
package ru.rt.audioconference.ui.adapters;

import android.graphics.drawable.Drawable;

/**
 * An installed application: its label, package name and icon.
 */
public class PackageItem {
    private String name;
    private String packageName;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
