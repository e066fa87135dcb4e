/*
 * Wraps a map of Formation objects keyed by string; the map is null until setFormations is called.
 */
package com.quarinor.fantabook.data;

import java.util.HashMap;

public class FormationList {
    private HashMap<String, Formation> formations;

    public HashMap<String, Formation> getFormations() {
        return formations;
    }

    public void setFormations(HashMap<String, Formation> formations) {
        this.formations = formations;
    }
}
