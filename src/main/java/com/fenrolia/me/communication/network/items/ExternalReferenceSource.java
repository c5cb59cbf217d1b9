/*
 * Describes one outside source that ExternalReference entries point to, by id and name, with
 * creation and update timestamps. It is Serializable, and its fields are public and also exposed
 * through getters and setters.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class ExternalReferenceSource implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading of instances serialized before.
     */
    private static final long serialVersionUID = 3517393463604905423L;

    public Long externalReferenceSourceUpdatedAt;
    public Long externalReferenceSourceCreatedAt;

    /**
     * Boxed, so it stays null until set. ServiceProviderExternalReferences compares and hashes by
     * this value through its nested reference chain.
     */
    public Integer externalReferenceSourceId;
    public String externalReferenceSourceName;

    public ExternalReferenceSource() {

    }

    /**
     * Sets only the name; the id and both timestamps stay null.
     */
    public ExternalReferenceSource(String externalReferenceSourceName) {
        this.externalReferenceSourceName = externalReferenceSourceName;
    }

    public Long getExternalReferenceSourceUpdatedAt() {
        return externalReferenceSourceUpdatedAt;
    }

    public void setExternalReferenceSourceUpdatedAt(Long externalReferenceSourceUpdatedAt) {
        this.externalReferenceSourceUpdatedAt = externalReferenceSourceUpdatedAt;
    }

    public Long getExternalReferenceSourceCreatedAt() {
        return externalReferenceSourceCreatedAt;
    }

    public void setExternalReferenceSourceCreatedAt(Long externalReferenceSourceCreatedAt) {
        this.externalReferenceSourceCreatedAt = externalReferenceSourceCreatedAt;
    }

    public Integer getExternalReferenceSourceId() {
        return externalReferenceSourceId;
    }

    public void setExternalReferenceSourceId(Integer externalReferenceSourceId) {
        this.externalReferenceSourceId = externalReferenceSourceId;
    }

    public String getExternalReferenceSourceName() {
        return externalReferenceSourceName;
    }

    public void setExternalReferenceSourceName(String externalReferenceSourceName) {
        this.externalReferenceSourceName = externalReferenceSourceName;
    }

}
