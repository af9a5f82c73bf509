package com.maven.noticias.model;

/**
 * A setting of the news service, by name (tipobloqueio, PermiteBusca, gpsRange...).
 */
public class Labels {

    private String name;
    private String value;

    public Labels(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
