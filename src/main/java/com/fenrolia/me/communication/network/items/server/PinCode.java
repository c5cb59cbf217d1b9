/*
 * Holds a generated PIN code with its generation time, unique identifier, delivery status, status
 * message and the verification service used. compareTo orders instances by generation time alone,
 * so a sorted collection puts the oldest code first and the newest last. Every other field is
 * ignored for ordering.
 */
package com.fenrolia.me.communication.network.items.server;

import com.fenrolia.me.communication.network.items.enums.PinCodeVerificationServiceProvider;

import java.io.Serializable;

public class PinCode implements Serializable, Cloneable, Comparable<PinCode>
{
	private static final long serialVersionUID = -8313019018225872503L;
	private Integer pinCodeId;
	private String pinCodeNumber;
	/**
	 * Boxed so it can be left unset, but compareTo unboxes it, so any PIN being sorted needs a
	 * value here.
	 */
	private Long pinCodeGenerationTime;
	private String pinCodeUniqueIdentifier;
	private Boolean pinCodeDeliveryStatus;
	private String pinCodeStatusMessage;
	private PinCodeVerificationServiceProvider pinCodeVerificationServiceProvider;

	public Integer getPinCodeId()
	{
		return pinCodeId;
	}

	public void setPinCodeId(Integer pinCodeId)
	{
		this.pinCodeId = pinCodeId;
	}

	public String getPinCodeNumber()
	{
		return pinCodeNumber;
	}

	public void setPinCodeNumber(String pinCodeNumber)
	{
		this.pinCodeNumber = pinCodeNumber;
	}

	public Long getPinCodeGenerationTime()
	{
		return pinCodeGenerationTime;
	}

	public void setPinCodeGenerationTime(Long pinCodeGenerationTime)
	{
		this.pinCodeGenerationTime = pinCodeGenerationTime;
	}

	public String getPinCodeUniqueIdentifier()
	{
		return pinCodeUniqueIdentifier;
	}

	public void setPinCodeUniqueIdentifier(String pinCodeUniqueIdentifier)
	{
		this.pinCodeUniqueIdentifier = pinCodeUniqueIdentifier;
	}

	public Boolean getPinCodeDeliveryStatus()
	{
		return pinCodeDeliveryStatus;
	}

	public void setPinCodeDeliveryStatus(Boolean pinCodeDeliveryStatus)
	{
		this.pinCodeDeliveryStatus = pinCodeDeliveryStatus;
	}

	public String getPinCodeStatusMessage()
	{
		return pinCodeStatusMessage;
	}

	public void setPinCodeStatusMessage(String pinCodeStatusMessage)
	{
		this.pinCodeStatusMessage = pinCodeStatusMessage;
	}

	public PinCodeVerificationServiceProvider getPinCodeVerificationServiceProvider()
	{
		return pinCodeVerificationServiceProvider;
	}

	public void setPinCodeVerificationServiceProvider(PinCodeVerificationServiceProvider pinCodeVerificationServiceProvider)
	{
		this.pinCodeVerificationServiceProvider = pinCodeVerificationServiceProvider;
	}

	@Override
	public int compareTo(PinCode another)
	{
		// Both times are unboxed into primitives, so a null time on either side throws
		// NullPointerException.
		long pin1GenerationTime = getPinCodeGenerationTime();
		long pin2GenerationTime = another.getPinCodeGenerationTime();

		// Equal times return 0 even when the codes differ, so a sorted set keeps only one of two
		// codes generated at the same instant.
		if (pin1GenerationTime == pin2GenerationTime)
		{
			return 0;
		}
		else
		{
			// The branches return only -1, 0 or 1. For example, 1000 against 2000 gives -1, and
			// 2000 against 1000 gives 1.
			if (pin1GenerationTime > pin2GenerationTime)
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
	}
}
