/*
 * Wraps a single source name string. The only constructor requires that name, so there is no
 * no-argument way to create one, and the setter can replace the name afterwards.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;

public class ExternalReferenceSourceJson implements Serializable {
    private static final long serialVersionUID = 182766938062003075L;
    private String externalReferenceSourceName;

    public ExternalReferenceSourceJson(String externalReferenceSourceName) {
        this.externalReferenceSourceName = externalReferenceSourceName;
    }

    public String getExternalReferenceSourceName() {
        return externalReferenceSourceName;
    }

    public void setExternalReferenceSourceName(String externalReferenceSourceName) {
        this.externalReferenceSourceName = externalReferenceSourceName;
    }
}
