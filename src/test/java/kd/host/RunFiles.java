package kd.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Runs a run file through the host runner, as the README's command does, and gives its printed output as JSON.
 */
public final class RunFiles {

    private RunFiles() {
    }

    /** A run file from the test resources ("runs/t1.json") or, failing that, a path in the checkout. */
    public static JSONObject run(String name) throws IOException {
        String text;
        // A resource missing from the classpath gives a null stream, which try-with-resources
        // skips closing. The name is then read as a path relative to the working directory.
        try (InputStream in = RunFiles.class.getClassLoader().getResourceAsStream(name)) {
            text = in != null ? readAll(in) : new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
        }
        // The runner's result is turned into fastjson's JSON form, so tests read it with
        // getJSONObject and getJSONArray whatever type the runner returned.
        return (JSONObject) JSON.toJSON(HostRunner.run(text));
    }

    /** The same run file with a change made to it first (a row or a message edited by the test). */
    public static JSONObject run(String name, java.util.function.Consumer<JSONObject> change) throws IOException {
        JSONObject file;
        try (InputStream in = RunFiles.class.getClassLoader().getResourceAsStream(name)) {
            // OrderedField keeps the keys in the order they were written, so the edited file
            // handed on lists rows and fields as the unchanged file would.
            file = JSON.parseObject(readAll(in), com.alibaba.fastjson.parser.Feature.OrderedField);
        }
        // The change edits the parsed tree in place; only the re-serialised text reaches the
        // runner.
        change.accept(file);
        return (JSONObject) JSON.toJSON(HostRunner.run(file.toJSONString()));
    }

    private static String readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Bytes are gathered first and decoded once at the end, so a UTF-8 character split across
        // two 8 KB reads still decodes whole.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
