/*
 * Holds installed-package records as six parallel lists, one per attribute. The lists stay aligned
 * by index because add appends to every list in one call. Callers read a record by passing the
 * same index to each getter, and size reports the count from the name list.
 */
package com.fenmelin.booster.antivirus;

import java.util.ArrayList;

public class ApkData {
    private ArrayList<String> name;
    private ArrayList<String> packageName;
    private ArrayList<String> uri;
    private ArrayList<Long> size;
    private ArrayList<Boolean> system;
    private ArrayList<Integer> versionCode;

    public ApkData() {
        name = new ArrayList<>();
        packageName = new ArrayList<>();
        uri = new ArrayList<>();
        size = new ArrayList<>();
        system = new ArrayList<>();
        versionCode = new ArrayList<>();
    }

    /**
     * Appends one value to each list, so index i refers to the same package in all six. Any index
     * outside 0..size()-1 makes the getters throw.
     */
    public void add(String name, String packageName, String uri, long size, int versionCode, boolean issystem) {
        this.name.add(name);
        this.packageName.add(packageName);
        this.uri.add(uri);
        this.size.add(size);
        this.versionCode.add(versionCode);
        this.system.add(issystem);
    }

    public int size() {
        return name.size();
    }

    public String getName(int id) {
        return name.get(id);
    }

    public String getPackage(int id) {
        return packageName.get(id);
    }

    public String getUri(int id) {
        return uri.get(id);
    }

    public long getSize(int id) {
        return size.get(id);
    }

    public boolean isSystem(int id) {
        return system.get(id);
    }

    public int getVersionCode(int id) {
        return versionCode.get(id);
    }
}
