package com.qihoo.antispam.holmes.data;

import app.json.JsonObject;

/**
 * 上报的设备特征
 */
public class DataMap extends JsonObject {
}
