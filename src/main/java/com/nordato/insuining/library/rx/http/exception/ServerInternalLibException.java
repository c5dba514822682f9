/*
 * Unchecked exception with a public int code and message; the message is passed to the superclass,
 * so getMessage() returns the same text.
 */
package com.nordato.insuining.library.rx.http.exception;

public class ServerInternalLibException extends RuntimeException
{
	public int    code;
	public String msg;

	public ServerInternalLibException(int code, String msg)
	{
		super(msg);
		this.code = code;
		this.msg = msg;
	}
}
