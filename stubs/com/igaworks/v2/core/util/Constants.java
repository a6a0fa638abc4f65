// Stand-in for the AdBrix SDK's constants: the keyword table AdBrixUtils.replaceKeywords applies.
package com.igaworks.v2.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Constants {
    // keyword -> value; the project registers no keywords, so it starts empty.
    public static final Map<String, Object> keywordValues = new ConcurrentHashMap<String, Object>();
}
