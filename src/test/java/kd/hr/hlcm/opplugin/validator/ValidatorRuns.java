package kd.hr.hlcm.opplugin.validator;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.host.RunFiles;

/** A validator's run file through the host runner: the errors it printed, bill id -> message. */
final class ValidatorRuns {

    private ValidatorRuns() {
    }

    /**
     * Errors are keyed by pkValue. A second error for the same bill replaces the first message but
     * keeps its place.
     */
    static Map<Long, String> errors(String runFile, Consumer<JSONObject> change) throws IOException {
        Map<Long, String> errors = new LinkedHashMap<>();
        for (Object one : RunFiles.run(runFile, change).getJSONArray("errors")) {
            errors.put(((JSONObject) one).getLong("pkValue"), ((JSONObject) one).getString("message"));
        }
        return errors;
    }

    static Map<Long, String> errors(String runFile) throws IOException {
        // Runs the file unchanged.
        return errors(runFile, file -> { });
    }

    /** The same run with the call changed: another entity, other bills. */
    static Consumer<JSONObject> call(String key, Object value) {
        // Replaces one key of the call, such as entity, bills or aliases. Chain several with
        // andThen.
        return file -> file.getJSONObject("call").put(key, value);
    }
}
