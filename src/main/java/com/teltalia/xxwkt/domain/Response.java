/*
 * Wraps a reply in a code, a message, an untyped result object and a sign string; MyResult holds
 * paging numbers and a lasttime.
 */
package com.teltalia.xxwkt.domain;

public class Response {

    public String response_code;
    public String response_msg;
    /**
     * Declared as Object, so callers must cast or convert it before use.
     */
    public Object result;
    public String sign;

    public class MyResult {

        public int currentPage;
        public int pageCount;
        public String lasttime;
    }
}
