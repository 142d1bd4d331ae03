package com.garviria.api;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class ResponseParser {
    private String analysisTag = "AnalysisData";
    public static ResponseParser instance;
    public static ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }
    /**
     * Returns an empty map unless status is 1 and content is present, so callers must expect
     * missing keys. An exception keeps whatever entries were already put.
     */
    public Map<String, Object> parseUpdateInfo(JSONObject source) {
        String url = "";
        String msg = "";
        String tip = "";
        String confirm = "";
        String cancel = "";
        String isForceUpdate = "";
        int status;
        Map<String, Object> updateInfo = new HashMap<String, Object>();
        try
        {
            status = (int) extractValue(source, "int", "status");
            msg = (String) extractValue(source, "String", "msg");
            // Only status 1 fills the map; msg, read before this check, is stored only on that
            // path.
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(source, "JSONObject", "content");
                if (content != null) {
                    url = (String) extractValue(content, "String", "url");
                    isForceUpdate = (String) extractValue(content, "String", "isForceUpdate");
                    tip = (String) extractValue(content, "String", "tip");
                    updateInfo.put("url", url);
                    updateInfo.put("isForceUpdate", isForceUpdate);
                    updateInfo.put("msg", msg);
                    updateInfo.put("tip", tip);
                    // Because confirm and cancel are put last, a failure reading them still leaves
                    // url, isForceUpdate, msg and tip in the map.
                    confirm = (String) extractValue(content, "String", "confirm");
                    updateInfo.put("confirm", confirm);
                    cancel = (String) extractValue(content, "String", "cancel");
                    updateInfo.put("cancel", cancel);
                }
            }
        }catch(Exception e)
        {
            e.getStackTrace();
        }
        return updateInfo;
    }

}
