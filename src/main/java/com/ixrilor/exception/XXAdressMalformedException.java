package com.ixrilor.exception;

/**
 * The XXAdressMalformedException Class
 * 
 * when the xmppAdress is different with what we want
 * 
 */
public class XXAdressMalformedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message describes which address failed the expected form.
	 */
	public XXAdressMalformedException(String strException) {
		super(strException);
	}
}
