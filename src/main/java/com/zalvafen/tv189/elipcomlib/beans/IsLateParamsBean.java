/*
 * Declares a type with no fields or methods of its own.
 */
package com.zalvafen.tv189.elipcomlib.beans;

public class IsLateParamsBean {
}
