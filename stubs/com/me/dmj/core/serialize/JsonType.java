// Stand-in of the host server's contract of objects with a JSON form.
package com.me.dmj.core.serialize;

import org.json.JSONObject;

public interface JsonType {
    JSONObject toJson();
}
