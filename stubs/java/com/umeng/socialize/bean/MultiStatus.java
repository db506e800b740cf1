// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): the outcome of a
// share; the callers read nothing from it.
package com.umeng.socialize.bean;

public class MultiStatus {
}
