/*
 * Unchecked exception with no code, message or cause of its own.
 */
package com.nordato.insuining.library.rx.http.exception;

public class UnknownLibException extends RuntimeException
{

}
