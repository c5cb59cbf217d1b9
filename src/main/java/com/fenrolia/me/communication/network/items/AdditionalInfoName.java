/*
 * Serializable name under which AdditionalInfo values are grouped, with a text name, an id, two
 * Long timestamps and the list of values. Equality and hashing look only at id and name. So two
 * instances with different timestamps or value lists are equal and hash alike, which matters when
 * they sit in sets or serve as map keys.
 */
package com.fenrolia.me.communication.network.items;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class AdditionalInfoName implements Serializable {

	private static final long	serialVersionUID	= 2225170373439827294L;

	public String				additionalInfoNameName;
	public Integer				additionalInfoNameId;
	public Long					additionalInfoNameUpdatedAt;
	public Long					additionalInfoNameCreatedAt;
	/**
	 * None of the constructors sets this list, so it is null until setAdditionalInfos or a direct
	 * assignment. Callers must check it before iterating.
	 */
	public List<AdditionalInfo>	additionalInfos;

	/**
	 * The second argument, named value, is stored as the id. The timestamps and the value list
	 * stay null.
	 */
	public AdditionalInfoName(String name, Integer value) {
		this.additionalInfoNameName = name;
		this.additionalInfoNameId = value;
	}

	/**
	 * Sets only the name and leaves the id null. Since Objects.equals treats two nulls as equal,
	 * two name-only instances with the same name are equal.
	 */
	public AdditionalInfoName(String string) {
		additionalInfoNameName = string;
	}

	public List<AdditionalInfo> getAdditionalInfos() {
		return additionalInfos;
	}

	public void setAdditionalInfos(List<AdditionalInfo> additionalInfos) {
		this.additionalInfos = additionalInfos;
	}

	public AdditionalInfoName() {
	}

	public String getAdditionalInfoNameName() {
		return additionalInfoNameName;
	}

	public void setAdditionalInfoNameName(String additionalInfoNameName) {
		this.additionalInfoNameName = additionalInfoNameName;
	}

	public Integer getAdditionalInfoNameId() {
		return additionalInfoNameId;
	}

	public void setAdditionalInfoNameId(Integer additionalInfoNameId) {
		this.additionalInfoNameId = additionalInfoNameId;
	}

	public Long getAdditionalInfoNameUpdatedAt() {
		return additionalInfoNameUpdatedAt;
	}

	public void setAdditionalInfoNameUpdatedAt(Long additionalInfoNameUpdatedAt) {
		this.additionalInfoNameUpdatedAt = additionalInfoNameUpdatedAt;
	}
	
	public Long getAdditionalInfoNameCreatedAt() {
		return additionalInfoNameCreatedAt;
	}

	public void setAdditionalInfoNameCreatedAt(Long additionalInfoNameCreatedAt) {
		this.additionalInfoNameCreatedAt = additionalInfoNameCreatedAt;
	}

	/**
	 * Combines id and name, the fields equals compares, in that order, seeded with 7 and multiplied
	 * by 73 at each step. Objects.hashCode gives 0 for a null field.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 73 * hash + Objects.hashCode(this.additionalInfoNameId);
		hash = 73 * hash + Objects.hashCode(this.additionalInfoNameName);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Requires the exact same class rather than instanceof. A subclass instance therefore
		// never equals a plain AdditionalInfoName, even with the same id and name.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AdditionalInfoName other = (AdditionalInfoName) obj;
		if (!Objects.equals(this.additionalInfoNameId, other.additionalInfoNameId)) {
			return false;
		}
		if (!Objects.equals(this.additionalInfoNameName, other.additionalInfoNameName)) {
			return false;
		}
		return true;
	}

}
