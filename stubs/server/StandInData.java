package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (not the app's code): reads the stand-in's state from its plain data
 * file, {@code stubs/server/standin-data.txt}. The file is a list of sections, each headed
 * {@code [type name]} and holding {@code key = value} lines; a key may repeat (a list), and a line
 * starting with {@code #} is a comment.
 */
public final class StandInData {

    /** One {@code [type name]} section and its values, in file order. */
    public static final class Section {
        public final String type;
        public final String name;
        private final Map<String, List<String>> values = new LinkedHashMap<>();

        Section(String type, String name) {
            this.type = type;
            this.name = name;
        }

        /** The first value of the key, or null. */
        public String get(String key) {
            List<String> all = values.get(key);
            return all == null ? null : all.get(0);
        }

        /** Every value of the key, in file order (empty when there is none). */
        public List<String> all(String key) {
            List<String> all = values.get(key);
            return all == null ? new ArrayList<>() : all;
        }
    }

    private final List<Section> sections = new ArrayList<>();

    /** The data file the server reads when it starts, relative to the project's folder. */
    public static final String FILE = "stubs/server/standin-data.txt";

    public static StandInData read(Path file) throws IOException {
        StandInData data = new StandInData();
        Section section = null;
        int number = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            number++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String head = line.substring(1, line.length() - 1).trim();
                int space = head.indexOf(' ');
                section = new Section(space < 0 ? head : head.substring(0, space),
                        space < 0 ? "" : head.substring(space + 1).trim());
                data.sections.add(section);
                continue;
            }
            int eq = line.indexOf('=');
            if (section == null || eq < 0) {
                throw new IOException(file + ":" + number + ": expected [type name] or key = value");
            }
            section.values.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<>())
                    .add(line.substring(eq + 1).trim());
        }
        return data;
    }

    /** The sections of the given type, in file order. */
    public List<Section> sections(String type) {
        List<Section> found = new ArrayList<>();
        for (Section section : sections) {
            if (section.type.equals(type)) {
                found.add(section);
            }
        }
        return found;
    }
}
