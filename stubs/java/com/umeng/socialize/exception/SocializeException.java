// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): the error an
// authorisation reports; the stand-in never fails, so none is made.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
