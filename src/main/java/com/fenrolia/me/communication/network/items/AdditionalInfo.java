/*
 * Serializable record of one additional-info value: its own id, the id of the name it belongs to,
 * the text value, and two Long timestamps. Every field is public as well as reachable through a
 * getter and setter, so callers may read or write it either way.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;

public class AdditionalInfo implements Serializable {

	private static final long	serialVersionUID	= 8311659628625932912L;

	public Integer	additionalInfoId;
	public Integer	additionalInfoNameId;
	public String	additionalInfoNameValue;
	public Long		additionalInfoUpdatedAt;
	public Long		additionalInfoCreatedAt;
	
	/**
	 * Sets the own id, the name id and the value. Both timestamps stay null.
	 */
	public AdditionalInfo(Integer id, Integer additionalInfoNameId, String value) {
		this.additionalInfoId = id;
		this.additionalInfoNameId = additionalInfoNameId;
		this.additionalInfoNameValue = value;
	}

	/**
	 * Unlike the three-argument form, the first argument goes into additionalInfoNameId, not
	 * additionalInfoId. For example, new AdditionalInfo(3, "x") gives name id 3 and own id null,
	 * with both timestamps also null.
	 */
	public AdditionalInfo(Integer id, String value) {
		this.additionalInfoNameId = id;
		this.additionalInfoNameValue = value;
	}

	/**
	 * Leaves every field null, for code that fills the object through setters or direct field
	 * access.
	 */
	public AdditionalInfo() {
	}

	public Integer getAdditionalInfoId() {
		return additionalInfoId;
	}

	public void setAdditionalInfoId(Integer additionalInfoId) {
		this.additionalInfoId = additionalInfoId;
	}

	public Integer getAdditionalInfoNameId() {
		return additionalInfoNameId;
	}

	public void setAdditionalInfoNameId(Integer additionalInfoNameId) {
		this.additionalInfoNameId = additionalInfoNameId;
	}

	public String getAdditionalInfoNameValue() {
		return additionalInfoNameValue;
	}

	public void setAdditionalInfoNameValue(String additionalInfoNameValue) {
		this.additionalInfoNameValue = additionalInfoNameValue;
	}

	public Long getAdditionalInfoUpdatedAt() {
		return additionalInfoUpdatedAt;
	}

	public void setAdditionalInfoUpdatedAt(Long additionalInfoUpdatedAt) {
		this.additionalInfoUpdatedAt = additionalInfoUpdatedAt;
	}

	public Long getAdditionalInfoCreatedAt() {
		return additionalInfoCreatedAt;
	}

	public void setAdditionalInfoCreatedAt(Long additionalInfoCreatedAt) {
		this.additionalInfoCreatedAt = additionalInfoCreatedAt;
	}

}
