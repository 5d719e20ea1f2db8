/*
 * Holds an update reply of result, desc, version and appurl, and toString prints all four.
 */
package com.teltalia.xxwkt.domain;

public class VersionInfo {
    public String result;
    public String desc;
     
    public String version;
    public String appurl;
    
	@Override
	public String toString() {
		return "VersionInfo [result=" + result + ", desc=" + desc
				+ ", version=" + version + ", appurl=" + appurl + "]";
	}
}
