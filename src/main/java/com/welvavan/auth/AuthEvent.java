package com.welvavan.auth;

/**
 * Events of the sign-in of an H5 game with the user's account (sent by AuthManager).
 */
public class AuthEvent
{
	/**
	 * The game was authorized or refused: LoginCode.
	 */
	public static final int AUTH = 256;

	/**
	 * The user's profile for the game arrived: success flag, ProfileInfo.
	 */
	public static final int PROFILE = 257;
}
