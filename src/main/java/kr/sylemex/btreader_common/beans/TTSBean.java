/*
 * Pairs a package name with a display name, and toString joins them as "packageName:name".
 */
package kr.sylemex.btreader_common.beans;

public class TTSBean {

	public String packageName;
	public String name;

	public TTSBean(String packageName, String name) {
		this.packageName = packageName;
		this.name = name;
	}

	@Override
	public String toString() {
		return this.packageName + ":" + this.name;
	}

}
