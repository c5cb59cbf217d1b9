/*
 * Links one service provider to one external reference through the provider id, a reference id, a
 * token string and, optionally, the full nested ExternalReference. Equality and hashing ignore the
 * provider id, reference id and token. When both objects carry the full chain (reference, then
 * source, then source id), they compare and hash by the nested source id. Otherwise they fall back
 * to identity. Filling in or replacing the nested reference therefore changes how the object
 * behaves in sets and maps.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class ServiceProviderExternalReferences implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading of instances written earlier.
     */
    private static final long serialVersionUID = 6424407630997782298L;

    public Long serviceProviderExternalReferencesCreatedAt;
    public Long serviceProviderExternalReferencesUpdatedAt;

    /**
     * Plain id field, separate from the id inside the nested ExternalReference; equals and
     * hashCode never read it.
     */
    public Integer externalReferenceId;
    public Integer serviceProviderId;
    public String serviceProviderExternalReferencesToken;
    /**
     * Equality and hashing depend on this chain. Replacing it while the object sits in a HashSet
     * or HashMap leaves the entry in a bucket that no longer matches its hash.
     */
    public ExternalReference serviceProviderExternalReferencesExternalReference;

    /**
     * Leaves all fields null, so equals and hashCode fall back to identity until the nested
     * reference is set.
     */
    public ServiceProviderExternalReferences() {

    }

    /**
     * The nested reference stays null here, so an object built this way compares by identity until
     * setServiceProviderExternalReferencesExternalReference supplies a full chain.
     */
    public ServiceProviderExternalReferences(Integer externalReferenceId, Integer serviceProviderId, String serviceProviderExternalReferencesToken) {
        this.externalReferenceId = externalReferenceId;
        this.serviceProviderId = serviceProviderId;
        this.serviceProviderExternalReferencesToken = serviceProviderExternalReferencesToken;
    }

    public Integer getExternalReferenceId() {
        return externalReferenceId;
    }

    public ExternalReference getServiceProviderExternalReferencesExternalReference() {
        return serviceProviderExternalReferencesExternalReference;
    }

    public void setServiceProviderExternalReferencesExternalReference(ExternalReference serviceProviderExternalReferencesExternalReference) {
        this.serviceProviderExternalReferencesExternalReference = serviceProviderExternalReferencesExternalReference;
    }

    public void setExternalReferenceId(Integer externalReferenceId) {
        this.externalReferenceId = externalReferenceId;
    }

    public Integer getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public String getServiceProviderExternalReferencesToken() {
        return serviceProviderExternalReferencesToken;
    }

    public void setServiceProviderExternalReferencesToken(String serviceProviderExternalReferencesToken) {
        this.serviceProviderExternalReferencesToken = serviceProviderExternalReferencesToken;
    }

    public Long getServiceProviderExternalReferencesUpdatedAt() {
        return serviceProviderExternalReferencesUpdatedAt;
    }

    public void setServiceProviderExternalReferencesUpdatedAt(Long serviceProviderExternalReferencesUpdatedAt) {
        this.serviceProviderExternalReferencesUpdatedAt = serviceProviderExternalReferencesUpdatedAt;
    }

    public Long getServiceProviderExternalReferencesCreatedAt() {
        return serviceProviderExternalReferencesCreatedAt;
    }

    public void setServiceProviderExternalReferencesCreatedAt(Long serviceProviderExternalReferencesCreatedAt) {
        this.serviceProviderExternalReferencesCreatedAt = serviceProviderExternalReferencesCreatedAt;
    }

    // Two references are equal when both carry the same external reference source id
    @Override
    public boolean equals(Object otherObject) {
        // Any Throwable raised while walking the chain is caught below, so the method always
        // returns a boolean.
        try {
            if (otherObject != null && otherObject instanceof ServiceProviderExternalReferences) {
                ServiceProviderExternalReferences otherServiceProviderExternalReferences = (ServiceProviderExternalReferences) otherObject;
                if (otherServiceProviderExternalReferences.getServiceProviderExternalReferencesExternalReference() != null && otherServiceProviderExternalReferences.getServiceProviderExternalReferencesExternalReference().getExternalReferenceExternalReferenceSource() != null && otherServiceProviderExternalReferences.getServiceProviderExternalReferencesExternalReference().getExternalReferenceExternalReferenceSource().getExternalReferenceSourceId() != null
                        && getServiceProviderExternalReferencesExternalReference() != null && getServiceProviderExternalReferencesExternalReference().getExternalReferenceExternalReferenceSource() != null && getServiceProviderExternalReferencesExternalReference().getExternalReferenceExternalReferenceSource().getExternalReferenceSourceId() != null
                        ) {
                    return otherServiceProviderExternalReferences.getServiceProviderExternalReferencesExternalReference().getExternalReferenceExternalReferenceSource().getExternalReferenceSourceId().equals(getServiceProviderExternalReferencesExternalReference().getExternalReferenceExternalReferenceSource().getExternalReferenceSourceId());
                } else {
                    // One side lacks part of the chain, so Object.equals applies: true only when
                    // both references point to the same instance. A complete chain against an
                    // incomplete one is therefore unequal unless they are the same object.
                    return super.equals(otherObject);
                }
            } else {
                // Null or a different type reaches Object.equals, which returns false for both.
                return super.equals(otherObject);
            }
        } catch (Throwable ignore) {
            // Falls back to identity, matching the fallback in the branches above.
            return super.equals(otherObject);
        }

    }

    // Hashes the external reference source id when the whole chain is set, otherwise the identity hash
    @Override
    public int hashCode() {
        // Mirrors the null checks in equals, so objects that equals treats as equal by source id
        // get the same hash.
        ExternalReference externalReference = getServiceProviderExternalReferencesExternalReference();
        // Example: a source id of 3 gives Integer.valueOf(3).hashCode(), which is 3, whatever the
        // provider id or token.
        if (externalReference != null && externalReference.getExternalReferenceExternalReferenceSource() != null && externalReference.getExternalReferenceExternalReferenceSource().getExternalReferenceSourceId() != null) {
            return externalReference.getExternalReferenceExternalReferenceSource().getExternalReferenceSourceId().hashCode();
        }
        // Identity hash, matching the identity comparison equals uses when the chain is
        // incomplete.
        return super.hashCode();
    }
}
