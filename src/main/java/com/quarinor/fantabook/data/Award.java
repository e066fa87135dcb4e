/*
 * Holds one award's name, description and active flag as plain fields with getters and setters; a
 * new instance starts inactive with a null name and description.
 */
package com.quarinor.fantabook.data;

public class Award {
    private boolean active;
    private String name;
    private String description;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
