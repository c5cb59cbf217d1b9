/*
 * Groups one external reference's data for an outgoing request: a string external id, a user id
 * and a service provider id, a token wrapper, three separate source objects and a free-text value.
 * With no constructor declared, the implicit no-argument one leaves every field null. Each setter
 * replaces a single reference, so callers fill only the fields a given request uses.
 */
package com.fenrolia.me.communication.network.items.outgoing;

import java.io.Serializable;

public class ExternalReferenceJson implements Serializable {
    private static final long serialVersionUID = 8640910772608867806L;

    private String externalReferenceExternalId;
    /**
     * One of three ExternalReferenceSourceJson slots; each has its own getter and setter, and
     * setting one never touches the others, so a caller must fill the slot that matches the
     * request being built.
     */
    private ExternalReferenceSourceJson externalReferenceExternalReferenceSource;
    /**
     * Integer rather than int, so an unset id stays null instead of defaulting to 0.
     */
    private Integer userId;
    private Integer serviceProviderId;
    /**
     * Wraps the user's token in its own object, so the token sits one level down and is read
     * through getUserExternalReferencesToken on this value.
     */
    private ExternalReferenceUserExternalReferences externalReferenceUserExternalReferences;
    private ExternalReferenceSourceJson broadcastExternalReferenceSourcesExternalReferenceSource;
    /**
     * Paired with the source slot declared below it; the two are set independently, so filling one
     * leaves the other null.
     */
    private String serviceProviderUserExternalReferencesText;

    private ExternalReferenceSourceJson serviceProviderUserExternalReferencesExternalReferenceSource;

    public String getServiceProviderUserExternalReferencesText() {
        return serviceProviderUserExternalReferencesText;
    }

    public void setServiceProviderUserExternalReferencesText(String serviceProviderUserExternalReferencesText) {
        this.serviceProviderUserExternalReferencesText = serviceProviderUserExternalReferencesText;
    }

    public String getExternalReferenceExternalId() {
        return externalReferenceExternalId;
    }

    public Integer getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public ExternalReferenceSourceJson getServiceProviderUserExternalReferencesExternalReferenceSource() {
        return serviceProviderUserExternalReferencesExternalReferenceSource;
    }

    /**
     * Stores the given instance itself, so a later call to setExternalReferenceSourceName on that
     * object also changes what this getter returns.
     */
    public void setServiceProviderUserExternalReferencesExternalReferenceSource(ExternalReferenceSourceJson serviceProviderUserExternalReferencesExternalReferenceSource) {
        this.serviceProviderUserExternalReferencesExternalReferenceSource = serviceProviderUserExternalReferencesExternalReferenceSource;
    }

    public ExternalReferenceSourceJson getBroadcastExternalReferenceSourcesExternalReferenceSource() {
        return broadcastExternalReferenceSourcesExternalReferenceSource;
    }

    public ExternalReferenceSourceJson getExternalReferenceExternalReferenceSource() {
        return externalReferenceExternalReferenceSource;
    }

    public void setExternalReferenceExternalReferenceSource(ExternalReferenceSourceJson externalReferenceExternalReferenceSource) {
        this.externalReferenceExternalReferenceSource = externalReferenceExternalReferenceSource;
    }

    public void setBroadcastExternalReferenceSourcesExternalReferenceSource(ExternalReferenceSourceJson broadcastExternalReferenceSourcesExternalReferenceSource) {
        this.broadcastExternalReferenceSourcesExternalReferenceSource = broadcastExternalReferenceSourcesExternalReferenceSource;
    }

    public void setExternalReferenceExternalId(String externalReferenceExternalId) {
        this.externalReferenceExternalId = externalReferenceExternalId;
    }

    public ExternalReferenceUserExternalReferences getExternalReferenceUserExternalReferences() {
        return externalReferenceUserExternalReferences;
    }

    public void setExternalReferenceUserExternalReferences(ExternalReferenceUserExternalReferences externalReferenceUserExternalReferences) {
        this.externalReferenceUserExternalReferences = externalReferenceUserExternalReferences;
    }
}
