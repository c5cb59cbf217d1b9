/*
 * Lists result codes as bare constants with no fields or methods, covering generic success and
 * failure plus token, pin code, user, file upload and contact update outcomes.
 */
package com.fenrolia.me.communication.network.items.enums;

public enum ServerRespnseResultCode {
	SUCCESS,
	FAILED,
	NEW_PIN_CODE_SENT,
	TOKEN_NOT_EXIST,
	BAD_TOKEN,
	ANONYMOUS_TOKEN_SUCCESSFULLY_GENERATED,
	TOKEN_EXPIRED,
	USER_ALREADY_EXIST,
	USER_ADDED,
	USER_DOESNT_EXIST,
	NO_RECENT_PIN_CODE_EXIST,
	BAD_PIN_CODE_FOR_USER,
	USER_AUTHORIZED,
	TOKEN_STILL_VALID,
	INVALID_PHONE_NUMBER,
	UPLOAD_FILE_FAILED,
	UPLOAD_FILE_SUCCESSFULL,
	SUCCESSFULLY_UPDATED_CONTACTS,
	FAILED_TO_UPDATE_CONTACTS,
	USER_REGISTRATION_FAILED;
}
