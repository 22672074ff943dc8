/*
 * Information on a new version, parsed from JSON: version number, release notes, file size and the
 * installer's download location. Each is a string that is null when its key is absent. It is
 * serializable, so it can be passed whole as an extra.
 */
package com.ralveren.taxi.passenger.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版本信息
 */
public class Version implements Serializable {
	private String versionNo;
	private String introductions;
	private String fileSize;
	private String downloadHttp;// 安装包的完整地址

	public Version(JSONObject json) throws JSONException {
		versionNo = json.optString("versionNo", null);
		introductions = json.optString("introductions", null);
		fileSize = json.optString("fileSize", null);
		downloadHttp = json.optString("downloadHttp", null);
	}

	public String getVersionNo() {
		return versionNo;
	}

	public String getIntroductions() {
		return introductions;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getDownloadHttp() {
		return downloadHttp;
	}
}
