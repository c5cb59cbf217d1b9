/*
 * Wraps a single token string as its own object so it can be nested inside ExternalReferenceJson;
 * the constructor takes the token, and a null token is stored as is because nothing checks it.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;

public class ExternalReferenceUserExternalReferences implements Serializable {
    private static final long serialVersionUID = 4789919327729917801L;
    private String userExternalReferencesToken;

    public ExternalReferenceUserExternalReferences(String userExternalReferencesToken) {
        this.userExternalReferencesToken = userExternalReferencesToken;
    }

    public String getUserExternalReferencesToken() {
        return userExternalReferencesToken;
    }

    public void setUserExternalReferencesToken(String userExternalReferencesToken) {
        this.userExternalReferencesToken = userExternalReferencesToken;
    }
}
