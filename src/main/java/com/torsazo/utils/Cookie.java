/*
 * Mutable holder for one cookie's name, value, domain and path. toString joins them into one line,
 * e.g. "name:a==value:bDomain:dpath:/", and prints "null" for unset fields.
 */
package com.torsazo.utils;

public final class Cookie {

    public String name;
    public String value;
    public String domain;
    public String path;

    @Override
    public final String toString() {
        StringBuilder string = new StringBuilder();
        string.append("name:").append(name);
        string.append("==value:").append(value);
        string.append("Domain:").append(domain);
        string.append("path:").append(path);
        return string.toString();
    }

}
