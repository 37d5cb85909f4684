/*
 * Generic reply: a code, a message and a payload typed by T.
 */
package com.tv189.edu.update.ilip.entity;

public class Response<T> {
	
	public String code;
	public String msg;
	public T info;

}
