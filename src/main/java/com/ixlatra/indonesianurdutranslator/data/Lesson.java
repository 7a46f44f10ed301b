/*
 * Plain holder for a lesson row's id and name, filled by DatabaseHelper queries.
 */
package com.ixlatra.indonesianurdutranslator.data;

public class Lesson {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
