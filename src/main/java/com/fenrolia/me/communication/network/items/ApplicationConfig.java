/*
 * Serializable bundle of application settings carried by AppConfigServerResponse. It holds version
 * and endpoint strings, search radii and sizes, a developer-screen flag, a location with photos,
 * and a list of service-provider references. The only constructor takes eleven values. The
 * location, photos, filtered activity size, broadcast radius, autocomplete radius and minimum
 * withdraw amount stay null until set through setters or the public fields. Every numeric and flag
 * field is boxed, so any of them may be null.
 */
package com.fenrolia.me.communication.network.items;

import com.fenrolia.me.communication.network.items.server.FenroliaLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationConfig implements Serializable {

	/**
	 * Java serialization compares this number when reading an instance back. If it is changed
	 * while older serialized instances still exist, deserialization of those instances throws
	 * InvalidClassException.
	 */
	private static final long                       serialVersionUID                                   = -6349692545378378895L;

	/**
	 * Serializing this object also writes this list, the location and the photos. It succeeds only
	 * if the objects they hold are serializable or the references are null; otherwise
	 * NotSerializableException is thrown.
	 */
	public List<ServiceProviderExternalReferences>	applicationConfigServiceProviderExternalReferences;
	public FenroliaLocation							applicationConfigLocation;
	/**
	 * Declared as ArrayList, unlike the List used for the references. The setter therefore accepts
	 * only an ArrayList or a subclass of it.
	 */
	public ArrayList<FenroliaLocationPhoto>			applicationConfigPhotos;
	public String									applicationConfigVersion;
	public String									applicationConfigEndpoint;
	public String									applicationConfigTermsEndpoint;
	public String									applicationConfigPrivacyEndpoint;
	public String									applicationConfigTooLowVersionTitle;
	/**
	 * A Double that may be null. Unboxing it in arithmetic, as in radius * 2, throws
	 * NullPointerException when it is null. The unit is not fixed anywhere in this class.
	 */
	public Double									applicationConfigSearchQueryRadius;
	public Double									applicationConfigNearBySearchQueryRadius;
	public Integer									applicationConfigSearchQuerySize;
	public Integer									applicationConfigUserActivitySize;
	public Integer									applicationConfigUserActivityServiceProviderFilteredSize;
	/**
	 * A boxed Boolean. Testing it directly in an if unboxes it and throws NullPointerException
	 * when it is null, whereas Boolean.TRUE.equals(value) treats null as false.
	 */
	public Boolean									applicationConfigShowDeveloperScreen;
	public Double									applicationConfigBroadcastSearchQueryRadius;
	/**
	 * An Integer, unlike the Double radii, and it has no getter or setter. It is read and written
	 * only through the public field, and the constructor leaves it null.
	 */
	public Integer									applicationConfigAutoCompleteSearchQueryRadius;
	/**
	 * Not set by the constructor. It stays null until setApplicationConfigMinimumWithdrawAmount or
	 * a direct assignment.
	 */
	public Integer									applicationConfigMinimumWithdrawAmount;

	/**
	 * Assigns each argument to the field of the same name. The list reference is stored as given,
	 * not copied, so later changes the caller makes to that list show through the getter.
	 */
	public ApplicationConfig(List<ServiceProviderExternalReferences> applicationConfigServiceProviderExternalReferences,
			String applicationConfigVersion, String applicationConfigEndpoint, String applicationConfigTermsEndpoint,
			String applicationConfigPrivacyEndpoint, String applicationConfigTooLowVersionTitle,
			Double applicationConfigSearchQueryRadius, Double applicationConfigNearBySearchQueryRadius,
			Integer applicationConfigSearchQuerySize, Integer applicationConfigUserActivitySize,
			Boolean applicationConfigShowDeveloperScreen) {
		this.applicationConfigServiceProviderExternalReferences = applicationConfigServiceProviderExternalReferences;
		this.applicationConfigVersion = applicationConfigVersion;
		this.applicationConfigEndpoint = applicationConfigEndpoint;
		this.applicationConfigTermsEndpoint = applicationConfigTermsEndpoint;
		this.applicationConfigPrivacyEndpoint = applicationConfigPrivacyEndpoint;
		this.applicationConfigTooLowVersionTitle = applicationConfigTooLowVersionTitle;
		this.applicationConfigSearchQueryRadius = applicationConfigSearchQueryRadius;
		this.applicationConfigNearBySearchQueryRadius = applicationConfigNearBySearchQueryRadius;
		this.applicationConfigSearchQuerySize = applicationConfigSearchQuerySize;
		this.applicationConfigUserActivitySize = applicationConfigUserActivitySize;
		this.applicationConfigShowDeveloperScreen = applicationConfigShowDeveloperScreen;
	}

	public Integer getApplicationConfigMinimumWithdrawAmount() {
		return applicationConfigMinimumWithdrawAmount;
	}

	public void setApplicationConfigMinimumWithdrawAmount(Integer applicationConfigMinimumWithdrawAmount) {
		this.applicationConfigMinimumWithdrawAmount = applicationConfigMinimumWithdrawAmount;
	}

	public Double getApplicationConfigBroadcastSearchQueryRadius() {
		return applicationConfigBroadcastSearchQueryRadius;
	}

	public void setApplicationConfigBroadcastSearchQueryRadius(Double applicationConfigBroadcastSearchQueryRadius) {
		this.applicationConfigBroadcastSearchQueryRadius = applicationConfigBroadcastSearchQueryRadius;
	}

	public Integer getApplicationConfigUserActivityServiceProviderFilteredSize() {
		return applicationConfigUserActivityServiceProviderFilteredSize;
	}

	public void setApplicationConfigUserActivityServiceProviderFilteredSize(
			Integer applicationConfigUserActivityServiceProviderFilteredSize) {
		this.applicationConfigUserActivityServiceProviderFilteredSize = applicationConfigUserActivityServiceProviderFilteredSize;
	}

	/**
	 * Returns the stored list itself. Adding or removing photos through it changes this config.
	 */
	public ArrayList<FenroliaLocationPhoto> getApplicationConfigPhotos() {
		return applicationConfigPhotos;
	}

	public void setApplicationConfigPhotos(ArrayList<FenroliaLocationPhoto> applicationConfigPhotos) {
		this.applicationConfigPhotos = applicationConfigPhotos;
	}

	public FenroliaLocation getApplicationConfigLocation() {
		return applicationConfigLocation;
	}

	public void setApplicationConfigLocation(FenroliaLocation applicationConfigLocation) {
		this.applicationConfigLocation = applicationConfigLocation;
	}
	
	public List<ServiceProviderExternalReferences> getApplicationConfigServiceProviderExternalReferences() {
		return applicationConfigServiceProviderExternalReferences;
	}

	public void setApplicationConfigServiceProviderExternalReferences(List<ServiceProviderExternalReferences> applicationConfigServiceProviderExternalReferences) {
		this.applicationConfigServiceProviderExternalReferences = applicationConfigServiceProviderExternalReferences;
	}

	public String getApplicationConfigVersion() {
		return applicationConfigVersion;
	}

	public void setApplicationConfigVersion(String applicationConfigVersion) {
		this.applicationConfigVersion = applicationConfigVersion;
	}

	public String getApplicationConfigEndpoint() {
		return applicationConfigEndpoint;
	}

	public void setApplicationConfigEndpoint(String applicationConfigEndpoint) {
		this.applicationConfigEndpoint = applicationConfigEndpoint;
	}

	public String getApplicationConfigTermsEndpoint() {
		return applicationConfigTermsEndpoint;
	}

	public void setApplicationConfigTermsEndpoint(String applicationConfigTermsEndpoint) {
		this.applicationConfigTermsEndpoint = applicationConfigTermsEndpoint;
	}

	public String getApplicationConfigPrivacyEndpoint() {
		return applicationConfigPrivacyEndpoint;
	}

	public void setApplicationConfigPrivacyEndpoint(String applicationConfigPrivacyEndpoint) {
		this.applicationConfigPrivacyEndpoint = applicationConfigPrivacyEndpoint;
	}

	public String getApplicationConfigTooLowVersionTitle() {
		return applicationConfigTooLowVersionTitle;
	}

	public void setApplicationConfigTooLowVersionTitle(String applicationConfigTooLowVersionTitle) {
		this.applicationConfigTooLowVersionTitle = applicationConfigTooLowVersionTitle;
	}

	public Double getApplicationConfigSearchQueryRadius() {
		return applicationConfigSearchQueryRadius;
	}

	public void setApplicationConfigSearchQueryRadius(Double applicationConfigSearchQueryRadius) {
		this.applicationConfigSearchQueryRadius = applicationConfigSearchQueryRadius;
	}

	public Double getApplicationConfigNearBySearchQueryRadius() {
		return applicationConfigNearBySearchQueryRadius;
	}

	public void setApplicationConfigNearBySearchQueryRadius(Double applicationConfigNearBySearchQueryRadius) {
		this.applicationConfigNearBySearchQueryRadius = applicationConfigNearBySearchQueryRadius;
	}

	public Integer getApplicationConfigSearchQuerySize() {
		return applicationConfigSearchQuerySize;
	}

	public void setApplicationConfigSearchQuerySize(Integer applicationConfigSearchQuerySize) {
		this.applicationConfigSearchQuerySize = applicationConfigSearchQuerySize;
	}

	public Integer getApplicationConfigUserActivitySize() {
		return applicationConfigUserActivitySize;
	}

	public void setApplicationConfigUserActivitySize(Integer applicationConfigUserActivitySize) {
		this.applicationConfigUserActivitySize = applicationConfigUserActivitySize;
	}

	public Boolean getApplicationConfigShowDeveloperScreen() {
		return applicationConfigShowDeveloperScreen;
	}

	public void setApplicationConfigShowDeveloperScreen(Boolean applicationConfigShowDeveloperScreen) {
		this.applicationConfigShowDeveloperScreen = applicationConfigShowDeveloperScreen;
	}

}
