/*
 * Unchecked exception holding an int code and a message; the message is also passed to the
 * superclass.
 */
package com.nordato.insuining.library.rx.http.exception;

public class OtherLibException extends RuntimeException
{
	public int    code;
	public String msg;

	public OtherLibException(int code, String msg)
	{
		super(msg);
		this.code = code;
		this.msg = msg;
	}
}
