/*
 * Pairs a city name, ci_city, with its id, ci_id; both are strings and the class has no logic.
 */
package com.soltera.bean;

/**
 * A city of a province.
 */
public class CityBean {
    private String ci_city;
    private String ci_id;

    public String getCi_city() {
        return ci_city;
    }

    public String getCi_id() {
        return ci_id;
    }

    public void setCi_city(String ci_city) {
        this.ci_city = ci_city;
    }

    public void setCi_id(String ci_id) {
        this.ci_id = ci_id;
    }
}
