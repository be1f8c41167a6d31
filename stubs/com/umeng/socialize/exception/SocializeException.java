/*
 * Stand-in for the Umeng social share SDK: an authorising or posting error.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
