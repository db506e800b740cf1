// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): the kind of
// service asked for.
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
