/*
 * Holds one link to an identifier kept by some outside source. It carries a numeric id, the id of
 * that source, the outside identifier string and, optionally, the full ExternalReferenceSource
 * object, plus creation and update timestamps. Every field is public and also reachable through
 * getters and setters, so callers can fill it either way. It is Serializable, so Java object
 * serialization can write it together with its nested source.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class ExternalReference implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized earlier fail to read
     * back with InvalidClassException.
     */
    private static final long serialVersionUID = 6179213455885036396L;

    /**
     * Boxed Long timestamps stay null until set; the four-argument constructor never sets them.
     */
    public Long externalReferenceUpdatedAt;
    public Long externalReferenceCreatedAt;

    /**
     * Boxed ids default to null rather than zero, so a null check tells an unset id apart from id
     * 0.
     */
    public Integer externalReferenceId;
    public Integer externalReferenceSourceId;
    public String externalReferenceExternalId;
    /**
     * Nested source object, independent of externalReferenceSourceId: no code here keeps the two
     * in step. ServiceProviderExternalReferences.equals and hashCode read the source id from this
     * object, not from the plain field.
     */
    public ExternalReferenceSource externalReferenceExternalReferenceSource;

    /**
     * Leaves every field null.
     */
    public ExternalReference() {

    }

    public ExternalReference(Integer externalReferenceId, Integer externalReferenceSourceId, String externalReferenceExternalId, ExternalReferenceSource externalReferenceExternalReferenceSource) {
        this.externalReferenceId = externalReferenceId;
        this.externalReferenceSourceId = externalReferenceSourceId;
        this.externalReferenceExternalId = externalReferenceExternalId;
        this.externalReferenceExternalReferenceSource = externalReferenceExternalReferenceSource;
    }

    public ExternalReferenceSource getExternalReferenceExternalReferenceSource() {
        return externalReferenceExternalReferenceSource;
    }

    public void setExternalReferenceExternalReferenceSource(ExternalReferenceSource externalReferenceExternalReferenceSource) {
        this.externalReferenceExternalReferenceSource = externalReferenceExternalReferenceSource;
    }

    public Long getExternalReferenceUpdatedAt() {
        return externalReferenceUpdatedAt;
    }

    public void setExternalReferenceUpdatedAt(Long externalReferenceUpdatedAt) {
        this.externalReferenceUpdatedAt = externalReferenceUpdatedAt;
    }

    public Long getExternalReferenceCreatedAt() {
        return externalReferenceCreatedAt;
    }

    public void setExternalReferenceCreatedAt(Long externalReferenceCreatedAt) {
        this.externalReferenceCreatedAt = externalReferenceCreatedAt;
    }

    public Integer getExternalReferenceId() {
        return externalReferenceId;
    }

    public void setExternalReferenceId(Integer externalReferenceId) {
        this.externalReferenceId = externalReferenceId;
    }

    public Integer getExternalReferenceSourceId() {
        return externalReferenceSourceId;
    }

    public void setExternalReferenceSourceId(Integer externalReferenceSourceId) {
        this.externalReferenceSourceId = externalReferenceSourceId;
    }

    public String getExternalReferenceExternalId() {
        return externalReferenceExternalId;
    }

    public void setExternalReferenceExternalId(String externalReferenceExternalId) {
        this.externalReferenceExternalId = externalReferenceExternalId;
    }
}
