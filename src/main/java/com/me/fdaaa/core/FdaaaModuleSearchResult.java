/*
 * Holds one module match: the normalized uri, the module, and whether the file is served from the
 * app server. The JSON and its pretty string are both built once in the constructor, so toJson and
 * toString do no further work.
 */
package com.me.fdaaa.core;

import com.me.dmj.core.serialize.JsonType;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.factory.FdAaaModuleType;

import org.json.JSONObject;

public final class FdaaaModuleSearchResult implements JsonType {

  private final String authFilePath;
  private final FdAaaModuleType moduleType;
  private final Boolean isServeFromAppServer;
  private final String toJsonStr;
  private final JSONObject toJson;

  public FdaaaModuleSearchResult(String authFilePath, FdAaaModuleType moduleType, Boolean isServeFromAppServer) {
    this.authFilePath = authFilePath;
    this.moduleType = moduleType;
    this.isServeFromAppServer = isServeFromAppServer;
    this.toJson = new JSONObject();
    DmjUtil.safeAddToJson(this.toJson, "moduleType", moduleType);
    // With a null module, the path and the flag are left out of the JSON.
    if (moduleType != null) {
      DmjUtil.safeAddToJson(this.toJson, "authFilePath", authFilePath);
      DmjUtil.safeAddToJson(this.toJson, "isServeFromAppServer", isServeFromAppServer);
    }
    // Built from the JSON at construction, so changes made later to the object returned by toJson
    // do not appear in toString.
    this.toJsonStr = DmjUtil.getPrettyJSON(this.toJson);
  }

    public String getAuthFilePath() {
        return authFilePath;
    }

    public FdAaaModuleType getModuleType() {
        return moduleType;
    }

    public Boolean getServeFromAppServer() {
        return isServeFromAppServer;
    }

    @Override
    public JSONObject toJson() {
        return this.toJson;
    }

    @Override
    public String toString() {
        return this.toJsonStr;
    }
}
