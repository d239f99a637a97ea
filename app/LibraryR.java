import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes the R class of each AAR whose code reads its own R: the symbols of the AAR's R.txt, with
 * the ids that aapt gave them in the app's R.txt (as the Android build does for libraries).
 * Usage: java LibraryR.java APP_R_TXT UNPACKED_AARS OUT_DIR
 */
public class LibraryR {
    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], line);
        }
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        try (Stream<Path> aars = Files.list(Path.of(args[1]))) {
            for (Path aar : (Iterable<Path>) aars.sorted()::iterator) {
                Path rTxt = aar.resolve("R.txt");
                Path manifest = aar.resolve("AndroidManifest.xml");
                if (!Files.isRegularFile(rTxt) || Files.size(rTxt) == 0 || !Files.isRegularFile(manifest)) continue;
                Matcher m = pkg.matcher(Files.readString(manifest));
                if (!m.find()) continue;
                write(m.group(1), Files.readAllLines(rTxt), ids, Path.of(args[2]));
            }
        }
    }

    private static void write(String pkg, List<String> symbols, Map<String, String> ids, Path out) throws IOException {
        Map<String, List<String>> byType = new LinkedHashMap<>();
        for (String line : symbols) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String app = ids.get(f[1] + " " + f[2]);
            // a framework attribute that aapt's framework lacks (android:lStar) reads the library's own
            if (app == null) app = ids.get(f[1] + " " + f[2].replace("_android_", "_"));
            if (app == null) continue;
            String[] a = app.split(" ", 4);
            String value = a[0].equals("int[]") ? "{ " + a[3].replaceAll("[{}]", "").trim().replaceAll(" +", " ") + " }" : a[3];
            String decl = a[0].equals("int[]") ? "public static final int[] " : "public static final int ";
            byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add("    " + decl + f[2] + " = " + value + ";");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> e : byType.entrySet()) {
            src.append("  public static final class ").append(e.getKey()).append(" {\n");
            e.getValue().forEach(l -> src.append(l).append('\n'));
            src.append("  }\n");
        }
        src.append("}\n");
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }
}
